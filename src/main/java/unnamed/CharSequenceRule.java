/*
 * Base rule for a delimiter made of one repeated character, where each run is one character wide
 * and the symbol doubles as marker. joinScore rates an opening and closing run as 0, 1 or 2, and
 * insertRun wraps the nodes between two literals in a new node.
 */
package unnamed;

/**
 * CharSequenceRule defines a group of rules for working with a single delimiter character, assuming
 * that the opening and closing runs use only that one character.
 */
public abstract class CharSequenceRule implements Feature {

    private final char symbol;

    protected CharSequenceRule(char symbol) {
        this.symbol = symbol;
    }

    @Override
    public char getSymbol() {
        return this.symbol;
    }

    @Override
    public int getWidth() {
        return 1;
    }

    @Override
    public char getMarker() {
        return this.symbol;
    }

    @Override
    public int joinScore(SizedSource open, SizedSource close) {
        if (open.isReady() || close.isEnabled()) {
            if (close.size() % 3 != 0) {
                if ((open.size() + close.size()) % 3 == 0) {
                    return 0;
                }
            }
        }
        if (open.length() < 2 || close.length() < 2) {
            return 1;
        }
        return 2;
    }

    @Override
    public void insertRun(StringLiteral start, StringLiteral end, int n) {
        String symbol = String.valueOf(this.getMarker());
        Node2 nm;
        if (n == 1) {
            nm = new EmphasisElement(symbol);
        } else {
            nm = new LabelItem(symbol + symbol);
        }
        Node2 tmp;
        // The next sibling is saved before s is moved, so the walk keeps to the old chain and
        // stops at end.
        for (Node2 s = start.getNext(); s != null && s != end; s = tmp) {
            tmp = s.getNext();
            nm.appendChild(s);
        }
        start.insertAfter(nm);
    }
}
