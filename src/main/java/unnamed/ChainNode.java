package unnamed;

/**
 * A node of a singly linked chain (NodeChain); next is the following node, null at the end.
 */
public abstract class ChainNode<T> {
    public ChainNode<?> next;
}
