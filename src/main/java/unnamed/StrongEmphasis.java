package unnamed;

/**
 * A part of a table (its head or a row), visited as a custom node.
 */
public class StrongEmphasis extends VisitableElement {
}
