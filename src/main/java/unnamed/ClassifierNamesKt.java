/*
 * Merges the classifier names of several member scopes into one set, returning null as soon as any
 * scope cannot report its names.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassifierNamesKt {
    @Nullable
    public static final Set<ClassifierName> flatMapClassifierNamesOrNull(@NotNull Iterable<? extends MemberScope> iterable) {
        Intrinsics.checkNotNullParameter(iterable, "$this$flatMapClassifierNamesOrNull");
        // Names repeated across scopes are stored once, and an empty iterable yields an empty set
        // rather than null.
        HashSet names = new HashSet();
        for (MemberScope scope : iterable) {
            Iterable classifierNames = (Iterable) scope.getClassifierNames();
            // If one scope has unknown names, the whole union is unknown, so the names gathered so
            // far are discarded.
            if (classifierNames == null) {
                return null;
            }
            CollectionsKt.addAll(names, classifierNames);
        }
        return names;
    }
}
