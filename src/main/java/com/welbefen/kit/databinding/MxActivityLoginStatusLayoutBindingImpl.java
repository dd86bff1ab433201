/*
 * Builds the login status binding by walking the inflated tree once with mapBindings. The walk
 * places the RelativeLayout root in slot 0 and each of the ten id-bearing views in the slot named
 * by sViewsWithIds, and the constructor then casts the slots into the parent's fields. No
 * variables or observable fields are declared, so a rebind changes no view. The only state is the
 * dirty flag that invalidateAll sets, executeBindings clears and hasPendingBindings tests, each
 * under the instance lock.
 */
package com.welbefen.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class MxActivityLoginStatusLayoutBindingImpl extends MxActivityLoginStatusLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots must be unique and run from 1 to 10; rv_mx_activity_pc_login_status_title at 1
        // reaches the rvMxActivityPcLoginStatusTitle parameter through bindings[1].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rv_mx_activity_pc_login_status_title, 1);
        sViewsWithIds.put(R.id.tv_mx_activity_pc_login_status_close, 2);
        sViewsWithIds.put(R.id.ns_mx_activity_device_login_status_scroll, 3);
        sViewsWithIds.put(R.id.rv_mx_activity_login_status_list, 4);
        sViewsWithIds.put(R.id.rl_mx_activity_notify_layout, 5);
        sViewsWithIds.put(R.id.iv_mx_activity_pc_login_status_notice_icon, 6);
        sViewsWithIds.put(R.id.sw_mx_activity_pc_login_status_notice_switch_layout, 7);
        sViewsWithIds.put(R.id.sw_mx_activity_pc_login_status_notice_switch, 8);
        sViewsWithIds.put(R.id.pb_mx_activity_pc_login_status_notice_loading, 9);
        sViewsWithIds.put(R.id.pb_mx_activity_pc_login_status_loading, 10);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public MxActivityLoginStatusLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 leaves room for slot 0, the root, and the ten mapped slots 1 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private MxActivityLoginStatusLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (androidx.core.widget.NestedScrollView) bindings[3]
            , (android.widget.ProgressBar) bindings[10]
            , (android.widget.ProgressBar) bindings[9]
            , (android.widget.RelativeLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.welbefen.kit.ui.widget.skin.MXThemeSwitch) bindings[8]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            );
        // The root is kept privately as a RelativeLayout; a different root type in the layout
        // would make this cast fail.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 alone marks the whole layout dirty, since there are no variables with
                // flags of their own.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero covers both bit 0 from invalidateAll and the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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
            // The lock makes the cleared value visible to hasPendingBindings on other threads,
            // since a long is written without atomicity otherwise.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
