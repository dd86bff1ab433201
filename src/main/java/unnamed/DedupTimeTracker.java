/*
 * Tracks how long each item has been seen unchanged, keyed by a 32-bit key built from its
 * major/minor pair (or the alternate pair for type 2). touch records one item and returns the
 * whole seconds since that key was first seen at the same version. refresh replaces the whole map
 * with a list, but at most once per 60 seconds, and carries first-seen times forward. Both methods
 * share the entries map and lastUpdateTime. clear resets both, so the next refresh runs at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class DedupTimeTracker {

    /**
     * Maps the packed key to the most recent item stored for it. An item with the same key
     * replaces the older one.
     */
    private HashMap<Long, TrackedItem> entries = new HashMap<>();
    /**
     * Time in milliseconds of the last refresh that ran; 0 means none has run since construction
     * or clear.
     */
    private long lastUpdateTime = 0L;

    /**
     * Keeps the low 16 bits of major in bits 32–47 and the low 16 bits of minor in bits 0–15. For
     * example, major 1 and minor 2 give 0x100000002. Values above 0xFFFF are masked, so major
     * 65537 packs the same as major 1.
     */
    private static long makeKey(int major, int minor) {
        long ret = (long) (major & 0xFFFF) << 32 | (long) (minor & 0xFFFF);
        return ret;
    }

    public final long touch(TrackedItem item) {
        long dt;
        HashMap<Long, TrackedItem> recent_items = entries;
        long tic = 0l;
        if (item != null && item.valid) {
            // Types other than 1 to 4 leave the key at 0.
            switch (item.type) {
                case 1:
                    tic = makeKey(item.major, item.minor);
                    break;
                case 2:
                    tic = makeKey(item.altMajor, item.altMinor);
                    break;
                case 3:
                case 4:
                    tic = makeKey(item.major, item.minor);
                    break;
            }
            TrackedItem prev_item = recent_items.get(tic);
            if (prev_item == null) {
                item.firstSeenTime = GeoUtils.currentTimeMillis();
                recent_items.put(tic, item);
                return 0l;
            } else if (prev_item.version != item.version) {
                item.firstSeenTime = GeoUtils.currentTimeMillis();
                recent_items.put(tic, item);
                return 0l;
            } else {
                // At the same version the original first-seen time is kept on the new item, so the
                // age keeps growing across calls.
                item.firstSeenTime = prev_item.firstSeenTime;
                recent_items.put(tic, item);
                dt = GeoUtils.currentTimeMillis() - prev_item.firstSeenTime;
                // Integer division truncates: first seen 90,500 ms ago returns 90.
                return dt / 1000;
            }
        }
        return 0l;
    }

    public final void clear() {
        entries.clear();
        // Zeroing lastUpdateTime lets the next refresh pass the once-per-minute check right away.
        lastUpdateTime = 0;
    }

    /**
     * Carries the first-seen time over from the stored items to the matching
     * items of the list, then replaces the stored items with the list.
     *
     * @param list of current items receive
     */
    public final void refresh(ArrayList<? extends TrackedItem> list) {
        // A null list does nothing and does not update lastUpdateTime.
        if (list != null) {
            long epoch_now = GeoUtils.currentTimeMillis();
            // refresh at most once per minute
            if (lastUpdateTime > 0L && epoch_now - lastUpdateTime < 60000L) {
                return;
            }
            HashMap<Long, TrackedItem> recent_items = this.entries;
            long tic = 0L;
            int count = list.size();
            // First pass: only copies timestamps. A list item with no stored match keeps whatever
            // firstSeenTime it already carries.
            for (int index = 0; index < count; index++) {
                TrackedItem item = list.get(index);
                if (item.valid) {
                    switch (item.type) {
                        case 1:
                            tic = makeKey(item.major, item.minor);
                            break;
                        case 2:
                            tic = makeKey(item.altMajor, item.altMinor);
                            break;
                        case 3:
                        case 4:
                            tic = makeKey(item.major, item.minor);
                            break;
                    }
                    TrackedItem match = recent_items.get(tic);
                    if (match != null) {
                        if (match.version == item.version) {
                            item.firstSeenTime = match.firstSeenTime;
                        } else {
                            item.firstSeenTime = epoch_now;
                        }
                    }
                }
            }
            // The map is emptied before re-adding, so keys missing from the new list are dropped.
            // This relies on the first pass having already copied their times.
            recent_items.clear();
            int newCount = list.size();
            for (int index = 0; index < newCount; index++) {
                TrackedItem item = list.get(index);
                if (item.valid) {
                    switch (item.type) {
                        case 1:
                            tic = makeKey(item.major, item.minor);
                            break;
                        case 2:
                            tic = makeKey(item.altMajor, item.altMinor);
                            break;
                        case 3:
                        case 4:
                            tic = makeKey(item.major, item.minor);
                            break;
                    }
                    // If two list items share a key, the later one wins.
                    recent_items.put(tic, item);
                }
            }
            this.lastUpdateTime = epoch_now;
        }
    }
}
