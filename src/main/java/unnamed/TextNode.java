/*
 * A Node2 holding one text string; accept passes itself to visitor.visit, and the no-argument
 * constructor leaves text null.
 */
package unnamed;

public class TextNode extends Node2 {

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

  public TextNode(String text) {
    this.text = text;
  }

  public TextNode() {
  }
}
