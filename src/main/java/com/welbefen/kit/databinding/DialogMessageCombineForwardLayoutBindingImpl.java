/*
 * Finds the eighteen views of the combine-forward layout once and hands them to the parent
 * binding, then tracks whether a rebind is pending. The static table maps each view id to a slot
 * in the array that mapBindings fills while walking the inflated tree; slot 0 holds the
 * LinearLayout root. The layout declares no variables and no observable fields, so a rebind only
 * clears the dirty flag. invalidateAll, hasPendingBindings and executeBindings share that one
 * long, each reading or writing it under the instance lock.
 */
package com.welbefen.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.R;

public class DialogMessageCombineForwardLayoutBindingImpl extends DialogMessageCombineForwardLayoutBinding {

    /**
     * No included layouts exist, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each value is an index into the bindings array; for example tv_send_to at 2 is why
        // tvSendTo is built from bindings[2].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.tv_send_to, 2);
        sViewsWithIds.put(R.id.cl_conversation_info_layout, 3);
        sViewsWithIds.put(R.id.iv_avatar, 4);
        sViewsWithIds.put(R.id.tv_receiver_name, 5);
        sViewsWithIds.put(R.id.avatar_expand_arrow, 6);
        sViewsWithIds.put(R.id.multi_select_avatar_layout, 7);
        sViewsWithIds.put(R.id.divider_line, 8);
        sViewsWithIds.put(R.id.ll_forward_content, 9);
        sViewsWithIds.put(R.id.tv_forward_content, 10);
        sViewsWithIds.put(R.id.forward_arrow, 11);
        sViewsWithIds.put(R.id.et_message_input, 12);
        sViewsWithIds.put(R.id.tv_cancel, 13);
        sViewsWithIds.put(R.id.tv_confirm, 14);
        sViewsWithIds.put(R.id.ll_action_button, 15);
        sViewsWithIds.put(R.id.fl_icon_container, 16);
        sViewsWithIds.put(R.id.smileBtn, 17);
        sViewsWithIds.put(R.id.message_smiley_panel, 18);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogMessageCombineForwardLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the array length: slot 0 for the root plus 18 id slots, so the largest index in
        // sViewsWithIds, 18, must stay below it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private DialogMessageCombineForwardLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 declares no observable local fields, which matches onFieldChange never reporting a
        // change.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.view.View) bindings[8]
            , (com.welbefen.kit.internal.common.view.ConversationEditText) bindings[12]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[9]
            , (com.welbefen.kit.emoji.EmojiPanel) bindings[18]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.ScrollView) bindings[1]
            , (android.widget.ImageButton) bindings[17]
            , (android.widget.TextView) bindings[13]
            , (com.welbefen.kit.ui.widget.skin.MXThemeTextView) bindings[14]
            , (com.welbefen.kit.internal.common.view.SpannableTextView) bindings[10]
            , (com.welbefen.kit.ui.widget.MXVariableTextView) bindings[5]
            , (com.welbefen.kit.ui.widget.MXVariableTextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the plain tag the inflated root carried for mapBindings, leaving the view's tag
        // free for other use.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so the library can find it again from that view.
        setRootTag(root);
        // Runs last, after every field is assigned, so the first rebind it requests sees a
        // complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because no variable needs a flag of its own; this
                // replaces the all-ones value the field starts with.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones value set before
            // invalidateAll first runs.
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
            // Nothing is bound to the views, so a rebind only clears the flags, after which
            // hasPendingBindings reports false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
