/*
 * Holds nullability qualifiers keyed by annotation applicability type and turns a lookup into
 * JavaTypeQualifiers. The map is stored as given and returned as the same instance, so changes to
 * it are visible through this holder. A missing entry, or a null key, which EnumMap.get answers
 * with null, yields null instead of qualifiers.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.EnumMap;

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.JavaTypeQualifiers;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.NullabilityQualifier;
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.WithMigrationStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullabilityQualifierHolder {
    private final EnumMap<AnnotationQualifierApplicabilityType, WithMigrationStatus<NullabilityQualifier>> qualifierMap;

    public NullabilityQualifierHolder(@NotNull EnumMap<AnnotationQualifierApplicabilityType, WithMigrationStatus<NullabilityQualifier>> nullabilityQualifiers) {
        // Throws at construction if the map is null, so later lookups never see a null map.
        Intrinsics.checkNotNullParameter(nullabilityQualifiers, "nullabilityQualifiers");
        this.qualifierMap = nullabilityQualifiers;
    }

    @Nullable
    public final JavaTypeQualifiers getTypeQualifier(@Nullable AnnotationQualifierApplicabilityType applicabilityType) {
        WithMigrationStatus<NullabilityQualifier> qualifier = this.qualifierMap.get(applicabilityType);
        if (qualifier == null) {
            return null;
        }
        // Cannot fail here, since a null qualifier has already returned above.
        Intrinsics.checkNotNullExpressionValue(qualifier, "nullabilityQualifiers[ap\u2026ilityType] ?: return null");
        // Builds a fresh JavaTypeQualifiers on every call from the qualifier and its warning-only flag.
        return new JavaTypeQualifiers(qualifier.getQualifier(), null, false, qualifier.isForWarningOnly(), false);
    }

    @NotNull
    public final EnumMap<AnnotationQualifierApplicabilityType, WithMigrationStatus<NullabilityQualifier>> getNullabilityQualifiers() {
        return this.qualifierMap;
    }
}
