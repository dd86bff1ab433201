package unnamed;

/**
 * Inline emphasis: the nodes wrapped by one pair of emphasis markers, such as *text*.
 */
public class EmphasisElement extends VisitableNode {

    private String delimiter;

    public EmphasisElement(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getDelimiter() {
        return delimiter;
    }
}
