/*
 * A chat plugin that sends one red packet message whose body is a JSON string, and supplies an
 * inflated layout for the plugin entry. It returns no view for showing red packet messages that
 * arrive. Each outgoing message is tagged with whatever key getKey returns when it is sent.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class RedPacketPlugin extends MXChatPlugin {
    @Override
    public View getPluginMessageView(Context context, String body, int position,
            ConversationMessage message, int conversionId) {
        return null;
    }

    /**
     * The title, description and trademark come from localized resources, and the three image URL
     * fields are left blank. The whole object is serialized with toJSONString and sent as a single
     * message through the given sender.
     */
    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender mxChatPluginMessageSender) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("launch_url", "launchApp://red_envelope://");
        jsonObject.put("red_packet_title", context.getResources().getString(R.string.mx_red_packet_title));
        jsonObject.put("red_packet_description",context.getResources().getString(R.string.mx_red_packet_description));
        jsonObject.put("red_packet_bg_normal_url", "");
        jsonObject.put("red_packet_bg_selected_url", "");
        jsonObject.put("red_packet_icon_url", "");
        jsonObject.put("red_packet_trademark",context.getResources().getString(R.string.mx_red_packet_trademask));
        mxChatPluginMessageSender.sendSingleMessage(new MXChatPluginMessge(jsonObject.toJSONString(),getKey()));
    }

    @Override
    public void setKey(String key) {
        super.setKey(key);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    @Override
    public void setNameResStringID(int value) {
        super.setNameResStringID(value);
    }

    /**
     * The layout is inflated without a parent, so the caller must attach the returned view itself.
     */
    @Override
    public View getPluginView(Context context, String body, int position) {
        return  LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_redpocket,null);
    }
}
