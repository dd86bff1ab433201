package unnamed;

public abstract class NodeChain<T extends ChainNode<?>> {
    protected T head;

    /**
     * Moves each node of the given chain to the front of this one, one at a time, so the given
     * nodes end up in reverse order before the old head.
     */
    public final T reverse(T t) {
        if (t != null) {
            // Push each node of the given chain onto the front of this chain.
            while (t != null) {
                T t2 = (T) t.next;
                t.next = this.head;
                this.head = t;
                t = t2;
            }
            return null;
        }
        return null;
    }
}
