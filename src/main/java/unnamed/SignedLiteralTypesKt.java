/*
 * Returns the module's built-in Int, Long, Byte and Short types, in that order, as a read-only
 * list from Kotlin's listOf. getBuiltIns is called once for each of the four types, and nothing is
 * cached between calls.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class SignedLiteralTypesKt {
    @NotNull
    public static final Collection<KotlinType> allSignedLiteralTypes(@NotNull ModuleDescriptor allSignedLiteralTypes) {
        return kotlin.collections.CollectionsKt.listOf(allSignedLiteralTypes.getBuiltIns().getIntType(), allSignedLiteralTypes.getBuiltIns().getLongType(),
                allSignedLiteralTypes.getBuiltIns().getByteType(), allSignedLiteralTypes.getBuiltIns().getShortType());
    }
}
