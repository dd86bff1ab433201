/*
 * Renders a shake message in the chat as an inflated layout whose one text view shows a fixed
 * localized string; it builds no panel view and its createPluginMessage sends nothing.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class AppShakePlugin extends MXChatPlugin {

  JSONObject shakeData = null;

  @Override
  public View getPluginView(Context context, String pluginContent, int messageID) {
    return null;
  }

  @Override
  public View getPluginMessageView(Context context, String pluginContent, int messageID,
      ConversationMessage message, int direction) {
    View contentView = LayoutInflater.from(context).inflate(
        R.layout.mx_app_shake_from, null);
    TextView showhandText = (TextView) contentView.findViewById(R.id.tv_app_shake_text);
    // The text ignores pluginContent, message and direction, so every shake message looks the
    // same.
    showhandText.setText(context.getResources().getString(R.string.mx_plugin_app_shake_text));
    return contentView;
  }

  @Override public void createPluginMessage(Context context, MXChatPluginMessageSender sender) {

  }
}
