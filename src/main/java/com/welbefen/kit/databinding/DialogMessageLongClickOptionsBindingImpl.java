/*
 * Locates the four views of the long-click options layout and passes them to the parent binding.
 * The layout declares no variables or observable fields, so the binding's only state is a dirty
 * flag guarded by the instance lock. invalidateAll sets it and schedules a rebind, executeBindings
 * clears it, and hasPendingBindings reports whether it is nonzero.
 */
package com.welbefen.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class DialogMessageLongClickOptionsBindingImpl extends DialogMessageLongClickOptionsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Values are slots in the bindings array; topArrowView sits in slot 1, so the last
        // constructor argument is bindings[1].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.topArrowView, 1);
        sViewsWithIds.put(R.id.scrollView, 2);
        sViewsWithIds.put(R.id.optionsLayout, 3);
        sViewsWithIds.put(R.id.bottomArrowView, 4);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogMessageLongClickOptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is one root slot plus four id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogMessageLongClickOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.GridLayout) bindings[3]
            , (android.widget.ScrollView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Frees the root's tag used during mapBindings before setRootTag stores the binding on the
        // root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last so the rebind it requests sees every field set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit marks the whole layout dirty, since no variable has a flag of its own.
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the lock makes the new value visible to hasPendingBindings on any
            // thread.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
