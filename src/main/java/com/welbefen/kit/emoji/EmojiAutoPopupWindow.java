/*
 * Shows a popup row of emoji suggestions next to an anchor view and closes it automatically after
 * 5000 ms. show clears any previous popup, fills the inner container with one clickable item per
 * emoji, and starts the dismiss timer on the main handler. It hooks the root layout's touch
 * callback so touching pauses the timer, then measures the content and positions it against the
 * anchor. One dismiss runnable is kept across shows so an older pending timer can be cancelled.
 */
package com.welbefen.kit.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

import unnamed.MXUrlUtils;

public final class EmojiAutoPopupWindow extends PopupWindow {
    
    private final LayoutInflater inflater;
    /**
     * Reused by later shows so removeCallbacks targets the same instance that was posted earlier.
     */
    private Runnable dismissRunnable;
    
    public EmojiAutoPopupWindow(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        
        // show casts this root to GestureFrameLayout and reads its grandchild as the item
        // container, so the layout must keep that nesting.
        View contentView = inflater.inflate(R.layout.emoji_auto_pop_layout, null);
        contentView.setClickable(false);
        contentView.setLongClickable(false);
        
        // Outside touches close the popup; the transparent drawable gives the window a background
        // without visible colour.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        setContentView(contentView);
    }
    
    private void populateEmojis(ViewGroup popupContainer, AnchorParams params) {
        // The same content view is reused across shows, so items from the previous call are
        // removed first.
        popupContainer.removeAllViews();
        for (Emoji emoji : params.emojis) {
            View itemView = inflater.inflate(R.layout.emoji_popup_window_item_layout, popupContainer, false);
            // The tag lets the shared click listener tell which emoji was tapped.
            itemView.setTag(emoji);
            ImageView iconView = itemView.findViewById(R.id.emojiIcon);
            iconView.setBackgroundResource(R.drawable.selector_emoji_popup_wiondow_item_bg);
            String thumbnail = MXUrlUtils.resolveUrl(emoji.getThumbnail());
            String realSizeLink = MXUrlUtils.resolveUrl(emoji.getPath());
            ImageLoader.getInstance().
                    displayImage(thumbnail, realSizeLink, iconView, ImageLoader.DEFAULT_OPTIONS, true);
            itemView.setOnClickListener(params.clickListener);
            // The cast requires the icon's parent in the item layout to be a ConstraintLayout.
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
            layoutParams.width = layoutParams.height = popupContainer.getResources()
                    .getDimensionPixelOffset(R.dimen.mx_dp_64);
            iconView.setLayoutParams(layoutParams);
            popupContainer.addView(itemView, layoutParams);
        }
    }
    
    private static void handleTouchDismiss(Runnable dismissRunnable, MotionEvent event) {
        // Keeping a finger on the popup keeps it open: DOWN cancels the pending dismiss, and UP
        // or CANCEL restarts the 5000 ms timer.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ThreadHelper.mainHandler().removeCallbacks(dismissRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ThreadHelper.mainHandler().postDelayed(dismissRunnable, 5000);
                break;
            default:
                break;
        }
    }
    
    @SuppressLint("ClickableViewAccessibility")
    public void show(AnchorParams params) {
        if (params.anchor == null) {
            throw new IllegalArgumentException("params.anchor is null");
        }
        // Closes any open instance so a repeat call repositions instead of stacking.
        dismiss();
        GestureFrameLayout rootView = (GestureFrameLayout) getContentView();
        ViewGroup popupContainer = (ViewGroup) rootView.getChildAt(0);
        popupContainer = (ViewGroup) popupContainer.getChildAt(0);
        populateEmojis(popupContainer, params);
        params.anchor.getLocationInWindow(AnchorParams.getLocation(params));
        // The method reference is created on the first show only; later shows reuse it.
        Runnable dismissRunnable = this.dismissRunnable == null ? this::dismiss : this.dismissRunnable;
        // Cancels a timer still pending from an earlier show before posting a fresh 5000 ms one.
        ThreadHelper.mainHandler().removeCallbacks(dismissRunnable);
        ThreadHelper.mainHandler().postDelayed(dismissRunnable, 5000);
        this.dismissRunnable = dismissRunnable;
        // Copied into a final local so the lambda can capture it.
        final Runnable r = dismissRunnable;
        rootView.setOnTouchEventListener(event -> handleTouchDismiss(r, event));
        // Unspecified specs measure the content at its natural size, which supplies the width when
        // none is set explicitly.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // getWidth() is not positive unless a fixed width was set (wrap-content reports a negative
        // value), so the measured width is used then.
        int popupWidth = getWidth() > 0 ? getWidth() : rootView.getMeasuredWidth();
        // Offsetting by anchor width minus popup width lines up the popup's right edge with the
        // anchor's; a 100 px anchor and a 300 px popup give x = -200.
        showAsDropDown(params.anchor, -popupWidth + params.anchor.getWidth(), 0);
    }
    
    /**
     * Caller-filled arguments for show; location is written during show with the anchor's position
     * in its window.
     */
    public static final class AnchorParams {
        private final int[] location = new int[2];
        public View anchor;
        public List<Emoji> emojis;
        public View.OnClickListener clickListener;
        
        static int[] getLocation(AnchorParams params) {
            return params.location;
        }
    }
}
