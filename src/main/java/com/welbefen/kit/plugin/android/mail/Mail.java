/*
 * Mail plugin entry point. start opens the mail app through MXMail with the app info and access
 * token, unless the mail feature is disabled or a React window is showing. uninstall hands removal
 * to MXMail.
 */
package com.welbefen.kit.plugin.android.mail;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.plugin.android.MXPlugin;

public class Mail extends MXPlugin {

	@Override
	public void start(Context context, MXAppInfo appInfo, String param,
			String accessToken) {
		if(!featureEnable(context, "mail", true))
			return;
		if(MXKit.getInstance().isReactWindowShow())
			return;

		if (MXMail.getInstance().isFtt(context)) {
			MXMail.getInstance().loadApp(context, appInfo, accessToken);
		} else {
			MXMail.getInstance().loadApp(context, appInfo, accessToken);
		}
	}

	@Override
	public void uninstall(Context context, MXAppInfo appinfo) {
		MXMail.getInstance().uninstall(context);
	}

}
