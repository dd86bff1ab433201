package unnamed;

/**
 * A growable list of ints whose array and size the caller may use directly. Removals keep the
 * order of the rest while ordered is set.
 */
public final class IntList {

    public int[] elements;
    public int size;
    public boolean ordered = true;

    public IntList() {
        this.elements = new int[16];
    }

    public void add(int value) {
        if (size == elements.length) {
            resize(Math.max(8, (int) (size * 1.75F)));
        }
        elements[size++] = value;
    }

    /**
     * Makes room for count more elements; returns the backing array.
     */
    public int[] reserve(int count) {
        int required = size + count;
        if (required > elements.length) {
            resize(Math.max(8, required));
        }
        return elements;
    }

    private void resize(int length) {
        int[] array = new int[length];
        System.arraycopy(elements, 0, array, 0, Math.min(size, length));
        elements = array;
    }
}
