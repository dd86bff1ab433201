/*
 * Shows one chat message's text full-screen over a watermark background and, when allowed,
 * attaches a text-selection controller whose callbacks favorite the message, open
 * add-or-save-contact, show a copied toast or forward it. The message and the showOperationWindow
 * flag come only from the launching intent, so onCreate must call handleIntent before anything
 * reads message. Tapping the background closes the screen. In secret chats, in secrecy scenes, or
 * when the caller passes false for KEY_SHOW_OPERATION_WINDOW, tapping the text closes it too and
 * no selection controller is attached. Forwarding clones the message, may ask for confirmation,
 * and then hands a one-item list to ConversationSelecterActivity.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.Serializable;
import java.util.Collections;
import java.util.Objects;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.MessageCollectionApi;
import unnamed.StringUtils2;
import unnamed.TextSelectionController;
import unnamed.ViewAccessibilityHelper;

public class ConversationChatDetailActivity extends BaseActivity {

    /**
     * The message being shown, read from the launching intent; it stays null until handleIntent
     * runs.
     */
    private ConversationMessage message;

    public static final String KEY_SHOW_OPERATION_WINDOW = "show_operation_window";
    /**
     * Defaults to true both here and as the intent extra's default, so the selection controller is
     * attached unless the caller explicitly passes false.
     */
    private boolean showOperationWindow = true;

    /**
     * Shared by the background view, the restricted text view and one selection callback, so each
     * of them closes the screen the same way.
     */
    private final OnClickListener finishListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ConversationChatDetailActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_chat_text_detail_layout);
        SpannableTextView message_text = (SpannableTextView) findViewById(R.id.message_text);
        View conversation_chat_detail = findViewById(R.id.mx_conversation_chat_detail);
        // Must run before the content is read below. The caller must supply the
        // "mx_conversation_show_detail_msg" extra, because message is dereferenced without a null
        // check.
        handleIntent();
        DisplayMetrics dm = WindowUtils.getDisplayMetrics(this);
        WBSysUtils.showWatermarkBackground(conversation_chat_detail, dm.density);
        // Prefers the converted current content and falls back to the raw body text when that is
        // null or empty.
        String messageContent = TextUtils.isEmpty(message.convertCurrentContent()) ? message.getBody_text() : message.convertCurrentContent();
        message_text.setText(StringUtils2.escapeSpacesAndNewlines(messageContent));
        conversation_chat_detail.setOnClickListener(finishListener);

        setupMessageMenu(message_text);
    }

    /**
     * Attaches the selection controller only when a current user with an identity exists.
     * Otherwise it returns early, and the text gets neither the controller nor the close-on-tap
     * listener.
     */
    private void setupMessageMenu(TextView message_text) {
        int identity_id = 0;
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (null == account || account.getCurrentIdentity() == null) {
            return;
        }
        identity_id = account.getCurrentIdentity().getId();
        int conversation_id = message.getConversation_id();
        // The conversation may be null when no row matches this id and identity; it is passed to
        // isSecrecyScene as it is.
        Conversation conversation = ChatDatabase.getInstance(this).getConversation(conversation_id, identity_id);
        if (message.isSecretChat() || !showOperationWindow || ChatMessageUtils.isSecrecyScene(conversation)) {
            // Clearing the movement method and routing taps to finishListener makes the text a
            // plain close target in the restricted cases.
            message_text.setMovementMethod(null);
            message_text.setOnClickListener(finishListener);
            return;
        }

        // These callbacks are handed to the selection controller, and each one maps to a single
        // action on this screen's message.
        ViewAccessibilityHelper listener = new ViewAccessibilityHelper() {
            @Override
            public void onViewAttached(View view) {
                finishListener.onClick(view);
            }

            @Override
            public void onTextAnnounced(View view, CharSequence text) {
                Objects.toString(text);
                // Favorites the whole displayed message by its id; the text passed to this
                // callback is not used.
                favoriteMessage(message);
            }

            @Override
            public void onDescriptionSet(View view, String description) {
                // Null or empty descriptions are ignored; any other text goes to the
                // add-or-save-contact helper.
                if (!TextUtils.isEmpty(description)) {
                    WBSysUtils.createAddOrSaveContact(view.getContext(), "", description);
                }
            }

            @Override
            public void onHintSet(View view, CharSequence hint) {
                // Only shows the copied-to-clipboard toast; the hint is not otherwise used here.
                WBSysUtils.toast(view.getContext(), R.string.mx_toast_have_copy_to_clipboard, Toast.LENGTH_SHORT);
                Objects.toString(hint);
            }

            @Override
            public void onLabelSet(View view, CharSequence label) {
                Objects.toString(label);
                // Edits a clone rather than the displayed message itself.
                ConversationMessage newMessage = message.clone();
                String content = label.toString();
                // Example: selecting "hello" from the body "hello world" differs from the body, so
                // the id becomes 0 and only the selected text is forwarded. Selecting the whole
                // body keeps the original id.
                if (!TextUtils.equals(content, newMessage.getBody_text())) {
                    newMessage.setMessage_id(0);
                }
                newMessage.setBody_text(content);
                confirmForwardMessage(newMessage);
            }
        };
        // Handle size is 20.0f, and copying follows the chat manager's allow-copy setting.
        new TextSelectionController.TextSelectionBuilder(message_text)
                .setHandleSize(20.0f)
                .setCopyEnabled(MXUIEngine.getInstance().getChatManager().isAllowCopyMessageEnabled())
                .setListener(listener)
                .build();
    }

    private void favoriteMessage(final ConversationMessage message) {
        MessageCollectionApi api = new MessageCollectionApi();
        // The callback receives this activity, true, and the warning-title and in-progress
        // strings; on success it only shows the favorited toast.
        api.collectMessage(message.getMessage_id(), new WBViewCallBack(ConversationChatDetailActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object obj) {
                WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
            }
        });
    }

    private void forwardMessage(ConversationMessage message) {
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        // The selector receives type 5 under "app2app_data_type" and the message as a one-element
        // serializable list under "forward_messages".
        intent.putExtra("app2app_data_type", 5);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forward_messages", (Serializable) Collections.singletonList(message));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void confirmForwardMessage(final ConversationMessage message) {

        if (message == null)
            return;

        // Every forward gets a fresh local id prefixed "a_". It is set before the check, so the
        // dialog path and the direct path forward the same id.
        message.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));

        // When canForwardMessage returns true, the user must confirm in a dialog first, and cancel
        // only dismisses it; otherwise forwarding starts at once.
        if (ChatMessageUtils.canForwardMessage(this, message)) {
            String title = getString(R.string.mx_conversation_topic_message_forword_dialog_title);
            String content = getString(R.string.mx_conversation_topic_message_forword_dialog_content);
            String confirmTxt = getString(R.string.mx_conversation_topic_message_forword_dialog_confirm);
            String cancelTxt = getString(R.string.mx_conversation_topic_message_forword_dialog_cancel);
            WBSysUtils.showSystemDialog(this, title, content, confirmTxt, cancelTxt, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    forwardMessage(message);
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);

        } else {
            forwardMessage(message);
        }
    }

    private void handleIntent() {
        message = (ConversationMessage) getIntent().getSerializableExtra("mx_conversation_show_detail_msg");
        // Defaults to true when the extra is absent.
        showOperationWindow = getIntent().getBooleanExtra(KEY_SHOW_OPERATION_WINDOW, true);
    }
}
