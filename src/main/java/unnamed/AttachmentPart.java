package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * One attribute of a TNEF attachment: its id and its value. Closing it closes a value that holds
 * a stream.
 */
public class AttachmentPart implements Closeable {
    private final int id;
    private final Object value;

    public AttachmentPart(int id, Object value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public Object getValue() throws IOException {
        return value;
    }

    /**
     * The first part with the id, or null.
     */
    public static AttachmentPart findPart(List<AttachmentPart> parts, int id) {
        for (AttachmentPart part : parts) {
            if (part.id == id) {
                return part;
            }
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        if (value instanceof Closeable) {
            ((Closeable) value).close();
        }
    }

    @Override
    public String toString() {
        return "AttachmentPart{id=0x" + Integer.toHexString(id) + ", value=" + value + "}";
    }
}
