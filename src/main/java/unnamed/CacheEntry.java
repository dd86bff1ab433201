package unnamed;

import android.text.TextUtils;

/**
 * A counted key; two entries are equal when their keys are.
 */
class CacheEntry {
    String key;
    int count = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheEntry)) {
            return false;
        }
        return TextUtils.equals(key, ((CacheEntry) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
