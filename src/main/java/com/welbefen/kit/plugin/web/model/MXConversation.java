/*
 * Holds one chat conversation, with its members, last message, draft and unread state, as a Gson-
 * and Java-serializable bean. Only the fields marked @Expose (avatar_url, chatID, name, persons,
 * type) take part when Gson is set to skip fields without that annotation. The person fields use
 * MXPerson, which is also Serializable, so the whole object graph can be written with Java
 * serialization as long as the list implementation is serializable too.
 */
package com.welbefen.kit.plugin.web.model;

import com.mx.google.gson.annotations.Expose;
import com.mx.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MXConversation implements Serializable{

	private MXPerson administrator;
	@Expose(serialize = true, deserialize = true)
	private String avatar_url;
	/**
	 * Maps the JSON key "id" to chatID.
	 */
	@Expose(serialize = true, deserialize = true)
	@SerializedName("id")
	private int chatID = -999;
	private int display_order;
	private String draftText;
	private String interlocutor_user_ids;
	/**
	 * The getter is isDraft() and the setter is setDraft, so bean-style tools see a property named
	 * "draft", while Gson uses the field name "isDraft" as the JSON key.
	 */
	private boolean isDraft;
	private String last_msg_article_title;
	private String last_msg_att_catalog;
	private String last_msg_text;
	private boolean multiUser;
	@Expose(serialize = true, deserialize = true)
	private String name;
	private boolean notify;
	private String ocuID;
	@Expose(serialize = true, deserialize = true)
	private List<MXPerson> persons;
	private boolean top;
	@Expose(serialize = true, deserialize = true)
	private String type;
	private int unread_messages_count;
	private String update_at;

	public MXPerson getAdministrator() {
		return administrator;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public int getChatID() {
		return chatID;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public String getDraftText() {
		return draftText;
	}

	public String getInterlocutor_user_ids() {
		return interlocutor_user_ids;
	}

	public String getLast_msg_article_title() {
		return last_msg_article_title;
	}

	public String getLast_msg_att_catalog() {
		return last_msg_att_catalog;
	}

	public String getLast_msg_text() {
		return last_msg_text;
	}

	public String getName() {
		return name;
	}

	public String getOcuID() {
		return ocuID;
	}

	public List<MXPerson> getPersons() {
		return persons;
	}

	public String getType() {
		return type;
	}

	public int getUnread_messages_count() {
		return unread_messages_count;
	}

	public String getUpdate_at() {
		return update_at;
	}

	public boolean isDraft() {
		return isDraft;
	}

	public boolean isMultiUser() {
		return multiUser;
	}

	public boolean isNotify() {
		return notify;
	}

	public boolean isTop() {
		return top;
	}

	public void setAdministrator(MXPerson administrator) {
		this.administrator = administrator;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setChatID(int chatID) {
		this.chatID = chatID;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}

	public void setDraft(boolean isDraft) {
		this.isDraft = isDraft;
	}

	public void setDraftText(String draftText) {
		this.draftText = draftText;
	}

	public void setInterlocutor_user_ids(String interlocutor_user_ids) {
		this.interlocutor_user_ids = interlocutor_user_ids;
	}

	public void setLast_msg_article_title(String last_msg_article_title) {
		this.last_msg_article_title = last_msg_article_title;
	}

	public void setLast_msg_att_catalog(String last_msg_att_catalog) {
		this.last_msg_att_catalog = last_msg_att_catalog;
	}

	public void setLast_msg_text(String last_msg_text) {
		this.last_msg_text = last_msg_text;
	}

	public void setMultiUser(boolean multiUser) {
		this.multiUser = multiUser;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public void setOcuID(String ocuID) {
		this.ocuID = ocuID;
	}

	public void setPersons(List<MXPerson> persons) {
		this.persons = persons;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnread_messages_count(int unread_messages_count) {
		this.unread_messages_count = unread_messages_count;
	}

	public void setUpdate_at(String update_at) {
		this.update_at = update_at;
	}
}
