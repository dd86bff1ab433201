/*
 * A tree node holding one string value. It is dispatched to a CardVisitor and described as
 * literal= followed by the value, which prints null when unset.
 */
package unnamed;

public class StringLiteral extends Node2 {

	private String value;

	public StringLiteral() {
		super();
	}

	public StringLiteral(String value) {
		super();
		this.value = value;
	}

	@Override
	public void accept(CardVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	protected String describe() {
		return "literal="+value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
