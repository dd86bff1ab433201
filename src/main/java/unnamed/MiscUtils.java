/*
 * Static helpers for lenient number parsing, a main-thread check, a null-or-empty collection test,
 * a hash rounded to a multiple of ten, and joining key-value pairs with configurable separators.
 */
package unnamed;

import android.os.Looper;
import android.text.TextUtils;

import java.util.Collection;

public class MiscUtils {
    /**
     * Null or empty input skips parsing. Any parse failure also gives the default, such as "12a",
     * " 5" with its leading space, or a value beyond int range. The long version below follows the
     * same rules.
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    public static long parseLongOrDefault(String str, long defaultValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Long.parseLong(str);
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int hashBucket(String str, int baseOffset) {
        if (TextUtils.isEmpty(str)) {
            return baseOffset;
        }
        // Division truncates toward zero, so 1234 gives 1230 and -1234 gives -1230 before
        // baseOffset is added in wrapping int arithmetic.
        return str.hashCode() / 10 * 10 + baseOffset;
    }

    public static class KeyValueBuilder {
        private final String keySeparator;
        private final StringBuilder builder = new StringBuilder();
        private final String pairSeparator;

        public KeyValueBuilder() {
            this(":", ",");
        }

        public KeyValueBuilder(String keySeparator, String pairSeparator) {
            this.keySeparator = keySeparator;
            this.pairSeparator = pairSeparator;
        }

        /**
         * Null or empty keys are skipped. The pair separator goes only between pairs, and a null
         * value prints as "null", so keys "a", "", "b" with values 1, 2, null give "a:1,b:null".
         */
        public KeyValueBuilder append(String key, Object value) {
            if (!TextUtils.isEmpty(key)) {
                if (builder.length() > 0) {
                    builder.append(pairSeparator);
                }
                builder.append(key).append(keySeparator).append(value);
            }
            return this;
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }
}
