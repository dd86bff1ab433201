package unnamed;

import java.io.Serializable;

/**
 * What the current user may do with a backlog item: whether it is public, and read and write
 * rights, as the server reports them.
 */
public class BackLogPermission implements Serializable {

    private boolean publicity;
    private boolean read;
    private boolean write;

    public boolean isPublicity() {
        return publicity;
    }

    public void setPublicity(boolean publicity) {
        this.publicity = publicity;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }
}
