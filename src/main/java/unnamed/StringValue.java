/*
 * Constant value that wraps a Java string, is typed as the module's built-in String type and
 * prints in double quotes.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public final class StringValue extends ConstantValue<String> {
   @Override
   @NotNull
   public KotlinType getType(@NotNull ModuleDescriptor module) {
      KotlinType stringType = module.getBuiltIns().getStringType();
      return stringType;
   }

   @Override
   @NotNull
   public String toString() {
      // For example, the value abc prints as "abc".
      return '\"' + this.getValue() + '\"';
   }

   public StringValue(@NotNull String value) {
      super(value);
   }
}
