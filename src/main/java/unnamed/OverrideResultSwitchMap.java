/*
 * Switch lookup table for override compatibility results: the array is sized to the enum and
 * indexed by each result's ordinal.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.resolve.OverridingUtil;

public final class OverrideResultSwitchMap {
  // Maps each override compatibility result to its switch case index.
  public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$resolve$OverridingUtil$OverrideCompatibilityInfo$Result = new int[OverridingUtil.OverrideCompatibilityInfo.Result.values().length];

  static {
    // Only OVERRIDABLE is set, to case 1. Every other result keeps the array default 0, which a
    // switch over this table sends to its default branch.
    $SwitchMap$kotlin$reflect$jvm$internal$impl$resolve$OverridingUtil$OverrideCompatibilityInfo$Result[OverridingUtil.OverrideCompatibilityInfo.Result.OVERRIDABLE.ordinal()] = 1;
  }
}
