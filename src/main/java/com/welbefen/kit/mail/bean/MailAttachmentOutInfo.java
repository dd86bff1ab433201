/*
 * Holds one mail attachment's metadata as a serializable value object. It is filled either field
 * by field through the setters or in one step by parse, which copies from a conversation message.
 * The getters read back exactly what was stored, with no validation or derived values.
 */
package com.welbefen.kit.mail.bean;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.io.Serializable;

public class MailAttachmentOutInfo implements Serializable {
	private String content_type;
	private int fileId;
	private int message_id;
	private String message_type;
	private String name;
	private String owaUrl;
	private long size;
	private String thumbnail_url;

	public String getContent_type() {
		return content_type;
	}

	public int getFileId() {
		return fileId;
	}

	public int getMessage_id() {
		return message_id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public String getName() {
		return name;
	}

	public String getOwaUrl() {
		return owaUrl;
	}

	public long getSize() {
		return size;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	/**
	 * Overwrites all eight fields from msg, so msg must be non-null or the first getter call
	 * throws. Values are copied as returned, so a null string from msg stays null here.
	 */
	public void parse(ConversationMessage msg) {
		this.content_type = msg.getContent_type();
		this.message_type = msg.getMessage_type();
		this.message_id = msg.getMessage_id();
		this.name = msg.getName();
		this.size = msg.getSize();

		// These three come from getFile_id, getOwa_url and getThumbnail_url, whose names do not
		// line up with the fileId and owaUrl fields. Renaming either side needs care at this
		// mapping.
		this.fileId = msg.getFile_id();
		this.owaUrl = msg.getOwa_url();
		this.thumbnail_url = msg.getThumbnail_url();
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwaUrl(String owaUrl) {
		this.owaUrl = owaUrl;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

}
