/*
 * Binds robot entries into rows showing name, description and avatar, and hides the divider on the
 * last row. When editing is on and an entry can be removed, the row shows a switch that is checked
 * when add_type is 0. Toggling it posts a Message with what 1 and the robot as obj to the handler
 * from setHandler, then swaps the switch for a progress spinner until the row is bound again. A
 * trailing arrow appears only in editing mode for entries with a non-empty custom setting URL.
 */
package com.welbefen.kit.internal.im.adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.roundedimageview.RoundedImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.util.List;

import unnamed.ImageUtil;

public class MXChatCustomRobotAdapter extends BaseQuickAdapter<MXChatRobot, MXChatCustomRobotAdapter.CustomRobotViewHolder> {

	/**
	 * Read only inside convert, so setEditable changes only rows bound afterwards; rows already on
	 * screen keep their state until they are rebound.
	 */
	private boolean editable;
	private Handler handler;

	public MXChatCustomRobotAdapter(@Nullable List<MXChatRobot> data) {
		super(R.layout.mx_chat_custom_robot_item_layout, data);
	}

	@Override
	protected void convert(CustomRobotViewHolder helper, final MXChatRobot item) {
		helper.nameView.setText(item.getName());
		helper.describeView.setText(item.getDescribe());
		String avatarUrl = item.getAvatar_url();

		ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatarUrl), helper.iconView);

		// The adapter position is compared with data size minus one; with three robots, position 2
		// hides the divider and positions 0 and 1 show it.
		if (isLastPosition(helper.getAdapterPosition())) {
			helper.lineView.setVisibility(View.GONE);
		} else {
			helper.lineView.setVisibility(View.VISIBLE);
		}

		//机器人是否可移除
		if (item.isCan_remove() && editable) {
			helper.switchView.setVisibility(View.VISIBLE);
			helper.switchLoadingView.setVisibility(View.GONE);
			int add_type = item.getAdd_type();
			// add_type 0 is shown as checked; any other value leaves the switch unchecked.
			helper.switchView.setChecked(add_type == 0);

			// The listener is replaced on every bind, so a recycled holder reports the robot it
			// currently shows, not the one it showed before.
			helper.switchView.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(MXThemeSwitch buttonView, boolean isChecked) {
					// Without a handler the toggle posts nothing and the spinner never appears.
					if (handler != null) {
						Message message = Message.obtain();
						message.what = 1;
						message.obj = item;
						if (handler != null) {
							handler.sendMessage(message);
						}
						// INVISIBLE rather than GONE keeps the switch's space in the layout, so
						// the row does not shift while the spinner shows; the next bind of a
						// removable row in editing mode restores the switch.
						helper.switchLoadingView.setVisibility(View.VISIBLE);
						helper.switchView.setVisibility(View.INVISIBLE);
					}
				}
			});
		} else {
			helper.switchView.setVisibility(View.GONE);
			helper.switchLoadingView.setVisibility(View.GONE);
			helper.arrowView.setVisibility(View.GONE);
		}

		// This check runs after the removable branch and decides the arrow's final visibility for
		// every row.
		String settingUrl = item.getCustom_setting_url();
		if (editable && !TextUtils.isEmpty(settingUrl)) {
			helper.arrowView.setVisibility(View.VISIBLE);
		} else {
			helper.arrowView.setVisibility(View.GONE);
		}
	}

	private boolean isLastPosition(int position) {
		return position == getData().size() - 1;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Looks up each child view once per inflated row, so convert can reuse the fields instead of
	 * searching the view tree on each bind.
	 */
	static class CustomRobotViewHolder extends BaseViewHolder {
		RoundedImageView iconView;
		TextView nameView;
		TextView describeView;
		MXThemeSwitch switchView;
		View lineView;
		private LinearLayout operationLayout;
		ImageView arrowView;
		ProgressBar switchLoadingView;

		public CustomRobotViewHolder(View view) {
			super(view);
			iconView = (RoundedImageView) view.findViewById(R.id.mx_chat_custom_robot_icon_view);
			nameView = (TextView) view.findViewById(R.id.mx_chat_custom_robot_name_view);
			describeView = (TextView) view.findViewById(R.id.mx_chat_custom_robot_des_view);
			switchView = (MXThemeSwitch) view.findViewById(R.id.mx_chat_custom_robot_switch_view);
			lineView = view.findViewById(R.id.mx_chat_custom_robot_line_view);
			operationLayout = (LinearLayout) view.findViewById(R.id.mx_chat_custom_robot_operation_layout);
			arrowView = (ImageView) view.findViewById(R.id.mx_chat_custom_robot_operation_arrow);
			switchLoadingView = (ProgressBar) view.findViewById(R.id.mx_chat_custom_robot_switch_loading_view);
		}
	}
}
