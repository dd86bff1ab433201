/*
 * Immutable node in a chain of nesting levels, each pointing to its enclosing state, created only
 * through the block or inline factories, with two mutable flags.
 */
package unnamed;

public class NestingState {
	public final StringLiteral element;

	/**
	 * true - block node, false - inline node
	 */
	public final boolean isBlock;

	/**
	 * Stored as given; nothing here checks it against the parent's depth.
	 */
	public final int depth;

	/**
	 * parent node
	 */
	public final NestingState parent;

	public final NodeOwner owner;

	/**
	 * Starts true while dirty starts false; neither is changed within this class.
	 */
	public boolean active = true;

	public boolean dirty = false;

	private NestingState(StringLiteral element, int depth, NestingState parent, NodeOwner owner, boolean isBlock) {
		this.element = element;
		this.depth = depth;
		this.isBlock = isBlock;
		this.parent = parent;
		this.owner = owner;
	}

	public static NestingState newBlock(StringLiteral element, int depth, NestingState parent, NodeOwner owner) {
		return new NestingState(element, depth, parent, owner, true);
	}

	public static NestingState newInline(StringLiteral element, int depth, NestingState parent, NodeOwner owner) {
		return new NestingState(element, depth, parent, owner, false);
	}
}
