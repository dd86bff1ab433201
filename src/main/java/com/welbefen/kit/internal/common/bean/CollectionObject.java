/*
 * A serializable record of one item with message, file, URL, card and source details, mostly plain
 * getters and setters. Identity depends only on id: equals compares ids and hashCode returns the
 * id, so instances that differ in every other field still count as the same item in sets and maps.
 * The message, card body and graph objects are stored as references next to their flattened
 * fields.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;

import java.io.Serializable;

public class CollectionObject implements Serializable {
    /**
     * All object-typed fields are non-transient. Serializing an instance with a non-null
     * conversationMessage, cardBody or graph therefore needs those types to be Serializable, or
     * writeObject throws NotSerializableException.
     */
    private static final long serialVersionUID = 8658404041665919374L;
    private int id;
    private int message_id;
    /**
     * The conversation id is a String here, although other beans in this package store it as an
     * int.
     */
    private String conversation_id;
    private String app_url;
    private String app_type;
    private String file_name;
    private String url;
    private String open_preview_url;
    private String owa_url;
    private String download_url;
    private String thumbnail_url;
    private long file_size;
    private String content_type;
    /**
     * The creation time is kept as raw text; no parsing or formatting happens in this class.
     */
    private String created_at;
    private String description;
    private String message_type;
    private String title;
    private int sender_id;
    private ConversationMessage conversationMessage;
    private int file_id;
    private String boxFileId;
    private int waterlineId;
    private int topId;
    private int duration;
    private int topUserId;
    /**
     * The raw card text and the parsed cardBody are set on their own; nothing in this class keeps
     * them consistent.
     */
    private String cardMessageInfo;
    private CardMessageBody cardBody;
    private boolean safe_deposit_box;
    private MXChatMessageGraphRuby graph;
    private boolean showAtList;
    private String source_type;
    private String source_id;

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public CardMessageBody getCardBody() {
        return cardBody;
    }

    public void setCardBody(CardMessageBody cardBody) {
        this.cardBody = cardBody;
    }

    public String getCardMessageInfo() {
        return cardMessageInfo;
    }

    public void setCardMessageInfo(String cardMessageInfo) {
        this.cardMessageInfo = cardMessageInfo;
    }

    public int getTopUserId() {
        return topUserId;
    }

    public void setTopUserId(int topUserId) {
        this.topUserId = topUserId;
    }

    public int getTopId() {
        return topId;
    }

    public void setTopId(int topId) {
        this.topId = topId;
    }

    public boolean isShowAtList() {
        return showAtList;
    }

    public void setShowAtList(boolean showAtList) {
        this.showAtList = showAtList;
    }

    public MXChatMessageGraphRuby getGraph() {
        return graph;
    }

    public void setGraph(MXChatMessageGraphRuby graph) {
        this.graph = graph;
    }

    public boolean isSafe_deposit_box() {
        return safe_deposit_box;
    }

    public void setSafe_deposit_box(boolean safe_deposit_box) {
        this.safe_deposit_box = safe_deposit_box;
    }

    public int getWaterlineId() {
        return waterlineId;
    }

    public void setWaterlineId(int waterlineId) {
        this.waterlineId = waterlineId;
    }

    public String getBoxFileId() {
        return boxFileId;
    }

    public void setBoxFileId(String boxFileId) {
        this.boxFileId = boxFileId;
    }

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared. For example, two objects with id 7 and different titles are
        // equal. A null argument or any other type fails the instanceof check and gives false.
        if (o instanceof CollectionObject && this.getId() == ((CollectionObject) o).getId()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, because equal ids always give
        // equal hashes.
        return id;
    }

    public String getOpen_preview_url() {
        return open_preview_url;
    }

    public void setOpen_preview_url(String open_preview_url) {
        this.open_preview_url = open_preview_url;
    }

    public String getOwa_url() {
        return owa_url;
    }

    public void setOwa_url(String owa_url) {
        this.owa_url = owa_url;
    }

    public int getId() {

        return id;
    }

    /**
     * Changing the id of an instance already stored in a hash-based collection changes its hash,
     * and lookups for it will no longer find it.
     */
    public void setId(int id) {

        this.id = id;
    }

    public int getMessage_id() {

        return message_id;
    }

    public void setMessage_id(int message_id) {

        this.message_id = message_id;
    }

    public String getConversation_id() {

        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {

        this.conversation_id = conversation_id;
    }


    public String getApp_url() {

        return app_url;
    }

    public void setApp_url(String app_url) {

        this.app_url = app_url;
    }

    public String getApp_type() {

        return app_type;
    }

    public void setApp_type(String app_type) {

        this.app_type = app_type;
    }

    public String getFile_name() {

        return file_name;
    }

    public void setFile_name(String file_name) {

        this.file_name = file_name;
    }

    public long getFile_size() {

        return file_size;
    }

    public void setFile_size(long file_size) {

        this.file_size = file_size;
    }

    public String getUrl() {

        return url;
    }

    public void setUrl(String url) {

        this.url = url;
    }

    public String getDownload_url() {

        return download_url;
    }

    public void setDownload_url(String download_url) {

        this.download_url = download_url;
    }

    public String getThumbnail_url() {

        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {

        this.thumbnail_url = thumbnail_url;
    }

    public String getContent_type() {

        return content_type;
    }

    public void setContent_type(String content_type) {

        this.content_type = content_type;
    }

    public String getCreated_at() {

        return created_at;
    }

    public void setCreated_at(String created_at) {

        this.created_at = created_at;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public String getMessage_type() {

        return message_type;
    }

    public void setMessage_type(String message_type) {

        this.message_type = message_type;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public int getSender_id() {

        return sender_id;
    }

    public void setSender_id(int sender_id) {

        this.sender_id = sender_id;
    }

    public ConversationMessage getConversationMessage() {

        return conversationMessage;
    }

    public void setConversationMessage(ConversationMessage conversationMessage) {

        this.conversationMessage = conversationMessage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
