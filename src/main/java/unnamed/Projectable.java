/*
 * Comparable item that also exposes a non-null Kotlin type projection.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.types.TypeProjection;

import org.jetbrains.annotations.NotNull;

public interface Projectable extends ComparableItem, ProjectionMarker {
    @NotNull
    TypeProjection getProjection();
}
