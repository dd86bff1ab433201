/*
 * Receives mail push broadcasts and parses their JSON payload. It passes the email address and
 * message count to MXMail.onMailNotify. The push is dropped when the payload is empty or not JSON,
 * or when the chat manager says notifications should not be shown.
 */
package com.welbefen.kit.plugin.android.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.utils.logutils.MXLog;

public class MailPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() != null
				&& intent.getAction().equals("com.welbefen.client.push.mail")) {
			String data = intent.getStringExtra("mail_exchange_push_info");
			if (data == null || "".equals(data)) {
				return;
			}
			MXLog.log("mxmail",
					"[MailPushReceiver][onReceive] receive exchange mail data is {} ",
					data);
			JSONObject ds = null;
			// A parse failure is only logged, so ds stays null and the push is dropped just below.
			try {
				ds = JSON.parseObject(data);
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
			if (ds == null) {
				return;
			}
			if (!MXUIEngine.getInstance().getChatManager().isNotifyMessageValidToDisplay(context, -1)) {
				MXLog.log("mxmail", "registed other push service and return");
				return;
			}
			// fastjson's getIntValue yields 0 when "count" is absent, so a payload without it
			// still notifies, with a count of zero.
			int count = ds.getIntValue("count");
			MXMail.onMailNotify(context, ds.getString("email"), count);
		}
	}

}
