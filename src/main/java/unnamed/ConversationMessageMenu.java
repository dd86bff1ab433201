/*
 * Popup menu of actions on one chat message: delete, copy, forward, favorite and revoke. The
 * constructor inflates the layout and hides buttons according to the message's type, sender and
 * send state. It sets the popup to close on taps and on key 82, and wires each button. Delete
 * works locally through ChatDatabase, MessageCache and ConversationMessageSender; revoke calls
 * ConversationService and makes similar local updates in its success callback. Both then notify
 * the optional OnDataChangeListener, which is read only at that moment, so setListener can be
 * called any time before a click.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.util.ArrayList;
import java.util.List;

public class ConversationMessageMenu extends PopupWindow {
    /**
     * Kept for the click handlers and deleteMessage, which use it for the clipboard, for starting
     * activities and for opening ChatDatabase.
     */
    private Context context;
    private View contentView = null;
    /**
     * Null until setListener is called; a null listener only means no callback after a delete or
     * revoke.
     */
    private OnDataChangeListener listener = null;

    private TextView deleteButton = null;
    private TextView copyButton = null;
    private TextView forwardButton = null;
    private TextView favoriteButton = null;
    private TextView revokeButton = null;

    public ConversationMessageMenu(Context context, final ConversationMessage message, final int current_user_id) {
        super(context);

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_menu_layout, null);

        deleteButton = (TextView) contentView.findViewById(R.id.delete_btn);
        copyButton = (TextView) contentView.findViewById(R.id.copy_btn);
        forwardButton = (TextView) contentView.findViewById(R.id.forward_btn);
        favoriteButton = (TextView) contentView.findViewById(R.id.collection_btn);
        revokeButton = (TextView) contentView.findViewById(R.id.revoke_btn);

        // TextUtils.isEmpty also covers a null type; such a message keeps only delete and, if the
        // later checks allow it, revoke.
        if (TextUtils.isEmpty(message.getMessage_type())) {
            copyButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        } else {
            // The type rules only hide buttons, so they combine: for example a plugin_message
            // loses copy and favorite but keeps forward.
            if (!message.getMessage_type().equals("text_message")) {
                copyButton.setVisibility(View.GONE);
            }

            if (message.getMessage_type().equals("rich_content_message") || message.getMessage_type().equals("notification")) {
                forwardButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
            }

            if (message.getMessage_type().equals("plugin_message")) {
                favoriteButton.setVisibility(View.GONE);
            }
        }

        // Revoke is offered only when the sender id matches the current user id stored on the
        // message itself.
        if (message.getSender_id() != message.getCurrent_user_id()) {
            revokeButton.setVisibility(View.GONE);
        }

        // The send-state rules run after the type rules: favorite needs state 0, and state 2 also
        // removes revoke.
        if (message.getMessageSendState() != 0) {
            favoriteButton.setVisibility(View.GONE);
        }

        if (message.getMessageSendState() == 2) {
            revokeButton.setVisibility(View.GONE);
        }

        // Notice messages always offer copy, delete, forward and favorite
        if ("notice_message".equals(message.getMessage_type())) {
            // This block comes after every hiding rule, so it overrides them: a notice with send
            // state 1 still shows favorite. Revoke keeps whatever the earlier rules decided.
            copyButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
        }

        // The popup is full width and as tall as its content; it is focusable so the key listener
        // below gets events while it is shown.
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.mx_popup_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // A background drawable is set because PopupWindow relies on one for outside-touch and
        // back-key dismissal on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        contentView.setClickable(true);
        // The buttons have their own click listeners, so this one fires only for taps on the rest
        // of the content.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /**
         * monitor keyboard event
         */
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key 82 closes the menu while it is showing and the event is consumed; every
                // other key returns false so normal handling continues.
                if (keyCode == 82 && isShowing()) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(message, current_user_id);
                dismiss();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The body text can hold HTML, so it is reduced to plain text before it goes to
                // the clipboard; the popup closes before the toast.
                clipboard.setText(StringUtils2.stripHtmlToText(message.getBody_text()));
                dismiss();
                WBSysUtils.toast(context, context.getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ConversationSelecterActivity.class);
                intent.putExtra("app2app_data_type", 5);
                // The flag is set on the same message object the menu was built with, so that
                // object stays marked as forwarded after this intent is sent.
                message.setForward(true);
                intent.putExtra("forward_message", message);
                context.startActivity(intent);
                dismiss();
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageCollectionApi messageCollectionApi = new MessageCollectionApi();
                // The dismiss at the end runs right after the request is issued; only the success
                // callback shows the saved toast.
                messageCollectionApi.collectMessage(message.getMessage_id(), new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object obj) {
                        WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                    }
                });
                dismiss();
            }
        });

        revokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every local change happens inside success; the dismiss below does not wait for
                // it.
                new ConversationService().revokeMessage(message.getConversation_id(), message.getMessage_id(), new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object obj) {
                        ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
                        message.setMessage_type("revoked_message");
                        message.setBody_text(context.getString(R.string.mx_conversation_message_revoke_label_by_me) + context.getString(R.string.mx_conversation_message_revoke_label));
                        // This is saved before getLastMessage runs below, so if that lookup
                        // returns this message it already carries the revoked type and body.
                        chatDatabase.updateMessageTypeAndBody(message);

                        chatDatabase.updateChatFileStatus(message.getCurrent_user_id(),message.getMessage_id(),2);

                        // The same object is passed as both arguments because it was already
                        // changed in place above.
                        MessageCache.getInstance().updateMessage(message, message);

                        // If no last message is returned, the conversation's stored last message
                        // is left as it was.
                        ConversationMessage last_message = chatDatabase.getLastMessage(message.getConversation_id(), current_user_id);
                        if (last_message != null) {
                            chatDatabase.updateConversationLastMessage(last_message, message.getConversation_id(), current_user_id);
                        }

                        MessageReadStore.getInstance().markMessageRead(message.getMessage_id(), message.getCurrent_user_id());

                        // The listener is read into a local once, so a concurrent
                        // setListener(null) cannot slip between the null check and the call.
                        OnDataChangeListener listener = ConversationMessageMenu.this.listener;
                        if (listener != null) {
                            listener.updateDataAfterChange();
                        }
                    }
                });
                dismiss();
            }
        });
    }

    /**
     * Wraps the single message in a list for updateMessageStatus, then recomputes the
     * conversation's last message from the database. It drops the message from MessageCache, calls
     * cancelSend for it and finally notifies the listener.
     */
    private void deleteMessage(ConversationMessage message, int current_user_id) {
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        messages.add(message);
        chatDatabase.updateMessageStatus(messages, current_user_id);
        ConversationMessage last_message = chatDatabase.getLastMessage(message.getConversation_id(), current_user_id);
        if (last_message != null) {
            chatDatabase.updateConversationLastMessage(last_message, message.getConversation_id(), current_user_id);
        }
        MessageCache.getInstance().removeMessage(message);
        ConversationMessageSender.getInstance().cancelSend(message);

        OnDataChangeListener listener = this.listener;
        if (listener != null) {
            listener.updateDataAfterChange();
        }
    }

    /**
     * The listener can be set after construction; the field is read only when a delete or revoke
     * completes.
     */
    public void setListener(OnDataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called after a delete, or inside a revoke's success callback, as a hook for the owner to
     * refresh its message data.
     */
    public interface OnDataChangeListener {
        public void updateDataAfterChange();
    }
}
