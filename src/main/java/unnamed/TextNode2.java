/*
 * List node that holds a single text string and passes itself to a CardVisitor's visit method.
 */
package unnamed;

public class TextNode2 extends ListNode {

    private String text;

    @Override
    public void accept(CardVisitor visitor) {
        visitor.visit(this);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
