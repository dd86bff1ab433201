/*
 * Binds the quick apps already added into a reorderable list whose rows show a name, a plugin icon
 * and a removal icon. The removal icon is hidden when add_way is 0, and tapping it posts what 1
 * with the app to the handler. moveItem shifts an entry through adjacent swaps, tells the
 * RecyclerView about the move and posts what 3 with no payload. The handler can then read the new
 * order from getData().
 */
package com.welbefen.kit.internal.im.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;

import java.util.Collections;
import java.util.List;

import unnamed.ImageUtil;

public class MXChatQuickAppEditAddedAdapter extends BaseQuickAdapter<MXChatQuickApp, MXChatQuickAppEditAddedAdapter.AddedViewHolder> {

	private Handler handler;

	public MXChatQuickAppEditAddedAdapter(@Nullable List<MXChatQuickApp> data) {
		super(R.layout.mx_chat_quick_app_edit_added_item_layout, data);
	}

	@Override protected void convert(final AddedViewHolder helper, final MXChatQuickApp item) {
		if (item == null) {
			return;
		}

		helper.nameView.setText(item.getName());
		String iconUrl = item.getMore_plugin_icon();
		ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(iconUrl), helper.iconView);
		if (item.getAdd_way() == 0) {
			// INVISIBLE keeps the icon's space so names stay aligned with rows that can be
			// removed; an invisible view receives no taps, so its listener does not fire.
			helper.operationIconView.setVisibility(View.INVISIBLE);
		} else {
			helper.operationIconView.setVisibility(View.VISIBLE);
		}
		helper.operationIconView.setOnClickListener(view -> sendRemoveMessage(item, view));
	}

	private void sendRemoveMessage(MXChatQuickApp item, View view) {
		if (handler != null) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = item;
			handler.sendMessage(message);
		}
	}

	/**
	 * Adjacent swaps move one entry and shift the rest, which matches notifyItemMoved: with oldPos
	 * 1 and newPos 4 it swaps (1,2), (2,3) and (3,4), so the entry at 1 ends at 4 and entries 2 to
	 * 4 each move up one. Equal positions do no swaps. Both positions must lie inside the data, or
	 * Collections.swap throws.
	 */
	public void moveItem(int oldPos, int newPos) {
		if (oldPos < newPos) {
			for (int i = oldPos; i < newPos; i++) {
				Collections.swap(getData(), i, i + 1);
			}
		} else {
			for (int i = oldPos; i > newPos; i--) {
				Collections.swap(getData(), i, i - 1);
			}
		}
		notifyItemMoved(oldPos, newPos);
		// The list is reordered even without a handler; only the notification is skipped.
		if (handler != null) {
			Message message = Message.obtain();
			message.what = 3;
			handler.sendMessage(message);
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	static class AddedViewHolder extends BaseViewHolder {
		ImageView operationIconView;
		ImageView iconView;
		TextView nameView;

		public AddedViewHolder(View view) {
			super(view);
			operationIconView = (ImageView) view.findViewById(R.id.mx_chat_quick_app_operation_icon_view);
			iconView = (ImageView) view.findViewById(R.id.mx_chat_quick_app_icon_view);
			nameView = (TextView) view.findViewById(R.id.mx_chat_quick_app_name_view);
		}
	}
}
