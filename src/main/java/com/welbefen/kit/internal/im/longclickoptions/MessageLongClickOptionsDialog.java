/*
 * Long-press menu dialog for chat messages: its content is a MessageLongClickOptionsView, and its
 * window is placed beside an anchor rectangle. An item click in the view reaches the listener
 * given to setListener, together with this dialog. showAt calls show() first; that runs onCreate,
 * which sets the content view and reads the status bar height. It then works out the window
 * position from the anchor and the view's computed size.
 */
package com.welbefen.kit.internal.im.longclickoptions;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import unnamed.StatusBarUtils;

/**
 * 会话消息长按后的弹出菜单框
 */
public class MessageLongClickOptionsDialog extends AlertDialog {

    /**
     * Filled in onCreate, which the first show() triggers, so showAt only reads it after it is
     * set.
     */
    private int statusBarHeight;
    private boolean arrowAbove;
    private OptionsClickListener listener;


    public interface OptionsClickListener {
        void onItemClick(MessageLongClickOptionsDialog dialog, OptionsItemBean item);
    }

    private final OptionsItemBean[] items;
    private final MessageLongClickOptionsView optionsView;

    public MessageLongClickOptionsDialog(Context context, OptionsItemBean[] items) {
        super(context);
        this.items = items;
        // The lambda reads the listener field at click time, so setListener may be called before
        // or after construction.
        optionsView = new MessageLongClickOptionsView(getContext(), items, item -> {
            if (listener != null) {
                listener.onItemClick(MessageLongClickOptionsDialog.this, item);
            }
        });
    }

    public void setListener(OptionsClickListener listener) {
        this.listener = listener;
    }

    /**
     * location holds the anchor's x, y, width and height: [0] + [2] / 2 is its horizontal centre
     * and [1] + [3] is its bottom edge.
     */
    public void showAt(int[] location, boolean avatarOnRight) {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Removing the window background leaves only the options view drawn. FLAG_DIM_BEHIND
            // with a dimAmount of 0 leaves the content behind undimmed.
            window.setBackgroundDrawable(null);
            window.setGravity(Gravity.TOP | Gravity.START);

            WindowManager.LayoutParams params = window.getAttributes();
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = 0f;
            params.width = optionsView.getViewWidth();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Centred on the anchor, then clamped to a 10dp margin, left edge first and right edge
            // second. If the menu is wider than the screen minus both margins, the right clamp
            // wins.
            params.x = location[0] + location[2] / 2 - params.width / 2;
            int margin = DensityUtils.dp2px(getContext(), 10);
            if (params.x < margin) {
                params.x = margin;
            }

            if (params.x + params.width > ScreenUtils.getScreenWidth() - margin) {
                params.x = ScreenUtils.getScreenWidth() - params.width - margin;
            }

            int y = location[1] - statusBarHeight;
            // The menu goes above the anchor, with its arrow at the bottom, only if more than 40dp
            // + 195dp of space lies above the anchor's top. Otherwise it goes below the anchor's
            // bottom edge with its arrow at the top.
            if (y - DensityUtils.dp2px(getContext(), 40) > DensityUtils.dp2px(getContext(), 195)) {
                arrowAbove = true;
                // The arrow's left margin is the anchor centre, measured from the window's left
                // edge, less 7dp.
                optionsView.showBottomArrow(location[0] + location[2] / 2 - params.x - DensityUtils.dp2px(getContext(), 7));
                // Uses the height computed from the option count, so the menu's bottom sits at the
                // anchor's top.
                params.y = location[1] - statusBarHeight - optionsView.getViewHeight();
            } else {
                optionsView.showTopArrow(location[0] + location[2] / 2 - params.x - DensityUtils.dp2px(getContext(), 7));
                params.y = (location[1] - statusBarHeight + location[3]);
            }
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(optionsView);
        statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
    }


}
