/*
 * Holds a type reference as three final values: a classifier, a list of type-argument projections,
 * and an optional enclosing TypeReference2, so references can chain outward through getOuter.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.types.TypeProjection;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeReference2 {

    private final ItemCollection classifier;
    private final List<TypeProjection> arguments;
    private final TypeReference2 outer;

    public TypeReference2(@NotNull ItemCollection classifierDescriptor, @NotNull List<? extends TypeProjection> arguments, @Nullable  TypeReference2 outer) {
        // Intrinsics throws on a null classifier or argument list; outer may be null.
        Intrinsics.checkNotNullParameter(classifierDescriptor, "classifierDescriptor");
        Intrinsics.checkNotNullParameter(arguments, "arguments");

        this.classifier = classifierDescriptor;
        // The caller's list is stored as given, not copied.
        this.arguments = (List<TypeProjection>) arguments;
        this.outer = outer;
    }

    @NotNull
    public final List<TypeProjection> getArguments() {
        return this.arguments;
    }


    @NotNull
    public final ItemCollection getClassifier() {
        return this.classifier;
    }

    @Nullable
    public final TypeReference2 getOuter() {
        return this.outer;
    }
}
