/*
 * Constant holding a list of other constants; its Kotlin type is not stored but computed per
 * module by a function supplied at construction.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public final class ListConstant extends ConstantValue<List<? extends ConstantValue<?>>> {
  private final Function1<ModuleDescriptor, KotlinType> typeComputer;

  public ListConstant(@NotNull List<? extends ConstantValue<?>> value, @NotNull Function1<? super ModuleDescriptor, ? extends KotlinType> computeType) {
    super(value);

    // Unchecked cast that drops the wildcard bounds so invoke can take a ModuleDescriptor and return a
    // KotlinType.
    this.typeComputer = (Function1<ModuleDescriptor, KotlinType>) computeType;
  }

  @Override
  @NotNull
  public KotlinType getType(@NotNull ModuleDescriptor module) {
    // The function runs on every call, so the type is rebuilt each time and nothing is cached
    // between modules.
    KotlinType type = typeComputer.invoke(module);
    if (!KotlinBuiltIns.isArray(type))
      KotlinBuiltIns.isPrimitiveArray(type);
    return type;
  }
}
