/*
 * Holds one segment of a card: a type character, start and end positions, and a name and value,
 * all filled through setters. accept passes the node to the visitor's visitSegment, so a
 * CardVisitor can handle segments apart from other block nodes.
 */
package unnamed;

public class SegmentNode extends BlockNode {
	/** 字符 */
	private char type;
	/** 开始位置 */
	private int start;
	/** 停止位置 */
	private int end;
	private String name;
	private String value;

	@Override
	public void accept(final CardVisitor visitor) {
		visitor.visitSegment(this);
	}

	/** 字符 */
	public char getType() {
		return type;
	}

	/** 结束位置 */
	public int getEnd() {
		return end;
	}

	/** 开始位置 */
	public int getStart() {
		return start;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setType(final char type) {
		this.type = type;
	}

	public void setEnd(final int end) {
		this.end = end;

	}

	/** 开始位置 */
	public void setStart(final int start) {
		this.start = start;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setValue(final String value) {
		this.value = value;
	}

}
