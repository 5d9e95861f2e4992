import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Simple sprite handler.
 */
public final class SpriteAnimation {

    public SpriteFrame[] frames;
    private byte[] sequence;
    public short frameIndex = 0;
    public short x = 0;
    public short y = 0;
    public boolean visible = true;
    public int offsetX = 0;
    public int offsetY = 0;
    public int cols;
    public int rows;

    public SpriteAnimation(String name) throws Exception {
        // .sprite layout: frame count, cols, rows, then two bytes per frame, then signed offsetX,
        // offsetY, cols and rows, which overwrite the earlier cols and rows.
        InputStream is = GameCanvas.openStream(new StringBuffer().append(name).append(".sprite").toString());
        byte frameCount = (byte) is.read();
        int cols = is.read();
        int rows = is.read();
        this.cols = cols;
        this.rows = rows;
        this.frames = new SpriteFrame[frameCount];

        try {
            SpriteFrame image = new SpriteFrame(new StringBuffer().append(name).append(".png").toString());
            // width and height hold tile counts across and down the sheet, while cols and rows are
            // the tile size in pixels; a 64x32 sheet with 16x16 tiles gives 4x2 tiles.
            int width = image.width / cols;
            int height = image.height / rows;
            // The cast to short wraps above 32767 tiles.
            SpriteFrame[] buffer = new SpriteFrame[(short) (width * height)];
            int pos = 0;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    // Tiles are numbered row by row, so a frame id is row * tilesAcross + column.
                    buffer[pos] = new SpriteFrame(image, i, j, cols, rows);
                    pos++;
                }
            }
            for (int i = 0; i < frameCount; i++) {
                int id = is.read();
                int type = is.read();
                // Type 0 shares the sheet frame; any other type gets its own copy.
                if (type == 0) {
                    frames[i] = buffer[id];
                } else {
                    frames[i] = new SpriteFrame(buffer[id]);
                }
            }
        } catch (Exception e) {
            for (int i = 0; i < frameCount; i++) {
                int id = is.read();
                int mirrored = is.read();
                if (mirrored == 0) {
                    frames[i] = new SpriteFrame(new StringBuffer().append(name).append("_").append(id).append(".png").toString());
                } else {
                    // Copies an earlier frame, so id must be lower than i.
                    frames[i] = new SpriteFrame(frames[id]);
                }
            }
        }

        // Cast to byte so the offsets can be negative.
        offsetX = (byte) is.read();
        offsetY = (byte) is.read();
        this.cols = (byte) is.read();
        this.rows = (byte) is.read();
        is.close();

        // The default sequence plays every frame in order.
        sequence = new byte[frameCount];
        for (byte i = 0; i < frameCount; i++) {
            sequence[i] = i;
        }
    }

    public SpriteAnimation(SpriteAnimation oldAnimation) {
        // Frames and sequence arrays are shared with the source, not copied.
        this.frames = oldAnimation.frames;
        this.sequence = oldAnimation.sequence;
        this.frameIndex = oldAnimation.frameIndex;
        this.x = oldAnimation.x;
        this.y = oldAnimation.y;
        this.visible = oldAnimation.visible;
        this.cols = oldAnimation.cols;
        this.rows = oldAnimation.rows;
        this.offsetX = oldAnimation.offsetX;
        this.offsetY = oldAnimation.offsetY;
    }

    public final short getFrameCount() {
        return (short) frames.length;
    }

    public final short getFrameWidth() {
        return (short) frames[sequence[frameIndex]].width;
    }

    public final short getFrameHeight() {
        return (short) frames[sequence[frameIndex]].height;
    }

    public final void setFrame(int index) {
        if (index < sequence.length) {
            // A negative index passes this check and breaks later lookups.
            frameIndex = (byte) index;
        }
    }

    public final void setPosition(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    public final void nextFrame() {
        frameIndex++;
        if (frameIndex >= sequence.length) {
            frameIndex = 0;
        }
    }

    /**
     * The array is held as passed; its entries must be valid frame indexes, and it must not be
     * empty before drawing.
     */
    public final void setSequence(byte[] sequence) {
        this.sequence = sequence;
        frameIndex = 0;
    }

    public final void draw(Graphics g, int x, int y) {
        if (visible) {
            x += this.x;
            y += this.y;
            frames[sequence[frameIndex]].draw(g, x, y);
        }
    }

    public final void drawFrame(Graphics g, int index, int x, int y) {
        if (visible) {
            x += this.x;
            y += this.y;
            // index refers to the frames array directly and bypasses the sequence.
            frames[index].draw(g, x, y);
        }
    }
}
