/*
 * Renders a conversation topic message from JSON with body, title and thumbnail_url into a card
 * view. A parse failure is logged and yields a null view. getPluginMessageView returns null and
 * createPluginMessage does nothing, so this plugin only displays topics and never creates them.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.EmojiUtils;
import unnamed.ImageUtil;

/**
 * 会话话题消息
 *
 */
public class ConversationTopicPlugin extends MXChatPlugin {
    @Override
    public View getPluginView(Context context, String plugin_message, int pos) {
        View view = null;
        JSONObject obj = null;
        try {
            obj = JSON.parseObject(plugin_message);
        } catch (Exception e) {
            // The failure is only logged and obj stays null, so the method falls through and
            // returns a null view instead of throwing.
            MXLog.e("mx_app_warning", e);
        }
        if (obj != null) {
            view = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_topic, null);
            TextView top_title = (TextView) view.findViewById(R.id.topic_top_title);
            ImageView thumb_url = (ImageView) view.findViewById(R.id.topic_thumb);
            TextView topic_desc = (TextView) view.findViewById(R.id.topic_desc);
            //获取数据
            String body = obj.getString("body");
            String title = obj.getString("title");
            String thumbnail_url = obj.getString("thumbnail_url");
            if (!TextUtils.isEmpty(body)) {
                // The body is treated as HTML and converted to styled text. Emoji codes in it are
                // then replaced with images sized to the description's current text size.
                topic_desc.setText(EmojiUtils.parseEmoji(context, Html.fromHtml(body), topic_desc.getTextSize()));
            }
            // An empty title or body leaves whatever text the layout defines by default.
            if (!TextUtils.isEmpty(title)) {
                top_title.setText(title);
            }
            // Without a thumbnail the built-in topic icon is shown; otherwise the remote image is
            // loaded with the avatar display options.
            if (!TextUtils.isEmpty(thumbnail_url)) {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(thumbnail_url), thumb_url, MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                thumb_url.setImageResource(R.drawable.mx_icon_chat_topic_message);
            }

        }
        return view;
    }

    @Override
    public View getPluginMessageView(Context context, String pkey, int position, ConversationMessage conversationMessage, int itemViewType) {
        return null;
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender mxChatPluginMessageSender) {

    }
}
