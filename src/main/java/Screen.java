/*
 * Base class for game screens: subclasses override the hooks the canvas calls each tick, paint and
 * key press. Static helpers load the numbered text table and fill "%U" placeholders.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Screen {

    public static GameCanvas canvas;
    /**
     * These initializers read the static canvas, so it must be set before any Screen is
     * constructed.
     */
    public int screenWidth = canvas.getWidth();
    public int screenHeight = canvas.getHeight();
    public int halfWidth = screenWidth >> 1;
    public int halfHeight = screenHeight >> 1;
    public static String[] texts;

    /**
     * Called when this screen becomes current or the canvas is shown again.
     */
    public void update() {
    }

    /**
     * Handles a key press.
     */
    public void keyPressed(int keyCode, int gameAction) {
    }

    /**
     * Called once per tick of the game loop.
     */
    public void tick() throws Exception {
    }

    public void paint(Graphics g) {
    }

    public void menuAction(MenuScreen parent, int index, String text, byte action) throws Exception {
    }

    /**
     * File layout: an int count, then that many UTF strings.
     */
    public static int loadTexts(String fileName) throws Exception {
        texts = null;
        DataInputStream dis = new DataInputStream(GameCanvas.midlet.getClass().getResourceAsStream(fileName));
        texts = new String[dis.readInt()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = dis.readUTF();
        }
        dis.close();
        return texts.length;
    }

    /**
     * An index past the table yields a "No text: " marker instead of failing.
     */
    public static String getText(int index) {
        if (index < texts.length) {
            return texts[index];
        }
        return "No text: " + index;
    }

    /**
     * Each argument fills the next "%U" in order: text "A %U B %U" with {"x","y"} gives "A x B y".
     * Arguments beyond the placeholders change nothing, as replaceFirst returns the text
     * unchanged.
     */
    public static String formatText(int index, String[] args) {
        String s = getText(index);
        if (args.length == 1) {
            s = replaceFirst(s, "%U", args[0]);
        } else {
            for (int i = 0; i < args.length; i++) {
                s = replaceFirst(s, "%U", args[i]);
            }
        }
        return s;
    }

    /**
     * Unlike formatText, every "%U" gets the same argument.
     */
    public static String getTextWithArg(int index, String arg) {
        String s = getText(index);
        for (int position = s.indexOf("%U"); position >= 0; position = s.indexOf("%U")) {
            s = replaceFirst(s, "%U", arg);
        }
        return s;
    }

    public static String replaceFirst(String text, String target, String replacement) {
        int i = text.indexOf(target);
        return i >= 0 ? new StringBuffer().append(text.substring(0, i)).append(replacement).append(text.substring(i + target.length())).toString() : text;
    }
}
