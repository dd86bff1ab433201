package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Intrinsics;

public class ClassDescriptorType implements TypeHolder, HasResult {
    @NotNull
    private final CardView2 classDescriptor;
    @NotNull
    private final ClassDescriptorType original;
    @NotNull
    private final CardView2 declarationDescriptor;

    public ClassDescriptorType(@NotNull CardView2 classDescriptor, @Nullable ClassDescriptorType original) {
        Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");

        this.classDescriptor = classDescriptor;
        // A null original makes this instance its own original, so the field is never null.
        this.original = (original != null?original: this);
        this.declarationDescriptor = classDescriptor;
    }

    @Override
    public @NotNull ComputedType getType() {
        ComputedType defaultType = classDescriptor.getDefaultType();
        Intrinsics.checkNotNullExpressionValue(defaultType,"classDescriptor.defaultType");
        return defaultType;
    }

    @Override
    public boolean equals( @Nullable Object obj){
        CardView2 descriptor = this.classDescriptor;
        Object candidate = obj;
        // Equality depends only on classDescriptor; original is ignored, matching hashCode.
        if (!(obj instanceof ClassDescriptorType)) {
            candidate = null;

        }

        ClassDescriptorType other = (ClassDescriptorType) candidate;
        // A non-matching type compares the non-null descriptor with null and so yields false.
        return Intrinsics.areEqual(descriptor, other != null ? other.classDescriptor : null);
    }

    @Override
    public int hashCode() {
        return this.classDescriptor.hashCode();
    }

    @Override
    public final @NotNull CardView2 getResult() {
        return this.classDescriptor;
    }

    @Override
    @NotNull
    public String toString() {
        // Asks the descriptor for its default type on every call.
        return "Class{" + getType() + "}";
    }
}
