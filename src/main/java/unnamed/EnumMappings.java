/*
 * Builds fixed lookup tables that turn the constants of ten Kotlin metadata and descriptor enums
 * into small case numbers. Each table is an int array indexed by a constant's ordinal(), and each
 * holds the number 1, 2, 3 and so on in the order the constants are listed below. Tables are
 * filled once, when the class is initialized, and then only read. Callers index a table with a
 * constant's ordinal and branch on the result. A result of 0 means the constant was not listed.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind;
import kotlin.reflect.jvm.internal.impl.descriptors.Modality;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.types.Variance;

/**
 * Ordinal lookup tables used when switching over Kotlin metadata and descriptor enums.
 */
public final class EnumMappings {
    /**
     * This array is created in its own field initializer and the other nine in the static block.
     * Static initializers run in source order, so this array exists before the block writes into
     * it.
     */
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$MemberKind = new int[ProtoBuf.MemberKind.values().length];
    /**
     * Declared here but assigned inside the static block. Every table is sized from its enum's
     * values().length, so a constant added to an enum later still gets an index and reads as 0
     * instead of throwing ArrayIndexOutOfBoundsException.
     */
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$CallableMemberDescriptor$Kind;
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Modality;
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$Modality;
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Visibility;
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Class$Kind;
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind;
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$TypeParameter$Variance;
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Type$Argument$Projection;
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance;

    static {
        // Case numbers follow the order of these assignments, not the ordinal values. If
        // MemberKind declared SYNTHESIZED first, slot 0 would still hold 4.
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$MemberKind[ProtoBuf.MemberKind.DECLARATION.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$MemberKind[ProtoBuf.MemberKind.FAKE_OVERRIDE.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$MemberKind[ProtoBuf.MemberKind.DELEGATION.ordinal()] = 3;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$MemberKind[ProtoBuf.MemberKind.SYNTHESIZED.ordinal()] = 4;
        // The descriptor-side Kind table uses the same four names and numbers as the ProtoBuf
        // MemberKind table above. A value converted from one enum to the other therefore lands on
        // the same case number.
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$CallableMemberDescriptor$Kind = new int[CallableMemberDescriptor.Kind.values().length];
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$CallableMemberDescriptor$Kind[CallableMemberDescriptor.Kind.DECLARATION.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$CallableMemberDescriptor$Kind[CallableMemberDescriptor.Kind.FAKE_OVERRIDE.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$CallableMemberDescriptor$Kind[CallableMemberDescriptor.Kind.DELEGATION.ordinal()] = 3;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$CallableMemberDescriptor$Kind[CallableMemberDescriptor.Kind.SYNTHESIZED.ordinal()] = 4;
        // FINAL, OPEN, ABSTRACT and SEALED map to 1 through 4 here and in the descriptor Modality
        // table just below. Both tables must stay in step for code that treats the two enums
        // alike.
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Modality = new int[ProtoBuf.Modality.values().length];
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Modality[ProtoBuf.Modality.FINAL.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Modality[ProtoBuf.Modality.OPEN.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Modality[ProtoBuf.Modality.ABSTRACT.ordinal()] = 3;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Modality[ProtoBuf.Modality.SEALED.ordinal()] = 4;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$Modality = new int[Modality.values().length];
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$Modality[Modality.FINAL.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$Modality[Modality.OPEN.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$Modality[Modality.ABSTRACT.ordinal()] = 3;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$Modality[Modality.SEALED.ordinal()] = 4;
        // Six visibilities map to 1 through 6. For example, PUBLIC yields table[PUBLIC.ordinal()]
        // == 5. Any Visibility constant not assigned here reads as 0.
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Visibility = new int[ProtoBuf.Visibility.values().length];
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Visibility[ProtoBuf.Visibility.INTERNAL.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Visibility[ProtoBuf.Visibility.PRIVATE.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Visibility[ProtoBuf.Visibility.PRIVATE_TO_THIS.ordinal()] = 3;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Visibility[ProtoBuf.Visibility.PROTECTED.ordinal()] = 4;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Visibility[ProtoBuf.Visibility.PUBLIC.ordinal()] = 5;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Visibility[ProtoBuf.Visibility.LOCAL.ordinal()] = 6;
        // Seven class kinds are numbered here, ending with COMPANION_OBJECT as 7.
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Class$Kind = new int[ProtoBuf.Class.Kind.values().length];
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Class$Kind[ProtoBuf.Class.Kind.CLASS.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Class$Kind[ProtoBuf.Class.Kind.INTERFACE.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Class$Kind[ProtoBuf.Class.Kind.ENUM_CLASS.ordinal()] = 3;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Class$Kind[ProtoBuf.Class.Kind.ENUM_ENTRY.ordinal()] = 4;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Class$Kind[ProtoBuf.Class.Kind.ANNOTATION_CLASS.ordinal()] = 5;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Class$Kind[ProtoBuf.Class.Kind.OBJECT.ordinal()] = 6;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Class$Kind[ProtoBuf.Class.Kind.COMPANION_OBJECT.ordinal()] = 7;
        // Only six entries are set, because no COMPANION_OBJECT constant is assigned in ClassKind.
        // Numbers 1 to 6 match the first six ProtoBuf class kinds above.
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind = new int[ClassKind.values().length];
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.CLASS.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.INTERFACE.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.ENUM_CLASS.ordinal()] = 3;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.ENUM_ENTRY.ordinal()] = 4;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.ANNOTATION_CLASS.ordinal()] = 5;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$descriptors$ClassKind[ClassKind.OBJECT.ordinal()] = 6;
        // Type-parameter variance has three entries: IN is 1, OUT is 2 and INV is 3.
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$TypeParameter$Variance = new int[ProtoBuf.TypeParameter.Variance.values().length];
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$TypeParameter$Variance[ProtoBuf.TypeParameter.Variance.IN.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$TypeParameter$Variance[ProtoBuf.TypeParameter.Variance.OUT.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$TypeParameter$Variance[ProtoBuf.TypeParameter.Variance.INV.ordinal()] = 3;
        // Type-argument projection reuses the IN, OUT and INV numbering and adds STAR as 4. A
        // variance-only table never produces 4.
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Type$Argument$Projection = new int[ProtoBuf.Type.Argument.Projection.values().length];
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Type$Argument$Projection[ProtoBuf.Type.Argument.Projection.IN.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Type$Argument$Projection[ProtoBuf.Type.Argument.Projection.OUT.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Type$Argument$Projection[ProtoBuf.Type.Argument.Projection.INV.ordinal()] = 3;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$Type$Argument$Projection[ProtoBuf.Type.Argument.Projection.STAR.ordinal()] = 4;
        // The types Variance constants use different names, but IN_VARIANCE, OUT_VARIANCE and
        // INVARIANT take the same numbers 1, 2 and 3 as the ProtoBuf variance tables.
        $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance = new int[Variance.values().length];
        $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance[Variance.IN_VARIANCE.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance[Variance.OUT_VARIANCE.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$types$Variance[Variance.INVARIANT.ordinal()] = 3;
    }
}
