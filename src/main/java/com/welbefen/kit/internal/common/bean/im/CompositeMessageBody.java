/*
 * Converts a merged message between JSON and objects. trans reads messageId, layoutMode and
 * isRichTextMessage from the top level of the incoming object and parses each entry of its body
 * array into a ConversationMessage. transSendParam goes the other way: it places meta as the first
 * body entry, appends each message's converted body, and collects references separately. The raw
 * body array is kept as received, but transSendParam builds only from meta and messageList.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConversationParser;
import unnamed.MessageJsonConverter;

public class CompositeMessageBody implements Serializable {

    private int messageId;
    /**
     * The array exactly as trans read it; later changes to messageList do not update it.
     */
    private JSONArray body;
    private Meta meta;

    /**
     * The parsed messages; it stays null when the source body is missing or empty.
     */
    private List<ConversationMessage> messageList;
    public static class Meta implements Serializable {
        /**
         * Both fields are final and set once in the constructor.
         */
        private final boolean isRichTextMessage;
        private final String layoutMode;

        public Meta(boolean isRichTextMessage, String layoutMode) {
            this.isRichTextMessage = isRichTextMessage;
            this.layoutMode = layoutMode;
        }
        public boolean isRichTextMessage() {
            return isRichTextMessage;
        }
        public String getLayoutMode() {
            return layoutMode;
        }
    }

    public JSONArray getBody() {
        return body;
    }

    public int getMessageId() {
        return messageId;
    }

    public List<ConversationMessage> getMessageList() {
        return messageList;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setBody(JSONArray body) {
        this.body = body;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setMessageList(List<ConversationMessage> messageList) {
        this.messageList = messageList;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public JSONObject transSendParam(){
        JSONObject sendParam = new JSONObject();
        JSONArray bodyParam = new JSONArray();
        JSONArray referenceParam = new JSONArray();
        //添加meta数据
        if(meta != null){
            JSONObject metaParam = new JSONObject();
            metaParam.put("type","meta");
            JSONObject body = new JSONObject();
            body.put("isRichTextMessage",meta.isRichTextMessage);
            // A null or empty layoutMode is sent as page.
            body.put("layoutMode",TextUtils.isEmpty(meta.layoutMode) ? "page" : meta.layoutMode);
            metaParam.put("body",body);
            // Added before any message, so when meta is set it is always the first body entry.
            bodyParam.add(metaParam);
        }

        //添加合并的消息体
        if(this.messageList != null){
            for (ConversationMessage message : messageList) {
                // Null entries are skipped.
                if(message == null) continue;
                JSONObject messageParam = MessageJsonConverter.getInstance().convertByType(message);
                // Body and reference are each added only when their key exists, so the two arrays
                // need not line up: with three messages of which only one has a reference, body
                // gets three entries (plus meta) and references gets one.
                if(messageParam.containsKey("body")){
                    bodyParam.add(messageParam.getJSONObject("body"));
                }
                if(messageParam.containsKey("reference")){
                    referenceParam.add(messageParam.getJSONObject("reference"));
                }
            }
        }
        // Both keys are always written, even as empty arrays.
        sendParam.put("body",bodyParam);
        sendParam.put("references",referenceParam);
        return sendParam;
    }

    /**
     * Never returns null: for null input it returns a body with messageId 0, null meta, and null
     * body and messageList.
     */
    public static CompositeMessageBody trans(JSONObject jsonObject){
        ConversationParser parser = new ConversationParser();
        CompositeMessageBody compositeMessageBody= new CompositeMessageBody();
        if(jsonObject != null){
            // fastjson's getIntValue and getBooleanValue give 0 and false for missing keys, and
            // getString gives null, which transSendParam later turns into page.
            compositeMessageBody.setMessageId(jsonObject.getIntValue("messageId"));
            String layoutMode = jsonObject.getString("layoutMode");
            boolean isRichTextMessage = jsonObject.getBooleanValue("isRichTextMessage");
            Meta meta = new Meta(isRichTextMessage,layoutMode);
            compositeMessageBody.setMeta(meta);
            //装载合并转发的消息
            JSONArray bodyParam = jsonObject.getJSONArray("body");
            compositeMessageBody.setBody(bodyParam);
            // An empty or missing body leaves messageList null rather than an empty list.
            if(bodyParam != null && !bodyParam.isEmpty()){
                List<ConversationMessage> messageList = new ArrayList<>();
                for(int index=0;index<bodyParam.size();index++){
                    JSONObject curMessageParam = bodyParam.getJSONObject(index);
                    ConversationMessage subMessage = parser.parseMessageWithReplies(curMessageParam);
                    // Entries the parser returns null for are dropped, so a four-entry body with
                    // one unparseable entry yields three messages while body still holds four.
                    if(subMessage != null){
                        messageList.add(subMessage);
                    }
                }
                compositeMessageBody.setMessageList(messageList);
            }
        }
        return compositeMessageBody;
    }
}
