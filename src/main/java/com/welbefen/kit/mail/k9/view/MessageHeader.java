/*
 * Shows a message's first sender address, subject and sent date in three stacked text views.
 * populate stores the message and calls refresh; a tap flips expanded, calls refresh again and,
 * only when the header has just expanded, asks the listener to scroll to the bottom.
 */
package com.welbefen.kit.mail.k9.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Message;

import unnamed.ContactEntry;

/**
 * The header of a shown message: sender, subject and date. A tap expands or folds it.
 */
public class MessageHeader extends LinearLayout {

    public interface OnScrollToBottomListener {
        void onScrollToBottom();
    }

    private final TextView fromView;
    private final TextView subjectView;
    private final TextView dateView;
    /**
     * populate does not reset this, so a new message keeps the expanded state of the previous one.
     */
    private boolean expanded;
    private Message message;
    private Account account;
    private OnScrollToBottomListener onScrollToBottomListener;

    public MessageHeader(Context context) {
        this(context, null);
    }

    public MessageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        fromView = new TextView(context);
        subjectView = new TextView(context);
        dateView = new TextView(context);
        addView(fromView);
        addView(subjectView);
        addView(dateView);
        setOnClickListener(v -> {
            expanded = !expanded;
            refresh();
            if (expanded && onScrollToBottomListener != null) {
                onScrollToBottomListener.onScrollToBottom();
            }
        });
    }

    public void setOnScrollToBottomListenerListener(OnScrollToBottomListener listener) {
        this.onScrollToBottomListener = listener;
    }

    public void populate(Message message, Account account) {
        this.message = message;
        this.account = account;
        refresh();
    }

    /**
     * Shows the header of the current message again; the date only when expanded.
     */
    public void refresh() {
        // A null message, as SingleMessageView.resetHeaderView passes, blanks all three views and
        // leaves the date view's visibility as it was.
        if (message == null) {
            fromView.setText(null);
            subjectView.setText(null);
            dateView.setText(null);
            return;
        }
        ContactEntry[] from = message.getFrom();
        // Only the first sender is shown; a null or empty sender array shows nothing.
        fromView.setText(from != null && from.length > 0 ? from[0].getAddress() : null);
        // A null or empty subject shows as an empty string.
        subjectView.setText(TextUtils.isEmpty(message.getSubject()) ? "" : message.getSubject());
        dateView.setText(message.getSentDate() == null ? null : message.getSentDate().toString());
        // The date text is filled either way; only its visibility follows expanded.
        dateView.setVisibility(expanded ? VISIBLE : GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
