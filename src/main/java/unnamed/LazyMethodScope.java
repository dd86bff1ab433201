package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LazyMethodScope extends LazyJavaScope {
   /**
    * Every instance passes null as the second superclass argument.
    */
   public LazyMethodScope(@NotNull ResolverContext c) {
      super(c, null);
   }

   @Override
   @NotNull
   protected LazyJavaScope.a H(@NotNull JavaMethodElement method, @NotNull List<? extends TypeParameterElement> methodTypeParameters, @NotNull ro1 returnType, @NotNull List<? extends ValueParameterElement> valueParameters) {
      return new LazyJavaScope.a(returnType, null, valueParameters, methodTypeParameters, false, kotlin.collections.j.H());
   }

   @Override
   protected void s(@NotNull ClassifierName name, @NotNull Collection<ScopeMember> result) {
      // No additional members are contributed here.
   }

   @Override
   @Nullable
   protected SubstitutableType z() {
      // Always null for this scope.
      return null;
   }
}
