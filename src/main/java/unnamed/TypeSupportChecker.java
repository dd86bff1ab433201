package unnamed;

import org.jetbrains.annotations.NotNull;

public final class TypeSupportChecker {
    @NotNull
    public static final TypeSupportChecker INSTANCE = new TypeSupportChecker();

    private TypeSupportChecker() {
    }

    @ul1
    public static final boolean isSupportedType(@NotNull ro1 type) {
        pe1.p(type, "type");
        return TypeSupportHelper.a(type);
    }
}
