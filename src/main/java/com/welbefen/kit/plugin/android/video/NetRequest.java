/*
 * Shares a meeting into conversations. sendCardMsg reads roomId and roomName from the given JSON
 * and posts them with the target conversation ids to the share-meeting endpoint as a silent JSON
 * POST. Only after that request succeeds is the optional leave message sent to the same
 * conversations.
 */
package com.welbefen.kit.plugin.android.video;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.plugin.web.model.MXConversation;

import java.util.List;

public class NetRequest {
    private static final String SHARE_MEETING = "/mx_meeting_adapter/v1/shareMeeting";


    /**
     * 发送文本卡片消息
     *
     * @param conversationList 需要推送卡片消息的多人群组
     * @param json             由MXCall提供的分享信息
     * @param leaveMessage     卡片消息底下的留言信息
     */
    public static void sendCardMsg(final Context context, final List<MXConversation> conversationList, String json, final String leaveMessage) {
        JSONObject cardParams = JSON.parseObject(json);
        String roomId = cardParams.getString("roomId");
        String roomName = cardParams.getString("roomName");
        JSONObject jsonObject = new JSONObject();

        // The ids are collected twice: as an array for the request body and as a comma-joined
        // string for the leave message; e.g. chats 3 and 7 give [3,7] and "3,7".
        Integer[] toConversationIds = new Integer[conversationList.size()];

        final StringBuilder conversationIdBuilder = new StringBuilder();
        for (int i = 0; i < conversationList.size(); i++) {
            toConversationIds[i] = conversationList.get(i).getChatID();
            conversationIdBuilder.append(conversationList.get(i).getChatID()).append(",");
        }

        // Removes the trailing comma; with an empty list the builder is empty and is left as it
        // is.
        if (conversationIdBuilder.length() != 0) {
            conversationIdBuilder.deleteCharAt(conversationIdBuilder.length() - 1);
        }

        // The body holds exactly three fields, toConversationIds, roomId and roomName; the other
        // request parts are set to null.
        jsonObject.put("toConversationIds", toConversationIds);
        jsonObject.put("roomId", roomId);
        jsonObject.put("roomName", roomName);


        MXHttpRequestInfo info = new MXHttpRequestInfo();
        info.setMethod("POST");
        info.setRequestUrl(SHARE_MEETING);
        info.setParams(null);
        info.setHeaders(null);
        info.setContentType("application/json");
        info.setFileUrls(null);
        info.setJsonParams(jsonObject.toJSONString());
        info.setSilent(true);

        MXAPI.getInstance(context).invokeRequest(info, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String result) {
                // A null or empty leave message skips the second send, so only the card is shared.
                if (!TextUtils.isEmpty(leaveMessage)) {
                    MXAPI.sendLeaveMessage(context, conversationIdBuilder.toString(), leaveMessage);
                }
            }

            // Failures are ignored, and the leave message is not sent in that case.
            @Override
            public void onFailure(MXError error) {
            }
        });
    }
}
