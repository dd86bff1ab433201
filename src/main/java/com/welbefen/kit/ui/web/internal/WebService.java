/*
 * Shows a one-off popup for the logged-in user from popup data kept in MXSharePreferenceEngine.
 * showPopView returns early when there is no current user, no stored invalid time, the invalid
 * time is not ahead of now, the conversation id is 0, or a last-seen message is recorded.
 * Otherwise it waits 3000 ms, opens either a native picture-article window or a web popup, and
 * then clears the stored popup fields.
 */
package com.welbefen.kit.ui.web.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.plugin.web.MXPopUpWebActivity;
import com.welbefen.kit.ui.MXPopUpWindowActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.DateUtils2;
import unnamed.PopupMessageHelper;

public class WebService {

    private static WebService instance;

    /**
     * Creates the shared instance on the first call and returns that same instance while it stays
     * set.
     */
    public static WebService getInstance() {
        if (instance == null) {
            synchronized (WebService.class) {
                instance = new WebService();
            }
        }
        return instance;
    }

    public void showPopView(final Activity activity) {

        if (MXCacheManager.getInstance().getCurrentUser() == null) {

            return;
        }

        // An empty stored invalid time means no popup is pending, so nothing is scheduled.
        final String inValidTime = MXSharePreferenceEngine.getPopupInvalidTime(activity);
        if (TextUtils.isEmpty(inValidTime)) {

            return;
        }
        // The stored ISO time is reformatted into a date-time string so it can be compared with
        // the current time; only a positive diff lets the popup continue.
        String endTime = DateUtils2.reformatIsoString(inValidTime, "yyyy-M-d HH:mm:ss");
        String currTime = DateUtils2.currentDateTimeString();
        int diff = DateUtils2.millisDiff(endTime, currTime);
        final boolean hasLastSeenMsg = MXSharePreferenceEngine.hasLastSeenMsg(activity);
        // 当前时间超过了失效时间，或者失效时间为空，则不显示此消息
        if (diff <= 0 || TextUtils.isEmpty(MXSharePreferenceEngine.getPopupInvalidTime(activity))) {

            return;
        }

        // A conversation id of 0 or a stored last-seen message also cancels the popup.
        if (MXSharePreferenceEngine.getPopupConversationId(activity) == 0
                || hasLastSeenMsg) {

            return;
        }

        // new Handler() binds to the calling thread's Looper, so showPopView must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                String popUpArticleJson = MXSharePreferenceEngine
                        .getPopupArticle(activity);
                // Picture-article JSON opens the native popup window; any other value falls back
                // to a web page built from the stored popup URL, with the popup flag set.
                if (PopupMessageHelper.getInstance().isPopupPicArticleJson(popUpArticleJson)) {
                    MXLog.log("mxmessage",
                            "[WebService] [showPopView] add pop up message, show pop up message, popUpArticleJson is "
                                    + popUpArticleJson);
                    MXPopUpWindowActivity.start(activity, popUpArticleJson);
                } else {
                    Intent i = new Intent(activity, MXPopUpWebActivity.class);
                    i.putExtra("MXKIT_WEB_LAUNCH_URL", MXSharePreferenceEngine.getPopupUrl(activity));
                    i.putExtra("MXKIT_WEB_IS_POPUP", true);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
                // Once the invalid time is cleared, later calls return at the empty-time check
                // until new popup data is stored.
                MXSharePreferenceEngine.setPopupUrl(activity, "");
                MXSharePreferenceEngine.setPopupArticle(activity, "");
                MXSharePreferenceEngine.setPopupInvalidTime(activity, "");
                MXSharePreferenceEngine.setPopupShowed(activity, false);

            }
        }, 3000);

    }
}
