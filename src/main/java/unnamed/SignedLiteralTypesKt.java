package unnamed;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class SignedLiteralTypesKt {
    @NotNull
    public static final Collection<ro1> allSignedLiteralTypes(@NotNull jb2 allSignedLiteralTypes) {
        return kotlin.collections.j.O(allSignedLiteralTypes.s().C(), allSignedLiteralTypes.s().E(),
                allSignedLiteralTypes.s().s(), allSignedLiteralTypes.s().R());
    }
}
