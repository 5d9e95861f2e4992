/*
 * Loads an animated sprite from a ".sprite" description and its images in the pack, then draws one
 * frame at a time chosen through a sequence of frame indexes. Frames are cut from one "name.png"
 * sheet when that loads, else each comes from its own "name_id.png".
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Simple sprite handler.
 */
public final class SpriteAnimation {

    public SpriteFrame[] frames;
    /**
     * Maps positions in the animation to indexes into frames; the default is identity.
     */
    private byte[] sequence;
    public short frameIndex = 0;
    public short x = 0;
    public short y = 0;
    public boolean visible = true;
    public int offsetX = 0;
    public int offsetY = 0;
    public int tileWidth;
    public int tileHeight;

    public SpriteAnimation(String name) throws Exception {
        // .sprite layout: frame count, tile width, tile height, then two bytes per frame, then signed
        // offsetX, offsetY, tile width and tile height, which overwrite the earlier ones.
        InputStream is = GameCanvas.openStream(new StringBuffer().append(name).append(".sprite").toString());
        byte frameCount = (byte) is.read();
        int tileWidth = is.read();
        int tileHeight = is.read();
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.frames = new SpriteFrame[frameCount];

        try {
            // Tiles are numbered row by row, so a frame id counts across the sheet, then down.
            SpriteFrame sheet = new SpriteFrame(new StringBuffer().append(name).append(".png").toString());
            // A 64x32 sheet with 16x16 tiles gives 4x2 tiles.
            int tilesAcross = sheet.width / tileWidth;
            int tilesDown = sheet.height / tileHeight;
            SpriteFrame[] tiles = new SpriteFrame[(short) (tilesAcross * tilesDown)];
            int pos = 0;
            for (int j = 0; j < tilesDown; j++) {
                for (int i = 0; i < tilesAcross; i++) {
                    tiles[pos] = new SpriteFrame(sheet, i, j, tileWidth, tileHeight);
                    pos++;
                }
            }
            for (int i = 0; i < frameCount; i++) {
                int id = is.read();
                int type = is.read();
                // Type 0 shares the tile itself; other types take a copy of it.
                if (type == 0) {
                    frames[i] = tiles[id];
                } else {
                    frames[i] = new SpriteFrame(tiles[id]);
                }
            }
        } catch (Exception e) {
            for (int i = 0; i < frameCount; i++) {
                int id = is.read();
                int type = is.read();
                if (type == 0) {
                    frames[i] = new SpriteFrame(new StringBuffer().append(name).append("_").append(id).append(".png").toString());
                } else {
                    // Here the id refers to an earlier frame, which must already be filled.
                    frames[i] = new SpriteFrame(frames[id]);
                }
            }
        }

        // Read as signed bytes, so offsets and sizes from -128 to 127 are possible.
        offsetX = (byte) is.read();
        offsetY = (byte) is.read();
        this.tileWidth = (byte) is.read();
        this.tileHeight = (byte) is.read();
        is.close();

        sequence = new byte[frameCount];
        for (byte i = 0; i < frameCount; i++) {
            sequence[i] = i;
        }
    }

    /**
     * Shares the frames and sequence arrays with the source rather than copying them; setSequence
     * on either replaces only its own reference.
     */
    public SpriteAnimation(SpriteAnimation oldAnimation) {
        this.frames = oldAnimation.frames;
        this.sequence = oldAnimation.sequence;
        this.frameIndex = oldAnimation.frameIndex;
        this.x = oldAnimation.x;
        this.y = oldAnimation.y;
        this.visible = oldAnimation.visible;
        this.tileWidth = oldAnimation.tileWidth;
        this.tileHeight = oldAnimation.tileHeight;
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

    /**
     * Indexes past the sequence are ignored and the frame stays as it was.
     */
    public final void setFrame(int index) {
        if (index < sequence.length) {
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
     * The new sequence's entries must be valid indexes into frames.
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

    /**
     * Picks from frames directly, bypassing the sequence.
     */
    public final void drawFrame(Graphics g, int index, int x, int y) {
        if (visible) {
            x += this.x;
            y += this.y;
            frames[index].draw(g, x, y);
        }
    }
}
