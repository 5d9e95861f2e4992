/*
 * Runs the game: a full-screen canvas whose own thread loads the packed resource file, builds the
 * music player, then ticks and repaints the current Screen about every 60 ms until stopped. Key
 * events become bit-flag actions held in a level mask and a pressed-since-consumed mask that
 * scenes poll. Hiding the canvas can set a suspended state, which draws a notice and waits for the
 * star key before ticking again and replaying music. Static helpers serve the rest of the game:
 * record store access, a shared random source, text drawing and lookup of files in the loaded
 * pack.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Canvas.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    public static boolean midiSupported = false;
    public static boolean playerSupported = false;
    public static final byte[] frameHeights = { 5, 11, 17, 17, 17, 17 };
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final int smallBaseline = smallFont.getBaselinePosition();
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final int mediumBaseline = mediumFont.getBaselinePosition();
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final int largeBaseline = largeFont.getBaselinePosition();
    public static final int titleY = largeBaseline + 3;
    /**
     * Full and canvas sizes are the same after construction; canvasWidth and canvasHeight bound
     * the clip and the loading and suspended screens.
     */
    public static int fullWidth;
    public static int fullHeight;
    public Display display;
    private boolean running = true;
    public Screen scene;
    public static int canvasWidth;
    public static int canvasHeight;
    /**
     * Bits of actions currently held down; releasing a key clears its bit.
     */
    public int keyState;
    /**
     * Bits of actions pressed since they were last consumed; releasing does not clear them, only
     * consumeKey or clearKeys does.
     */
    public int pressedKeys;
    private static Random random = new Random(System.currentTimeMillis());
    public static boolean[] flags = { true, true };
    public static String[] langStrings;
    public static GameMidlet midlet;
    public boolean loading = true;
    public boolean paused = false;
    public boolean pausedByUser;
    public boolean suspended;
    public boolean repaintRequested;
    private Command exitCommand;
    public static MusicPlayer musicPlayer;
    /**
     * Track waiting to be started by the game loop, or -1 when none; it stays set until the player
     * reports STARTED.
     */
    public static int pendingTrack = -1;
    public static int pendingLoopCount = -1;
    /**
     * Filled once by loadPackage, holding one byte array per pack entry at the same index as its
     * name in packNames.
     */
    public static byte[][] packData;
    public static String[] packNames;

    public GameCanvas(GameMidlet midlet) {
        setFullScreenMode(true);
        try {
            Manager.createPlayer(null, "audio/midi");
        } catch (Exception e) {
        }
        // Texts load before the display is set and the thread starts, so a failure here shows the
        // error form and the loop never runs.
        try {
            GameCanvas.midlet = midlet;
            Screen.loadTexts("/lang.dat");
            langStrings = new String[]{Screen.getText(23), Screen.getText(26)};
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            fullWidth = canvasWidth;
            fullHeight = canvasHeight;
            display = Display.getDisplay(midlet);
            display.setCurrent(this);
            new Thread(this).start();
        } catch (Exception e) {
            e.printStackTrace();
            showError(e.toString());
            return;
        }
    }

    /**
     * A fixed 208 is reported whatever the device height, so canvasHeight and each Screen's
     * screenHeight are 208.
     */
    public final int getHeight() {
        return 208;
    }

    public static void seedRandom(long seed) {
        random.setSeed(seed);
    }

    public static int randomInt(int range) {
        // abs is taken of the remainder, since abs of Integer.MIN_VALUE stays negative; range must
        // be above zero.
        return Math.abs(random.nextInt() % range);
    }

    public static int nextRandom() {
        return random.nextInt();
    }

    public static void setColor(Graphics g, int color) {
        g.setColor(color);
    }

    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /**
     * The store is deleted first, so a new store normally holds no records and the data becomes
     * record 1; the setRecord branch only runs on a store that survived the delete.
     */
    public static void saveStore(String name, byte[] data) throws Exception {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
        RecordStore recordStore = RecordStore.openRecordStore(name, true);
        try {
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
        } finally {
            recordStore.closeRecordStore();
        }
    }

    public static byte[] readStore(String name) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore(name, false);
        try {
            return recordStore.getRecord(1);
        } finally {
            recordStore.closeRecordStore();
        }
    }

    /**
     * Index is zero-based: index 0 reads record id 1, as record ids in a new store start at 1.
     */
    public static byte[] readRecord(String name, int index) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore(name, false);
        try {
            return recordStore.getRecord(index + 1);
        } finally {
            recordStore.closeRecordStore();
        }
    }

    public static void writeRecord(String name, int index, byte[] data) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore(name, true);
        try {
            int numRecords = recordStore.getNumRecords();
            // Example: a store with one record and index 3 gets empty records 2 and 3, then the
            // data as record 4. This holds only while ids run from 1 without gaps.
            if (numRecords <= index) {
                // Empty records fill ids up to index, so the data lands at record index + 1.
                for (int i = numRecords; i < index; i++) {
                    recordStore.addRecord(null, 0, 0);
                }
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(index + 1, data, 0, data.length);
            }
        } finally {
            recordStore.closeRecordStore();
        }
    }

    /**
     * The black copy one pixel down and right shows as a shadow under the white text drawn over
     * it.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, int anchor) {
        GameCanvas.setColor(g, 0);
        g.drawString(text, x + 1, y + 1, anchor);
        GameCanvas.setColor(g, 0xffffff);
        g.drawString(text, x, y, anchor);
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * Leaving the canvas for another displayable sets paused first, so the hideNotify that follows
     * does not suspend the game or release its music track.
     */
    public final void setScreen(Displayable screen) {
        if (screen == null) {
            return;
        }
        Displayable current = display.getCurrent();
        if (current != screen) {
            if (current == this) {
                paused = true;
            }
            display.setCurrent(screen);
        }
    }

    /**
     * The new scene's update runs before it becomes current; setting the same scene again calls
     * nothing.
     */
    public final void setScene(Screen scene) {
        if (this.scene != scene) {
            scene.update();
            this.scene = scene;
        }
    }

    public final void pause() {
        paused = true;
        pausedByUser = true;
    }

    public final void resume() {
        paused = false;
        pausedByUser = false;
    }

    public final void showNotify() {
        keyState = 0;
        if (scene != null) {
            scene.update();
        }
    }

    /**
     * A shown game that is not paused becomes suspended and releases its music track; with no
     * scene, or when already suspended, the flag is just set. The paused flag is then cleared
     * unless pause() set it.
     */
    public final void hideNotify() {
        keyState = 0;
        if (scene != null && !suspended) {
            if (!paused) {
                suspended = true;
                musicPlayer.releaseTrack();
            }
        } else {
            suspended = true;
        }
        if (!pausedByUser) {
            paused = false;
        }
    }

    /**
     * serviceRepaints makes paint run before this returns, and the flag lets that paint draw the
     * scene.
     */
    public final void requestRepaint() {
        repaintRequested = true;
        repaint();
        serviceRepaints();
    }

    /**
     * Loading and suspended states draw centred notice texts 41 and 44 instead of the scene. The
     * scene is painted only after requestRepaint, so system-driven repaints leave the screen as it
     * was.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        if (loading) {
            g.setFont(largeFont);
            setColor(g, 0);
            g.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            setColor(g, 0xffffff);
            g.drawString(Screen.getText(41), GameCanvas.canvasWidth >> 1, (GameCanvas.canvasHeight - largeBaseline) >> 1, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        if (suspended) {
            g.setFont(largeFont);
            setColor(g, 0);
            g.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            setColor(g, 0xffffff);
            g.drawString(Screen.getText(44), GameCanvas.canvasWidth >> 1, (GameCanvas.canvasHeight - largeBaseline) >> 1, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        if (running && repaintRequested) {
            repaintRequested = false;
            scene.paint(g);
        }
    }

    /**
     * Each result is one bit, so actions can be combined in keyState. Directions match on keypad
     * and on the device's game actions: 1 up, 2 down, 4 left, 8 right, 16 fire. Any other key maps
     * to 8192.
     */
    public final int getGameAction(int keyCode) {
        int gameAction = 0;
        switch (keyCode) {
            case -6: {
                gameAction = 1024;
                break;
            }
            case -7: {
                gameAction = 2048;
                break;
            }
            case KEY_NUM0: {
                gameAction = 32;
                break;
            }
            case KEY_NUM1: {
                gameAction = 64;
                break;
            }
            case KEY_NUM2: {
                gameAction = 1;
                break;
            }
            case KEY_NUM3: {
                gameAction = 128;
                break;
            }
            case KEY_NUM4: {
                gameAction = 4;
                break;
            }
            case KEY_NUM5: {
                gameAction = 16;
                break;
            }
            case KEY_NUM6: {
                gameAction = 8;
                break;
            }
            case KEY_NUM7: {
                gameAction = 256;
                break;
            }
            case KEY_NUM8: {
                gameAction = 2;
                break;
            }
            case KEY_NUM9: {
                gameAction = 512;
                break;
            }
            case KEY_STAR: {
                gameAction = 4096;
                break;
            }
            default: {
                switch (super.getGameAction(keyCode)) {
                    case UP:
                        gameAction = 1;
                        break;
                    case RIGHT:
                        gameAction = 8;
                        break;
                    case FIRE:
                        gameAction = 16;
                        break;
                    case DOWN:
                        gameAction = 2;
                        break;
                    case LEFT:
                        gameAction = 4;
                        break;
                    default:
                        gameAction = 8192;
                        break;
                }
            }
        }
        return gameAction;
    }

    /**
     * While suspended only the star key acts: it queues the music player's pending track with a
     * loop count of 0 and lifts the suspension, so the loop starts that track on its next tick.
     */
    public final void keyPressed(int keyCode) {
        if (suspended) {
            if (keyCode == KEY_STAR) {
                GameCanvas.pendingTrack = musicPlayer.pendingTrack;
                suspended = false;
                GameCanvas.pendingLoopCount = 0;
            }
            return;
        }
        int gameAction = getGameAction(keyCode);
        pressKey(gameAction);
        if (scene != null) {
            scene.keyPressed(keyCode, gameAction);
        }
    }

    /**
     * Returns a press once. Example: pressing 5 sets bit 16 in both masks; releasing it clears
     * keyState only, so consumeKey(16) returns true once, then false.
     */
    public final boolean consumeKey(int action) {
        boolean pressed = (pressedKeys & action) != 0;
        pressedKeys &= ~action;
        return pressed;
    }

    public final void keyReleased(int keyCode) {
        releaseKey(getGameAction(keyCode));
    }

    public final void pressKey(int action) {
        keyState |= action;
        pressedKeys |= action;
    }

    private void releaseKey(int action) {
        keyState &= ~action;
    }

    public final void clearKeys() {
        keyState = 0;
        pressedKeys = 0;
    }

    public final boolean hasKey() {
        if (keyState != 0) {
            return true;
        }
        return false;
    }

    /**
     * Ends the loop in run after its current pass; run then shuts the music down and destroys the
     * midlet.
     */
    public final void stop() {
        running = false;
    }

    private void showError(String errorDetail) {
        Form form = new Form("Fatal error!");
        form.append(errorDetail);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        // Asked of the midlet, since the display field is still unset when the texts fail to load.
        Display.getDisplay(midlet).setCurrent(form);
    }

    /**
     * Order matters: the pack must load before the music player and sprites read from it, and
     * Screen.canvas must be set before any Screen is built, since Screen's field initializers call
     * canvas.getWidth().
     */
    public final void run() {
        try {
            try {
                Class.forName("javax.microedition.media.Player");
                GameCanvas.midiSupported = true;
                GameCanvas.playerSupported = true;
            } catch (Exception e) {
            }

            loadPackage();
            Screen.canvas = this;
            GameCanvas.musicPlayer = new MusicPlayer(this);

            // Built only for its constructor's effects; a scene must be set by then, or the loop's
            // scene.tick() throws.
            new Panel();
            loading = false;
            if (suspended) {
                requestRepaint();
            }
            // Ticks only while the canvas is shown and not suspended; the loop keeps running
            // otherwise, so stop() still ends it.
            while (running) {
                long beginTime = System.currentTimeMillis();
                if (isShown()) {
                    if (!suspended) {
                        scene.tick();
                        // A failed or not yet started playback leaves pendingTrack set, so the
                        // same request is retried on every tick.
                        if (GameCanvas.pendingTrack != -1) {
                            try {
                                GameCanvas.musicPlayer.playOrDefer(GameCanvas.pendingTrack, GameCanvas.pendingLoopCount);
                                if (MusicPlayer.currentPlayer.getState() == Player.STARTED) {
                                    GameCanvas.pendingTrack = -1;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
                // Aims for 60 ms per frame with at least 10 ms of sleep; a 55 ms tick gives 5,
                // raised to 10.
                int sleepTime = 60 - (int) (System.currentTimeMillis() - beginTime);
                if (sleepTime < 10) {
                    sleepTime = 10;
                }
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception ex) {
                    }
                }
            }
            shutdown();
            if (GameCanvas.midlet != null) {
                midlet.notifyDestroyed();
                midlet.destroyApp(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(e.toString());
            return;
        }
    }

    public static void playTrack(int track, int loopCount) {
        musicPlayer.playOrDefer(track, loopCount);
    }

    public static void shutdown() {
        MusicPlayer.stopLooping();
    }

    /**
     * With MIDI support the track is only queued for the game loop, and only while flags[0] is
     * true; otherwise it is played or deferred at once.
     */
    public static void requestTrack(int track, int loopCount) {
        if (GameCanvas.midiSupported) {
            if (GameCanvas.flags[0]) {
                GameCanvas.pendingTrack = track;
                GameCanvas.pendingLoopCount = loopCount;
            }
        } else {
            musicPlayer.playOrDefer(track, loopCount);
        }
    }

    /**
     * Pack layout: short base offset, short entry count, then per entry a UTF name, an int offset
     * and a short size, then the data. The data is read back-to-back in table order using only the
     * sizes. Runs once, guarded by packNames.
     */
    private static void loadPackage() throws Exception {
        if (GameCanvas.packNames == null) {
            DataInputStream pakStream = new DataInputStream(midlet.getClass().getResourceAsStream("/0.pak"));

            int startOffset = pakStream.readShort();
            int fileCount = pakStream.readShort();
            GameCanvas.packNames = new String[fileCount];
            int[] offsets = new int[fileCount];
            int[] sizes = new int[fileCount];
            for (int i = 0; i < fileCount; i++) {
                GameCanvas.packNames[i] = pakStream.readUTF();
                offsets[i] = pakStream.readInt() + startOffset;
                sizes[i] = pakStream.readShort();
            }
            GameCanvas.packData = new byte[sizes.length][];
            for (int i = 0; i < sizes.length; i++) {
                GameCanvas.packData[i] = new byte[sizes[i]];
                pakStream.readFully(GameCanvas.packData[i]);
            }
            pakStream.close();
        }
    }

    /**
     * Returns the data of the first entry with an equal name, or null when the name is missing or
     * the pack is not loaded.
     */
    public static byte[] findData(String name) throws Exception {
        byte[] data = null;
        if (GameCanvas.packNames != null) {
            for (int i = 0; i < GameCanvas.packNames.length; i++) {
                if (GameCanvas.packNames[i].equals(name)) {
                    data = GameCanvas.packData[i];
                    break;
                }
            }
        }
        return data;
    }

    /**
     * A missing name gives null data, so the ByteArrayInputStream constructor throws
     * NullPointerException.
     */
    public static InputStream openStream(String fileName) throws Exception {
        return new ByteArrayInputStream(findData(fileName));
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            midlet.notifyDestroyed();
        }
    }
}
