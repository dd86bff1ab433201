/*
 * Renders rich messages that arrive in chat. A body that parses as JSON is shown through a
 * full-screen view, which is built once per message id and then reused from the shared
 * MessageCache. Sending is not supported, and no plugin-entry view is supplied.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.widget.MXChatAllScreenView;

import unnamed.MessageCache;

public class RichMessagePlugin extends MXChatPlugin {

    /**
     * Returns null when the body does not parse. Every call whose body parses to an object also
     * marks the message as read.
     */
    @Override
    public View getPluginMessageView(Context context, String body, int messageId,
            ConversationMessage message, int conversionId) {
        JSONObject obj = null;
        try {
            obj = JSON.parseObject(body);
        } catch (Exception e) {
            return null;
        }

        // Sets the kit's app context from the caller, but only when none has been set yet.
        if (MXKit.getAppContext() == null) {
            MXKit.setAppContext(context);
        }

        MXChatAllScreenView view = null;
        if (obj != null) {
            markReadMessage(context, messageId);
            view = MessageCache.getInstance().get(String.valueOf(messageId));
            if (view == null) {
                view = new MXChatAllScreenView(context, body, messageId, message, conversionId);
                MessageCache.getInstance().put(String.valueOf(messageId), view);
            }
            // A cached view may still be attached to the row it was last shown in. Android refuses
            // to add a view that already has a parent, so the view is detached first.
            if (view.getParent() != null) {
                ViewGroup vp = (ViewGroup) view.getParent();
                vp.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender mxChatPluginMessageSender) {

    }

    @Override
    public View getPluginView(Context context, String body, int position) {
        return null;
    }
}
