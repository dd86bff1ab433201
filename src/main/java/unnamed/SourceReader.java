/*
 * Read-only view of the current line, position, offset, length and location in a text input.
 */
package unnamed;

public interface SourceReader {
    CharSequence getLine();

    int getLineNumber();

    int getColumn();

    boolean isEndOfInput();

    int getOffset();

    int getLength();

    Option getLocation();
}
