package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * getCompileTimeValue may return null.
 */
public interface ConstantValueDescriptor extends Observable {
   boolean isResolved();

   boolean isConst();

   @Nullable
   ConstantValue<?> getCompileTimeValue();

   boolean isNullable();
}
