/*
 * A throttled task that, when it runs, asks ConversationService to update the flag of one
 * conversation in one network, reporting back through the view callback given at construction.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.ThrottleTask;

import unnamed.ConversationService;

public class ConversationInfoThrottleTask extends ThrottleTask {

	private int conversationId;
	private int netWorkId;

	private WBViewCallBack viewCallBack;

	public ConversationInfoThrottleTask(Context context, String tag, int conversationId, int netWorkId, WBViewCallBack viewCallBack) {
		super(tag, context);
		this.conversationId = conversationId;
		this.netWorkId = netWorkId;
		this.viewCallBack = viewCallBack;
	}


	@Override
	public void run() {
		super.run();
		ConversationService conversationService = new ConversationService();
		conversationService.updateConversationFlag(conversationId, netWorkId, viewCallBack);
	}
}
