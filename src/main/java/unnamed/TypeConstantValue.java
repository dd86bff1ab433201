/*
 * Kotlin-reflection constant value that wraps an annotation descriptor and reports the
 * annotation's own type as its type. Both the constructor and getType reject null arguments
 * through Intrinsics checks.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public final class TypeConstantValue extends ConstantValue<AnnotationDescriptor> {
    public TypeConstantValue(@NotNull AnnotationDescriptor value) {
        super(value);
        Intrinsics.checkNotNullParameter(value, "value");
    }

    @Override
    @NotNull
    public KotlinType getType(@NotNull ModuleDescriptor module) {
        // The module is only null-checked; the result depends only on the wrapped annotation.
        Intrinsics.checkNotNullParameter(module, "module");
        return getValue().getType();
    }
}
