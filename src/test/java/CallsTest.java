/*
 * Checks the helpers that other code calls, against the running MIDlet: record stores, text
 * markers, the random range, sprite loading, item drawing and list scrolling. Pixel checks draw
 * into small off-screen images and read back one pixel or one item's rectangle. Tests that replace
 * shared static state, the texts or the scene, put it back in a finally block, because every test
 * class shares one MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** The calls that other code makes, on the running MIDlet. */
public class CallsTest extends MidletTest {

    @Test
    public void recordsGiveBackWhatWasWritten() throws Exception {
        // Writing the same store twice keeps only the second payload, as the read below shows.
        GameCanvas.saveStore("save", new byte[] {1, 2});
        GameCanvas.saveStore("save", new byte[] {3});
        assertArrayEquals(new byte[] {3}, GameCanvas.readStore("save"));
        GameCanvas.deleteStore("save");
        try {
            GameCanvas.readStore("save");
            fail("the store was deleted");
        } catch (RecordStoreNotFoundException expected) {
        }

        // an empty store, then a short one, then one that holds the index already
        GameCanvas.deleteStore("slots");
        GameCanvas.writeRecord("slots", 3, new byte[] {4});
        GameCanvas.writeRecord("slots", 5, new byte[] {6});
        // Index 1 is written last, below records already present, and each index still reads back
        // its own bytes.
        GameCanvas.writeRecord("slots", 1, new byte[] {2});
        assertArrayEquals(new byte[] {2}, GameCanvas.readRecord("slots", 1));
        assertArrayEquals(new byte[] {4}, GameCanvas.readRecord("slots", 3));
        assertArrayEquals(new byte[] {6}, GameCanvas.readRecord("slots", 5));
    }

    @Test
    public void textsFillTheirMarkers() {
        // An index one past the end yields the fallback message with that index rather than an
        // exception.
        assertEquals("No text: " + Screen.texts.length, Screen.getText(Screen.texts.length));
        assertEquals("a-b", Screen.replaceFirst("a-b", "%U", "x"));
        String[] texts = Screen.texts;
        Screen.texts = new String[] {"%U of %U", "%U wins, %U pays %U"};
        try {
            // formatText fills markers left to right, one per argument, and leaves any extra
            // marker as it stands; getTextWithArg puts its single argument in every marker.
            assertEquals("a of %U", Screen.formatText(0, new String[] {"a"}));
            assertEquals("x wins, y pays %U", Screen.formatText(1, new String[] {"x", "y"}));
            assertEquals("z of z", Screen.getTextWithArg(0, "z"));
        } finally {
            Screen.texts = texts;
        }
    }

    @Test
    public void randomIntStaysInRangeWhenNextIntGivesMinValue() {
        // java.util.Random's formula worked backwards: this seed's first nextInt() is Integer.MIN_VALUE
        long seed = 247775869193412L;
        // Seeding again restarts the sequence from the same seed, so randomInt is checked on that
        // seed; its result, 8, lies within 0 to 9.
        GameCanvas.seedRandom(seed);
        assertEquals(Integer.MIN_VALUE, GameCanvas.nextRandom());
        GameCanvas.seedRandom(seed);
        assertEquals(8, GameCanvas.randomInt(10));
    }

    static int colour(SpriteAnimation sprite, int frame) {
        Image image = Image.createImage(1, 1);
        sprite.drawFrame(image.getGraphics(), frame, 0, 0);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void spritesLoadFromASheetAndFromOneImageAFrame() throws Exception {
        SpriteAnimation sheet = new SpriteAnimation("lozenge");
        assertEquals(6, sheet.getFrameCount());
        // A sheet shares one image across its frames; the different colours of frames 0 and 3 show
        // that each frame draws its own part of it.
        assertSame(sheet.frames[0].image, sheet.frames[5].image);
        assertEquals(0x404040, colour(sheet, 0));
        assertEquals(0xf0c000, colour(sheet, 3));

        SpriteAnimation frames = new SpriteAnimation("arrow");
        assertEquals(2, frames.getFrameCount());
        assertEquals(0xffffff, colour(frames, 0));
        assertEquals(0xc0c0c0, colour(frames, 1));
    }

    static int[] drawnAt(int x, MenuItem2 item) {
        Image image = Image.createImage(item.width + x, item.height);
        item.setPosition(x, 0);
        item.dirty = true;
        item.draw(image.getGraphics());
        int[] rgb = new int[item.width * item.height];
        // Only the item's rectangle at x is read, so the arrays from two positions compare pixel
        // for pixel.
        image.getRGB(rgb, 0, item.width, x, 0, item.width, item.height);
        return rgb;
    }

    @Test
    public void aLabelledItemDrawsTheSameWhereverItStands() {
        MenuItem2 item = new MenuItem2("Kind", "Quick", 0, 0, MenuItem2.ALIGNMENT_LEFT, MenuItem2.STYLE_NORMAL, 0, null);
        item.setState(MenuItem2.STATE_IDLE);
        // Equal pixels at x 0 and x 20 show that the item draws relative to its own position.
        assertArrayEquals(drawnAt(0, item), drawnAt(20, item));
    }

    @Test
    public void aListWithoutWrapAroundScrollsItsViewAndRestarts() {
        MenuScreen main = activeMenu();
        MenuScreen list = new MenuScreen();
        list.initList("list", null, new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}, false, 0, null);
        // Removing index 1 shifts the later items down: nine remain, and the second now reads 2.
        list.removeItem(1);
        assertEquals(9, list.itemCount);
        assertEquals("2", list.items[1].lines[0]);
        assertEquals("9", list.items[8].lines[0]);
        int hidden = list.itemCount - list.visibleCount;
        assertTrue(hidden > 0);

        canvas.setScene(list);
        try {
            activeMenu();
            for (int offset = 1; offset <= hidden + 1; offset++) {
                pressAction(DOWN);
                int expected = Math.min(offset, hidden);
                // Each press scrolls one more row until the offset reaches the hidden count, where
                // the last press leaves it; waiting for pressedKeys to return to 0 lets each
                // release land before the next press.
                waitUntil(() -> list.scrollOffset == expected && canvas.pressedKeys == 0);
            }
            assertEquals(0, list.focusIndex);
            pressAction(UP);
            waitUntil(() -> list.scrollOffset == hidden - 1);

            // restart fades the items in again: the first starts in fade-in, and all settle to
            // idle once the menu is active.
            list.restart();
            assertEquals(MenuItem2.STATE_FADE_IN, list.items[0].state);
            activeMenu();
            for (MenuItem2 item : list.items) {
                assertEquals(MenuItem2.STATE_IDLE, item.state);
            }
        } finally {
            canvas.setScene(main);
        }
    }
}
