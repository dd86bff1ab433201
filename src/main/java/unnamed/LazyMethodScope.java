/*
 * Base for a lazy Java member scope that takes method signatures as they are, adds no extra
 * properties and gives members no dispatch receiver. Subclasses must still supply the other
 * abstract LazyJavaScope members.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ReceiverParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaScope;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMethod;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LazyMethodScope extends LazyJavaScope {
   public LazyMethodScope(@NotNull LazyJavaResolverContext c) {
      // Passes null as the second LazyJavaScope argument, so no main scope is given.
      super(c, null);
   }

   @Override
   @NotNull
   protected LazyJavaScope.MethodSignatureData resolveMethodSignature(@NotNull JavaMethod method, @NotNull List<? extends TypeParameterDescriptor> methodTypeParameters, @NotNull KotlinType returnType, @NotNull List<? extends ValueParameterDescriptor> valueParameters) {
      // Builds the signature straight from the inputs: the given return type, no receiver type,
      // the value and type parameters unchanged, false for the flag and an empty error list.
      return new LazyJavaScope.MethodSignatureData(returnType, null, valueParameters, methodTypeParameters, false, CollectionsKt.emptyList());
   }

   @Override
   protected void computeNonDeclaredProperties(@NotNull Name name, @NotNull Collection<PropertyDescriptor> result) {
      // No additional members are contributed here.
   }

   @Override
   @Nullable
   protected ReceiverParameterDescriptor getDispatchReceiverParameter() {
      // Returns null, so members resolved in this scope have no dispatch receiver.
      return null;
   }
}
