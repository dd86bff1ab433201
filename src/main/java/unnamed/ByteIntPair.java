/*
 * Immutable pair of a byte flag and an int count, zeroed by the no-argument constructor.
 */
package unnamed;

public final class ByteIntPair {

    public final byte flag;
    public final int count;

    public ByteIntPair() {
        this((byte) 0, 0);
    }

    public ByteIntPair(byte flag, int count) {
        this.flag = flag;
        this.count = count;
    }
}
