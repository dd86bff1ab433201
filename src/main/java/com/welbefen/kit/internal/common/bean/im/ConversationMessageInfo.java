/*
 * Bean for a message's reply record. fastjson maps the snake-case JSON keys onto its camel-case
 * fields through the @JSONField names, with message_replies becoming a list of MessageRepliesInfo.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 回复信息的JAVABEAN
 */
public class ConversationMessageInfo implements Serializable{

	@JSONField(name = "id")
	private Integer id;

	/**
	 * "message_id" in JSON maps here, while "id" maps to the separate id field.
	 */
	@JSONField(name = "message_id")
	private Integer messageId;

	@JSONField(name = "created_at")
	private String createdAt;

	@JSONField(name = "updated_at")
	private String updatedAt;

	@JSONField(name = "version")
	private Integer version;

	/**
	 * Stays null when the JSON has no message_replies. A bean with no replies can therefore hold
	 * null here rather than an empty list.
	 */
	@JSONField(name = "message_replies")
	private List<MessageRepliesInfo> messageReplies;

	public String getCreatedAt() {
		return createdAt;
	}

	public Integer getId() {
		return id;
	}

	public Integer getMessageId() {
		return messageId;
	}

	public List<MessageRepliesInfo> getMessageReplies() {
		return messageReplies;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public Integer getVersion() {
		return version;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

	public void setMessageReplies(List<MessageRepliesInfo> messageReplies) {
		this.messageReplies = messageReplies;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
}
