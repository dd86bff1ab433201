/*
 * Shows a bottom-anchored dialog of message actions and routes each button's click to the
 * listener, passing the clicked view and this popup. The listener can be set or replaced at any
 * time after construction; clicks with no listener do nothing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welbefen.kit.R;

/**
 * The long-press menu of a message in the chat records and viewers: preview (file messages only),
 * bookmark, forward and show in chat. Each choice goes to the MessageActionListener, which
 * dismisses the popup itself.
 */
public class MessageActionPopup extends Dialog {

    public interface MessageActionListener {
        void preview(View v, MessageActionPopup popup);

        void bookmark(View v, MessageActionPopup popup);

        void forward(View v, MessageActionPopup popup);

        void chatLocation(View v, MessageActionPopup popup);
    }

    private MessageActionListener listener;

    public MessageActionPopup(Context context, boolean isFileMessage) {
        super(context);
        // Must come before setContentView, as Android allows window features only before content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_message_action_popup);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // Anchors the dialog to the screen bottom and spans the full width, sized to its
            // content's height.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        View preview = findViewById(R.id.preview);
        // The preview button is hidden for non-file messages, so preview is only ever called for
        // file messages.
        preview.setVisibility(isFileMessage ? View.VISIBLE : View.GONE);
        preview.setOnClickListener(v -> {
            // The null check lets a click that lands before setActionListener pass silently
            // instead of throwing.
            if (listener != null) listener.preview(v, this);
        });
        findViewById(R.id.collection_btn).setOnClickListener(v -> {
            if (listener != null) listener.bookmark(v, this);
        });
        findViewById(R.id.forward_btn).setOnClickListener(v -> {
            if (listener != null) listener.forward(v, this);
        });
        findViewById(R.id.action_location).setOnClickListener(v -> {
            if (listener != null) listener.chatLocation(v, this);
        });
    }

    public void setActionListener(MessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setActionListener; a later call replaces the listener for all four buttons.
     */
    public void setMessageActionListener(MessageActionListener listener) {
        setActionListener(listener);
    }
}
