/*
 * A Serializable value object for one chat conversation. Each field has a plain getter and setter
 * that store and return the value as given, with no checks and no links between fields. Because it
 * is Serializable, it can travel as an Intent or Bundle extra. Unset fields keep Java defaults: 0,
 * false or null.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class ChatConversation implements Serializable {

    /**
     * id and chatID are separate ints; nothing here ties one to the other.
     */
    private int id;
    private int chatID;
    private String name;
    private String avatar_url;
    private int display_order;
    /**
     * draft and draftText are set independently: setting the text does not set the flag, and
     * clearing the flag keeps the text.
     */
    private boolean draft;
    private String draftText;
    /**
     * The participants are stored in two shapes, a single string and an array; the setters do not
     * keep them in step.
     */
    private String interlocutor_user_ids;
    private String[] user_ids;
    private String last_msg_article_title;
    private String last_msg_att_catalog;
    private String last_msg_text;
    private boolean multiUser;
    private boolean notify;
    private String ocuID;
    private boolean top;
    /**
     * Any int is accepted, negatives included.
     */
    private int unread_messages_count;
    /**
     * Kept as a string; no date parsing happens here.
     */
    private String update_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChatID() {
        return chatID;
    }

    public void setChatID(int chatID) {
        this.chatID = chatID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

    /**
     * Returns the stored array itself, so writing into it changes this conversation too.
     */
    public String[] getUser_ids() {
        return user_ids;
    }

    /**
     * Keeps the caller's array by reference, so the caller's later changes show here.
     */
    public void setUser_ids(String[] user_ids) {
        this.user_ids = user_ids;
    }

    public String getLast_msg_article_title() {
        return last_msg_article_title;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public String getLast_msg_att_catalog() {
        return last_msg_att_catalog;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    public void setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getOcuID() {
        return ocuID;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }
}
