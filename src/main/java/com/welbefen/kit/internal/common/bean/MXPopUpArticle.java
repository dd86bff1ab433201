/*
 * Describes one pop-up article tied to a conversation: the ids of the record, conversation,
 * message, network and sender, a creation time, a picture URL and the article content as a string.
 * Nothing is parsed or checked here, and the int ids read 0 until their setters run.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class MXPopUpArticle implements Serializable {

    /**
     * Stored as a plain string that this class never parses, so callers must decode it themselves
     * before reading any article fields.
     */
    private String	articleJsons;
    private int		conversation_id;
    /**
     * Kept as the string it was given and not converted to a date, so comparing times means
     * parsing it first.
     */
    private String	created_at;
    private int		id;
    private int		message_id;
    private int		network_id;
    private String 	popup_pic_url;
    private int sender_id;

    public String getArticleJsons() {
        return this.articleJsons;
    }

    public int getConversation_id() {
        return this.conversation_id;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public int getId() {
        return this.id;
    }

    public int getMessage_id() {
        return this.message_id;
    }

    public int getNetwork_id() {
        return this.network_id;
    }

    public String getPopup_pic_url() {
        return this.popup_pic_url;
    }

    public int getSender_id() {
        return this.sender_id;
    }

    public void setArticleJsons(String articleJsons) {
        this.articleJsons = articleJsons;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setPopup_pic_url(String popup_pic_url) {
        this.popup_pic_url = popup_pic_url;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }
}
