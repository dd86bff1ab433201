/*
 * Block node that passes itself to a CardVisitor's visit method.
 */
package unnamed;

public abstract class VisitableItem extends BlockNode {
    
    @Override
    public void accept(CardVisitor visitor) {
        visitor.visit(this);
    }
    
}
