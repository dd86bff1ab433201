package unnamed;

/**
 * A piece of a text split into plain runs and links.
 */
public class TextSegment {

    public final boolean isLink;
    public final String text;

    public TextSegment(boolean isLink, String text) {
        this.isLink = isLink;
        this.text = text;
    }
}
