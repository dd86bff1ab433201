/*
 * Handles a deep link opened from a push notification: it reads the mId, url and app_url query
 * parameters from the launching URI, saves them as a JSON array string under a preference key, and
 * then opens the main tab screen, the password entry or the login screen. Nothing is stored or
 * opened while MXKit reports its React window as shown.
 */
package com.welbefen.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.LoginHelper2;

public class MiPushLinkActivity extends RootActivity {

    /**
     * Each of the three outcomes finishes this activity; a password entry is passed -1 in both
     * code slots.
     */
    private void navigateAfterLogin() {
        MXCurrentUser currentUser = MXAPI.getInstance(MiPushLinkActivity.this).currentUser();
        if (currentUser != null) {
            if(MXKit.getInstance().needShowPwdEntry(this, currentUser.getLoginName())){
                MXKit.getInstance().showPasswordEntry(this, currentUser.getLoginName(), -1, -1);
                finish();
            }else {
                Intent intent = new Intent(MiPushLinkActivity.this, ClientTabActivity.class);
                // CLEAR_TOP closes any activities above an existing ClientTabActivity in the task,
                // so the tab screen comes to the front instead of being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            Intent loginIntent = LoginHelper2.getInstance().getLoginIntent(this);
            loginIntent.putExtra("start_type_app2app", true);
            startActivity(loginIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_deep_link_layout);
        Log.e("mxpush_assist", "~~~MiPushLinkActivity");
        if(MXKit.getInstance().isReactWindowShow()){
            MXLog.log("mxdebug", "[DeepLinkActivity] meeting is active, ignore notification click event!!!");
            finish();
            return;
        }
        // getQueryParameter returns decoded values, or null when the parameter is absent; null and
        // empty values are both skipped below.
        String mId = getIntent().getData().getQueryParameter("mId");
        String url = getIntent().getData().getQueryParameter("url");
        String app_url = getIntent().getData().getQueryParameter("app_url");

        // Each present parameter becomes its own one-key object, so mId=7 and a url give
        // [{"mId":"7"},{"url":"…"}]. With none present, "[]" is still saved and replaces the
        // previous value.
        JSONArray notificationMsgArray = new JSONArray();
        if(!TextUtils.isEmpty(mId)) {
            JSONObject message = new JSONObject();
            message.put("mId", mId);
            notificationMsgArray.add(message);
        }

        if(!TextUtils.isEmpty(url)) {
            JSONObject message = new JSONObject();
            message.put("url", url);
            notificationMsgArray.add(message);
        }

        if(!TextUtils.isEmpty(app_url)) {
            JSONObject message = new JSONObject();
            message.put("app_url", app_url);
            notificationMsgArray.add(message);
        }

        String lastNotificationMsg = notificationMsgArray.toJSONString();
        Log.e("mxpush_assist", "MiPush link receive data is " + lastNotificationMsg);
        MXSharePreferenceUtils preferenceUtils = new MXSharePreferenceUtils(this);
        // Saved before navigateAfterLogin runs, so the value is in place whichever screen opens.
        preferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", lastNotificationMsg);
        navigateAfterLogin();
    }

}
