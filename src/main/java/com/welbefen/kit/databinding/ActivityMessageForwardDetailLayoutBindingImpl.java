/*
 * Concrete binding for the message forward detail layout. The public constructor collects the
 * views into an array by id, and the private constructor casts the slots into the parent's fields
 * and then requests the first rebind. With no variables or observed fields, rebinding only resets
 * the dirty flags, which are guarded by the instance lock.
 */
package com.welbefen.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class ActivityMessageForwardDetailLayoutBindingImpl extends ActivityMessageForwardDetailLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Assigns each view id a slot from 1 to 7. Slot 0 is kept for the root ConstraintLayout.
   */
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
  static {
    sViewsWithIds.put(R.id.title, 1);
    sViewsWithIds.put(R.id.title_left_button, 2);
    sViewsWithIds.put(R.id.title_name, 3);
    sViewsWithIds.put(R.id.btn_more, 4);
    sViewsWithIds.put(R.id.recyclerView, 5);
    sViewsWithIds.put(R.id.scrollContent, 6);
    sViewsWithIds.put(R.id.tvContent, 7);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * All bits start set, so the binding reports pending bindings from construction onward.
   */
  private long mDirtyFlags = -1L;

  public ActivityMessageForwardDetailLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count of 8 is the seven mapped ids plus the root slot.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private ActivityMessageForwardDetailLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are passed in the parent's parameter order. For example, btnMore comes from slot 4 and
    // titleLeftButton from slot 2. Both slots cast to the same type, so an exchange would go
    // unnoticed.
    super(bindingComponent, root, 0
        , (com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (androidx.core.widget.NestedScrollView) bindings[6]
        , (com.welbefen.kit.ui.widget.skin.MXThemeTitleBarRelativeLayout) bindings[1]
        , (com.welbefen.kit.ui.widget.skin.MXThemeTitleBarImageButton) bindings[2]
        , (com.welbefen.kit.ui.widget.skin.MXThemeTitleBarTextCompoundDrawableTextView) bindings[3]
        , (com.welbefen.kit.ui.widget.MXVariableTextView) bindings[7]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the flag and schedules executeBindings.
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
    // Returns true for any id and keeps nothing, because there is no variable field.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, because the field count of 0 means no field is observed.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
