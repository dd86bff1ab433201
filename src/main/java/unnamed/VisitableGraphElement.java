/*
 * Node that passes itself to the visitor, so the visitor's visit overload for this type runs.
 */
package unnamed;

public class VisitableGraphElement extends BlockNode {
    @Override
    public void accept(CardVisitor visitor) {
        visitor.visit(this);
    }
}
