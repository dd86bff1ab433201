package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;

/**
 * The quick action popup of a work circle message: like (or unlike), comment, share and more.
 * Each action view carries the id the action listener dispatches on (the quick comment ids), and
 * every tap goes to that listener. Share is left out for conversation topics and when the circle
 * hides it.
 */
public class CommentOptionPopupWindow extends PopupWindow {
    private final View contentView;
    private final TextView likeText;
    private final CharSequence likeLabel;
    private boolean liked;
    private boolean disliked;

    public CommentOptionPopupWindow(View contentView, boolean conversationTopic, int width, int height,
            View.OnClickListener listener) {
        super(contentView, width, height);
        this.contentView = contentView;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        likeText = (TextView) contentView.findViewById(R.id.like);
        likeLabel = likeText == null ? null : likeText.getText();
        bind(contentView.findViewById(R.id.like_container), R.string.circle_quick_comment_id_like, listener);
        bind(contentView.findViewById(R.id.comment_container), R.string.circle_quick_comment_id_reply, listener);
        View share = contentView.findViewById(R.id.share_container);
        bind(share, R.string.circle_quick_comment_id_share, listener);
        if (share != null && (conversationTopic || !MXUIEngine.getInstance().getCircleManager().isShowShareIcon())) {
            share.setVisibility(View.GONE);
        }
        View more = contentView.findViewById(R.id.more_container);
        if (more != null) {
            more.setOnClickListener(listener);
        }
    }

    private static void bind(View view, int actionId, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setId(actionId);
        view.setOnClickListener(listener);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setDisliked(boolean disliked) {
        this.disliked = disliked;
    }

    /**
     * Shows "unlike" on the like action when the message is liked, its own label otherwise.
     */
    public void refreshState() {
        if (likeText == null) {
            return;
        }
        if (liked) {
            likeText.setText(R.string.mx_work_circle_message_item_unlike);
        } else {
            likeText.setText(likeLabel);
        }
    }

    /**
     * In a picture-in-picture overlay a wrap-content popup gets no width, so the content's own
     * measured width is used.
     */
    public int getPipWindowWidth(Context context) {
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentView.getMeasuredWidth();
    }
}
