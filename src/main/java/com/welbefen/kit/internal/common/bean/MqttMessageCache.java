/*
 * Plain holder, not Serializable, for one cached message: a numeric id, the message body as a
 * fastjson JSONObject, its content text and a custom id string.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONObject;

public class MqttMessageCache {

	private int id;
	private JSONObject mqBody;
	private String msgContent;
	private String msgCustomId;

	public MqttMessageCache() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public JSONObject getMqBody() {
		return mqBody;
	}

	/**
	 * Stores the reference it gets, so later edits to that JSONObject show through getMqBody.
	 */
	public void setMqBody(JSONObject mqBodys) {
		this.mqBody = mqBodys;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgCustomId() {
		return msgCustomId;
	}

	public void setMsgCustomId(String msgCustomId) {
		this.msgCustomId = msgCustomId;
	}

}
