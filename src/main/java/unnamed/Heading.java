package unnamed;

/**
 * A row of a table: its cells are its children, visited as a custom node.
 */
public class Heading extends VisitableElement {
}
