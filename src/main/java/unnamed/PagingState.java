/*
 * Mutable holder for a count, an offset and a limit; offset and limit start at zero and nothing
 * checks ranges, so callers keep them consistent.
 */
package unnamed;

public class PagingState {
    private int count;
    private int offset = 0;
    private int limit = 0;

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
