/*
 * Header bar for a mini-program page that turns taps on its exit, more and close icons into
 * listeners supplied by the caller. init inflates the layout, starts in the mode that shows only
 * the exit icon, and wires a pop-up menu whose dismissal and items report back through the same
 * listeners. The exit and close icons go through doCloseAction only when both showFloatPopMenu and
 * isAppSupportFloat are set. There, a stored preference and the showFloating listener decide
 * between opening the menu, starting the floating action, or calling the plain exit or close
 * listener. Every listener and flag is a plain field set by callers, and any listener left null is
 * skipped.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;

import unnamed.PreferenceHelper;

public class MXSmallProgramHeader extends LinearLayout {
    /**
     * Tells doCloseAction which plain listener to call when neither the menu nor the floating
     * action takes over.
     */
    private static final int KEY_CLOSE = 2;
    private static final int KEY_EXIT = 1;
    private ImageView exitIcon;
    private ImageView leftMore;
    private ImageView rightClose;
    private MXWebCloseTopRightPopMenu rightPopMenu;
    private View.OnClickListener mOnExit;
    private View.OnClickListener mOnMore;
    private View.OnClickListener mOnClose;
    private OnPopMenuListener onPopMenuListener;
    private View.OnLongClickListener mOnCloseLongClick;
    private View.OnClickListener showFloating;
    private boolean showFloatPopMenu;
    private boolean isAppSupportFloat;
    private String appId;

    public MXSmallProgramHeader(Context context) {
        this(context, null);
    }

    public MXSmallProgramHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXSmallProgramHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        init(context);
    }

    /**
     * When the float preference is on, the menu drops down under the tapped icon unless it is
     * already open. The pop-menu listener is told it is shown even when it was already open.
     * Otherwise a non-null showFloating listener replaces the plain exit or close action.
     */
    private void doCloseAction(final Context context, View view, ImageView anchorIcon, int key) {
        if (PreferenceHelper.getBoolean(context, "mx_web_mini_programs_float_on")) {
            if (!rightPopMenu.isShowing()) {
                rightPopMenu.showAsDropDown(anchorIcon);
            }
            if (onPopMenuListener != null) {
                onPopMenuListener.popMenu(true);
            }
        } else if (showFloating == null) {
            if (key == KEY_EXIT) {
                if (mOnExit != null) {
                    mOnExit.onClick(view);
                }
            } else if (key == KEY_CLOSE) {
                if (mOnClose != null) {
                    mOnClose.onClick(view);
                }
            }
        } else {
            showFloating.onClick(view);
        }
    }

    private void init(final Context context) {
        View.inflate(context, R.layout.mx_small_program_header, this);
        leftMore = findViewById(R.id.small_left_more);
        rightClose = findViewById(R.id.small_right_close);
        exitIcon = findViewById(R.id.small_exit_icon);
        // Starts with only the exit icon visible, and the more and close icons gone.
        setMenuVisible(false);
        rightPopMenu = new MXWebCloseTopRightPopMenu(context);
        // Reports the dismissal so the caller can pair it with the popMenu(true) sent from
        // doCloseAction.
        rightPopMenu.setOnDismissListener(() -> {
            if (onPopMenuListener != null) {
                onPopMenuListener.popMenu(false);
            }
        });
        rightPopMenu.setOnItemClickListener(new MXWebCloseTopRightPopMenu.OnItemClickListener() {

            @Override
            public void onExit(View view) {
                // Runs the exit or close listener that belongs to the icon currently visible.
                // setMenuVisible keeps those two icons mutually exclusive, so normally only one
                // runs.
                if (exitIcon != null && exitIcon.getVisibility() == View.VISIBLE && mOnExit != null) {
                    mOnExit.onClick(view);
                }

                if (rightClose != null && rightClose.getVisibility() == View.VISIBLE && mOnClose != null) {
                    mOnClose.onClick(view);
                }
            }

            @Override
            public void onFloating(View v) {
                // When MiniProgramsBallHelper already holds three floating entries, a long toast
                // appears instead of adding another.
                if (MiniProgramsBallHelper.getInstance().getFloatListSize() == 3) {
                    WBSysUtils.toast(context, context.getString(R.string.mx_web_float_max_count_limit), Toast.LENGTH_LONG);
                } else if (showFloating != null) {
                    showFloating.onClick(v);
                }
            }
        });
        exitIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags default to false, so until a caller sets them, a tap goes straight to
                // the exit listener.
                if (showFloatPopMenu && isAppSupportFloat) {
                    doCloseAction(context, v, exitIcon, KEY_EXIT);
                } else if (mOnExit != null) {
                    mOnExit.onClick(v);
                }
            }
        });

        leftMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMore != null) {
                    mOnMore.onClick(v);
                }
            }
        });
        rightClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showFloatPopMenu && isAppSupportFloat) {
                    doCloseAction(context, v, rightClose, KEY_CLOSE);
                } else if (mOnClose != null) {
                    mOnClose.onClick(v);
                }
            }
        });
        rightClose.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the long press unconsumed.
                if (mOnCloseLongClick != null) {
                    return mOnCloseLongClick.onLongClick(v);
                }
                return false;
            }
        });
    }

    public boolean isAppSupportFloat() {
        return isAppSupportFloat;
    }

    public boolean isShowFloatPopMenu() {
        return showFloatPopMenu;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSupportFloat(boolean appSupportFloat) {
        isAppSupportFloat = appSupportFloat;
    }

    /**
     * Only enables or disables the two menu icons and leaves their visibility to setMenuVisible.
     */
    public void setMenuEnable(boolean left, boolean right) {
        leftMore.setEnabled(left);
        rightClose.setEnabled(right);
    }

    /**
     * Switches between menu mode, where more and close are shown and enabled, and exit mode, where
     * only the exit icon shows. Calling it with true again re-enables icons that setMenuEnable
     * turned off.
     */
    public void setMenuVisible(boolean visible) {
        if (visible) {
            exitIcon.setVisibility(View.GONE);
            leftMore.setVisibility(View.VISIBLE);
            rightClose.setVisibility(View.VISIBLE);
            leftMore.setEnabled(true);
            rightClose.setEnabled(true);
        } else {
            exitIcon.setVisibility(View.VISIBLE);
            exitIcon.setEnabled(true);
            leftMore.setVisibility(View.GONE);
            rightClose.setVisibility(View.GONE);
        }
    }


    public void setOnClose(View.OnClickListener onClose) {
        mOnClose = onClose;
    }

    public void setOnCloseLongClick(View.OnLongClickListener onCloseLongClick) {
        mOnCloseLongClick = onCloseLongClick;
    }

    public void setOnExit(View.OnClickListener onExit) {
        mOnExit = onExit;
    }

    public void setOnMore(View.OnClickListener onMore) {
        mOnMore = onMore;
    }

    public void setOnPopMenuListener(OnPopMenuListener onPopMenuListener) {
        this.onPopMenuListener = onPopMenuListener;
    }

    /**
     * Shows or hides the whole header. whiteForWindow picks the icon selectors meant for a white
     * window; otherwise the default selectors are used.
     */
    public void setSelfVisible(boolean visible, boolean whiteForWindow) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
        exitIcon.setImageResource(whiteForWindow ? R.drawable.mx_app_loading_close_on_white_selector : R.drawable.mx_app_loading_close_selector);
        leftMore.setImageResource(whiteForWindow ? R.drawable.mx_small_program_menu_on_white_selector : R.drawable.mx_small_program_menu_selector);
        rightClose.setImageResource(whiteForWindow ? R.drawable.mx_small_program_close_on_white_selector : R.drawable.mx_small_program_close_selector);
    }

    public void setShowFloatPopMenu(boolean showFloatPopMenu) {
        this.showFloatPopMenu = showFloatPopMenu;
    }

    public void setShowFloating(OnClickListener showFloating) {
        this.showFloating = showFloating;
    }


    /**
     * Receives true when doCloseAction shows the menu and false when the menu is dismissed.
     */
    public interface OnPopMenuListener {

        void popMenu(boolean isShow);
    }
}
