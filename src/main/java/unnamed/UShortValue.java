/*
 * Represents a Kotlin UShort constant and stores the raw short as its value. getType finds the
 * UShort class across the module's dependencies and returns its default type. If the class or its
 * type is absent, it returns a NOT_FOUND_UNSIGNED_TYPE error type instead.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind;

import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;

import kotlin.reflect.jvm.internal.impl.descriptors.FindClassInModuleKt;

import org.jetbrains.annotations.NotNull;

public final class UShortValue extends DefaultValue<Short> {
    public UShortValue(short value) {
        super(Short.valueOf(value));
    }

    @Override
    @NotNull
    public KotlinType getType(@NotNull ModuleDescriptor module) {
        Intrinsics.checkNotNullParameter(module, "module");
        ClassDescriptor uShort = FindClassInModuleKt.findClassAcrossModuleDependencies(module, StandardNames.FqNames.uShort);
        if (uShort != null) {
            KotlinType kotlinType = uShort.getDefaultType();
            if (kotlinType != null) {
                return kotlinType;
            }
        }

        KotlinType kotlinType2 = ErrorUtils.createErrorType(ErrorTypeKind.NOT_FOUND_UNSIGNED_TYPE, "UShort");
        Intrinsics.checkNotNullExpressionValue(kotlinType2, "ErrorUtils.createErrorTy\u2026d type UShort not found\")");
        return kotlinType2;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints the signed short, so a stored value of -1 renders as "-1.toUShort()" rather than
        // 65535.
        return (int) ((Number) getValue()).shortValue() + ".toUShort()";
    }
}
