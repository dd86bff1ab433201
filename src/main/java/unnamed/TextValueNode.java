/*
 * A block node holding a text label; accept dispatches to the CardVisitor overload for
 * TextValueNode.
 */
package unnamed;

public class TextValueNode extends BlockNode {

    private String label;

    @Override
    public void accept(CardVisitor visitor) {
        visitor.visit(this);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
