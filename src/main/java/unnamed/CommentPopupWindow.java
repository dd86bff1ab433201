package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;

/**
 * The quick action popup of a circle feed row. Besides the actions of CommentOptionPopupWindow it
 * leaves out share when the message may not be forwarded.
 */
class CommentPopupWindow extends CommentOptionPopupWindow {
    private final View contentView;
    private boolean forwardable = true;

    CommentPopupWindow(View contentView, boolean conversationTopic, int width, int height,
                       View.OnClickListener listener) {
        super(contentView, conversationTopic, width, height, listener);
        this.contentView = contentView;
    }

    void setForwardable(boolean forwardable) {
        this.forwardable = forwardable;
    }

    /**
     * Applies the like and forward states to the actions before the popup is shown.
     */
    void show() {
        refreshState();
        if (!forwardable) {
            View share = contentView.findViewById(R.string.circle_quick_comment_id_share);
            if (share != null) {
                share.setVisibility(View.GONE);
            }
        }
    }

    int computeWidth(Context context) {
        return getPipWindowWidth(context);
    }
}
