/*
 * Captures the character and index that a CharSource is currently at when the cursor is created,
 * inside a parent IndentScope, and lets the caller step that index forward one character at a
 * time.
 */
package unnamed;

public class CharCursor extends IndentScope {
    private final char kind;
    /**
     * Starts at the source's index at construction and changes only through advance.
     */
    private int position;

    public CharCursor(IndentScope parent, CharSource delimiters) {
        super(parent);
        kind = delimiters.currentChar();
        position = delimiters.currentIndex();
    }

    public int getPosition() {
        return position;
    }

    public char getKind() {
        return kind;
    }

    public void advance() {
        position++;
    }
}
