/*
 * Binds quick apps that are not added yet into rows with a name and an icon. Tapping the operation
 * icon posts what 2 with the app as obj to the handler from setHandler. That code differs from the
 * 1 and 3 that the edit-added adapter posts, so one handler can tell the two lists' events apart.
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

import java.util.List;

import unnamed.ImageUtil;

public class MXChatQuickAppEditNotAddedAdapter
    extends BaseQuickAdapter<MXChatQuickApp, MXChatQuickAppEditNotAddedAdapter.NotAddedViewHolder> {
  private Handler handler;

  public MXChatQuickAppEditNotAddedAdapter(@Nullable List<MXChatQuickApp> data) {
    super(R.layout.mx_chat_quick_app_edit_not_added_item_layout, data);
  }

  @Override
  protected void convert(NotAddedViewHolder helper, final MXChatQuickApp item) {
    // A null entry leaves the row as it was last bound, including its click listener.
    if (item == null) {
      return;
    }
    helper.nameView.setText(item.getName());
    String iconUrl = item.getMore_plugin_icon();
    ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(iconUrl), helper.iconView);
    // The listener is set again on each bind so that a recycled row posts the app it now displays.
    helper.operationIconView.setOnClickListener(view -> sendAddMessage(item, view));
  }

  private void sendAddMessage(MXChatQuickApp item, View view) {
    // With no handler set, taps are ignored.
    if (handler != null) {
      Message message = Message.obtain();
      message.what = 2;
      message.obj = item;
      handler.sendMessage(message);
    }
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  static class NotAddedViewHolder extends BaseViewHolder {
    ImageView operationIconView;
    ImageView iconView;
    TextView nameView;

    public NotAddedViewHolder(View view) {
      super(view);
      operationIconView =
          (ImageView) view.findViewById(R.id.mx_chat_quick_app_operation_icon_view);
      iconView = (ImageView) view.findViewById(R.id.mx_chat_quick_app_icon_view);
      nameView = (TextView) view.findViewById(R.id.mx_chat_quick_app_name_view);
    }
  }
}
