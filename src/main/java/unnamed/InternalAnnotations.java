/*
 * Singleton exposing a fixed set of two annotation names, kotlin.internal.NoInfer and
 * kotlin.internal.Exact.
 */
package unnamed;

import java.util.Set;

import kotlin.reflect.jvm.internal.impl.name.FqName;

import org.jetbrains.annotations.NotNull;

public final class InternalAnnotations {
   @NotNull
   public static final InternalAnnotations INSTANCE = new InternalAnnotations();
   private static final Set<FqName> annotationSet = kotlin.collections.SetsKt.setOf(new FqName[]{new FqName("kotlin.internal.NoInfer"), new FqName("kotlin.internal.Exact")});

   private InternalAnnotations() {
   }

   @NotNull
   public final Set<FqName> getInternalAnnotations() {
      // Returns the same shared set instance on every call.
      return annotationSet;
   }
}
