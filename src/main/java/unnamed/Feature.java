package unnamed;

/**
 * Handles one kind of inline delimiter run, such as emphasis markers: its opening and closing
 * characters, the shortest run it accepts, how many characters a matched pair uses, and the node
 * that wraps the text between the pair.
 */
public interface Feature {

    char getSymbol();

    char getMarker();

    int getWidth();

    /**
     * How many delimiter characters a pair of an opening and a closing run uses; 0 when the pair
     * does not match.
     */
    int joinScore(SizedSource open, SizedSource close);

    /**
     * Wraps the nodes between start and end in the node for a run of n characters.
     */
    void insertRun(StringLiteral start, StringLiteral end, int n);
}
