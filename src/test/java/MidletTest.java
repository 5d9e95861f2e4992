/*
 * Base for the tests that drive GameMidlet's canvas. startMidlet starts the host only when no
 * canvas exists yet, then waits until loading ends and keeps the canvas for the helpers. The
 * helpers press keys on the canvas directly and poll shared state until it changes.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode, once a JVM, and drives it by its keys.
 */
public abstract class MidletTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() {
        if (Screen.canvas == null) {
            startHost();
        }
        waitUntil(() -> Screen.canvas != null && !Screen.canvas.loading);
        canvas = Screen.canvas;
    }

    /** Starts the host on a thread of its own, running GameMidlet from the test's own classes. */
    static void startHost() {
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"}));
        // A daemon thread, so the host does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
    }

    static void waitUntil(BooleanSupplier condition) {
        // Polls every 20 ms and fails with timed out after 15 seconds.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitForTrack(int track) {
        waitUntil(() -> {
            // The player is read once, so that the null check and getState see the same one.
            Player player = MusicPlayer.currentPlayer;
            return MusicPlayer.currentTrack == track && player != null && player.getState() == Player.STARTED;
        });
    }

    static MenuScreen menu() {
        return (MenuScreen) canvas.scene;
    }

    /** Waits until the current menu takes keys. */
    static MenuScreen activeMenu() {
        waitUntil(() -> canvas.scene instanceof MenuScreen && menu().phase == MenuScreen.PHASE_ACTIVE);
        return menu();
    }

    static void press(int keyCode) {
        // A press followed by its release makes one full stroke.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void pressAction(int gameAction) {
        // Game actions are mapped to the canvas's own key codes.
        press(canvas.getKeyCode(gameAction));
    }

    static final int DOWN = Canvas.DOWN;
    static final int UP = Canvas.UP;
    static final int FIRE = Canvas.FIRE;
    static final int RIGHT_SOFT_KEY = -7;
}
