/*
 * Syntax node that stores one delimiter character and dispatches itself to a CardVisitor through
 * visit.
 */
package unnamed;

public class DelimiterNode extends FlaggedItem {

    private char delimiter;

    @Override
    public void accept(CardVisitor visitor) {
        visitor.visit(this);
    }

    public char getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }
}
