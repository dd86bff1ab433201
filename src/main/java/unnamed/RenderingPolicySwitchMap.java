/*
 * Lookup table from each PropertyAccessorRenderingPolicy ordinal to a case number: PRETTY 1, DEBUG
 * 2, NONE 3. The array is sized by values().length, so any other constant maps to 0, and the
 * numbers do not depend on declaration order.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.renderer.PropertyAccessorRenderingPolicy;

public final class RenderingPolicySwitchMap {
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$renderer$PropertyAccessorRenderingPolicy = new int[PropertyAccessorRenderingPolicy.values().length];

    static {
        $SwitchMap$kotlin$reflect$jvm$internal$impl$renderer$PropertyAccessorRenderingPolicy[PropertyAccessorRenderingPolicy.PRETTY.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$renderer$PropertyAccessorRenderingPolicy[PropertyAccessorRenderingPolicy.DEBUG.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$renderer$PropertyAccessorRenderingPolicy[PropertyAccessorRenderingPolicy.NONE.ordinal()] = 3;
    }
}
