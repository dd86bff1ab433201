/*
 * An optional ComputedType target. NullTarget is a single shared instance whose getTarget returns
 * null, for cases that have no target.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OptionalTarget {
    @Nullable
    ComputedType getTarget();

    final class NullTarget implements OptionalTarget {
        @NotNull
        public static final NullTarget INSTANCE = new NullTarget();

        private NullTarget() {
            super();
        }

        @Override
        @Nullable
        public ComputedType getTarget() {
            return null;
        }
    }
}
