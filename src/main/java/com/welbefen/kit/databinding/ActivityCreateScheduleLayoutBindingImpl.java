/*
 * Concrete binding for the create schedule layout. It collects the layout's views into an array,
 * casts each slot to the type the parent constructor expects, and tracks whether a rebind is
 * pending. It holds no variables and no observed fields, so a rebind does nothing except clear the
 * dirty flags. The flags are only read or written while holding the instance's own lock.
 */
package com.welbefen.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class ActivityCreateScheduleLayoutBindingImpl extends ActivityCreateScheduleLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the ids
   * take slots 1 to 4.
   */
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.title_bar, 1);
    sViewsWithIds.put(R.id.ib_back, 2);
    sViewsWithIds.put(R.id.translucent_layout, 3);
    sViewsWithIds.put(R.id.edit_schedule_content, 4);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * Every bit starts set, so the binding counts as pending even before the constructor calls
   * invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public ActivityCreateScheduleLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count of 5 is the four mapped ids plus the root in slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private ActivityCreateScheduleLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent constructor's order, not slot order. The edit view from slot 4
    // comes first and the title bar from slot 1 comes third. A field count of 0 means no
    // observable fields are watched.
    super(bindingComponent, root, 0
        , (com.welbefen.kit.agenda.MXEditScheduleView) bindings[4]
        , (com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton) bindings[2]
        , (com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout) bindings[1]
        , (androidx.core.widget.NestedScrollView) bindings[3]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules the first executeBindings pass.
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
    boolean variableSet = true;
      // Any id is accepted and its value is dropped, because this class has no variable field to
      // store it in.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Clears the flags so that hasPendingBindings returns false until the next invalidateAll.
   */
  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
