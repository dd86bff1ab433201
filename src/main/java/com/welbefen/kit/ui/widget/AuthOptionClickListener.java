/*
 * Click handler for the confirm button of the auth choice sheet. It closes the sheet and, if the
 * picked option differs from the one the sheet opened with, optimistically shows the picked label
 * on the card. It then sends a "change_auth" request through ConversationService. The request
 * targets the conversation in a group chat or the other user in a one-to-one chat. The label shown
 * before the click goes to AuthOptionCallBack, which reads this object's fields when the reply
 * arrives.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import unnamed.ActionSheetDialog;
import unnamed.ConversationService;

class AuthOptionClickListener implements View.OnClickListener {

    final MXChatCloudDocCardView cardView;
    final ActionSheetDialog dialog;
    final MXChatCloudDocCardView.OptionAdapter adapter;
    /**
     * Auth id that was selected when the sheet opened; confirming that same id sends nothing.
     */
    final int initialValue;
    final Context context;
    final String cardId;

    AuthOptionClickListener(MXChatCloudDocCardView view, ActionSheetDialog dialog, MXChatCloudDocCardView.OptionAdapter adapter, int initialValue, Context context, String cardId) {
        this.cardView = view;
        this.dialog = dialog;
        this.adapter = adapter;
        this.initialValue = initialValue;
        this.context = context;
        this.cardId = cardId;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first so the sheet closes even when nothing changed.
        dialog.dismiss();

        int selectValue = adapter.getSelectValue();
        if (selectValue == initialValue) {
            return;
        }

        // Captured before the optimistic update so the callback can restore it in the cache.
        String beforeSelectText = MXChatCloudDocCardView.getSenderAuthView(cardView).getText().toString();
        // The label changes only while connected; offline, the request is still built and sent and
        // the old label stays.
        if (WBSysUtils.isNetworkConnected(context)) {
            MXChatCloudDocCardView.getSenderAuthView(cardView).setText(adapter.getSelectText());
        }

        // Request shape: {"card_id": id, "data": {"type": "change_auth", "auth": n, plus
        // "conversation_id" or "user_id"}}.
        JSONObject cardPlugin = new JSONObject();
        cardPlugin.put("card_id", cardId);

        JSONObject plugin = new JSONObject();
        plugin.put("type", "change_auth");
        plugin.put("auth", selectValue);

        if (MXChatCloudDocCardView.isMultiChat(cardView)) {
            plugin.put("conversation_id", MXChatCloudDocCardView.getConversationId(cardView));
        } else {
            plugin.put("user_id", MXChatCloudDocCardView.getSingleChatUserId(cardView));
        }

        cardPlugin.put("data", plugin);

        ConversationService conversationService = new ConversationService();
        conversationService.interactCardPlugin(cardPlugin.toJSONString(), new AuthOptionCallBack(this, context, beforeSelectText));
    }
}
