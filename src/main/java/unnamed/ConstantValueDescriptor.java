/*
 * Declares queries on a descriptor's constant status: whether it is resolved, const or nullable,
 * and its compile-time value, which may be null.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue;

import org.jetbrains.annotations.Nullable;

public interface ConstantValueDescriptor extends Observable {
   boolean isResolved();

   boolean isConst();

   @Nullable
   ConstantValue<?> getCompileTimeValue();

   boolean isNullable();
}
