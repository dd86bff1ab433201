/*
 * Interface: write accepts any value and toBytes returns a byte array.
 */
package unnamed;

public interface BinarySerializable {
    void write(Object value);

    byte[] toBytes();
}
