/*
 * Handles an incoming deep link. It packs the link's mId, url and app_url query parameters into a
 * JSON array, saves that string in shared preferences under CUSTOM_NOTIFICATION_MSG_KEY, and then
 * sends the user to the main tab screen, a password entry or the login screen, depending on the
 * current user. onCreate stores the payload before it calls openMainOrLogin, so the payload is
 * already saved whichever screen is started.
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

public class DeepLinkActivity extends RootActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_deep_link_layout);

        // While isReactWindowShow reports true, the link is dropped unread and the activity
        // finishes at once, so any earlier saved payload stays untouched.
        if (MXKit.getInstance().isReactWindowShow()) {
            MXLog.log("mxdebug", "[DeepLinkActivity] meeting is active, ignore notification click event!!!");
            finish();
            return;
        }

        try {
            String mId = getIntent().getData().getQueryParameter("mId");
            String url = getIntent().getData().getQueryParameter("url");
            String appUrl = getIntent().getData().getQueryParameter("app_url");
            // Each non-empty parameter becomes its own one-key object, in the fixed order mId,
            // url, app_url. A link with mId=5 and url=x is saved as [{"mId":"5"},{"url":"x"}], and
            // a link with none of them saves [], which still overwrites the stored value.
            JSONArray jsonArray = new JSONArray();
            if (!TextUtils.isEmpty(mId)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mId", mId);
                jsonArray.add(jsonObject);
            }
            if (!TextUtils.isEmpty(url)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonArray.add(jsonObject);
            }
            if (!TextUtils.isEmpty(appUrl)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("app_url", appUrl);
                jsonArray.add(jsonObject);
            }
            String pushStr = jsonArray.toJSONString();
            Log.e("huaweipush", "deeplink receive data is " + pushStr);
            MXSharePreferenceUtils sharePreferenceUtils = new MXSharePreferenceUtils(DeepLinkActivity.this);
            sharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", pushStr);
            openMainOrLogin();
        } catch (Exception e) {
            // An intent without data makes getData() return null, so the query calls throw and
            // land here, and the activity finishes without routing anywhere.
            MXLog.log("mxdebug", "[DeepLinkActivity] handle deep link failed: " + e);
            finish();
        }
    }

    /**
     * Every branch finishes this activity. Only a logged-in user who needs no password entry
     * reaches ClientTabActivity, and FLAG_ACTIVITY_CLEAR_TOP there closes any activities above an
     * existing instance in the task.
     */
    private void openMainOrLogin() {
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser != null) {
            if (MXKit.getInstance().needShowPwdEntry(DeepLinkActivity.this, currentUser.getLoginName())) {
                MXKit.getInstance().showPasswordEntry(DeepLinkActivity.this, currentUser.getLoginName(), -1, -1);
                finish();
            }
            else {
                Intent intent = new Intent(DeepLinkActivity.this, ClientTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        else {
            Intent intent = LoginHelper2.getInstance().getLoginIntent(DeepLinkActivity.this);
            intent.putExtra("start_type_app2app", true);
            startActivity(intent);
            finish();
        }
    }
}
