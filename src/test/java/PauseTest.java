import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Music through the host's MIDI player, and the pause while the host hides the canvas. */
public class PauseTest extends MidletTest {

    /** Another screen takes the display, as a call would, and gives it back. */
    static void hideAndShowAgain(Runnable whileHidden) {
        Display display = canvas.display;
        // Another Displayable takes the display.
        display.setCurrent(new Form("call"));
        // the host tells the canvas by hideNotify, which releases the music
        waitUntil(() -> !canvas.isShown() && canvas.suspended && MusicPlayer.currentPlayer == null);
        whileHidden.run();
        // The canvas shows again but stays suspended until star is pressed.
        display.setCurrent(canvas);
        waitUntil(canvas::isShown);
    }

    /** A pixel of the host's screen, at the top left where only the menu's background shows. */
    static int screenPixel() {
        int[] rgb = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, 2, 30, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void hidingReleasesTheThemeAndPausesUntilStar() throws Exception {
        MenuScreen main = activeMenu();
        waitUntil(() -> MusicPlayer.currentTrack != -1);
        int track = MusicPlayer.currentTrack;
        int background = screenPixel();
        hideAndShowAgain(() -> { });
        // While suspended, the shown canvas is black.
        waitUntil(() -> screenPixel() == 0);

        int focus = main.focusIndex;
        // Keys other than star are ignored while suspended, and the music stays released.
        pressAction(DOWN);
        Thread.sleep(300);
        assertTrue(canvas.suspended);
        assertEquals(focus, main.focusIndex);
        assertNull(MusicPlayer.currentPlayer);

        // Star resumes play and restarts the track that was playing.
        press(GameCanvas.KEY_STAR);
        waitForTrack(track);
        waitUntil(() -> screenPixel() == background);
        // The background is not black, so the check above can tell paused from resumed.
        assertNotEquals(0, background);
        pressAction(DOWN);
        waitUntil(() -> main.focusIndex != focus);
    }

    @Test
    public void aTrackAskedForWhileHiddenPlaysAfterStar() {
        activeMenu();
        // A track asked for while hidden is kept and only plays after star.
        hideAndShowAgain(() -> GameCanvas.playTrack(8, 0));
        assertNull(MusicPlayer.currentPlayer);
        press(GameCanvas.KEY_STAR);
        waitForTrack(8);
    }
}
