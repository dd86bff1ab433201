/*
 * Nested scope whose indent string is fixed at construction from its parent's, so each level adds
 * one step.
 */
package unnamed;

public abstract class IndentScope {

    private static final String NO_INDENT = "";
    private static final String INDENT_STEP = "   ";

    private final String indent;
    private final IndentScope parent;

    IndentScope(IndentScope parent) {
        this.parent = parent;
        // A scope n levels below the root gets 3n spaces, e.g. a root's grandchild gets six.
        if (parent != null) indent = parent.indent + INDENT_STEP;
        else indent = NO_INDENT;
    }

    public String getIndent() {
        return indent;
    }

    public IndentScope getParent() {
        return parent;
    }

}
