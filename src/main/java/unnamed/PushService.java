/*
 * Declares the operations a push backend offers: binding and unbinding an account with a token,
 * registering and unregistering, pausing and resuming, reading the registration id, and managing
 * alias, tags and shown notifications. Notification status and permission go through callback
 * interfaces from the push SDK, while a set of report methods passes delivery events such as
 * receive, arrival, open, click, dismiss and read as JSONObject payloads. Four methods are marked
 * deprecated.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.IGetAppNotificationCallBackService;
import com.heytap.msp.push.callback.INotificationPermissionCallback;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

import java.util.List;

import org.json.JSONObject;

interface PushService {
    void bindAccount(Context context, String account, String token, ICallBackResultService callback);

    void unbindAccount(Context context, String account, String token, JSONObject json, ICallBackResultService callback);

    void setNotificationStatus(ISetAppNotificationCallBackService callback);

    void getNotificationStatus(IGetAppNotificationCallBackService callback);

    void getPushStatus();

    void requestNotificationPermission(Activity activity, INotificationPermissionCallback callback, int requestCode);

    void openNotificationSettings();

    void reportReceive(JSONObject json);

    void reportArrival(JSONObject json);

    void reportOpen(JSONObject json);

    void reportClick(JSONObject json);

    void reportDismiss(JSONObject json);

    void reportNotificationEvent(JSONObject json);

    @Deprecated
    void reportDeprecated(JSONObject json);

    void reportRead(JSONObject json);

    void reportStatistic(JSONObject json);

    @Deprecated
    void reportArrivalWithCode(int code, JSONObject json);

    void registerPush();

    void unregisterPush();

    String getRegId();

    @Deprecated
    void clearAllNotifications();

    void clearNotification();

    void resumePush();

    void pausePush();

    void keepLiveAlive();

    void setAlias(String alias);

    /**
     * setTags and deleteTags share the list and four int parameters, and only setTags also takes a
     * JSON payload.
     */
    void setTags(List<Integer> list, int first, int second, int third, int fourth, JSONObject json);

    void deleteTags(List<Integer> list, int first, int second, int third, int fourth);

    void clearTags();

    @Deprecated
    void setPushMode(int mode);

    void setNotificationCallback(ISetAppNotificationCallBackService callback);
}
