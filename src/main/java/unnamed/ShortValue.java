/*
 * Holds a short constant, reports the module's built-in Short type as its Kotlin type, and prints
 * it in source form.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public final class ShortValue extends ValueHolderBase<Short> {
   public ShortValue(short value) {
      super(value);
   }

   @Override
   @NotNull
   public KotlinType getType(@NotNull ModuleDescriptor module) {
      Intrinsics.checkNotNullParameter(module, "module");
      KotlinType type = module.getBuiltIns().getShortType();
      Intrinsics.checkNotNullExpressionValue(type, "module.builtIns.shortType");
      return type;
   }

   @Override
   @NotNull
   public String toString() {
      // Example: a value of 7 prints as "7.toShort()", and -3 as "-3.toShort()".
      return (new StringBuilder()).append(((Number)this.getValue()).shortValue()).append(".toShort()").toString();
   }
}
