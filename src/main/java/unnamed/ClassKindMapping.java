/*
 * Each slot of the array is indexed by a ClassKind ordinal and holds a small case number from 1 to
 * 6, filled once in the static block. Code can then switch on the number instead of on the enum
 * constant.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind;

/**
 * Switch table mapping each {@link ClassKind} ordinal to a case index.
 */
public final class ClassKindMapping {
    /**
     * Sized from ClassKind.values(), so every ordinal has a slot; any constant not assigned below
     * keeps the default 0.
     */
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind = new int[ClassKind.values().length];

    static {
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.CLASS.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.INTERFACE.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.ENUM_CLASS.ordinal()] = 3;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.OBJECT.ordinal()] = 4;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.ANNOTATION_CLASS.ordinal()] = 5;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.ENUM_ENTRY.ordinal()] = 6;
    }
}
