/*
 * Renders a service-account contact card inside a chat message, from JSON content with id, name
 * and avatar_url fields. getPluginView parses the content and fills a card layout with the name
 * and avatar. It hides the phone field and labels the card as a service contact. Clicking the card
 * marks the message read and opens the public info screen for the numeric id, and content that
 * fails to parse yields a null view.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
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
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.ImageUtil;

public class OcuCardPlugin extends MXChatPlugin {
    @Override
    public View getPluginView(final Context context, String content, final int messageId) {

        // Stays null when parsing fails, which makes the method return null instead of a view.
        JSONObject message = null;
        try {
            message = JSON.parseObject(content);
        } catch (Exception e) {
            MXLog.e("mxdebug", e);
        }

        if (message != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_card, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView phone = (TextView) view.findViewById(R.id.phone);
            TextView type = view.findViewById(R.id.type);
            final ImageView avatar = view.findViewById(R.id.avatar);

            name.setVisibility(View.VISIBLE);
            phone.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            type.setText(context.getString(R.string.mx_service_contact));


            final String id = message.getString("id");
            String nameStr = message.getString("name");
            String avatarUrl = message.getString("avatar_url");

            // An empty or missing name leaves the layout's default text. An empty avatar_url skips
            // loading, so the layout's own image stays.
            if (!TextUtils.isEmpty(nameStr)) {
                name.setText(nameStr);
            }

            if (!TextUtils.isEmpty(avatarUrl)) {
                // Relative avatar paths are made absolute before loading, and the image is shown
                // with the kit's avatar display options.
                ImageLoader.getInstance()
                        .displayImage(ImageUtil.toAbsoluteUrl(avatarUrl), avatar,
                                MXKit.getInstance().getAvatarDisplayImageOptions());
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markReadMessage(context, messageId);
                    // Marks the message read before opening. id must be numeric; a missing or
                    // non-numeric id is logged and the info screen is not opened.
                    try {
                        WBSysUtils.viewPublicInfo(context, Integer.valueOf(id));
                    } catch (NumberFormatException e) {
                        MXLog.e("mxdebug", e);
                    }
                }
            });

            return view;
        } else {
            return null;
        }
    }

    @Override
    public View getPluginMessageView(Context context, String content, int conversationId, ConversationMessage conversationMessage, int defaultLayout) {
        return null;
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender sender) {

    }
}
