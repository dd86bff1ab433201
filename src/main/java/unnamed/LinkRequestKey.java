package unnamed;

/**
 * A markdown link node. Its class is the key of the link span factory.
 */
public class LinkRequestKey extends VisitableNode {
}
