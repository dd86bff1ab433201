/*
 * Runs a subclass's list of steps in order and turns the outcome into a status code. 1004 means
 * the checker is unavailable, 1001 means the list is null or empty, 1000 means every step reported
 * 1000, and 1003 means some step failed. When a step is null, reports another code or throws,
 * checkItems stops there and releaseUpTo runs cleanup on every non-null step up to and including
 * that one.
 */
package unnamed;

import java.util.List;

public abstract class StepChecker {

    private static int checkItems(List<Step> items) {
        for (int i = 0; i < items.size(); i++) {
            Step item = items.get(i);
            if (item == null) {
                return releaseUpTo(items, i);
            }

            try {
                if (item.getCode() != 1000) {
                    return releaseUpTo(items, i);
                }
            } catch (Throwable e) {
                return releaseUpTo(items, i);
            }
        }
        return 1000;
    }

    private static int releaseUpTo(List<Step> items, int idx) {
        // The failing index is included. For steps A(1000), B(1002), C, both A and B are cleaned
        // up, C is never touched, and the result is 1003.
        for (int i = 0; i < items.size() && i <= idx; i++) {
            Step item = items.get(i);
            if (item == null) {
                continue;
            }
            try {
                item.cleanup();
            } catch (Throwable e) {
                // A throwing cleanup is reported and the loop goes on, so later steps are still
                // cleaned up.
                com.amap.api.col.n3.i1.s(e, "po", "s0");
            }
        }

        return 1003;
    }

    public final int check() {

        if (!isAvailable()) {
            return 1004;
        }
        List<Step> items = getItems();

        if (items == null || items.size() == 0) {
            return 1001;
        }
        return checkItems(items);
    }

    protected abstract List<Step> getItems();

    protected abstract boolean isAvailable();

    public interface Step {
        int getCode();
        void cleanup();
    }
}
