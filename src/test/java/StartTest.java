/*
 * Checks the start-up state: the main menu shows the panel's details and three entries while track
 * 0 plays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends MidletTest {

    @Test
    public void startShowsMainMenuWhoseFocusWrapsDownAndLoopsTheTheme() {
        MenuScreen menu = activeMenu();
        waitForTrack(0);
        assertEquals(-1, MusicPlayer.loopCount);
        Panel panel = MenuScreen.background;
        assertSame(panel, menu.detailPanel);
        assertArrayEquals(new String[] {Screen.getText(53), Screen.getText(42)}, menu.labelTexts);
        // The info rows show the panel's kind name and its icon x.
        assertEquals(Panel.kindNames[panel.kind], menu.infoItems[0].lines[0]);
        assertEquals(panel.x + "", menu.infoItems[1].lines[0]);
        assertEquals("Options", menu.items[0].lines[0]);
        assertEquals("Help", menu.items[1].lines[0]);
        assertEquals("Exit", menu.items[2].lines[0]);

        // From the first entry, DOWN moves to 1, then 2, then wraps to 0, and each newly focused
        // item turns active.
        for (int expected : new int[] {1, 2, 0}) {
            pressAction(DOWN);
            waitUntil(() -> menu.focusIndex == expected);
            assertEquals(MenuItem2.STATE_ACTIVE, menu.items[expected].state);
        }
    }
}
