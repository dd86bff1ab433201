/*
 * Holds a plugin message body, an optional brief and the plugin key, and serializes the body and
 * key into one JSON object.
 */
package com.welbefen.kit.ui.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;

/**
 * 对话界面聊天扩展消息消息体
 */
public class MXChatPluginMessge implements Serializable {

	private static final long serialVersionUID = -560349503539734554L;

	private String messageBody;

	private String brief;

	private String pluginKey;

	public MXChatPluginMessge(String content, String key) {
		messageBody = content;
		pluginKey = key;
	}

	public String getBrief() {
		return brief;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	/**
	 * A body that parses as a JSON object is nested as an object, otherwise it goes in as the raw
	 * string: body {"a":1} with key k gives data {"a":1}, while body hi fails to parse, is logged,
	 * and gives data "hi". The brief is never written.
	 */
	public String toJsonString() {
		JSONObject obj = new JSONObject();
		JSONObject data = null;
		try {
			data = JSON.parseObject(getMessageBody());
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		if (data != null) {
			obj.put("data", data);
		} else {
			obj.put("data", getMessageBody());
		}
		obj.put("key", getPluginKey());
		return obj.toJSONString();
	}
}
