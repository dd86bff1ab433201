package unnamed;

/**
 * The body of a table: its rows are its children, visited as a custom node.
 */
public class Emphasis extends VisitableElement {
}
