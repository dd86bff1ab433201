/*
 * Visitor hook: accept hands this node to the given CardVisitor's visit method.
 */
package unnamed;

public class VisitableNode extends Node2 {
    @Override
    public void accept(CardVisitor v) {
        v.visit(this);
    }
}
