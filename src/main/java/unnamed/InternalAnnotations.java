package unnamed;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class InternalAnnotations {
   @NotNull
   public static final InternalAnnotations INSTANCE = new InternalAnnotations();
   /**
    * A fixed two-element set, built once and shared by every caller.
    */
   private static final Set<kz0> annotationSet = kotlin.collections.h0.u(new kz0[]{new kz0("kotlin.internal.NoInfer"), new kz0("kotlin.internal.Exact")});

   private InternalAnnotations() {
   }

   @NotNull
   public final Set<kz0> getInternalAnnotations() {
      return annotationSet;
   }
}
