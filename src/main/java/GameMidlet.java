/*
 * Creates the game canvas once on first start and stops its loop when the midlet is destroyed.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    private static GameCanvas game = null;

    public final void startApp() {
        if (game == null) {
            game = new GameCanvas(this);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean forceClose) {
        if (game != null) {
            game.stop();
        }
    }
}
