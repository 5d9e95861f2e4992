/*
 * Drives the main menu's Options and Help entries and the right soft key by simulated presses,
 * waiting after each press for the menu state it should produce. open and back return the next
 * menu only once it takes keys, so each test can go on pressing at once.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Test;

/** The main menu's entries Options and Help, and the way back; each test starts and ends on the main menu. */
public class MenuTest extends MidletTest {

    static MenuScreen open(int index) {
        MenuScreen main = activeMenu();
        // Focus moves one DOWN press at a time, each waiting for the change, until it reaches
        // index.
        while (main.focusIndex != index) {
            int focus = main.focusIndex;
            pressAction(DOWN);
            waitUntil(() -> main.focusIndex != focus);
        }
        pressAction(FIRE);
        waitUntil(() -> canvas.scene != main);
        return activeMenu();
    }

    static MenuScreen back(MenuScreen submenu) {
        press(RIGHT_SOFT_KEY);
        waitUntil(() -> canvas.scene != submenu);
        return activeMenu();
    }

    static void toggle(MenuScreen options, int index) {
        boolean before = GameCanvas.flags[index];
        pressAction(FIRE);
        waitUntil(() -> GameCanvas.flags[index] != before && options.phase == MenuScreen.PHASE_ACTIVE);
        assertSame(options, canvas.scene);
        // Text 27 goes with a set flag and 28 with a cleared one, so the label follows the flag's
        // new value.
        assertEquals(GameCanvas.langStrings[index] + " " + Screen.getText(before ? 28 : 27), options.items[index].lines[0]);
    }

    @Test
    public void optionsToggleBothSettingsAndTheMusicInAListThatStaysOpen() {
        MenuScreen options = open(0);
        for (int i = 0; i < 2; i++) {
            assertEquals(GameCanvas.langStrings[i] + " " + Screen.getText(27), options.items[i].lines[0]);
        }
        toggle(options, 0);
        // Clearing flag 0 stops the music; setting it again later restarts track 0.
        assertNull(MusicPlayer.currentPlayer);
        pressAction(DOWN);
        toggle(options, 1);
        // Flag 1, toggled twice, is back where it began.
        toggle(options, 1);
        pressAction(UP);
        toggle(options, 0);
        waitUntil(() -> MusicPlayer.currentPlayer != null && MusicPlayer.currentPlayer.getState() == Player.STARTED);
        assertEquals(0, MusicPlayer.currentTrack);
        back(options);
    }

    @Test
    public void helpWrapsToTheWidthAndScrollsALineAtATime() {
        MenuScreen help = open(1);
        MenuItem2 text = help.items[0];
        for (String line : text.lines) {
            assertTrue(line, GameCanvas.mediumFont.stringWidth(line) <= text.width - 8);
        }
        // Rejoined with single spaces, the lines give the whole text back, so splitting loses only
        // the spaces.
        assertEquals(Screen.getText(57), String.join(" ", text.lines));
        assertTrue(text.lines.length > text.visibleLines);
        pressAction(DOWN);
        waitUntil(() -> text.scrollIndex == 1);
        pressAction(UP);
        waitUntil(() -> text.scrollIndex == 0);
        back(help);
    }

    @Test
    public void rightSoftKeyReturnsFromASubmenuToTheMainMenuWhichTakesKeys() {
        MenuScreen main = back(open(1));
        assertSame(MenuScreen.background, main.detailPanel);
        // There are three entries, so focus wraps from the last to the first.
        int next = (main.focusIndex + 1) % 3;
        pressAction(DOWN);
        waitUntil(() -> main.focusIndex == next);
    }

    @Test
    public void rightSoftKeyOnTheMainMenuDoesNothing() throws Exception {
        MenuScreen main = activeMenu();
        press(RIGHT_SOFT_KEY);
        // The pause gives the canvas time to react; the main menu must still be the scene, and
        // active.
        Thread.sleep(300);
        assertSame(main, canvas.scene);
        assertEquals(MenuScreen.PHASE_ACTIVE, main.phase);
    }

    @Test
    public void splitTextBreaksAtSpacesAndLeavesLongWordsWhole() {
        Font font = GameCanvas.mediumFont;
        assertArrayEquals(new String[] {"aa bb", "cc"}, Panel.splitText("aa bb cc", font.stringWidth("aa bb"), font));
        // a and b fit alone but not beside wwwwwwww, so the long word takes a line of its own
        // between them; with no spaces, the text stays whole even at width 1.
        assertArrayEquals(new String[] {"a", "wwwwwwww", "b"}, Panel.splitText("a wwwwwwww b", font.stringWidth("a b"), font));
        assertArrayEquals(new String[] {"nospaces"}, Panel.splitText("nospaces", 1, font));
    }
}
