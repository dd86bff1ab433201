/*
 * Concrete binding for the web create schedule layout. It collects the views into an array keyed
 * by id, casts the slots into the parent's fields and schedules one rebind. With no variables or
 * observed fields, each rebind only clears the dirty flags. The flags are read and written while
 * holding the instance's own lock.
 */
package com.welbefen.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class ActivityWebCreateScheduleLayoutBindingImpl extends ActivityWebCreateScheduleLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps the five view ids to slots 1 to 5. Slot 0 holds the root.
   */
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.title_bar, 1);
    sViewsWithIds.put(R.id.ib_close, 2);
    sViewsWithIds.put(R.id.ib_edit, 3);
    sViewsWithIds.put(R.id.translucent_layout, 4);
    sViewsWithIds.put(R.id.edit_schedule_content, 5);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * All bits start set, so hasPendingBindings returns true until the first executeBindings.
   */
  private long mDirtyFlags = -1L;

  public ActivityWebCreateScheduleLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count of 6 is the five mapped ids plus the root in slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ActivityWebCreateScheduleLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent's parameter order. ibClose comes from slot 2 and ibEdit from
    // slot 3, and both cast to the same button type.
    super(bindingComponent, root, 0
        , (com.welbefen.kit.agenda.MXEditScheduleView) bindings[5]
        , (com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton) bindings[2]
        , (com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton) bindings[3]
        , (com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout) bindings[1]
        , (androidx.core.widget.NestedScrollView) bindings[4]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
          mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Any id is accepted and its value discarded, because no variable field exists.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
