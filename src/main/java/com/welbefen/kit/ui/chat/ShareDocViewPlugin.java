/*
 * A chat plugin that sends a shared-document message built from the DocShareMessage stored on the
 * instance. The caller must store that message with setDocShareMessage before createPluginMessage
 * runs, or nothing is sent. The plugin supplies an inflated entry view but no view for showing
 * share messages that arrive.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;

public class ShareDocViewPlugin extends MXChatPlugin {

    private DocShareMessage docShareMessage;
    @Override
    public View getPluginMessageView(Context context, String body, int position,
            ConversationMessage message, int conversionId) {
        return null;
    }

    /**
     * Copies the creator id, document URL and message text into a JSON object and sends it as one
     * message tagged with this plugin's key. The stored message stays set afterwards, so a later
     * call sends the same document again.
     */
    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender mxChatPluginMessageSender) {
        DocShareMessage docShareMessage = getDocShareMessage();
        if (docShareMessage == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("creator_id", docShareMessage.getCreator_id());
        jsonObject.put("doc_URL", docShareMessage.getDoc_URL());
        jsonObject.put("message_string",docShareMessage.getMessage_string());
        mxChatPluginMessageSender.sendSingleMessage(new MXChatPluginMessge(jsonObject.toJSONString(), getKey()));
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
     * The layout is inflated with no parent view, so the caller must attach it.
     */
    @Override
    public View getPluginView(Context context, String body, int messageID) {
        return  LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_sharedocs,null);
    }

    public DocShareMessage getDocShareMessage() {
        return docShareMessage;
    }

    public void setDocShareMessage(DocShareMessage docShareMessage) {
        this.docShareMessage = docShareMessage;
    }
}
