/*
 * Shows a full-width popup with a re-login button and a cancel button, meant to sit over a
 * GesturePasswordActivity. The constructor inflates and wires everything, so a caller only has to
 * show it. Tapping re-login asks the activity to reset the gesture password and then closes the
 * popup. Tapping cancel, tapping the popup's own content area or pressing the menu key only closes
 * it.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;

public class GesturePasswordResetPopMenu extends PopupWindow {

    private View contentView = null;

    private TextView relogin_btn = null;

    private TextView cancel_btn = null;

    private Context mContext = null;

    public GesturePasswordResetPopMenu(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.mx_gesture_password_reset_menu_layout, null);
        relogin_btn = (TextView) contentView.findViewById(R.id.relogin_btn);
        cancel_btn = (TextView) contentView.findViewById(R.id.cancel_btn);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popup_animation);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // A non-null background drawable, together with focusable and outside-touchable, lets the
        // popup take touches outside its bounds and close when they happen.
        setBackgroundDrawable(new BitmapDrawable());
        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
        // Focus in touch mode lets the content view receive key events, which the menu-key
        // listener below depends on.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && isShowing()) {
                    dismiss();
                    return true;
                }
                // Other keys, including back, are left to the popup's default handling.
                return false;
            }
        });
        // The cast requires the constructor's Context to be a GesturePasswordActivity; with any
        // other Context this tap throws ClassCastException before the popup closes.
        relogin_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((GesturePasswordActivity) mContext).resetPassword(false, true);
                dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
