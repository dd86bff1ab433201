package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.utils.ThrottleTask;

import java.util.List;

/**
 * Throttled task that sends the pending read marks; MessageReadMarker supplies run() and records
 * the message ids the run sends.
 */
public class MessageMarkThrottleTask extends ThrottleTask {

	private List<Integer> markList;

	public MessageMarkThrottleTask(String key, Context context) {
		super(key, context);
	}

	public void setMarkList(List<Integer> markList) {
		this.markList = markList;
	}
}
