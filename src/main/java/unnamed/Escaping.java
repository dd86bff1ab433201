package unnamed;

import org.commonmark.internal.util.Parsing;

/**
 * Backslash-escape rules of the markdown parser.
 */
public final class Escaping {

    private Escaping() {
    }

    /**
     * True when the character at index is one that a backslash escapes (ASCII punctuation).
     */
    public static boolean isEscapable(CharSequence s, int index) {
        return Parsing.isEscapable(s, index);
    }
}
