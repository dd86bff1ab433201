/*
 * Shows a given message in a full-width, content-height popup inflated from the permission
 * description layout, using the popup animation style. Tapping the message, pressing the menu key
 * while it is shown, or touching outside it closes the popup.
 */
package com.welbefen.kit.runtimepermission;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;

public class PermissionPopUpWindow extends PopupWindow {

	public PermissionPopUpWindow(Context context, String msg) {
		super(context);
		FrameLayout contentView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.permission_desc, null);
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.popup_animation);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		// A background drawable is needed for outside touches to dismiss the popup; an empty
		// BitmapDrawable supplies one that draws nothing.
		this.setBackgroundDrawable(new BitmapDrawable());
		contentView.setClickable(true);
		contentView.setPadding(30, 10, 30, 10);
		contentView.setOnClickListener(v -> dismiss());
		// Key events only reach the listener below if the content view can take focus in touch
		// mode.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener((v, keyCode, keyEvent) -> {
		// 监听菜单键
		if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
			dismiss();
			return true;
		}
		return false;
		});
		TextView textView = (TextView) contentView.findViewById(R.id.tv_desc);
		textView.setText(msg);

	}
}
