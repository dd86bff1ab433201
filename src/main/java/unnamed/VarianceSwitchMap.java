/*
 * Maps each Kotlin Variance constant's ordinal to a case number: INVARIANT 1, IN_VARIANCE 2 and
 * OUT_VARIANCE 3. The array is sized to the number of constants, so any ordinal not set here reads
 * 0.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.types.Variance;

public final class VarianceSwitchMap  {
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance = new int[Variance.values().length];

    static {
        $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance[Variance.INVARIANT.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance[Variance.IN_VARIANCE.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance[Variance.OUT_VARIANCE.ordinal()] = 3;
    }
}
