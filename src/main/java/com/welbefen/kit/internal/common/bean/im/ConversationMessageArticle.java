/*
 * Holds one article-style message card and fills it from a JSON object. convertFromJson copies the
 * card's text, link, action and read-status keys into setters, and builds a NotifyInfo from the
 * "notify_info" object. It also maps "device_parameters" into a LinkOpenDevicesParams bean with
 * fastjson. Some keys are copied only when present, so a reused instance keeps its earlier values
 * for those keys. The only logic outside parsing is isConversationTopic, which tests targetType.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ConversationMessageArticle implements Serializable {

    private String title;

    private String description;

    private String pic_url;

    private String url;

    private String app_url;
    /**
     * Filled from the JSON key "secret" through setSecret, and read through isSecret.
     */
    private boolean isSecret;

    private String action_label;

    private String action;

    /**
     * convertFromJson never sets this or conversationID, so both stay 0 until their setters are
     * called.
     */
    private int messageID;

    private int conversationID;

    /**
     * isConversationTopic compares this value; convertFromJson changes it only when "target_type"
     * is present.
     */
    private String targetType;

    private boolean readed;

    private boolean enable_readed_status;

    /**
     * Stays as it was unless "notify_info" is present, is an object and has a non-null "actor_id".
     */
    private NotifyInfo notifyInfo;

    private String notice_cover;

    /**
     * convertFromJson always writes this field: a parsed bean when "device_parameters" exists,
     * otherwise null.
     */
    private LinkOpenDevicesParams openDevicesParams;

    private static final String CONV_INTERACT_MESSAGE = "conv_interact_message";

    /**
     * Writes into the messageArticle argument, not into this, and returns that same argument, so
     * it can be called on any instance. Keys read with getString give null when absent and
     * overwrite the field.
     */
    public ConversationMessageArticle convertFromJson(ConversationMessageArticle messageArticle, JSONObject jsonObject) {
        messageArticle.setTitle(jsonObject.getString("title"));
        messageArticle.setDescription(jsonObject.getString("description"));
        if (!"http://".equals(jsonObject.getString("pic_url"))) {
            messageArticle.setPic_url(jsonObject.getString("pic_url"));
        }
        if (jsonObject.containsKey("target_type")) {
            messageArticle.setTargetType(jsonObject.getString("target_type"));
        }
        messageArticle.setUrl(jsonObject.getString("url"));
        messageArticle.setApp_url(jsonObject.getString("app_url"));
        // getBooleanValue yields false when "secret" is absent, so the flag is reset rather than
        // kept.
        messageArticle.setSecret(jsonObject.getBooleanValue("secret"));
        messageArticle.setAction_label(jsonObject.getString("action_label"));
        messageArticle.setAction(jsonObject.getString("action"));
        // Unlike "secret", both read flags are touched only when their keys exist. Otherwise the
        // values already in messageArticle stay.
        if (jsonObject.containsKey("enable_readed_status")) {
            messageArticle.setEnable_readed_status(jsonObject.getBoolean("enable_readed_status"));
        }

        if (jsonObject.containsKey("readed")) {
            messageArticle.setReaded(jsonObject.getBoolean("readed"));
        }
        if (jsonObject.containsKey("notify_info")) {
            JSONObject notifyInfoJson = jsonObject.getJSONObject("notify_info");
            if (notifyInfoJson != null) {
                // A notify_info without "actor_id" leaves notifyInfo unchanged, even if its other
                // keys are filled.
                if (notifyInfoJson.getString("actor_id") != null) {
                    NotifyInfo notifyInfo = new NotifyInfo();
                    notifyInfo.setActorId(notifyInfoJson.getString("actor_id"));
                    notifyInfo.setActorName(notifyInfoJson.getString("actor_name"));
                    notifyInfo.setActorDeptName(notifyInfoJson.getString("actor_dept_name"));
                    notifyInfo.setActorPhotoUrl(notifyInfoJson.getString("actor_photo_url"));
                    notifyInfo.setGroupId(notifyInfoJson.getString("group_id"));
                    notifyInfo.setGroupName(notifyInfoJson.getString("group_name"));
                    notifyInfo.setMessageContent(notifyInfoJson.getString("message_content"));

                    if (notifyInfoJson.containsKey("main_message_info")) {
                        JSONObject mainMessageInfoJson = notifyInfoJson.getJSONObject("main_message_info");
                        // Copies the nested main_message_info object. This is separate from the
                        // flat "main_message_content" key read below, which fills a different
                        // setter on NotifyInfo.
                        NotifyInfo.MainMessageInfo mainMessageInfo = new NotifyInfo.MainMessageInfo();

                        mainMessageInfo.setMainMessageContent(mainMessageInfoJson.getString("main_message_content"));
                        mainMessageInfo.setThumbnailUrl(mainMessageInfoJson.getString("thumbnail_url"));

                        notifyInfo.setMainMessageInfo(mainMessageInfo);
                    }

                    if (notifyInfoJson.containsKey("type")) {
                        notifyInfo.setType(notifyInfoJson.getString("type"));
                    }

                    if (notifyInfoJson.containsKey("main_message_content")) {
                        notifyInfo.setMainMessageContent(notifyInfoJson.getString("main_message_content"));
                    }

                    // Only the "type" inside reply_message_info is kept, as the reply type.
                    if (notifyInfoJson.containsKey("reply_message_info")) {
                        JSONObject replyInfoJsom = notifyInfoJson.getJSONObject("reply_message_info");
                        if (replyInfoJsom.containsKey("type")) {
                            notifyInfo.setReplyType(replyInfoJsom.getString("type"));
                        }
                    }

                    notifyInfo.setThumbnailUrl(notifyInfoJson.getString("thumbnail_url"));
                    messageArticle.setNotifyInfo(notifyInfo);
                }
            }

        }
        if (jsonObject.containsKey("device_parameters")) {
            JSONObject deviceParams = jsonObject.getJSONObject("device_parameters");
            // Serialises the sub-object back to text and lets fastjson map it onto
            // LinkOpenDevicesParams by property name.
            messageArticle.setOpenDevicesParams(JSON.parseObject(deviceParams.toJSONString(), LinkOpenDevicesParams.class));

        } else {
            // Clears params left from an earlier parse when the key is missing.
            messageArticle.setOpenDevicesParams(null);
        }
        // Uses the camel-case key "noticeCover", unlike the snake-case keys above, and changes the
        // field only when that key exists.
        if (jsonObject.containsKey("noticeCover")) {
            messageArticle.setNotice_cover(jsonObject.getString("noticeCover"));
        }
        return messageArticle;
    }

    public String getAction() {
        return action;
    }

    public String getAction_label() {
        return action_label;
    }

    public String getApp_url() {
        return app_url;
    }

    public int getConversationID() {
        return conversationID;
    }

    public String getDescription() {
        return description;
    }

    public int getMessageID() {
        return messageID;
    }

    public String getNotice_cover() {
        return notice_cover;
    }

    public NotifyInfo getNotifyInfo() {
        return notifyInfo;
    }

    public LinkOpenDevicesParams getOpenDevicesParams() {
        return openDevicesParams;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The constant sits on the left, so a null targetType returns false instead of throwing.
     */
    public boolean isConversationTopic() {
        return CONV_INTERACT_MESSAGE.equals(this.targetType);
    }

    public boolean isEnable_readed_status() {
        return enable_readed_status;
    }

    public boolean isReaded() {
        return readed;
    }

    public boolean isSecret() {
        return isSecret;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAction_label(String action_label) {
        this.action_label = action_label;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setConversationID(int conversationID) {
        this.conversationID = conversationID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnable_readed_status(boolean enable_readed_status) {
        this.enable_readed_status = enable_readed_status;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public void setNotice_cover(String notice_cover) {
        this.notice_cover = notice_cover;
    }

    public void setNotifyInfo(NotifyInfo notifyInfo) {
        this.notifyInfo = notifyInfo;
    }

    public void setOpenDevicesParams(LinkOpenDevicesParams openDevicesParams) {
        this.openDevicesParams = openDevicesParams;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public void setSecret(boolean isSecret) {
        this.isSecret = isSecret;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
