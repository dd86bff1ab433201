/*
 * Records usage-analytics events for the app, its mini apps and official-account articles, and
 * uploads them in batches. Each add method builds an MXEventBean stamped with the current user,
 * product and network as JSON strings. It then passes the bean to addLocationInfo, which drops it,
 * hands it to a registered location listener, or stores it through CacheEngine. uploadMXEvents
 * later reads the stored events, adds device details, posts them as one JSON array and clears the
 * store when the server accepts them. getEventReportSetting refreshes the upload interval, batch
 * size and location interval from the server. Mini-app sessions are tracked in memory per app id
 * so their start, used-time and end events follow one another in order.
 */
package com.welbefen.kit.internal.common.assist;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.MXEventBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

import unnamed.ApiCallback;
import unnamed.CacheEngine;
import unnamed.ConversationManager;
import unnamed.RequestBuilder2;
import unnamed.RequestExecutor;
import unnamed.UserService;
import unnamed.PreferenceUtils;

/**
 * One shared instance, obtained through getInstance, holds the in-memory state: the mini-app
 * session map, the pending app-loading marker, the start throttle time and the location listener.
 */
public class EventRecordHelper {
    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a reference to
     * a partly built instance.
     */
    private static volatile EventRecordHelper uniqueInstance;
    /**
     * Written as the "version" field of every entry in the upload body.
     */
    private static final String EVENTS_VERSION = "1.0";

    /**
     * Key for the server-provided location interval in MXAPI key-value storage;
     * GET_LOCATION_INTERVAL_TIME, 2 minutes in milliseconds, is used when nothing is stored.
     */
    private static final String KEY_LOCATION_INTERVAL_TIME = "key_location_interval_time";
    public static final int GET_LOCATION_INTERVAL_TIME = 2 * 60 * 1000;

    /**
     * Key for the minimum gap between uploads; UPLOAD_EVENTS_INTERVAL_TIME, 60 000 ms, is used
     * when nothing is stored.
     */
    private static final String KEY_EVENT_REPORT_INTERVAL_TIME = "key_event_report_interval_time";
    public static final int UPLOAD_EVENTS_INTERVAL_TIME = 60 * 1000;

    /**
     * Key for the batch size; with the default of 20, uploadMXEvents sends before the interval has
     * passed once 20 or more events are stored.
     */
    private static final String KEY_EVENT_REPORT_LIMIT_NUMBER = "key_event_report_limit_number";
    private static final int EVENT_EVENT_REPORT_LIMIT_NUMBER = 20;

    /**
     * Key for the time of the last successful settings fetch; fetches are spaced at least 24 hours
     * apart, which is 86 400 000 ms.
     */
    private static final String KEY_EVENT_REPORT_GET_SETTING_TIME = "key_event_report_get_setting_time";
    private static final long EVENT_EVENT_REPORT_SETTING_INTERVAL_TIME = 24 * 60 * 60 * 1000L;

    public static final String EVENT_APP_START_LOADING = "app_start_loading";
    public static final String EVENT_APP_START = "app_start";
    public static final String EVENT_APP_END = "app_end";
    public static final String EVENT_APP_CHANGE = "app_switch";
    public static final String EVENT_APP_ACTIVATE = "app_activate";

    public static final String EVENT_MINIAPP_USED_TIME = "miniapp_used_time";
    public static final String EVENT_MINIAPP_START = "miniapp_start";
    public static final String EVENT_MINIAPP_END = "miniapp_end";

    public static final String EVENT_OUC_PUBLISH = "officialAccount_publish";
    public static final String EVENT_OCU_READ = "officialAccount_read";
    public static final String EVENT_OCU_SHARE = "officialAccount_share";

    /**
     * Codes written to event_group: app lifecycle events, mini-app events and official-account
     * events.
     */
    public static final int EVENT_GROUP_APP = 1;
    public static final int EVENT_GROUP_MINIAPP = 2;
    public static final int EVENT_GROUP_OCU = 3;

    /**
     * Minimum gap in milliseconds between successful uploadStartApp reports; unlike the other
     * intervals it is an instance field, not static.
     */
    public final int DEFAULT_UPLOAD_INTERVAL = 60 * 1000;

    public static final String RUNNING_ID = "running_man";
    public static final String MAIL_ID = "mail";

    public static final int SCENARIO_1000 = 1000;
    public static final int SCENARIO_1001 = 1001;
    public static final int SCENARIO_1002 = 1002;
    public static final int SCENARIO_1003 = 1003;
    public static final int SCENARIO_1004 = 1004;
    public static final int SCENARIO_1005 = 1005;
    public static final int SCENARIO_1006 = 1006;
    public static final int SCENARIO_1007 = 1007;
    public static final int SCENARIO_1008 = 1008;

    public static final int SCENARIO_1101 = 1101;
    public static final int SCENARIO_1102 = 1102;
    public static final int SCENARIO_1103 = 1103;

    public static final int SCENARIO_1201 = 1201;
    public static final int SCENARIO_1202 = 1202;

