/*
 * Shows a small popup of actions for one ChatUpComing item: the constructor inflates an outer
 * frame, builds and measures the action view in initViews, then stacks a BubbleLinearLayout and
 * the action view at that measured size. The revoke entry and its divider are visible only when
 * the item's user id equals the id of the current identity held by MXCacheManager. One action
 * dismisses the popup and opens a ChatUpComingDialog; the other dismisses it and calls
 * ConversationService.replyAgency, which on success updates the cached item in ChatCacheManager
 * and notifies its listener. Touching the content or pressing the menu key also dismisses the
 * popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.bubble.BubbleLinearLayout;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatUpComing;

public class ChatUpComingPopup extends PopupWindow {

    private View operationView;

    private TextView revokeText;

    private TextView deleteText;

    /**
     * Together with popupWidth, holds the natural measured size of operationView; both stay 0 when
     * initViews returns before measuring, which happens with no current user, no current identity
     * or a null chatUpComing.
     */
    private int popupHeight;

    private int popupWidth;

    private View revokeDivider;

    private ChatUpComing chatUpComing;

    /**
     * Keeps the last dialog opened from this popup so that showOperationDialog can dismiss it
     * before opening another.
     */
    private ChatUpComingDialog operationDialog;

    private View contentView;

    private FrameLayout containerLayout;

    public ChatUpComingPopup(Context context, ChatUpComing chatUpComing, int parentWidth) {
        super(context);

        this.chatUpComing = chatUpComing;
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_chat_up_coming_operation_popup_layout, null);
        containerLayout = (FrameLayout) contentView.findViewById(R.id.chat_up_coming_contain_layout);

        // Must run before the width comparison below, because it is what fills popupWidth and
        // popupHeight.
        initViews(context);

        int bubbleLeft;
        // The offset handed to BubbleLinearLayout centres a 14dp span within the narrower of the
        // popup and the parent; for example with popupWidth 200px, parentWidth 300px and 14dp =
        // 28px it is (200 - 28) / 2 = 86.
        if (popupWidth > parentWidth) {
            bubbleLeft = (parentWidth - WindowUtils.dip2px(context, 14)) / 2;
        }
        else {
            bubbleLeft = (popupWidth - WindowUtils.dip2px(context, 14)) / 2;
        }

        BubbleLinearLayout bubbleLinearLayout = new BubbleLinearLayout(context, bubbleLeft);
        // Both children get the same measured size; the bubble is added first, so in the
        // FrameLayout the action view is drawn over it.
        containerLayout.addView(bubbleLinearLayout, popupWidth, popupHeight);

        containerLayout.addView(operationView, popupWidth, popupHeight);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        // PopupWindow handles outside touches and dismissal through its background, so a non-null
        // drawable is set even though it draws nothing.
        this.setBackgroundDrawable(new BitmapDrawable());

        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Lets the content view hold focus in touch mode, which it needs for the key listener
        // below to receive events.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the menu key, and only while showing, is consumed; every other key returns
                // false and goes on to normal handling.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public int getPopupHeight() {
        return this.popupHeight;
    }

    public int getPopupWidth() {
        return this.popupWidth;
    }

    private void initViews(final Context context) {
        operationView = View.inflate(context, R.layout.mx_chat_up_coming_operation_layout, null);

        revokeText = operationView.findViewById(R.id.mx_chat_up_coming_revoke_text);
        deleteText = operationView.findViewById(R.id.mx_chat_up_coming_delete_text);
        revokeDivider = operationView.findViewById(R.id.mx_chat_up_coming_revoke_divider);

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // Without a current user and identity nothing is measured and no click listeners are
        // attached.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {

            int identityId = userAccount.getCurrentIdentity().getId();

            if (chatUpComing != null) {
                if (chatUpComing.getUserId() == identityId) {
                    revokeText.setVisibility(View.VISIBLE);
                    revokeDivider.setVisibility(View.VISIBLE);
                }
                else {
                    revokeText.setVisibility(View.GONE);
                    revokeDivider.setVisibility(View.GONE);
                }
            }
            else {
                return;
            }

            // UNSPECIFIED specs measure the view at its own preferred size; visibility is set
            // first so a GONE revoke entry and divider take no room.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            operationView.measure(widthMeasureSpec, heightMeasureSpec);
            popupHeight = operationView.getMeasuredHeight();
            popupWidth = operationView.getMeasuredWidth();

            revokeText.setOnClickListener(view -> onRevokeClicked(context, view));

            deleteText.setOnClickListener(v -> onDeleteClicked(context, v));

        }

    }

    private void revokeMessage(final Context context) {

        if (chatUpComing == null) {
            return;
        }

        long subjectId = chatUpComing.getId();

        ConversationService service = new ConversationService();

        // failure only defers to WBViewCallBack; local state changes only in success.
        service.replyAgency(subjectId, 99, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object o) {
                super.success(o);
                // Looks up the cached item by conversation id and message id as strings and sets
                // the same status value that was sent to the server, before the listener is told
                // to refresh.
                ChatCacheManager.getInstance().findUpComing(String.valueOf(chatUpComing.getConversationId()), String.valueOf(chatUpComing.getMessageId())).setrStatus(99);
                ChatCacheManager.CacheListener listener = ChatCacheManager.getInstance().getListener();
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
    }

    private void onRevokeClicked(final Context context, View view) {
        this.dismiss();
        showOperationDialog(context);
    }

    private void onDeleteClicked(final Context context, View view) {
        this.dismiss();
        revokeMessage(context);
    }

    private void showOperationDialog(Context context) {
        // Only one dialog is kept: any earlier one is dismissed and dropped before the new one is
        // created.
        if (operationDialog != null) {
            operationDialog.dismiss();
            operationDialog = null;
        }
        operationDialog = new ChatUpComingDialog(context, true, true, chatUpComing);
        operationDialog.show();
    }
}
