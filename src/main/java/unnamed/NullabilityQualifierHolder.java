package unnamed;

import java.util.EnumMap;

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationTypeQualifierResolver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps a map of nullability qualifiers keyed by applicability type.
 */
public final class NullabilityQualifierHolder {
    private final EnumMap<AnnotationTypeQualifierResolver.QualifierApplicabilityType, ih2> qualifierMap;

    public NullabilityQualifierHolder(@NotNull EnumMap<AnnotationTypeQualifierResolver.QualifierApplicabilityType, ih2> nullabilityQualifiers) {
        pe1.p(nullabilityQualifiers, "nullabilityQualifiers");
        this.qualifierMap = nullabilityQualifiers;
    }

    @Nullable
    public final sj1 getTypeQualifier(@Nullable AnnotationTypeQualifierResolver.QualifierApplicabilityType applicabilityType) {
        ih2 qualifier = this.qualifierMap.get(applicabilityType);
        // A missing or null key yields null rather than a default qualifier.
        if (qualifier == null) {
            return null;
        }
        pe1.o(qualifier, "nullabilityQualifiers[ap\u2026ilityType] ?: return null");
        // Builds a fresh sj1 on every call from the qualifier's c and d values.
        return new sj1(qualifier.c(), null, false, qualifier.d());
    }

    @NotNull
    public final EnumMap<AnnotationTypeQualifierResolver.QualifierApplicabilityType, ih2> getNullabilityQualifiers() {
        // Returns the same map given to the constructor, so changes show on both sides.
        return this.qualifierMap;
    }
}
