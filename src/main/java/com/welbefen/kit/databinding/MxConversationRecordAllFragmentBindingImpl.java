/*
 * Turns the fragment layout's view tree into a bindings array and tracks one dirty bit for the
 * binding lifecycle. The public constructor walks the tree once with mapBindings. The private
 * constructor then passes slots 1 to 5 to the superclass fields, tags the root and requests a
 * first rebind. A rebind only clears the flag.
 */
package com.welbefen.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

/**
 * Binds layout/mx_conversation_record_all_fragment. It has no variables or observed fields.
 */
public class MxConversationRecordAllFragmentBindingImpl extends MxConversationRecordAllFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Keys are view ids and values are slots in the bindings array. Slot 0 holds the root, so
        // these start at 1 and the array size given to mapBindings is 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.clear_search_btn, 1);
        sViewsWithIds.put(R.id.date_select_view, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
        sViewsWithIds.put(R.id.search_edit, 4);
        sViewsWithIds.put(R.id.user_select_view, 5);
    }
    @NonNull
    private final android.view.View mboundView0;

    public MxConversationRecordAllFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot order in the result follows the values in sViewsWithIds, so the casts below must
        // match that table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private MxConversationRecordAllFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.welbefen.kit.internal.im.record.ConversationRecordQueryConditionView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (com.welbefen.kit.internal.im.record.ConversationRecordQueryConditionView) bindings[5]
            );
        // Clearing the root's tag drops the layout tag read while mapping. setRootTag then stores
        // this binding on the root so DataBindingUtil can find it from the view later.
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single dirty bit. requestRebind schedules executeBindings, which clears
                // it.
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
        // Stores nothing and reports every variable id as accepted.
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
            // Resetting the flags is the whole rebind. hasPendingBindings then returns false until
            // the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
