package unnamed;

/**
 * Consumer for byte array value
 *
 */
public interface ByteArrayConsumer {
    /**
     * Receives the array as given; nothing here copies it.
     */
    void accept(byte[] data);
}
