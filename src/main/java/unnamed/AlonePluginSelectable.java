/*
 * Renders a standalone plugin message in the chat list and lets it be selected for forwarding.
 * init parses the JSON body and looks the plugin up by its key, then adds that plugin's view. It
 * then draws the header and the selection control, and sets a click handler that flips the local
 * forward flag and reports it to the selection listener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

/**
 * A standalone plugin message: the view of the plugin named by the body's "key", built from its
 * "data", with no avatar or bubble, and selectable for forwarding.
 */
public final class AlonePluginSelectable extends AlonePluginViewHolder {

    private Boolean forwardSelected = Boolean.FALSE;

    @Override
    public void init(Context context, final int position, List<ConversationMessage> conversationMessages,
            Boolean bshowconversation) {
        ConversationMessage message = conversationMessages.get(position);
        JSONObject body = null;
        // A body that is not valid JSON is logged and leaves body null, so the row shows no plugin
        // view but still gets its header and selection control.
        try {
            body = JSON.parseObject(message.getBody_text());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        if (body != null) {
            String key = body.getString("key");
            MXChatPlugin plugin = TextUtils.isEmpty(key) ? null : MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
            if (plugin != null) {
                addPluginView(getPluginView(context, key, plugin, body.getString("data"), message, position));
            }
        }
        displayMessageDescriptHeader(mx_message_descript_header, position, conversationMessages);
        setSelectedView(imgbtn_message_selected, forwardView, bshowconversation);
        // The flag is reset from the message on every bind, so a reused holder does not keep the
        // previous message's state.
        forwardSelected = message.isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag flips here; the listener receives the new state.
                forwardSelected = !forwardSelected;
                mOnselectedListener.onSelected(forwardSelected);
            }
        });
    }

    @Override
    public void setImgbtnView(Boolean isSelectable, Boolean isSelected) {
        if (isSelectable) {
            imgbtn_message_selected.setSelected(isSelected);
        }
    }
}
