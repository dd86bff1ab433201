/*
 * Stateless singleton whose static check rejects a null KotlinType and then returns whatever
 * TypeSupportHelper.a reports for it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public final class TypeSupportChecker {
    @NotNull
    public static final TypeSupportChecker INSTANCE = new TypeSupportChecker();

    private TypeSupportChecker() {
    }

    @kotlin.jvm.JvmStatic
    public static final boolean isSupportedType(@NotNull KotlinType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        return TypeSupportHelper.a(type);
    }
}
