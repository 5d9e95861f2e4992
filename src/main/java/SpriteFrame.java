/*
 * Wraps an image that is drawn whole or a rectangle of a shared sheet. Whole frames come from pack
 * files; clipped ones come from a parent frame plus a tile position, and copies share the same
 * image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite frame.
 */
public final class SpriteFrame {

    public Image image;
    /**
     * True for rectangles of a sheet, which draw with drawRegion from srcX and srcY.
     */
    private boolean clipped = false;
    private int srcX;
    private int srcY;
    public int width;
    public int height;

    /**
     * The column and row count in tiles of the given size and add to the parent's offset; e.g.
     * tile (2,1) of 16x16 under a parent at (0,32) starts at (32,48).
     */
    public SpriteFrame(SpriteFrame parentFrame, int column, int row, int width, int height) {
        this.image = parentFrame.image;
        this.width = width;
        this.height = height;
        this.srcX = column * width + parentFrame.srcX;
        this.srcY = row * height + parentFrame.srcY;
        this.clipped = true;
    }

    public SpriteFrame(SpriteFrame oldFrame) {
        this.image = oldFrame.image;
        this.clipped = oldFrame.clipped;
        this.srcX = oldFrame.srcX;
        this.srcY = oldFrame.srcY;
        this.width = oldFrame.width;
        this.height = oldFrame.height;
    }

    /**
     * Throws NullPointerException when the name is not in the pack; SpriteAnimation relies on this
     * failing to fall back to per-frame images.
     */
    public SpriteFrame(String fileName) throws Exception {
        byte[] data = GameCanvas.findData(fileName);
        image = Image.createImage(data, 0, data.length);
        width = image.getWidth();
        height = image.getHeight();
        clipped = false;
    }

    public final void draw(Graphics g, int x, int y) {
        if (clipped) {
            g.drawRegion(image, srcX, srcY, width, height, 0, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * The anchor applies only to whole images; clipped frames always draw anchored at the top
     * left.
     */
    public final void drawAnchored(Graphics g, int x, int y, int anchor) {
        if (clipped) {
            g.drawRegion(image, srcX, srcY, width, height, 0, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(image, x, y, anchor);
        }
    }
}
