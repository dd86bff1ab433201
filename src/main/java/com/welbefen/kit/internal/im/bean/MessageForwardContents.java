/*
 * Forwarded-message payload mapped to JSON by fastjson: the forwarded messages, the source
 * conversation info and the senders. The JSONField annotations fix the wire keys, so the Java
 * names can change without changing the JSON.
 */
package com.welbefen.kit.internal.im.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

/**
 * 转发消息内容
 */
public class MessageForwardContents {
    /**
     * fastjson uses body_text both when writing and when parsing, so input keyed bodyText would
     * not fill this list.
     */
    @JSONField(name = "body_text")
    private List<ConversationMessage> bodyText;

    /**
     * Renamed on the wire to forward_from_conv_info.
     */
    @JSONField(name = "forward_from_conv_info")
    private MessageForwardSourceInfo sourceInfo;

    /**
     * Key forward_senders; holds MessageForwardUserInfo entries.
     */
    @JSONField(name = "forward_senders")
    private List<MessageForwardUserInfo> userInfo;

    public List<ConversationMessage> getBodyText() {
        return bodyText;
    }

    public MessageForwardSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public List<MessageForwardUserInfo> getUserInfo() {
        return userInfo;
    }

    public void setBodyText(List<ConversationMessage> bodyText) {
        this.bodyText = bodyText;
    }

    public void setSourceInfo(MessageForwardSourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public void setUserInfo(List<MessageForwardUserInfo> userInfo) {
        this.userInfo = userInfo;
    }
}
