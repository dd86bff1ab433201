package com.welbefen.kit.api.callback;

import com.welbefen.kit.plugin.web.model.MXConversation;

import java.util.List;

/**
 * 选择会话回调接口
 */
public interface MXConversationCallback extends MXApiCallback {
	/**
	 * 选择会话结果的回调
	 * 
	 * @param conversations
	 *            所选择的会话的MXConversation对象列表
	 * @param leaveMsg
	 *            留言
	 */
	public void onResult(List<MXConversation> conversations, String leaveMsg);
}
