package unnamed;

/**
 * A part of a multipart mail body; it knows the multipart that holds it.
 */
public abstract class BodyPart implements Part {
    private AbstractMultipart parent;

    public AbstractMultipart getParent() {
        return parent;
    }

    public void setParent(AbstractMultipart parent) {
        this.parent = parent;
    }
}
