package unnamed;

import java.util.ListIterator;

/**
 * A content that takes in the contents before it in its group.
 */
public interface ContentModifier {
    void collectPreviousShapes(ListIterator<Content2> contentsBefore);
}
