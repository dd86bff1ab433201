package unnamed;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ListConstant extends ConstantNode<List<? extends ConstantNode<?>>> {
  private final TypeComputer<ModuleNode, TypeNode> typeComputer;

  public ListConstant(@NotNull List<? extends ConstantNode<?>> value, @NotNull TypeComputer<? super ModuleNode, ? extends TypeNode> computeType) {
    super(value);

    // Unchecked cast that drops the wildcard bounds so invoke can take a ModuleNode and return a
    // TypeNode.
    this.typeComputer = (TypeComputer<ModuleNode, TypeNode>) computeType;
  }

  @Override
  @NotNull
  public TypeNode getType(@NotNull ModuleNode module) {
    // The type is computed again on every getType call and is never cached.
    TypeNode type = typeComputer.invoke(module);
    if (!kotlin.reflect.jvm.internal.impl.builtins.b.a0(type))
      kotlin.reflect.jvm.internal.impl.builtins.b.v0(type);
    return type;
  }
}
