package unnamed;

/**
 * Strong inline emphasis: the nodes wrapped by a double pair of markers, such as **text**.
 */
public class LabelItem extends VisitableNode {

    private String delimiter;

    public LabelItem(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getDelimiter() {
        return delimiter;
    }
}
