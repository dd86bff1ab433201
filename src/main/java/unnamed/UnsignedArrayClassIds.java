/*
 * Lookup tables over Kotlin's UnsignedType enum, filled once in the static initializer: the short
 * names of the unsigned types, the short names of their array classes, and maps between each
 * unsigned ClassId and its array ClassId. isUnsignedType resolves a KotlinType to its classifier
 * and asks isUnsignedClassDescriptor, which requires a built-ins package container and an unsigned
 * name. The other methods are single lookups, and no method here changes the tables after
 * initialization.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor;
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.types.TypeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.reflect.jvm.internal.impl.builtins.UnsignedType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnsignedArrayClassIds {
    @NotNull
    public static final UnsignedArrayClassIds INSTANCE;
    private static final Set<Name> unsignedTypeNames;
    /**
     * Maps an array ClassId to its unsigned element ClassId; getUnsignedClassId returns null on a
     * miss.
     */
    private static final HashMap<ClassId, ClassId> arrayToUnsignedClassIds;
    private static final HashMap<ClassId, ClassId> unsignedToArrayClassIds;
    /**
     * Holds short class Names of the unsigned array classes, not ClassIds, so matching ignores the
     * package.
     */
    private static final Set<Name> unsignedArrayClassIds;

    @kotlin.jvm.JvmStatic
    public static final boolean isUnsignedType(@NotNull KotlinType type) {
        // Each public entry point rejects a null argument through Intrinsics before any lookup.
        Intrinsics.checkNotNullParameter(type, "type");
        // Types with no expected type give false before the constructor is examined.
        if (TypeUtils.noExpectedType(type)) {
            return false;
        } else {
            ClassifierDescriptor classDescriptor = type.getConstructor().getDeclarationDescriptor();
            // A type constructor without a classifier gives false.
            if (classDescriptor != null) {
                Intrinsics.checkNotNullExpressionValue(classDescriptor, "type.constructor.declara\u2026escriptor ?: return false");
                return INSTANCE.isUnsignedClassDescriptor(classDescriptor);
            } else {
                return false;
            }
        }
    }

    @Nullable
    public final ClassId getUnsignedClassId(@NotNull ClassId arrayClassId) {
        Intrinsics.checkNotNullParameter(arrayClassId, "arrayClassId");
        return arrayToUnsignedClassIds.get(arrayClassId);
    }

    public final boolean isUnsignedArrayClassName(@NotNull Name name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return unsignedArrayClassIds.contains(name);
    }

    /**
     * True only when the containing declaration is a PackageFragmentDescriptor whose fqName is the built-ins package,
     * and the name is one of the unsigned type names.
     */
    public final boolean isUnsignedClassDescriptor(@NotNull DeclarationDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // Only a direct package container counts, so a class nested inside another class is never
        // reported as unsigned.
        DeclarationDescriptor it = descriptor.getContainingDeclaration();
        if (it instanceof PackageFragmentDescriptor && Intrinsics.areEqual(((PackageFragmentDescriptor) it).getFqName(), StandardNames.BUILT_INS_PACKAGE_FQ_NAME)) {
            return unsignedTypeNames.contains(descriptor.getName());
        }
        return false;
    }

    private UnsignedArrayClassIds() {
    }

    static {
        // INSTANCE is set first; the empty constructor reads no table, and the fills below still
        // complete before any outside access.
        INSTANCE = new UnsignedArrayClassIds();
        UnsignedType[] types = UnsignedType.values();
        Collection<Name> typeNames = new ArrayList<>(types.length);
        for (UnsignedType type : types) {
            typeNames.add(type.getTypeName());
        }
        unsignedTypeNames = kotlin.collections.CollectionsKt.toSet(typeNames);
        arrayToUnsignedClassIds = new HashMap<>();
        unsignedToArrayClassIds = new HashMap<>();

        UnsignedType[] arrayTypes = UnsignedType.values();
        // A LinkedHashSet keeps enum order and drops repeats; only each array ClassId's short
        // class name is kept.
        LinkedHashSet<Name> arrayNames = new LinkedHashSet<>();
        for (UnsignedType type : arrayTypes) {
            arrayNames.add(type.getArrayClassId().getShortClassName());
        }
        unsignedArrayClassIds = arrayNames;

        UnsignedType[] mappedTypes = UnsignedType.values();
        // One pass fills both maps, so every pair is stored in both directions; a repeated key
        // would keep the later enum constant's value.
        for (UnsignedType type : mappedTypes) {
            arrayToUnsignedClassIds.put(type.getArrayClassId(), type.getClassId());
            unsignedToArrayClassIds.put(type.getClassId(), type.getArrayClassId());
        }
    }
}
