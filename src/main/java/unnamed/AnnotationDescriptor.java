/*
 * Describes an annotation by its class name, its argument values keyed by name, its source and its
 * Kotlin type. Helper.findOwningClass derives the class name from the type instead: it takes the
 * declaration behind the type's constructor and returns that class's qualified name. It returns
 * null when the declaration is not a class or is an error class.
 */
package unnamed;

import java.util.Map;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue;
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AnnotationDescriptor {
    @Nullable
    FqName getAnnotationClass();

    @NotNull
    Map<ClassifierName, ConstantValue<?>> getAllValueArguments();

    @NotNull
    ScopedBase getSource();

    @NotNull
    KotlinType getType();

    final class Helper {
        @Nullable
        public static FqName findOwningClass(@NotNull AnnotationDescriptor $this) {
            // The annotation's class is the declaration behind its type's constructor.
            ClassifierDescriptor classifier = $this.getType().getConstructor().getDeclarationDescriptor();
            // A classifier that is not a ClassDescriptor leaves descriptor null, so the method
            // falls through and returns null.
            ClassDescriptor descriptor = classifier instanceof ClassDescriptor ? (ClassDescriptor) classifier : null;
            FqName fqName = null;
            if (descriptor != null) {
                // The double negation is true exactly when the descriptor is an error class, which
                // is then dropped so that no name is produced for it.
                if (!(!ErrorUtils.isError(descriptor))) {
                    descriptor = null;
                }
                if (descriptor != null) {
                    fqName = DescriptorUtilsKt.fqNameOrNull(descriptor);
                }
            }
            return fqName;
        }
    }
}
