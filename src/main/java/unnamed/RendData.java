/*
 * Holds one render entry: a type code, a position, a width, a height and flags. It is built either
 * from a little-endian stream or from explicit values, and is read-only after construction.
 */
package unnamed;

import java.io.IOException;

public class RendData {

    /**
     * Type codes as read from the stream; IMAGE is 5, after OTHER, and does not follow declaration
     * order.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 5;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_OTHER = 4;

    int type;
    int width;
    int height;

    long position;
    long flags;

    /**
     * Reads 12 bytes in a fixed order: a short for type, an int for position, two shorts for width
     * and height, and an int for flags. The order must match the stream layout, or every field
     * after a mismatch comes out shifted.
     */
    public RendData(RangeInputStream in) throws IOException {
        this.type = in.readShortLe();
        this.position = (int) in.readIntLe();
        this.width = in.readShortLe();
        this.height = in.readShortLe();
        this.flags = in.readIntLe();
    }


    public long getFlags() {
        return flags;
    }

    public int getHeight() {
        return height;
    }

    public long getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "RendData: " +
                "type=" + type +
                " position=" + position +
                " width=" + width +
                " height=" + height +
                " flags=" + flags;
    }


    public RendData(int type, long position, int width, int height, long flags) {
        this.type = type;
        this.position = position;
        this.width = width;
        this.height = height;
        this.flags = flags;
    }
}
