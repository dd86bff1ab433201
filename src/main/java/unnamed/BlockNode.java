/*
 * Restricts a block node's parent to other block nodes; any other parent, including null, causes
 * IllegalArgumentException, so getParent can narrow its return type.
 */
package unnamed;

public abstract class BlockNode extends ListNode {
	@Override
	protected void setParent(ListNode parent) {
		if (!(parent instanceof BlockNode)) {
			throw new IllegalArgumentException("Parent of block must also be block (can not be inline)");
		}
		super.setParent(parent);
	}

	@Override
	public BlockNode getParent() {
		return (BlockNode) super.getParent();
	}
}
