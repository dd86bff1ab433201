/*
 * Keeps one string of received meeting data in a single instance that getInstance creates on first
 * use under a lock on the class. destroy clears both the instance and the data, so the next
 * getInstance call starts with empty data.
 */
package com.welbefen.kit.plugin.android.meeting;

public class MXMeetingCacheUtils {

	private static MXMeetingCacheUtils uniqueInstance = null;
	private String receiveData = null;

	private MXMeetingCacheUtils() {
	}

	public static MXMeetingCacheUtils getInstance() {
		Object obj = MXMeetingCacheUtils.class;
		synchronized (obj) {
			if (uniqueInstance == null) {
				synchronized (obj) {
					uniqueInstance = new MXMeetingCacheUtils();
				}
			}
		}
		return uniqueInstance;
	}

	public void destroy() {
		// Callers that still hold the old instance keep it; only later getInstance calls get a new
		// one.
		uniqueInstance = null;
		receiveData = null;
	}

	public String getReceiveData() {
		return receiveData;
	}

	public void setReceiveData(String receiveData) {
		this.receiveData = receiveData;
	}

}
