/*
 * Handles the server reply to a change of a cloud-document card's access setting. On a failure or
 * on a non-null reply, it writes the auth text to show into CardMessageCache, keyed by card id,
 * account id and conversation id. That text is the label shown before the click, unless the
 * reply's "success" flag is true, in which case it is the adapter's selected text. Failures, null
 * replies and replies without a "card_msg_info" object end in AuthUpdater.notifyFailure. Otherwise
 * the parsed card body goes to AuthUpdater.updateCardBody on the global thread pool.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.AuthUpdater;
import unnamed.CardMessageCache;
import unnamed.CardMessageParser;

class AuthOptionCallBack extends WBViewCallBack {
    /**
     * Source of the card id, of the card view whose account and conversation ids form the cache
     * key, and of the adapter holding the chosen option's text.
     */
    final AuthOptionClickListener listener;
    /**
     * Sender auth label as it read before the click replaced it.
     */
    final String originalText;

    AuthOptionCallBack(AuthOptionClickListener listener, Context context, String originalText) {
        super(context);
        this.listener = listener;
        this.originalText = originalText;
    }

    @Override
    public void failure(MXError error) {
        MXLog.log("mxmessage", "[MXChatCloudDocCardView] [cardBtnClickCallBack] failureError:{}", error);
        super.failure(error);

        // Stores the pre-click label so that initCloudDoc can fall back to it instead of the label
        // the click showed optimistically.
        CardMessageCache.putText(listener.cardId,
                MXChatCloudDocCardView.getAccountId(listener.cardView),
                MXChatCloudDocCardView.getConversationId(listener.cardView),
                originalText);

        AuthUpdater.getInstance().notifyFailure(context);
    }

    @Override
    public void success(Object bo) {
        // A null reply is treated as a failure, but unlike failure() nothing is written to the
        // cache.
        if (bo == null) {
            AuthUpdater.getInstance().notifyFailure(context);
        } else {
            JSONObject resBo = (JSONObject) bo;
            // getBooleanValue yields false when the key is missing, so a reply without "success"
            // keeps the original text.
            boolean isSuccess = resBo.getBooleanValue("success");
            String title = originalText;
            if (isSuccess) {
                title = listener.adapter.getSelectText();
            }
            CardMessageCache.putText(listener.cardId,
                    MXChatCloudDocCardView.getAccountId(listener.cardView),
                    MXChatCloudDocCardView.getConversationId(listener.cardView),
                    title);

            String message = resBo.getString("message");
            // The server message is shown whether or not the change succeeded.
            WBSysUtils.toast(context, message, Toast.LENGTH_SHORT);
            if (resBo.containsKey("card_msg_info")) {
                JSONObject jsonObject = resBo.getJSONObject("card_msg_info");
                CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardMessage(jsonObject);
                // The card body update runs on the global pool, not on the thread that delivered
                // the reply.
                ThreadPoolManager.getGlobalThreadPool().execute(() -> AuthUpdater.getInstance().updateCardBody(context, cardMessageBody));
            } else {
                AuthUpdater.getInstance().notifyFailure(context);
            }
        }
    }
}