    public static final int SCENARIO_1301 = 1301;
    public static final int SCENARIO_1302 = 1302;
    public static final int SCENARIO_1303 = 1303;
    public static final int SCENARIO_1304 = 1304;

    public static final int SCENARIO_1401 = 1401;
    public static final int SCENARIO_1501 = 1501;

    /**
     * Maps a mini-app id to the bean from its last start. That bean's event_start_time also holds
     * the session state: a positive time while the app is open, -1 after the used time is
     * reported, -2 after the end event. The map lives only in memory, so it is empty again after
     * the process restarts.
     */
    private HashMap<String, MXEventBean> miniAppUsedMap = new HashMap<>();

    /**
     * Loading marker set by addAppStartEvent and consumed by addAppStartUsedTime, which turns it
     * into one app_start event.
     */
    private MXEventBean appStartLoadingEvent;

    private MXEventBean openArticleEvent;

    /**
     * Optional hook; when it is set and both location permissions are granted, addLocationInfo
     * gives events to it instead of storing them directly.
     */
    private MXLocationListener mLocationListener;

    public static final String EVENT_TYPE_START_APP = "startApp";

    /**
     * Time of the last accepted mini-app start for any app, used to drop a second start that
     * arrives within one second.
     */
    private long lastAddMiniAppStartTime = 0;

    private EventRecordHelper() {
    }

