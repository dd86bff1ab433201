/*
 * Shows a popup menu with two items from mx_web_top_right_menu_close. A tap on either item calls
 * the matching OnItemClickListener method, if a listener is set, and then always dismisses the
 * popup. The popup wraps its content, takes focus and accepts touches outside itself.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;

public class MXWebCloseTopRightPopMenu extends PopupWindow {

	private Context mContext;
	private View contentView=null;
	private OnItemClickListener onItemClickListener;

	public MXWebCloseTopRightPopMenu(Context context) {
		super(context);
		this.mContext = context;
		contentView = LayoutInflater.from(mContext).inflate(R.layout.mx_web_top_right_menu_close, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		// Paired with the focusable and outside-touchable settings above, so that a tap outside
		// the popup closes it.
		setBackgroundDrawable(new BitmapDrawable());

		final View floatingView= (LinearLayout) contentView.findViewById(R.id.ll_web_floating);
		floatingView.setOnClickListener(v -> {
			if (onItemClickListener != null) {
				onItemClickListener.onFloating(v);
			}
			dismiss();
		});
		final View exitView=(LinearLayout) contentView.findViewById(R.id.ll_web_exit);
		exitView.setOnClickListener(v -> {
			if (onItemClickListener != null) {
				onItemClickListener.onExit(v);
			}
			dismiss();
		});
		// An alpha of 204 out of 255 makes both item backgrounds about 80% opaque.
		floatingView.getBackground().setAlpha(204);
		exitView.getBackground().setAlpha(204);

	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Callback for the two menu items. Each method receives the tapped view, and the popup closes
	 * after either one returns.
	 */
	public interface OnItemClickListener {
		void onFloating(View view);
		void onExit(View view);
	}

}
