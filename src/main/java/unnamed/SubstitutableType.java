/*
 * A watchable value that returns a substituted version of itself, or null, and exposes its
 * TypeValue.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SubstitutableType extends Watchable {
    @Nullable
    SubstitutableType substitute(@NotNull TypeSubstitutor substitutor);

    @NotNull
    TypeValue getValue();
}
