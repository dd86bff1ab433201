/*
 * Sorts the given list in place with the stored comparator and returns that same list, so the
 * caller's input is changed.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortingFunction<T> implements ThrowingFunction<List<T>, List<T>> {
    final Comparator<? super T> comparator;

    public SortingFunction(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public List<T> apply(List<T> t) throws Exception {
        // Sorting is stable; an unmodifiable list makes this throw UnsupportedOperationException.
        Collections.sort(t, this.comparator);
        return t;
    }
}
