/*
 * Shows a full-width dialog anchored at the bottom of the screen that offers to create a pending
 * item from one chat message. The create button sends the message's conversation id, message id
 * and body text to ConversationService.sendAgencyNotice and closes the dialog straight away. When
 * the request succeeds, the returned ChatUpComing is stored in the ChatCacheManager singleton
 * under the conversation id, and that cache's listener, if one is set, is told of the change. The
 * cancel button only closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatUpComing;

/**
 * 创建待处理的窗口
 */

public class CreateUpComingDialog extends Dialog {
    /**
     * Bound in onCreate, so they stay null until the dialog is first shown.
     */
    private TextView createButton;
    private TextView cancelButton;
    /**
     * May be null; creating then sends nothing, though the dialog still closes.
     */
    private ConversationMessage message;

    public CreateUpComingDialog(@NonNull Context context, boolean isCancelable, boolean isCancelOnTouchOutside, ConversationMessage message) {
        super(context,R.style.ActionSheetDialogStyle);
        this.message = message;
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isCancelOnTouchOutside);
        // The window is set up in the constructor, so the bottom gravity, full width and zero
        // padding apply from the first show.
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.y = 0;
            window.setAttributes(attributes);
        }
    }

    private void createUpComing() {
        if (message == null)
            return;
        final int conversationId = message.getConversation_id();
        int messageId = message.getMessage_id();
        String subject = message.getBody_text();
        // A new service object is built for each request, and nothing here keeps a reference to
        // it.
        ConversationService conversationService = new ConversationService();
        conversationService.sendAgencyNotice(conversationId, messageId, subject, new WBViewCallBack(getContext()) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            // Runs after the dialog has already been dismissed, so it touches only the cache
            // singleton and not this dialog's views.
            @Override
            public void success(Object data) {
                super.success(data);
                // The cast assumes the success payload is a ChatUpComing; any other type throws
                // ClassCastException here.
                ChatUpComing upComing = (ChatUpComing) data;
                ChatCacheManager.getInstance().addUpComing(conversationId, upComing);
                ChatCacheManager.CacheListener listener = ChatCacheManager.getInstance().getListener();
                if (listener != null)
                    listener.onChanged();
            }
        });
    }

    /**
     * The request is started before dismiss, so it goes on in the background after the dialog
     * closes.
     */
    private void onCreateClicked(View view) {
        createUpComing();
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls, or they return null and the
        // listener setup fails.
        setContentView(R.layout.mx_chat_create_up_coming_dialog);
        createButton = (TextView) findViewById(R.id.tv_create_up_coming);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        createButton.setOnClickListener(v -> {
            onCreateClicked(v);
        });
        cancelButton.setOnClickListener(v -> {
            onCancelClicked(v);
        });
    }
}
