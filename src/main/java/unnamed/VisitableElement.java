/*
 * List node that accepts a visitor by passing itself to visit.
 */
package unnamed;

public class VisitableElement extends ListNode {

    public VisitableElement() {
    }

    @Override
    public void accept(CardVisitor visitor) {
        visitor.visit(this);
    }
}
