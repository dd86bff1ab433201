/*
 * Both functions unwrap a KotlinType and look for a TypeRefiner whose isEnabled() returns true.
 * One returns that refiner or null; the other only reports whether it exists.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomTypeUtilsKt {
   @Nullable
   public static final TypeRefiner getCustomTypeVariable(@NotNull KotlinType $this$getCustomTypeVariable) {
      Intrinsics.checkNotNullParameter($this$getCustomTypeVariable, "$this$getCustomTypeVariable");
      UnwrappedType unwrapped = $this$getCustomTypeVariable.unwrap();
      if (!(unwrapped instanceof TypeRefiner)) {
         // Nulling a non-matching type lets the cast below yield null instead of throwing
         // ClassCastException.
         unwrapped = null;
      }

      TypeRefiner refiner = (TypeRefiner)unwrapped;
      return refiner != null && refiner.isEnabled() ? refiner : null;
   }

   public static final boolean isCustomTypeVariable(@NotNull KotlinType $this$isCustomTypeVariable) {
      Intrinsics.checkNotNullParameter($this$isCustomTypeVariable, "$this$isCustomTypeVariable");
      UnwrappedType unwrapped = $this$isCustomTypeVariable.unwrap();
      if (!(unwrapped instanceof TypeRefiner)) {
         unwrapped = null;
      }

      TypeRefiner refiner = (TypeRefiner)unwrapped;
      // Gives the same answer as getCustomTypeVariable(...) != null.
      return refiner != null ? refiner.isEnabled() : false;
   }
}
