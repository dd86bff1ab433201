/*
 * Base class that receives the outcomes of override resolution for callable members. Subclasses
 * must report missing overrides and two kinds of conflict between a member and another member.
 * Recording a member's overridden set has a default implementation.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

public abstract class OverridingReporter {

  public abstract void reportMissingOverride(@org.jetbrains.annotations.NotNull CallableMemberDescriptor member);

  public abstract void reportConflict(@org.jetbrains.annotations.NotNull CallableMemberDescriptor member, @org.jetbrains.annotations.NotNull CallableMemberDescriptor conflicting);

  public abstract void reportOverrideConflict(@org.jetbrains.annotations.NotNull CallableMemberDescriptor member, @org.jetbrains.annotations.NotNull CallableMemberDescriptor conflicting);

  /**
   * By default, rejects null arguments and then stores the overridden collection directly on the
   * member. Subclasses may override this to intercept or add to that step.
   */
  public void setOverriddenDescriptors(@org.jetbrains.annotations.NotNull CallableMemberDescriptor member, @org.jetbrains.annotations.NotNull Collection<? extends CallableMemberDescriptor> overridden) {
    Intrinsics.checkNotNullParameter(member, "member");
    Intrinsics.checkNotNullParameter(overridden, "overridden");
    member.setOverriddenDescriptors(overridden);
  }

  public OverridingReporter() {
  }

}
