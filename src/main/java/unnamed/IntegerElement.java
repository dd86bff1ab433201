/*
 * Block node that holds an int value and is dispatched to CardVisitor.visitIntegerElement when
 * visited.
 */
package unnamed;

public class IntegerElement extends BlockNode {
    private int value;

    @Override
    public void accept(CardVisitor cardVisitor) {
        cardVisitor.visitIntegerElement(this);
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int i) {
        this.value = i;
    }
}
