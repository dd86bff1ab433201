/*
 * Binds quick plugins that are not added yet into rows showing an icon, a name, a description and
 * an open button. On every bind the button background is rebuilt from the current theme color with
 * a corner radius of 4, so a theme change shows on rows bound after it. Tapping the button posts
 * what 1 with the plugin as obj to the handler from setHandler.
 */
package com.welbefen.kit.internal.im.adapter;

import android.graphics.drawable.GradientDrawable;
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
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;

import unnamed.ImageUtil;

public class MXChatQuickPluginNotAddAdapter
    extends BaseQuickAdapter<MXChatQuickApp, MXChatQuickPluginNotAddAdapter.PluginViewHolder> {
  private Handler handler;

  public MXChatQuickPluginNotAddAdapter(@Nullable List<MXChatQuickApp> data) {
    super(R.layout.mx_chat_quick_plugin_not_add_item_layout, data);
  }

  @Override
  protected void convert(PluginViewHolder helper, final MXChatQuickApp item) {
    // A null entry is skipped, so a recycled row keeps its previous content and listener.
    if (item == null) {
      return;
    }
    String avatarUrl = item.getMore_plugin_icon();
    ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatarUrl), helper.avatarView);
    helper.nameView.setText(item.getName());
    helper.describeView.setText(item.getDescribe());
    // The theme color is read on each bind, not cached, so this adapter always uses the value
    // stored at bind time.
    int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
    GradientDrawable bgDraw =
        ThemeUtils.getGradientDrawableByColorIntRadius(getContext(), themeColor, 4.0F);
    helper.openButton.setBackground(bgDraw);
    // The listener is rebound each time so that it captures the plugin this row now shows.
    helper.openButton.setOnClickListener(view -> sendOpenMessage(item, view));
  }

  private void sendOpenMessage(MXChatQuickApp item, View view) {
    // Without a handler the open button does nothing.
    if (handler != null) {
      Message message = Message.obtain();
      message.what = 1;
      message.obj = item;
      handler.sendMessage(message);
    }
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  static class PluginViewHolder extends BaseViewHolder {
    ImageView avatarView;
    TextView nameView;
    TextView describeView;
    TextView openButton;

    public PluginViewHolder(View view) {
      super(view);
      avatarView = (ImageView) view.findViewById(R.id.quick_plugin_avatar_view);
      nameView = (TextView) view.findViewById(R.id.quick_plugin_name_view);
      describeView = (TextView) view.findViewById(R.id.quick_plugin_des_view);
      openButton = (TextView) view.findViewById(R.id.quick_plugin_open_btn);
    }
  }
}
