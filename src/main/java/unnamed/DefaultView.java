package unnamed;

/**
 * A table block: its head and its body are its children.
 */
public class DefaultView extends VisitableItem {
}
