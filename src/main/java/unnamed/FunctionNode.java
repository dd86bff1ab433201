/*
 * Interface for a function declaration node, exposing suspend, actual and inline flags, an index,
 * its original, an optional return type, its containing declaration, overridden functions and a
 * copy under a new owner, name and index.
 */
package unnamed;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FunctionNode extends AnnotatedNode, Modality2 {
  boolean isSuspend();

  boolean isActual();

  boolean isInline();

  int getIndex();

  @NotNull
  FunctionNode getOriginal();

  @Nullable
  TypeNode getReturnType();

  @NotNull
  kotlin.reflect.jvm.internal.impl.descriptors.a getContainingDeclaration();

  @NotNull
  FunctionNode copy(@NotNull kotlin.reflect.jvm.internal.impl.descriptors.a owner, @NotNull ClassifierName name, int index);

  @Override
  @NotNull
  Collection<FunctionNode> getOverriddenDescriptors();

  public static final class Defaults {
    /**
     * Returns false for every descriptor, so nothing is excluded by this default.
     */
    public static boolean isExcluded(@NotNull FunctionNode descriptor) {
      return false;
    }
  }
}
