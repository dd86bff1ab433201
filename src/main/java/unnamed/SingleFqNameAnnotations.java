/*
 * Annotation set that matches exactly one fully qualified name. findAnnotation returns FOUND only
 * when the given name equals the target and returns null otherwise. Iteration yields no
 * descriptors, yet isEmpty reports false, so callers cannot rely on iterating to find the match.
 * hasAnnotation passes its check to the interface's DefaultImpls.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SingleFqNameAnnotations implements AnnotationSet {
   private final FqName targetFqName;

   public SingleFqNameAnnotations(@NotNull FqName fqNameToMatch) {
      Intrinsics.checkNotNullParameter(fqNameToMatch, "fqNameToMatch");
      this.targetFqName = fqNameToMatch;
   }

   @Override
   @Nullable
   public MatchResult findAnnotation(@NotNull FqName fqName) {
      Intrinsics.checkNotNullParameter(fqName, "fqName");
      return Intrinsics.areEqual(fqName, this.targetFqName) ? MatchResult.FOUND : null;
   }

   @Override
   public boolean isEmpty() {
      return false;
   }

   @NotNull
   public Iterator<AnnotationDescriptor> iterator() {
      return kotlin.collections.CollectionsKt.<AnnotationDescriptor>emptyList().iterator();
   }

   @Override
   public boolean hasAnnotation(@NotNull FqName fqName) {
      Intrinsics.checkNotNullParameter(fqName, "fqName");
      return AnnotationSet.DefaultImpls.hasAnnotation(this, fqName);
   }
}
