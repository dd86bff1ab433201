/*
 * Mutable holder for a string list; the setter stores the given list reference and the getter
 * returns it as stored.
 */
package unnamed;

import java.util.List;

public final class StringListHolder implements Cloneable {
    private List<String> values;

    public final List<String> getValues() {
        return values;
    }

    public final void setValues(List<String> list) {
        values = list;
    }
}
