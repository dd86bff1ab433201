/*
 * Builds a bottom option sheet for a circle message from resources. Each name in the
 * circle_quick_comment_more array names another array that describes one option: its id, its label
 * and an optional action id. generateItemView drops options based on the current user identity,
 * the circle manager's feature switches and the message's own properties. Kept options hand their
 * id and action id to the MessageActionClickListener on click. A like option is relabelled as
 * unlike when the current identity has already liked the message. The rows are built in onCreate,
 * and a cancel row is always added last.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import unnamed.MessageActionClickListener;

public class MessageOptionBottomDialog extends ContentVerticalBaseBottomDialog {
    private MessagePO message;
    private MessageActionClickListener mCircleMessageEventListener;
    /**
     * Rows appear in the order of the resource array, and options that are rejected leave no gap.
     */
    private void initOptionItems() {
        Resources resources = getContext().getResources();
        String[] items = resources.getStringArray(R.array.circle_quick_comment_more);
        for (String item : items) {
            // Each entry is looked up by name as an array resource in the app's own package.
            int resourceId = resources.getIdentifier(item, "array", getContext().getPackageName());
            View view = generateItemView(resourceId);
            if (view != null) {
                addView(view);
            }
        }
        TextView tvCancel = makeTextView();
        tvCancel.setText(getContext().getText(R.string.cancel));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addView(tvCancel);
    }

    public MessageOptionBottomDialog(@NonNull Context context, MessagePO message, MessageActionClickListener listener) {
        super(context);
        mCircleMessageEventListener=listener;
        this.message=message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOptionItems();
    }


    /**
     * Returns null to skip an option when there is no current user or identity, when the array
     * does not have 2 or 3 entries, or when a feature gate hides it. Every exit recycles the
     * TypedArray, as Android requires after obtainTypedArray.
     */
    private View generateItemView(int resourceId) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        TypedArray ta = getContext().getResources().obtainTypedArray(resourceId);
        if (ta.length() < 2 || ta.length() > 3) {
            ta.recycle();
            return null;
        }
        final String id = ta.getString(0);
        String name = ta.getString(1);
        // A third entry, when present, is the action id. The click handler checks it for null, so
        // two-entry options send no event type or id.
        final String action_id = ta.getString(2);
        if (TextUtils.equals(id, getContext().getResources().getString(R.string.circle_quick_comment_id_topic))) {
            if (!MXUIEngine.getInstance().getCircleManager().isShowTopicIcon()) {
                ta.recycle();
                return null;
            }

            // A topic is hidden if others may not add topics and the current identity did not send
            // the message.
            if (!MXUIEngine.getInstance().getCircleManager().isAllowOthersAddTopicEnabled() && message.getMessageItemPO().getSender_id() != account.getCurrentIdentity().getId()) {
                ta.recycle();
                return null;
            }
        } else if (TextUtils.equals(id, getContext().getResources().getString(R.string.circle_quick_comment_id_error))) {
            if (!MXUIEngine.getInstance().getCircleManager().isShowReportIcon()) {
                ta.recycle();
                return null;
            }
        } else if (TextUtils.equals(id, getContext().getResources().getString(R.string.circle_quick_comment_id_share))) {
            // Share needs both the share switch and a message marked forwardable.
            if (!MXUIEngine.getInstance().getCircleManager().isShowShareIcon() || !message.getMessageItemPO().isForwardable()) {
                ta.recycle();
                return null;
            }
        }


        TextView ll = makeTextView();
        // Uses the resource id behind the first entry if it is a reference. Otherwise the id falls
        // back to -1.
        ll.setId(ta.getResourceId(0,-1));
        ll.setText(name);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. Event type and id are set only
                // when an action id exists; otherwise the listener's fields are left untouched
                // before onClick.
                dismiss();
                if (action_id != null) {
                    mCircleMessageEventListener.setEventType(id);
                    mCircleMessageEventListener.setEventId(action_id);
                }
                mCircleMessageEventListener.onClick(v);
            }
        });
        ta.recycle();
        // Runs after recycle because it needs only the id string that was already read.
        renameTextWithUnlike(message, ll, id);
        return ll;
    }

    /**
     * Acts only on the like option. It leaves the label unchanged if any link from the message to
     * its liker ids, or to the current identity, is null.
     */
    private void renameTextWithUnlike(MessagePO message, TextView dot, String id){
        if (!getContext().getString(R.string.circle_quick_comment_id_like).equals(id))
            return;

        if (message.getMessageItemPO().getLiked_by() == null
                || message.getMessageItemPO().getLiked_by().getIds() == null)
            return;

        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null)
            return;

        UserIdentity identity = account.getCurrentIdentity();
        if (identity == null)
            return;

        // Liker ids are stored as strings, so the numeric identity id is converted first; for
        // example, id 42 is looked up as "42".
        if (message.getMessageItemPO().getLiked_by().getIds().contains(String.valueOf(identity.getId()))) {
            dot.setText(getContext().getString(R.string.mx_work_circle_message_item_unlike));
        }
    }

}
