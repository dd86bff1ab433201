/*
 * Wraps a Kotlin ClassDescriptor so it can serve both as a type holder, through the descriptor's
 * default SimpleType, and as a result, through the descriptor itself. Equality and hashing depend
 * only on the wrapped descriptor and ignore the original reference.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

public class ClassDescriptorType implements TypeHolder, HasResult {
    @NotNull
    private final ClassDescriptor classDescriptor;
    @NotNull
    private final ClassDescriptorType original;
    @NotNull
    private final ClassDescriptor declarationDescriptor;

    public ClassDescriptorType(@NotNull ClassDescriptor classDescriptor, @Nullable ClassDescriptorType original) {
        Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");

        this.classDescriptor = classDescriptor;
        // Without an original, the instance becomes its own original, so this field is never null.
        this.original = (original != null?original: this);
        // Always the same object as classDescriptor.
        this.declarationDescriptor = classDescriptor;
    }

    @Override
    public @NotNull SimpleType getType() {
        SimpleType defaultType = classDescriptor.getDefaultType();
        Intrinsics.checkNotNullExpressionValue(defaultType,"classDescriptor.defaultType");
        return defaultType;
    }

    @Override
    public boolean equals( @Nullable Object obj){
        ClassDescriptor descriptor = this.classDescriptor;
        Object candidate = obj;
        // Null or any other type is compared as null, which yields false because classDescriptor
        // is checked non-null in the constructor.
        if (!(obj instanceof ClassDescriptorType)) {
            candidate = null;

        }

        ClassDescriptorType other = (ClassDescriptorType) candidate;
        return Intrinsics.areEqual(descriptor, other != null ? other.classDescriptor : null);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, which compares only classDescriptor.
        return this.classDescriptor.hashCode();
    }

    @Override
    public final @NotNull ClassDescriptor getResult() {
        return this.classDescriptor;
    }

    @Override
    @NotNull
    public String toString() {
        // Computes the default type on every call through getType.
        return "Class{" + getType() + "}";
    }
}
