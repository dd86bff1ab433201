/*
 * Turns a Node2 into text, either returned as a String or appended to a buffer.
 */
package unnamed;

public interface TextFormatter {

	public String format(Node2 node);

	public void formatTo(Node2 node, Appendable buffer);

}
