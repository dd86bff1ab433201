package unnamed;

/**
 * Marks an inserted mention ("@", the name and its suffix) in the text, holding the mention's
 * text.
 */
public class MentionSpan {
    private final CharSequence text;

    public MentionSpan(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
