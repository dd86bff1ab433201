/*
 * Immutable pair of a non-null KotlinType and a boolean flag.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public final class TypedFlag {
    private final boolean flag;

    @NotNull
    private final KotlinType type;

    public final boolean isFlag() {
        return this.flag;
    }

    @NotNull
    public final KotlinType getType() {
        return this.type;
    }

    public TypedFlag(@NotNull KotlinType type, boolean flag) {
        // A null type throws here, so getType can promise a non-null result.
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.flag = flag;
    }
}