    /**
     * The first check avoids taking the lock once the instance exists; the second check, inside
     * the lock, stops two threads that both saw null from each building an instance.
     */
    public static EventRecordHelper getInstance() {
        if (uniqueInstance == null) {
            synchronized (EventRecordHelper.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new EventRecordHelper();
                }
            }
        }
        return uniqueInstance;
    }

    public static void saveLocationIntervalTime(Context context, long timer) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_LOCATION_INTERVAL_TIME,
                String.valueOf(timer));
    }

    /**
     * Returns the stored interval in milliseconds, or the 2-minute default when the stored string
     * is null or empty; a non-numeric stored value makes Long.valueOf throw NumberFormatException.
     */
    public static long getLocationIntervalTime(Context context) {
        String intervalTime = MXAPI.getInstance(context).getValue(context, KEY_LOCATION_INTERVAL_TIME);
        if (TextUtils.isEmpty(intervalTime)) {
            return GET_LOCATION_INTERVAL_TIME;
        }
        return Long.valueOf(intervalTime);
    }

    public static void saveEventReportIntervalTime(Context context, long timer) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_EVENT_REPORT_INTERVAL_TIME,
                String.valueOf(timer));
    }

    /**
     * Same pattern as the location interval, falling back to 60 000 ms when nothing is stored.
     */
    public static long getEventReportIntervalTime(Context context) {
        String intervalTime = MXAPI.getInstance(context).getValue(context, KEY_EVENT_REPORT_INTERVAL_TIME);
        if (TextUtils.isEmpty(intervalTime)) {
            return UPLOAD_EVENTS_INTERVAL_TIME;
        }
        return Long.valueOf(intervalTime);
    }

    public static void saveEventLimitNumber(Context context, int number) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_EVENT_REPORT_LIMIT_NUMBER,
                String.valueOf(number));
    }

    /**
     * Falls back to 20 when nothing is stored; a non-numeric value makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int getEventLimitNumber(Context context) {
        String limitNumber = MXAPI.getInstance(context).getValue(context, KEY_EVENT_REPORT_LIMIT_NUMBER);
        if (TextUtils.isEmpty(limitNumber)) {
            return EVENT_EVENT_REPORT_LIMIT_NUMBER;
        }
        return Integer.valueOf(limitNumber);
    }

    public static void saveEventSettingTime(Context context, long timer) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_EVENT_REPORT_GET_SETTING_TIME, String.valueOf(timer));
    }

    /**
     * Returns 0 when no fetch has succeeded yet, so the first call to getEventReportSetting passes
     * its 24-hour check, since now minus 0 is far above the interval.
     */
    public static long getEventSettingTime(Context context) {
        String limitNumber = MXAPI.getInstance(context).getValue(context, KEY_EVENT_REPORT_GET_SETTING_TIME);
        if (TextUtils.isEmpty(limitNumber)) {
            return 0;
        }
        return Long.valueOf(limitNumber);
    }

    /**
     * addAppChangeEvent reads this timestamp back to compute how long the app stayed in the
     * foreground.
     */
    public static void saveNewestForegroundTime(Context context) {
        MXSharePreferenceUtils.saveNewestForegroundTime(context);
    }

    public static long getNewestForegroundTime(Context context) {
        return MXSharePreferenceUtils.getNewestForegroundTime(context);
    }

    /**
     * Returns Build.SERIAL, or "" if reading it throws; the device_id sent with uploads comes from
     * WBSysUtils instead.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            deviceId = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Removes every whitespace character, not just those at the ends: "Model X 2" becomes
     * "ModelX2". A null model yields "".
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    /**
     * Fetches report settings at most once per 24 hours, and only while event analysis is enabled.
     */
    public void getEventReportSetting(final Context context) {
        if (!isEventAnalyseEnable(context)) {
            return;
        }

        // Captured before the request is sent, so the saved fetch time is when the request
        // started, not when the answer came back.
        final long now = System.currentTimeMillis();
        long lastUploadTime = getEventSettingTime(context);
        // Example: a last fetch at 10 000 000 and now at 50 000 000 gives 40 000 000 ms, below 86
        // 400 000, so no request is made.
        if (now - lastUploadTime < EVENT_EVENT_REPORT_SETTING_INTERVAL_TIME) {
            return;
        }

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setCookies(null);
        List<NameValuePair> params = new ArrayList<>();
        requestBuilder.setParams(params);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.EVENTS_REPORT_SETTING);

        // The response is cast to a fastjson JSONObject. A null response, any other responseCode
        // or a missing data object leaves the fetch time unsaved, so the next call tries again.
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object response) {
                if (response == null) {
                    return;
                }

                JSONObject responseJson = (JSONObject) response;
                String responseCode = responseJson.getString("responseCode");
                if (!TextUtils.equals("80000", responseCode)) {
                    return;
                }
                JSONObject data = responseJson.getJSONObject("data");
                if (data == null) {
                    return;
                }
                // Saved before the values are read, so even a response whose limits are all zero
                // counts as a fetch for the next 24 hours.
                saveEventSettingTime(context, now);
                long timeLimit = data.getLongValue("timeLimit");
                // Zero or negative values, including missing fields, which fastjson's getLongValue
                // reads as 0, leave the earlier stored value or the default in place.
                if (timeLimit > 0) {
                    saveEventReportIntervalTime(context, timeLimit);
                }
                long locationTimeLimit = data.getLongValue("locationTimeLimit");
                if (locationTimeLimit > 0) {
                    saveLocationIntervalTime(context, locationTimeLimit);
                }
                int numberLimit = data.getIntValue("numberLimit");
                if (numberLimit > 0) {
                    saveEventLimitNumber(context, numberLimit);
                }
            }

            // Failures are ignored; because the fetch time was not saved, the next call repeats
            // the request.
            @Override
            public void failure(MXError error) {
            }
        };
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(requestBuilder);
    }

    /**
     * Builds a fresh official-account event from the caller's bean, copying only the id, scenario,
     * source and data. The start time is set to now whatever the caller's bean held, and an empty
     * event id records nothing.
     */
    public void addOcuEvent(Context context, MXEventBean bean) {
        String eventId = bean.getEvent_id();
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        MXEventBean ocuBean = new MXEventBean();
        ocuBean.setEvent_id(eventId);
        ocuBean.setEvent_group(EVENT_GROUP_OCU);
        ocuBean.setScenario_id(bean.getScenario_id());
        ocuBean.setEvent_start_time(System.currentTimeMillis());
        ocuBean.setUser(getUserJson(context).toString());
        ocuBean.setProduct(getProductJson(context).toString());
        ocuBean.setNetwork(getNetworkJson(context).toString());
        // Source and data are optional; when they are null the fields stay unset and
        // uploadMXEvents omits those keys.
        if (bean.getEvent_source() != null) {
            ocuBean.setEvent_source(bean.getEvent_source().toString());
        }

        if (bean.getEvent_data() != null) {
            ocuBean.setEvent_data(bean.getEvent_data().toString());
        }
        addLocationInfo(context, ocuBean);
    }

    /**
     * Records app_activate once per version name: when the stored version already equals the
     * running version nothing happens.
     */
    public void addAppActivateEvent(Context context) {
        String versionName = getVersonName(context);
        String currentVersion = MXSharePreferenceUtils.getCurrentAppVersion(context);
        if (!TextUtils.isEmpty(currentVersion) && TextUtils.equals(currentVersion, versionName)) {
            return;
        }

        // An empty version name, which getVersonName returns when the package lookup fails,
        // records nothing and leaves the stored version unchanged.
        if (TextUtils.isEmpty(versionName)) {
            return;
        }

        // Saved before the event goes through addLocationInfo, so if that call drops the event it
        // is not attempted again for this version.
        MXSharePreferenceUtils.saveCurrentAppVersion(context, versionName);
        long now = System.currentTimeMillis();
        MXEventBean appActivateEvent = new MXEventBean();
        appActivateEvent.setEvent_id(EVENT_APP_ACTIVATE);
        appActivateEvent.setEvent_group(EVENT_GROUP_APP);
        appActivateEvent.setEvent_start_time(now);
        appActivateEvent.setUser(getUserJson(context).toString());
        appActivateEvent.setProduct(getProductJson(context).toString());
        appActivateEvent.setNetwork(getNetworkJson(context).toString());
        addLocationInfo(context, appActivateEvent);
    }

    /**
     * Records an app_switch event carrying how long the app was in front; nothing is recorded
     * while no user is logged in.
     */
    public void addAppChangeEvent(Context context) {
        MXAPI wbDDApi = MXAPI.getInstance(context);
        if (wbDDApi.currentUser() == null) {
            return;
        }

        MXEventBean appChangeEvent = new MXEventBean();
        appChangeEvent.setEvent_id(EVENT_APP_CHANGE);
        appChangeEvent.setEvent_group(EVENT_GROUP_APP);
        long newestForegroundTime = getNewestForegroundTime(context);
        long now = System.currentTimeMillis();
        appChangeEvent.setEvent_start_time(now);
        // used_time is set only when a foreground time exists and is earlier than now: foreground
        // at 1 000 000 and now at 1 090 000 gives 90 000 ms.
        if (newestForegroundTime > 0 && now > newestForegroundTime) {
            appChangeEvent.setUsed_time(now - newestForegroundTime);
        }
        appChangeEvent.setUser(getUserJson(context).toString());
        appChangeEvent.setProduct(getProductJson(context).toString());
        appChangeEvent.setNetwork(getNetworkJson(context).toString());
        MXLog.log("mxdebug", "[EventRecordHelper] [addAppChangeEvent] event_id:{}, event_start_time:{}, event_end_time:{}, used_time:{}", appChangeEvent.getEvent_id(), appChangeEvent.getEvent_start_time(), appChangeEvent.getEvent_end_time(), appChangeEvent.getUsed_time());
        addLocationInfo(context, appChangeEvent);
    }

    /**
     * Only stores a loading marker in memory; nothing is recorded until addAppStartUsedTime runs,
     * and a second call replaces the earlier marker.
     */
    public void addAppStartEvent(Context context) {
        MXAPI wbDDApi = MXAPI.getInstance(context);
        if (wbDDApi.currentUser() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        final MXEventBean appStartEvent = new MXEventBean();
        appStartEvent.setEvent_id(EVENT_APP_START_LOADING);
        appStartEvent.setEvent_start_time(now);
        setAppStartLoadingEvent(appStartEvent);
    }

    /**
     * Turns the loading marker into an app_start event with start, end and duration: a marker at 5
     * 000 and now at 7 500 gives used_time 2 500.
     */
    public void addAppStartUsedTime(Context context) {
        MXAPI wbDDApi = MXAPI.getInstance(context);
        if (wbDDApi.currentUser() == null) {
            return;
        }
        MXEventBean appStartEvent = getAppStartLoadingEvent();
        if (appStartEvent == null) {
            return;
        }
        long now = System.currentTimeMillis();
        MXEventBean appStartUsedTime = new MXEventBean();
        appStartUsedTime.setEvent_id(EVENT_APP_START);
        appStartUsedTime.setEvent_group(EVENT_GROUP_APP);
        long start = appStartEvent.getEvent_start_time();
        // Only a positive start earlier than now is copied; otherwise the new bean keeps its
        // initial start time.
        if (now > start && start > 0) {
            appStartUsedTime.setEvent_start_time(start);
            appStartUsedTime.setEvent_end_time(now);
            appStartUsedTime.setUsed_time(now - start);
        }
        // When the branch above did not set a positive start, the event is discarded and the
        // marker is kept, so a later call can still use it.
        if (appStartUsedTime.getEvent_start_time() <= 0) {
            return;
        }
        // Cleared so that one loading marker yields at most one app_start event.
        setAppStartLoadingEvent(null);
        appStartUsedTime.setUser(getUserJson(context).toString());
        appStartUsedTime.setProduct(getProductJson(context).toString());
        appStartUsedTime.setNetwork(getNetworkJson(context).toString());

        addLocationInfo(context, appStartUsedTime);
    }

    /**
     * Builds the event_source object for mini-app events. It is empty when no user identity is
     * set; otherwise it holds "id", plus "name" when app info is found for the current identity
     * and app id.
     */
    private JSONObject getAppJson(Context context, String appId) {
        JSONObject miniappJson = new JSONObject();
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return miniappJson;
        }

        if (!TextUtils.isEmpty(appId)) {
            miniappJson.put("id", appId);
            ConversationManager conversationManager = ConversationManager.getInstance(context);
            AppInfo appInfo = conversationManager.getAppInfo3(userAccount.getCurrentIdentity().getId(), appId);
            if (appInfo != null) {
                miniappJson.put("name", appInfo.getName());
            }
        }
        return miniappJson;
    }

    /**
     * Overload that takes the app id from an AppInfo; a null AppInfo or an empty id records
     * nothing.
     */
    public void addMiniAppStartEvent(Context context, AppInfo appInfo, int scenarioId) {
        if (appInfo == null) {
            return;
        }

        String appId = appInfo.getApp_id();
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        addMiniAppStartEvent(context, appId, scenarioId);
    }

    /**
     * Restarts a session only for an app whose last session ended, which is state -2, reusing that
     * session's scenario id. Apps never started, still open, or only at -1 are skipped.
     */
    public void addMiniAppStartEventWithAppId(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        MXEventBean miniAppUsedBean = getMiniAppUsed(appId);
        if (miniAppUsedBean == null) {
            return;
        }
        String scenarioIdStr = miniAppUsedBean.getScenario_id();
        if (TextUtils.isEmpty(scenarioIdStr)) {
            return;
        }

        long startTime = miniAppUsedBean.getEvent_start_time();
        if (startTime != -2) {
            return;
        }
        // Integer.valueOf throws NumberFormatException for a non-numeric scenario id; the ids
        // stored by addMiniAppStartEvent come from String.valueOf of an int.
        int scenarioId = Integer.valueOf(scenarioIdStr);
        addMiniAppStartEvent(context, appId, scenarioId);
    }

    /**
     * Opens a mini-app session: the start bean goes into miniAppUsedMap, replacing any earlier
     * state for that app, and a miniapp_start event is recorded.
     */
    public void addMiniAppStartEvent(Context context, String appId, int scenarioId) {
        MXAPI wbDDApi = MXAPI.getInstance(context);
        if (wbDDApi.currentUser() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The throttle is shared by all apps: a start at 10 000 followed by one at 10 600 is
        // dropped because 600 is below 1000, even when the second start is for another app. The
        // time is updated only when a start is accepted.
        if ((now - lastAddMiniAppStartTime) < 1000) {
            return;
        }
        lastAddMiniAppStartTime = now;
        MXEventBean miniAppStartEvent = new MXEventBean();
        miniAppStartEvent.setEvent_id(EVENT_MINIAPP_START);
        miniAppStartEvent.setEvent_group(EVENT_GROUP_MINIAPP);
        miniAppStartEvent.setEvent_start_time(now);
        miniAppStartEvent.setScenario_id(String.valueOf(scenarioId));
        miniAppStartEvent.setUser(getUserJson(context).toString());
        miniAppStartEvent.setProduct(getProductJson(context).toString());
        miniAppStartEvent.setNetwork(getNetworkJson(context).toString());
        // The source is looked up once here and kept in the session bean, so the used-time and end
        // events reuse it without another lookup.
        miniAppStartEvent.setEvent_source(getAppJson(context, appId).toString());
        // Stored in the map before recording, so the session state exists even when
        // addLocationInfo drops the event.
        addMiniAppUsed(appId, miniAppStartEvent);

        addLocationInfo(context, miniAppStartEvent);
    }

    /**
     * Reports the time since the session started and moves the session to -1, so a second call
     * without a new start records nothing.
     */
    public void addMiniAppUsedEvent(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        MXEventBean miniAppUsedBean = getMiniAppUsed(appId);
        if (miniAppUsedBean == null) {
            return;
        }
        String scenarioIdStr = miniAppUsedBean.getScenario_id();
        if (TextUtils.isEmpty(scenarioIdStr)) {
            return;
        }

        long startTime = miniAppUsedBean.getEvent_start_time();
        long now = System.currentTimeMillis();
        // Negative values are the -1 and -2 state markers and a start time after now cannot yield
        // a duration; with start 20 000 and now 35 000, used_time is 15 000.
        if (now < startTime || startTime < 0) {
            return;
        }

        // The state changes before the event is built; putting the bean back stores the same
        // object under the same id.
        miniAppUsedBean.setEvent_start_time(-1);
        addMiniAppUsed(appId, miniAppUsedBean);

        MXEventBean miniAppUsedEvent = new MXEventBean();
        miniAppUsedEvent.setEvent_id(EVENT_MINIAPP_USED_TIME);
        miniAppUsedEvent.setEvent_group(EVENT_GROUP_MINIAPP);
        miniAppUsedEvent.setScenario_id(miniAppUsedBean.getScenario_id());
        // The event's start time is the reporting time, not the session start; the session length
        // goes in used_time.
        miniAppUsedEvent.setEvent_start_time(now);
        miniAppUsedEvent.setUsed_time(now - startTime);
        miniAppUsedEvent.setUser(getUserJson(context).toString());
        miniAppUsedEvent.setProduct(getProductJson(context).toString());
        miniAppUsedEvent.setNetwork(getNetworkJson(context).toString());
        // Uses the source saved at session start, and does a fresh lookup only when that source is
        // empty.
        if (!TextUtils.isEmpty(miniAppUsedBean.getEvent_source())) {
            miniAppUsedEvent.setEvent_source(miniAppUsedBean.getEvent_source().toString());
        } else {
            miniAppUsedEvent.setEvent_source(getAppJson(context, appId).toString());
        }

        addLocationInfo(context, miniAppUsedEvent);
    }

    /**
     * Records miniapp_end and moves the session to -2, which is the only state from which
     * addMiniAppStartEventWithAppId restarts it.
     */
    public void addMiniAppEndEvent(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        MXEventBean miniAppUsedBean = getMiniAppUsed(appId);
        if (miniAppUsedBean == null) {
            return;
        }
        String scenarioIdStr = miniAppUsedBean.getScenario_id();
        if (TextUtils.isEmpty(scenarioIdStr)) {
            return;
        }

        long startTime = miniAppUsedBean.getEvent_start_time();
        // An end event is sent only once the start time is no longer positive, i.e. after
        // addMiniAppUsedEvent has reported the used time and set -1. A bean already at -2 is
        // skipped, so one session sends one end event.
        if (startTime > 0 || startTime == -2) {
            return;
        }
        // Set before the event is built, so repeated end calls stop at the -2 check above.
        miniAppUsedBean.setEvent_start_time(-2);
        addMiniAppUsed(appId, miniAppUsedBean);

        long now = System.currentTimeMillis();
        MXEventBean miniAppEndEvent = new MXEventBean();
        miniAppEndEvent.setEvent_id(EVENT_MINIAPP_END);
        miniAppEndEvent.setEvent_group(EVENT_GROUP_MINIAPP);
        miniAppEndEvent.setScenario_id(miniAppUsedBean.getScenario_id());
        // The end event carries only its reporting time; no used_time is set here.
        miniAppEndEvent.setEvent_start_time(now);
        miniAppEndEvent.setUser(getUserJson(context).toString());
        miniAppEndEvent.setProduct(getProductJson(context).toString());
        miniAppEndEvent.setNetwork(getNetworkJson(context).toString());
        if (!TextUtils.isEmpty(miniAppUsedBean.getEvent_source())) {
            miniAppEndEvent.setEvent_source(miniAppUsedBean.getEvent_source().toString());
        } else {
            miniAppEndEvent.setEvent_source(getAppJson(context, appId).toString());
        }

        addLocationInfo(context, miniAppEndEvent);
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties. get is static, so
     * the object passed to invoke is ignored. Any failure, or an empty value, returns
     * defaultValue.
     */
    private String getProp(String name, String defaultValue) {
        String value = defaultValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            value = (String) (get.invoke(c, name));
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Looks up a vendor build class by reflection and returns true only when its reported brand
     * equals "Harmony", ignoring case. A missing class or method, or a null brand, lands in the
     * catch and gives false.
     */
    private boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            // Not a Huawei system build
        }

        return false;
    }

    private String getHarmonyVersion() {
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * Uses the platform version property when that OS is detected and the property is non-empty,
     * and otherwise Build.VERSION.RELEASE.
     */
    private String getOsVersion() {
        String osVersion = "";
        if (isHarmonyOs()) {
            osVersion = getHarmonyVersion();
            if (!TextUtils.isEmpty(osVersion)) {
                return osVersion;
            }
        }
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns "HarmonyOS" only when detection succeeds and the version property is non-empty,
     * matching the condition in getOsVersion, so os_type and os_version describe the same system.
     */
    private String getDeviceOsType() {
        String osType = "";
        if (isHarmonyOs()) {
            osType = getHarmonyVersion();
            if (!TextUtils.isEmpty(osType)) {
                return "HarmonyOS";
            }
        }
        return "Android";
    }

    /**
     * Reads versionName for this app's own package; "" is returned when the package is not found.
     */
    private String getVersonName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";

        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }
        return versionName;
    }

    /**
     * Returns an empty object when nobody is logged in; otherwise it copies id, names, department
     * and network fields from MXCurrentUser.
     */
    private JSONObject getUserJson(Context context) {
        JSONObject userJson = new JSONObject();
        MXAPI wbDDApi = MXAPI.getInstance(context);
        MXCurrentUser currentUser = wbDDApi.currentUser();
        if (currentUser == null) {
            return userJson;
        }
        userJson.put("mx_user_id", currentUser.getId());
        userJson.put("mx_user_name", currentUser.getName());
        userJson.put("mx_login_name", currentUser.getLoginName());
        userJson.put("mx_dep_id", currentUser.getDept_id());
        userJson.put("mx_dep_name", currentUser.getDept_name());
        userJson.put("mx_network_id", currentUser.getNetworkID());
        userJson.put("mx_network_name", currentUser.getNetworkName());
        return userJson;
    }

    /**
     * Built during the upload loop for each entry, so the device fields describe the device at
     * sending time, not at recording time. device_type is fixed at "android" even when os_type
     * reports the other platform.
     */
    private JSONObject getDeviceJson(Context context) {
        JSONObject deviceJson = new JSONObject();

        deviceJson.put("device_id", WBSysUtils.getDeviceUniqueIdentifier(context));
        deviceJson.put("device_type", "android");
        deviceJson.put("os_type", getDeviceOsType());
        deviceJson.put("os_version", getOsVersion());
        deviceJson.put("device_model", getModel());
        return deviceJson;
    }

    private JSONObject getProductJson(Context context) {
        JSONObject productJson = new JSONObject();
        productJson.put("package_name", context.getPackageName());
        productJson.put("version", getVersonName(context));
        return productJson;
    }

    /**
     * network_type is added only when the active network is connected, and an empty object is
     * returned otherwise. The IP is then read from the Wi-Fi connection info whatever the active
     * network type is.
     */
    private JSONObject getNetworkJson(Context context) {
        JSONObject networkJson = new JSONObject();
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            networkJson.put("network_type", mNetworkInfo.getTypeName());
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int ipVal = wifiInfo.getIpAddress();
                networkJson.put("network_ip", intToIp(ipVal));
            }
        }
        return networkJson;
    }

    /**
     * The lowest byte of the int is printed first and the highest last. Each shift moves one byte
     * down and the 0xFF mask keeps only that byte, which also strips the sign bits that >> copies
     * in for negative values.
     */
    private String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    public void setAppStartLoadingEvent(MXEventBean appStartLoadingEvent) {
        this.appStartLoadingEvent = appStartLoadingEvent;
    }

    public MXEventBean getAppStartLoadingEvent() {
        return appStartLoadingEvent;
    }

    /**
     * Attaches the given position as a JSON coordinate string and stores the bean. Its parameters
     * are ordered longitude then latitude, while CoordinateCallback lists latitude first.
     */
    public void addEvent(Context context, double longitude, double latitude, MXEventBean mxEventBean) {
        JSONObject coordinateJson = new JSONObject();
        coordinateJson.put("longitude", longitude);
        coordinateJson.put("latitude", latitude);
        mxEventBean.setCoordinate(coordinateJson.toString());
        CacheEngine.getInstance(context).insertEvent(mxEventBean);
    }

    public interface CoordinateCallback {
        void onCoordinate(double latitude, double longitude);
    }

    /**
     * Every add method here except addAppStartEvent ends in this call. The first check drops the
     * event without storing it. With both fine and coarse location granted and a listener set, the
     * bean goes to the listener and is not stored here; otherwise it is stored at once without
     * coordinates.
     */
    public void addLocationInfo(Context context, MXEventBean mxEventBean) {
        if (unCheckLocationPermission(context)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            MXLocationListener mxLocationListener = getLocationListener();
            if (mxLocationListener != null) {
                mxLocationListener.startLocation(mxEventBean);
            } else {
                CacheEngine.getInstance(context).insertEvent(mxEventBean);
            }
        } else {
            CacheEngine.getInstance(context).insertEvent(mxEventBean);
        }
    }

    /**
     * Returns true, meaning the event is not recorded, when event analysis is disabled, no user
     * identity is set, or MXFeatureEngine reports IM as disabled.
     */
    private boolean unCheckLocationPermission(Context context) {
        boolean isEventAnalyseEnable = getInstance().isEventAnalyseEnable(context);
        if (!isEventAnalyseEnable) {
            return true;
        }

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return true;
        }
        boolean unCheckLocationPermission = !MXFeatureEngine.getInstance(context).isIMEnable();
        return unCheckLocationPermission;
    }

    /**
     * Sends the stored events, except app-start ones as read by getEventsExcludingAppStart, as one
     * JSON array, while event analysis is enabled and events exist.
     */
    public void uploadMXEvents(final Context context) {
        boolean isEventAnalyseEnable = isEventAnalyseEnable(context);
        if (!isEventAnalyseEnable) {
            return;
        }
        final long now = System.currentTimeMillis();
        long lastUploadTime = MXSharePreferenceUtils.getLastUploadEventsTime(context);
        CacheEngine cachePersonManager = CacheEngine.getInstance(context);
        List<MXEventBean> events = cachePersonManager.getEventsExcludingAppStart();
        if (events == null || events.isEmpty()) {
            return;
        }

        // Skips only while both the interval has not passed and the batch is below the limit: 30
        // 000 ms after the last upload with a 60 000 ms interval, 5 events wait while 25 events
        // are sent now.
        if ((now - lastUploadTime) < getEventReportIntervalTime(context) && events.size() < getEventLimitNumber(context)) {
            return;
        }
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setCookies(null);
        List<NameValuePair> params = new ArrayList<>();
        JSONArray appStartEvents = new JSONArray();
        for (MXEventBean bean : events) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version", EVENTS_VERSION);
            // The entry id is built from the send time in milliseconds, "-" and a random number
            // from 0 to 999, so each upload attempt gives a stored event a new id.
            jsonObject.put("id", System.currentTimeMillis() + "-" + (new Random().nextInt(1000)));
            jsonObject.put("event_id", bean.getEvent_id());
            jsonObject.put("event_group", bean.getEvent_group());
            jsonObject.put("event_start_time", bean.getEvent_start_time());
            jsonObject.put("event_end_time", bean.getEvent_end_time());
            jsonObject.put("used_time", bean.getUsed_time());
            // Stored fields are JSON strings; they are parsed back into objects so they nest in
            // the entry instead of appearing as quoted strings. Empty fields are left out, and a
            // malformed stored string makes JSON.parseObject throw.
            if (!TextUtils.isEmpty(bean.getScenario_id())) {
                jsonObject.put("scenario_id", bean.getScenario_id());
            }
            jsonObject.put("device", getDeviceJson(context));
            if (!TextUtils.isEmpty(bean.getUser())) {
                jsonObject.put("user", JSON.parseObject(bean.getUser()));
            }
            if (!TextUtils.isEmpty(bean.getProduct())) {
                jsonObject.put("product", JSON.parseObject(bean.getProduct()));
            }
            if (!TextUtils.isEmpty(bean.getNetwork())) {
                jsonObject.put("network", JSON.parseObject(bean.getNetwork()));
            }
            if (!TextUtils.isEmpty(bean.getCoordinate())) {
                jsonObject.put("coordinate", JSON.parseObject(bean.getCoordinate()));
            }
            if (!TextUtils.isEmpty(bean.getEvent_data())) {
                jsonObject.put("event_data", JSON.parseObject(bean.getEvent_data()));
            }
            if (!TextUtils.isEmpty(bean.getEvent_source())) {
                jsonObject.put("event_source", JSON.parseObject(bean.getEvent_source()));
            }
            appStartEvents.add(jsonObject);
        }

        requestBuilder.setContentType("application/json");
        requestBuilder.setBody(appStartEvents.toString());
        requestBuilder.setParams(params);
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setUrl(MXInterface.UPLOAD_EVENTS);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object response) {
                if (response == null) {
                    return;
                }

                JSONObject responseJson = (JSONObject) response;
                String responseCode = responseJson.getString("responseCode");
                if (!TextUtils.equals("80000", responseCode)) {
                    return;
                }
                // The upload time is saved only when the server returns the expected responseCode;
                // any other code or a failure leaves the events stored for the next attempt.
                MXSharePreferenceUtils.saveLastUploadEventsTime(context, now);
                //清库
                CacheEngine.getInstance(context).deleteAllEvents();
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxdebug", "[EventRecordHelper] [uploadMXEvents] error:{}", error);
            }
        };
        apiCallback.setViewCallBack(apiCallback);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(requestBuilder);
    }

    /**
     * Reports a USER_LOGIN item through addIntegralTask, at most once per DEFAULT_UPLOAD_INTERVAL
     * after the last success. Unlike the event methods, it does not check isEventAnalyseEnable.
     */
    public void uploadStartApp(final Context context) {
        final long now = System.currentTimeMillis();
        long lastUploadStartAppTime = MXSharePreferenceUtils.getLastUploadStartAppTime(context);
        if ((now - lastUploadStartAppTime) < DEFAULT_UPLOAD_INTERVAL) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event_type", "USER_LOGIN");
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // user_id is included only when a user identity is set.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            jsonObject.put("user_id", userAccount.getCurrentIdentity().getId());
        }
        JSONObject extParamsJson = new JSONObject();
        String uniqueIdentifierByPre = "";
        // When the identifier lookup throws, "android_" plus the current milliseconds is used as
        // the requestId.
        try {
            uniqueIdentifierByPre = WBSysUtils.getUniqueIdentifierByPre(context);
        } catch (Exception e) {
            uniqueIdentifierByPre = "android_" + String.valueOf(now);
        }
        extParamsJson.put("requestId", uniqueIdentifierByPre);
        // ext_params is sent as a JSON string inside the item, not as a nested object.
        jsonObject.put("ext_params", extParamsJson.toString());
        jsonArray.add(jsonObject);
        UserService userService = new UserService();
        WBViewCallBack wbViewCallBack = new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                // Saved only on success, so after a failure the next call sends the report again.
                MXSharePreferenceUtils.saveLastUploadStartAppTime(context, now);
                MXLog.log("mxdebug", "[EventRecordHelper] [uploadStartApp] success!");
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxdebug", "[EventRecordHelper] [uploadStartApp] error:{}", error);
            }
        };
        userService.addIntegralTask(jsonArray, wbViewCallBack);
    }

    /**
     * Reads a preference flag that gates the settings fetch, the upload and every event passing
     * through addLocationInfo.
     */
    public boolean isEventAnalyseEnable(Context context) {
        boolean eventAnalyseEnable = PreferenceUtils.getBoolean(context, "mx_event_analyse_enable");
        return eventAnalyseEnable;
    }

    /**
     * Replaces any state already held for this app id; each id has one slot.
     */
    public void addMiniAppUsed(String appId, MXEventBean mxEvent) {
        miniAppUsedMap.put(appId, mxEvent);
    }

    /**
     * After removal, the restart, used-time and end calls for this id do nothing until
     * addMiniAppStartEvent runs again.
     */
    public void removeMiniAppUsed(String appId) {
        miniAppUsedMap.remove(appId);
    }

    public MXEventBean getMiniAppUsed(String appId) {
        return miniAppUsedMap.get(appId);
    }

    public void setOpenArticleEvent(MXEventBean article) {
        this.openArticleEvent = article;
    }

    public MXEventBean getOpenArticleEvent() {
        return openArticleEvent;
    }

    /**
     * addLocationInfo does not store the bean itself when it calls startLocation, so the event
     * reaches the cache only if the listener stores it, for example through addEvent.
     */
    public interface MXLocationListener {
        public void startLocation(MXEventBean mxEventBean);
    }

    /**
     * Setting null makes addLocationInfo store events at once, without coordinates.
     */
    public void setLocationListener(MXLocationListener mLocationListener) {
        this.mLocationListener = mLocationListener;
    }

    public MXLocationListener getLocationListener() {
        return mLocationListener;
    }
}
