/*
 * Every public method funnels into request. They differ only in whether the client id and version
 * code come from preferences or from the caller, and in whether a version name is sent. The
 * callback must be non-null, because both outcomes call it unconditionally.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.welbefen.client.AppApplication;
import com.welbefen.client.core.ServiceError;
import com.welbefen.client.upgrade.AppUpgradeInfo;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.core.MXInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server's update info for this client and version. The answer (an AppUpgradeInfo,
 * needing an upgrade when the server says so or its version code is above the installed one) is
 * kept on the application and handed to the callback; with prompt set, an upgrade is offered in
 * the upgrade dialog.
 */
public class AppUpdateChecker {

    /**
     * Uses the client id stored in preferences and the installed version code.
     */
    public void checkUpdate(Context context, boolean prompt, ActivityCallbackBase callback) {
        request(context, PreferenceUtils.getString(context, "client_app_client_id"),
                String.valueOf(PreferenceUtils.getVersionCode(context)), null, prompt, callback);
    }

    /**
     * Same request as checkUpgrade, with the version code given by the caller.
     */
    public void checkUpdate(Context context, String clientId, int versionCode, boolean prompt,
            ActivityCallbackBase callback) {
        request(context, clientId, String.valueOf(versionCode), null, prompt, callback);
    }

    public void checkUpgrade(Context context, String clientId, int versionCode, boolean prompt,
            ActivityCallbackBase callback) {
        request(context, clientId, String.valueOf(versionCode), null, prompt, callback);
    }

    /**
     * The version name comes from the caller, while the version code is still the installed one.
     */
    public void check(Context context, String clientId, String versionName, boolean prompt,
            ActivityCallbackBase callback) {
        request(context, clientId, String.valueOf(PreferenceUtils.getVersionCode(context)), versionName, prompt, callback);
    }

    public void checkForUpdate(Context context, String clientId, String versionName, boolean prompt,
            ActivityCallbackBase callback) {
        check(context, clientId, versionName, prompt, callback);
    }

    private void request(final Context context, String clientId, String versionCode, String versionName,
            final boolean prompt, final ActivityCallbackBase callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("app_id", clientId));
        params.add(new BasicNameValuePair("version_code", versionCode));
        // The version parameter is left out when no name is given.
        if (versionName != null) {
            params.add(new BasicNameValuePair("version", versionName));
        }
        String url = MXKit.getInstance().getHomeUrl(context) + MXInterface.UPGRADE.getInsType();
        MXAPI.getInstance(context).invokeRequest("GET", url, params, null, null, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String resultJson) {
                AppUpgradeInfo info = JSON.parseObject(resultJson, AppUpgradeInfo.class);
                // An unparsable answer is reported as a failure with code 0 and the raw body as
                // its message.
                if (info == null) {
                    callback.failure(new ServiceError(0, resultJson));
                    return;
                }
                // For example, server version 12 against installed version 10 sets needUpgrade.
                // The flag is never cleared here, so a server-set true stands.
                if (info.getVersion_code() > PreferenceUtils.getVersionCode(context)) {
                    info.setNeedUpgrade(true);
                }
                if (AppApplication.getInstance() != null) {
                    AppApplication.getInstance().setUpgradeInfo(info);
                }
                // The dialog is scheduled before the callback runs, and only when prompt is set.
                if (prompt && info.isNeedUpgrade()) {
                    AppUtils.scheduleUpgradeDialog(context, info);
                }
                callback.success(info);
            }

            @Override
            public void onFailure(MXError error) {
                // Turns the request's MXError into the ServiceError the callback expects, keeping
                // the code and message.
                callback.failure(new ServiceError(error.getErrorCode(), error.getMessage()));
            }
        });
    }
}
