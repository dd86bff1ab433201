/*
 * Holds a set of options plus offset, limit and normalize settings. Each setter returns this so
 * calls can be chained. Offset and limit stay -1 until they are set.
 */
package unnamed;

public class CombinerImpl extends Combiner {
    private final Option[] options;
    private int offset = -1;
    private int limit = -1;
    private boolean normalized = false;

    /**
     * The varargs array is stored as given, and getOptions returns that same array.
     */
    public CombinerImpl(Option... options) {
        this.options = options;
    }

    @Override
    public Combiner setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public Combiner setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    @Override
    public Combiner normalize() {
        this.normalized = true;
        return this;
    }

    public Option[] getOptions() {
        return this.options;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getOffset() {
        return this.offset;
    }

    public boolean isNormalized() {
        return this.normalized;
    }
}
