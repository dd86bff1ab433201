package com.welbefen.kit.ui.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;

import unnamed.ImageUtil;

/**
 * Header row of the work circle lists: the circle background, the user's avatar and name, the
 * publish entrance (own circle only), the latest-message bar with its unread count, and the empty
 * view shown when the list has no messages. The list is pulled up by getRetractHeight(), so the top
 * of the background sits under the tool bar.
 */
public class CircleHeaderView extends FrameLayout {

    /**
     * Clicks on the header's parts. Each is a no-op unless overridden.
     */
    public interface OnHeaderActionCallback {
        default void onAvatarClick(View view) {
        }

        default void onBackgroundClick(View view) {
        }

        default void onPublishClick(View view) {
        }

        default void onLatestMessageClick(View view) {
        }
    }

    private final ImageView backgroundView;
    private final MXAvatarOrnamentImageView avatarView;
    private final TextView nameView;
    private final View publishView;
    private final View latestMessageView;
    private final ImageView latestMessageImage;
    private final TextView latestMessageCount;
    private final View emptyView;
    private OnHeaderActionCallback callback;

    public CircleHeaderView(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.mx_circle_header_view, this, true);
        backgroundView = (ImageView) root.findViewById(R.id.circle_header_background);
        avatarView = (MXAvatarOrnamentImageView) root.findViewById(R.id.circle_header_avatar);
        nameView = (TextView) root.findViewById(R.id.circle_header_name);
        publishView = root.findViewById(R.id.circle_header_publish);
        latestMessageView = root.findViewById(R.id.circle_header_latest_message);
        latestMessageImage = (ImageView) root.findViewById(R.id.circle_header_latest_message_image);
        latestMessageCount = (TextView) root.findViewById(R.id.circle_header_latest_message_count);
        emptyView = root.findViewById(R.id.circle_header_empty);

        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBackgroundClick(v);
                }
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAvatarClick(v);
                }
            }
        });
        publishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPublishClick(v);
                }
            }
        });
        latestMessageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onLatestMessageClick(v);
                }
            }
        });
        publishView.setVisibility(View.GONE);
        latestMessageView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void setCallback(OnHeaderActionCallback callback) {
        this.callback = callback;
    }

    /**
     * An empty background URL keeps the default background.
     */
    public void updateUserInfo(String name, String avatarUrl, String ornamentUrl, String backgroundUrl) {
        nameView.setText(name);
        avatarView.init(avatarUrl, ornamentUrl);
        if (!TextUtils.isEmpty(backgroundUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(backgroundUrl), backgroundView);
        }
    }

    /**
     * The publish entrance shows only on the user's own circle.
     */
    public void setupEntrance(boolean isSelf) {
        publishView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
    }

    public void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the bar with the latest message's picture and the unread count; a count of 0 or less
     * hides it.
     */
    public void updateLatestMessage(String pictureUrl, int unreadCount) {
        if (unreadCount <= 0) {
            resetLatestMessage();
            return;
        }
        ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(pictureUrl), latestMessageImage);
        latestMessageCount.setText(getContext().getString(R.string.mx_circle_header_unread_count, unreadCount));
        latestMessageView.setVisibility(View.VISIBLE);
    }

    public void resetLatestMessage() {
        latestMessageView.setVisibility(View.GONE);
    }

    /**
     * Height of the background image; before layout, its set height.
     */
    public int getImageHeight() {
        int height = backgroundView.getHeight();
        return height > 0 ? height : getResources().getDimensionPixelSize(R.dimen.mx_circle_header_image_height);
    }

    /**
     * How far the list is pulled up, hiding the top of the background under the tool bar.
     */
    public int getRetractHeight() {
        return getResources().getDimensionPixelSize(R.dimen.mx_circle_header_retract_height);
    }
}
