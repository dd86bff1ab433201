package unnamed;

import kotlin.reflect.jvm.internal.impl.name.FqName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The annotations on a declaration: they can be walked, and looked up by the name of their class.
 */
public interface AnnotationSet extends Iterable<AnnotationDescriptor> {

    boolean isEmpty();

    @Nullable
    AnnotationDescriptor findAnnotation(@NotNull FqName fqName);

    boolean hasAnnotation(@NotNull FqName fqName);

    final class DefaultImpls {
        private DefaultImpls() {
        }

        /**
         * Whether an annotation of the class is present, i.e. findAnnotation finds one.
         */
        public static boolean hasAnnotation(@NotNull AnnotationSet set, @NotNull FqName fqName) {
            return set.findAnnotation(fqName) != null;
        }
    }
}
