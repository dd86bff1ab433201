/*
 * Gives Kotlin reflection type projections value equality, hashing and a text form, all derived
 * from isStarProjection, getProjectionKind and getType.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.types.TypeUtils;

import kotlin.reflect.jvm.internal.impl.types.TypeProjection;

import kotlin.reflect.jvm.internal.impl.types.Variance;

public abstract class TypeProjectionBase implements TypeProjection {
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Accepts any TypeProjection, not only subclasses of this base.
        if (!(o instanceof TypeProjection)) {
            return false;
        }

        TypeProjection projection = (TypeProjection) o;

        if (isStarProjection() != projection.isStarProjection()) {
            return false;
        }
        if (getProjectionKind() != projection.getProjectionKind()) {
            return false;
        }
        if (!getType().equals(projection.getType())) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result = getProjectionKind().hashCode();
        // Types with no expected type hash to a fixed 19 without calling getType().hashCode(), and
        // star projections use 17. With kind hash k, a star projection gives 31k+17.
        if (TypeUtils.noExpectedType(getType())) {
            result = 31 * result + 19;
        } else {
            result = 31 * result + (isStarProjection() ? 17 : getType().hashCode());
        }
        return result;
    }

    public String toString() {
        if (isStarProjection()) {
            return "*";
        }
        // Star projections print "*", invariant ones print just the type, and others print the
        // kind, a space, then the type.
        if (getProjectionKind() == Variance.INVARIANT) {
            return getType().toString();
        }
        return getProjectionKind() + " " + getType();
    }
}
