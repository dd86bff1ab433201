package unnamed;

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
        CardView2 uShort = FindClassInModuleKt.a(module, kotlin.reflect.jvm.internal.impl.builtins.c_2.a.t0);
        if (uShort != null) {
            KotlinType kotlinType = uShort.getDefaultType();
            if (kotlinType != null) {
                return kotlinType;
            }
        }

        KotlinType kotlinType2 = ErrorUtils.createErrorType("Unsigned type UShort not found");
        Intrinsics.checkNotNullExpressionValue(kotlinType2, "ErrorUtils.createErrorTy\u2026d type UShort not found\")");
        return kotlinType2;
    }

    @Override
    @NotNull
    public String toString() {
        return (int) ((Number) getValue()).shortValue() + ".toUShort()";
    }
}
