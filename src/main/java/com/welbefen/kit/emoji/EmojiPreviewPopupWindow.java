/*
 * Shows a magnified emoji in a popup above a cell of the emoji grid. The window is twice the cell
 * size and sits just above the point in params.location. Its x is clamped between a 16 px left
 * margin and 16 px short of the screen width. A left, centre or right bubble background is chosen
 * from the cell's column in rows of four.
 */
package com.welbefen.kit.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import unnamed.MXUrlUtils;

/**
 * Preview Emoji as IM App Does
 */
final class EmojiPreviewPopupWindow extends PopupWindow {
    
    private final int leftMargin;
    private final int rightLimit;
    
    private final ImageView iconView;
    
    EmojiPreviewPopupWindow(Context context) {
        super(context);
        // Lets the popup be placed at raw coordinates without the system pushing it back on
        // screen; horizontal clamping is done in showAt instead.
        setClippingEnabled(false);
        View root = View.inflate(context, R.layout.emoji_preview_layout, null);
        iconView = root.findViewById(R.id.emojiIcon);
        iconView.setCropToPadding(true);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // Padding is in raw pixels; the larger bottom value leaves room below the icon inside the
        // bubble background.
        iconView.setPadding(16, 16, 16, 44);
        
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
        
        params.bottomToBottom = ConstraintSet.PARENT_ID;
        iconView.setLayoutParams(params);
        root.findViewById(R.id.emojiName).setVisibility(View.GONE);
        root.setClickable(false);
        root.setLongClickable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        root.setBackgroundColor(Color.TRANSPARENT);
        setContentView(root);
        leftMargin = 16;
        // The right edge is fixed from the display width when the window is created.
        rightLimit = root.getResources().getDisplayMetrics().widthPixels - 16;
    }
    
    private void bindEmoji(PreviewParams params) {
        // For size 100 the window is 200x200 and the icon 180x180.
        setWidth(params.size * 2);
        setHeight(params.size * 2);
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = layoutParams.height = (int) (params.size * 1.8f);
        iconView.setLayoutParams(layoutParams);
        String thumbnail = MXUrlUtils.resolveUrl(params.thumbnail);
        String realSizeLink = MXUrlUtils.resolveUrl(params.path);
        ImageLoader.getInstance().
                displayImage(thumbnail, realSizeLink, iconView, ImageLoader.DEFAULT_OPTIONS, true);
        int bgResId = R.drawable.mx_emoji_preview_fg_center;
        int nextIndex = params.index + 1;
        // Rows of four: index 4 gets the left bubble, 7 the right, 5 and 6 the centre.
        if ((params.index % 4) == 0) {
            bgResId = R.drawable.mx_emoji_preview_fg_left;
        } else if (nextIndex % 4 == 0) {
            bgResId = R.drawable.mx_emoji_preview_fg_right;
        }
        iconView.setBackgroundResource(bgResId);
    }
    
    void showAt(PreviewParams params) {
        if (params.anchor == null) {
            throw new IllegalArgumentException("params.anchor is null");
        }
        dismiss();
        bindEmoji(params);
        int[] location = params.location;
        int locationX = location[0];
        // Subtracting the popup height puts its bottom edge at the given y.
        int locationY = location[1] - getHeight();
        
        int offsetX;
        // With rightLimit 1064, width 200 and offset 100, x 500 gives 500 - (200 - 100) / 2 = 450,
        // centring over the cell; x 1000 gives endX 1100, so 1064 - 200 = 864.
        if (locationX <= leftMargin) {
            offsetX = leftMargin;
        } else {
            int endX = locationX + params.offset;
            if (endX >= rightLimit) {
                offsetX = rightLimit - getWidth();
            } else {
                offsetX = locationX - (getWidth() - params.offset) / 2;
            }
        }
        // Negative results are clamped to 0 so the popup never starts left of the screen.
        showAtLocation(params.anchor, Gravity.NO_GRAVITY, offsetX <= 0 ? 0 : offsetX, locationY);
    }
    
    /**
     * Filled by the caller; location must already hold the cell's coordinates, and name and extra
     * are not read by this window.
     */
    public static class PreviewParams {
        String thumbnail;
        String path;
        String name;
        int extra;
        int offset;
        int size;
        int index;
        View anchor;
        final int[] location = new int[2];
    }
}
