/*
 * Maps a Variance constant to the matching TypeVariance: IN_VARIANCE to IN, INVARIANT to INV and
 * OUT_VARIANCE to OUT, after a Kotlin-style null check on the receiver parameter.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;
import kotlin.reflect.jvm.internal.impl.types.Variance;
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance;

import org.jetbrains.annotations.NotNull;

public final class VarianceConvertersKt {
    @NotNull
    public static final TypeVariance toTypeVariance(@NotNull Variance $this$convertVariance) {
        Intrinsics.checkNotNullParameter($this$convertVariance, "$this$convertVariance");
        TypeVariance it;
        switch ($this$convertVariance) {
            case IN_VARIANCE:
                it = TypeVariance.IN;
                break;
            case INVARIANT:
                it = TypeVariance.INV;
                break;
            case OUT_VARIANCE:
                it = TypeVariance.OUT;
                break;
            // Any other Variance constant throws NoWhenBranchMatchedException rather than
            // returning a default.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return it;
    }
}
