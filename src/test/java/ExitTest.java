import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletTest {

    @Test
    public void exitEndsTheLoopStopsTheMusicAndDestroysTheMidlet() {
        MenuScreen main = activeMenu();
        // Waits for the theme, so the asserts below show that the exit stopped it.
        waitUntil(() -> MusicPlayer.currentPlayer != null);
        // UP from the first entry wraps to Exit at index 2.
        pressAction(UP);
        waitUntil(() -> main.focusIndex == 2);
        pressAction(FIRE);
        // the host shows its launcher once the loop has ended and the MIDlet notified its destruction
        waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
        assertNull(MusicPlayer.currentPlayer);
        // -1 means no track.
        assertEquals(-1, MusicPlayer.currentTrack);
    }
}
