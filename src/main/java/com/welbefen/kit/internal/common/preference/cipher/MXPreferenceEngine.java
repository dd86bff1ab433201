/*
 * Stores the app's settings as string key/value rows in the preference_list table of a SQLCipher
 * database, which PreferenceDbAccess opens. getInstance creates a process-wide singleton and fills
 * static context, helper and database fields; close() clears them, and the next getInstance
 * reopens the database. Table reads go through readPreferenceValue, and writes go through
 * savePreferenceValue (INSERT OR REPLACE) or removePreferenceValue (delete), each under the
 * instance lock. The typed getters build keys by appending account, user, network or module ids to
 * fixed prefixes, and they return a default when the stored string is missing. socksLock wraps
 * tunnel settings and JSON-list values and is always taken before lock. migratePreferenceValue
 * copies entries from two SharedPreferences files and a stored token object into the table.
 */
package com.welbefen.kit.internal.common.preference.cipher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXNetwork;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.StickyConversation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfoOrder;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchInfo;
import com.welbefen.kit.internal.common.bean.im.InformMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.bean.ChatComeInTime;
import com.welbefen.kit.internal.im.bean.ChatLastUpComing;
import com.welbefen.kit.ui.widget.FontStyle;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import unnamed.ChatDatabase;
import unnamed.MessageCache;

/**
 * Singleton facade over the preference_list table. Each instance carries only the two lock
 * objects, while the context, the database handle and the PreferenceDbAccess helper are static and
 * shared by whatever instance is current.
 */
public class MXPreferenceEngine {

    /**
     * Application context captured on every getInstance call. migratePreferenceValue,
     * clearPersonalCid and the ChatDatabase fallbacks use it, and close() sets it to null.
     */
    private static Context mContext = null;

    /**
     * Current singleton. getInstance replaces it whenever it or the database handle is null.
     */
    private static MXPreferenceEngine uniqueInstance = null;

    /**
     * Handle that every query, insert and delete runs against. After close() it is null, so
     * getInstance builds a new instance and reopens the database.
     */
    private static SQLiteDatabase mDatabase = null;

    /**
     * Serializes every database read and write. The MQTT getters and setters take it again around
     * their calls, which works because Java monitors are reentrant.
     */
    private final Object lock = new Object();

    /**
     * Helper that opens the database. close() closes it before the handle it returned.
     */
    private static PreferenceDbAccess db = null;

    /**
     * Outer lock for tunnel settings and JSON-list values. Methods holding it call
     * readPreferenceValue or savePreferenceValue, which then take lock, so the order is always
     * socksLock before lock.
     */
    private Object socksLock = new Object();

    private MXPreferenceEngine() {

    }

    /**
     * Stores the application context rather than the caller's own context, for example an
     * Activity, because the field is static and outlives the caller. mContext is overwritten on
     * each call even when the instance already exists.
     */
    public static MXPreferenceEngine getInstance(Context context) {
        mContext = context.getApplicationContext();
        synchronized (MXPreferenceEngine.class) {
            // Rebuilding when either field is null means a call made after close() reopens the
            // database instead of returning an instance with no handle.
            if (uniqueInstance == null || mDatabase == null) {
                uniqueInstance = new MXPreferenceEngine();
                synchronized (MXPreferenceEngine.class) {
                    db = new PreferenceDbAccess(mContext);
                    // The handle comes from the helper just created, so the helper must exist
                    // before this line runs.
                    mDatabase = db.getDatabase(mContext);
                    mContext = context.getApplicationContext();
                }
            }
            return uniqueInstance;

        }
    }

    /**
     * Only readPreferenceValue and isReday consult this file check. The save and remove paths go
     * straight to mDatabase.
     */
    private boolean isDBNotExist() {
        return !WBSysUtils.checkDBExists("PREFERENCE_CIPHERED.db");
    }

    /**
     * A missing or empty value gives false. Any other text gives true only when it equals "true"
     * ignoring case, as Boolean.parseBoolean does; the other boolean getters below follow the same
     * rule.
     */
    public boolean checkCircleTotalUnreadMark(String userName) {

        String value = this.readPreferenceValue("circle_unread_" + userName);
        if (value == null || "".equals(value))
            return false;
        return Boolean.parseBoolean(value);
    }

    public boolean checkContactRefreshMark(int accountId) {

        String value = this.readPreferenceValue("contact_refresh_" + accountId);
        if (value == null || "".equals(value))
            return false;
        return Boolean.parseBoolean(value);
    }

    /**
     * All three drafts are keyed by the current identity's id, not the account id. A null account
     * or a null identity leaves everything untouched.
     */
    public void clearCircleDrafts(UserAccount account) {
        if (account == null || account.getCurrentIdentity() == null)
            return;
        this.clearCircleMessageDraft(account.getCurrentIdentity().getId());

        this.clearCircleReplyDraft(account.getCurrentIdentity().getId());

        this.clearCircleShareDraft(account.getCurrentIdentity().getId());
    }

    public void clearCircleMessageDraft(int accountId) {
        this.removePreferenceValue("circle_message_draft_" + accountId);
    }

    public void clearCircleReplyDraft(int accountId) {
        this.removePreferenceValue("circle_reply_draft_" + accountId);
    }

    public void clearCircleShareDraft(int accountId) {
        this.removePreferenceValue("circle_share_draft_" + accountId);
    }

    public void clearCircleTotalUnreadMark(String userName) {
        this.removePreferenceValue("circle_unread_" + userName);
    }

    public void clearContactRefreshMark(int accountId) {
        this.removePreferenceValue("contact_refresh_" + accountId);
    }

    /**
     * Walks every network of the current user and writes a NULL value for that network's key
     * rather than deleting the row. readPreferenceValue then returns null, just as it does for a
     * missing key.
     */
    public void clearPersonalCid() {

        MXCurrentUser currentUser = MXAPI.getInstance(mContext).currentUser();

        if (currentUser == null) {
            return;
        }

        List<MXNetwork> networkList = currentUser.getNetworks();

        if (networkList == null) {
            return;
        }

        // Null network entries are skipped, so one bad entry doesn't stop the rest from being
        // cleared.
        for (MXNetwork network : networkList) {
            if (network == null) {
                continue;
            }
            this.savePreferenceValue("personal_dynamic_ocu_cid_" + network.getId(), null);
        }

    }

    public void clearPushServerConfig() {
        this.removePreferenceValue("sdp_push_host_config");
    }

    public void clearSendingMessage(String sharedKey) {
        this.removePreferenceValue("preference_email_sending_message_" + sharedKey);
    }

    public void clearStrongBoxMessageDraft(int accountId) {
        this.removePreferenceValue("strongbox_message_draft_" + accountId);
    }

    /**
     * Writes "false" instead of deleting the row; getSwitchWorkbench returns false in both cases.
     */
    public void clearSwitchWorkbench(int workbenchId) {
        this.savePreferenceValue("switch_workbench-" + workbenchId, "false");
    }

    public void clearVpnServerConfig() {
        this.removePreferenceValue("sdp_server_host_config");
    }

    /**
     * Removing both keys makes getWebZoomLevel fall back to the zoom level derived from the font
     * size.
     */
    public void clearWebZoomIndependent(int accountId) {
        this.removePreferenceValue("mx_web_zoon_independent_" + accountId);
        this.removePreferenceValue("mx_web_zoon_level_" + accountId);
    }

    /**
     * Closes the helper first and then the handle, and drops the singleton so the next getInstance
     * reopens the database. An instance obtained earlier still holds this lock, but its reads then
     * return null and its writes end in a caught exception.
     */
    public void close() {
        synchronized (lock) {
            if (db != null) {
                db.close();
                db = null;
            }
            if (mDatabase != null) {
                mDatabase.close();
                mDatabase = null;
            }
            uniqueInstance = null;
            mContext = null;
        }
    }

    public void deleteUserToken() {
        this.removePreferenceValue("preference_user_token");
    }

    /**
     * Disabling stores "false", while enabling simply removes the row, because isMainGroupAlert
     * treats a missing value as true.
     */
    public void disableMainGroupAlert(int accountId) {
        this.savePreferenceValue("main_group_alert_" + accountId, "false");
    }

    public void enableMainGroupAlert(int accountId) {
        this.removePreferenceValue("main_group_alert_" + accountId);
    }

    public String getAppAnaData() {
        return this.readPreferenceValue("preference_ana_data");
    }

    public String getAppInfoAvatar(String appId) {
        return this.readPreferenceValue("app_info_avatar_" + appId);
    }

    /**
     * Parses the stored JSON array under socksLock, so it can't interleave with
     * saveAppStoreLocalDisplayOrder. When parsing yields null, as it does for a missing key, the
     * method returns an empty list. Malformed JSON throws out of the method.
     */
    public List<AppInfoOrder> getAppStoreLocalDisplayOrder(int accountId) {
        List<AppInfoOrder> result = new ArrayList<AppInfoOrder>();
        synchronized (socksLock) {
            // The list allocated above is always replaced here, so callers get either the parsed
            // list or the empty fallback.
            result = JSON.parseArray(this.readPreferenceValue("app_store_local_display_order_" + accountId), AppInfoOrder.class);
            if (result == null) {
                result = new ArrayList<AppInfoOrder>();
            }
        }
        return result;
    }

    public List<String> getAppStoreLocalRecentUse(int accountId) {
        List<String> result = new ArrayList<String>();
        synchronized (socksLock) {
            result = JSON.parseArray(this.readPreferenceValue("app_store_local_recent_use_app_" + accountId), String.class);
            if (result == null) {
                result = new ArrayList<String>();
            }
        }
        return result;
    }

    public List<String> getAppStoreOthersOrder(int accountId) {
        List<String> result = new ArrayList<String>();
        synchronized (socksLock) {
            result = JSON.parseArray(this.readPreferenceValue("app_store_others_order_" + accountId), String.class);
            if (result == null) {
                result = new ArrayList<String>();
            }
        }
        return result;
    }

    /**
     * Example: appId "x1" with accountId 7 reads key "app_unread_count_7_appIDx1". A missing value
     * gives 0, and non-numeric text throws NumberFormatException.
     */
    public int getAppUnreadCount(String appId, int accountId) {
        String value = this.readPreferenceValue("app_unread_count_" + accountId + "_appID" + appId);
        if ((value == null) || ("".equals(value))) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    public String getAutoUploadLogTime(int accountId) {
        return this.readPreferenceValue("upload_log_auto_time_" + accountId);
    }

    /**
     * This key is global rather than per account, unlike the other chat lists here.
     */
    public List<ChatComeInTime> getChatComeInTimeList() {
        List<ChatComeInTime> result = new ArrayList<ChatComeInTime>();
        synchronized (socksLock) {
            result = JSON.parseArray(this.readPreferenceValue("preference_chat_come_in_time"), ChatComeInTime.class);
            if (result == null) {
                result = new ArrayList<ChatComeInTime>();
            }
        }
        return result;
    }

    public List<String> getChatFileTransCloud() {
        List<String> result = new ArrayList<String>();
        synchronized (socksLock) {
            result = JSON.parseArray(this.readPreferenceValue("preference_chat_file_trans_cloud_key"), String.class);
            if (result == null) {
                result = new ArrayList<String>();
            }
        }
        return result;
    }

    public List<ChatLastUpComing> getChatLastUpComingList(int accountId) {
        List<ChatLastUpComing> result = new ArrayList<ChatLastUpComing>();
        synchronized (socksLock) {
            result = JSON.parseArray(this.readPreferenceValue("preference_chat_last_up_coming_info_list_" + accountId), ChatLastUpComing.class);
            if (result == null) {
                result = new ArrayList<ChatLastUpComing>();
            }
        }
        return result;
    }

    /**
     * Returns the raw stored string, not a parsed list. The initial "" is overwritten, so a
     * missing key gives null.
     */
    public String getChatUpComingList(int accountId) {
        String result = "";
        synchronized (socksLock) {
            result = this.readPreferenceValue("preference_chat_up_coming_list_" + accountId);
        }
        return result;
    }

    public List<String> getChatUpComingReadIdList(int accountId) {
        List<String> result = new ArrayList<String>();
        synchronized (socksLock) {
            result = JSON.parseArray(this.readPreferenceValue("preference_chat_up_coming_read_id_list_" + accountId), String.class);
            if (result == null) {
                result = new ArrayList<String>();
            }
        }
        return result;
    }

    public String getCircleMessageDraft(int accountId) {
        return this.readPreferenceValue("circle_message_draft_" + accountId);
    }

    public String getCircleOrder(int accountId) {
        return this.readPreferenceValue("circle_order_" + accountId);
    }

    public String getCircleReplyDraft(int accountId) {
        return this.readPreferenceValue("circle_reply_draft_" + accountId);
    }

    public String getCircleShareDraft(int accountId) {
        return this.readPreferenceValue("circle_share_draft_" + accountId);
    }

    /**
     * The getter takes an id from the caller, but saveCommonAppsLocalChanged keys on the current
     * identity's id. The caller must pass that same identity id to read back what was saved.
     */
    public boolean getCommonAppsLocalChanged(int accountId) {
        String commonAppsLocalChangedStr = this.readPreferenceValue("preference_common_apps_local_changed_" + accountId);
        if (TextUtils.isEmpty(commonAppsLocalChangedStr)) {
            return false;
        }
        return Boolean.parseBoolean(commonAppsLocalChangedStr);
    }

    public String getContactsDataDate(int accountId) {
        return this.readPreferenceValue("contacts_data_date_" + accountId);
    }

    /**
     * A missing value gives 0. Stored text that isn't a long throws NumberFormatException.
     */
    public long getContactsDataSize(int accountId) {
        String value = this.readPreferenceValue("contacts_data_size_" + accountId);
        if (value == null || "".equals(value))
            return 0;
        return Long.parseLong(value);
    }

    public String getContactsDataVersion(int accountId) {
        return this.readPreferenceValue("contacts_data_version_" + accountId);
    }

    /**
     * Returns {messageId, seq}, with -1 meaning unknown. The lookup tries MessageCache, then the
     * table, and then the local database for the id. Any exception, such as a null user,
     * unparsable text or a missing legacy id key (parseInt(null) throws), yields {-1, -1}.
     */
    public int[] getConversationLastMessageInfo(UserAccount currentUser) {
        try {
            int info[] = {-1, -1};
            int identityId = currentUser.getAccount_id();
            // Cache lookup first, using the same key and "id,seq" format that
            // saveConversationLastMessageInfo writes. Example: "1520,87" becomes {1520, 87}. A hit
            // returns without touching the table.
            String value = MessageCache.getInstance().get("conversation_last_message_seq_" + identityId);
            if (!TextUtils.isEmpty(value)) {
                if (value.contains(",")) {
                    String[] temp = value.split(",");
                    info[0] = Integer.parseInt(temp[0]);
                    info[1] = Integer.parseInt(temp[1]);
                } else {
                    info[0] = Integer.parseInt(this.readPreferenceValue("conversation_last_message_id_" + identityId));
                    info[1] = Integer.parseInt(value);
                }
                // no stored message id: fall back to the local database
                if (info[0] == -1) {
                    info[0] = ChatDatabase.getInstance(mContext).findUnsentMessageId(1, currentUser.getCurrentIdentity().getId());
                }
                return info;
            }

            // Cache miss: the same parse runs against the table copy. If nothing is stored there
            // either, both slots stay -1 up to this point.
            value = this.readPreferenceValue("conversation_last_message_seq_" + identityId);
            if (value != null && !"".equals(value)) {
                if (value.contains(",")) {
                    String[] temp = value.split(",");
                    info[0] = Integer.parseInt(temp[0]);
                    info[1] = Integer.parseInt(temp[1]);
                } else {
                    info[0] = Integer.parseInt(this.readPreferenceValue("conversation_last_message_id_" + identityId));
                    info[1] = Integer.parseInt(value);
                }
            }

            // Also runs when neither store had a value, giving for example {idFromDatabase, -1}.
            // The database is queried with the current identity's id, while the keys above use the
            // account id.
            if (info[0] == -1) {
                info[0] = ChatDatabase.getInstance(mContext).findUnsentMessageId(1, currentUser.getCurrentIdentity().getId());
            }
            return info;
        } catch (Exception e) {
            return new int[]{-1, -1};
        }
    }

    /**
     * A missing or empty value gives -1, and a non-numeric value throws from Integer.valueOf.
     */
    public int getCurrentDomain(int userId) {
        String value = this.readPreferenceValue("PREFERENCE_DOMAIN_CURRENT_" + userId);
        return (TextUtils.isEmpty(value) ? -1 : Integer.valueOf(value));
    }

    /**
     * A missing or empty value gives display order 0.
     */
    public int getCustomConversationDisplayOrder(String customConversationId) {
        String value = this.readPreferenceValue("custom_conversation_displayorder_" + customConversationId);
        if (value != null && !"".equals(value)) {
            return Integer.parseInt(value);
        } else {
            return 0;
        }
    }

    public boolean getFloatWindowHide() {
        String value = this.readPreferenceValue("preference_float_window_hide");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Falls back to FontStyle.Base when nothing is stored. A stored name that no longer matches an
     * enum constant makes FontStyle.valueOf throw IllegalArgumentException.
     */
    public FontStyle getFontSize(int accountId) {
        String fontSizeName = this.readPreferenceValue("ui_font_size_" + accountId);
        if (TextUtils.isEmpty(fontSizeName))
            fontSizeName = FontStyle.Base.name();
        FontStyle currentFontStyle = FontStyle.valueOf(fontSizeName);

        return currentFontStyle;
    }

    /**
     * Gives -1 when nothing is stored. The setters for this key are setFromlastseenStartTime and
     * setFromlastseenTimestamp.
     */
    public long getFromlastseenTimestamp() {
        String value = this.readPreferenceValue("PREFERENCE_FROMLASTSEEN_START_TIMESTAMP");
        if (value == null || "".equals(value))
            return -1;
        return Long.parseLong(value);
    }

    /**
     * Key example: account 3 and user 8 give "group_personal_watermark_3_8". An unparsable value
     * is logged and treated as 0, the same as a missing one.
     */
    public long getGroupPersonalDataWatermark(int accountId, int userId) {

        String value = this.readPreferenceValue("group_personal_watermark_" + accountId + "_" + userId);

        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                MXLog.e("MXPreferenceEngine", e);
            }
        }

        return 0;
    }

    public String getHoldBackMessagePullAndArriveParam(int id) {
        return this.readPreferenceValue("hold_back_message_pull_and_arrive-" + id);
    }

    public String getHttpServerConfig() {
        return this.readPreferenceValue("sdp_http_host_config");
    }

    /**
     * A missing value gives a new empty list. Otherwise the JSON written by
     * saveInformMessagesCache is parsed.
     */
    public List<InformMessageCache> getInformMessagesCache(int id) {
        String value = this.readPreferenceValue("inform_messages_cache-" + id);
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<InformMessageCache>();
        }
        return JSON.parseArray(value, InformMessageCache.class);
    }

    /**
     * The key is the bare identity id as text, for example "42" for identity 42, the same key
     * setJsApiSwitchFlag writes. Without a current user or identity the result is false.
     */
    public boolean getJsApiSwitchFlag() {
        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
        boolean result = false;
        if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
            String flagStr = this.readPreferenceValue(currentAccount.getCurrentIdentity().getId() + "");
            if (flagStr != null && Boolean.parseBoolean(flagStr)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns {cardId, seq}. Only the "cardId,seq" form from saveLastCardMessageInfo is parsed;
     * for example "300,12" becomes {300, 12}. Any other stored text leaves both slots at -1 before
     * the database fallback, and any exception gives {-1, -1}.
     */
    public int[] getLastCardMessageInfo(UserAccount currentUser) {
        try {
            int info[] = {-1, -1};
            int identityId = currentUser.getAccount_id();

            String value = this.readPreferenceValue("conversation_last_card_message_seq_" + identityId);
            if (!TextUtils.isEmpty(value)) {
                if (value.contains(",")) {
                    String[] temp = value.split(",");
                    info[0] = Integer.parseInt(temp[0]);
                    info[1] = Integer.parseInt(temp[1]);
                }
            }
            // no stored card id: fall back to the local database
            if (info[0] == -1) {
                info[0] = ChatDatabase.getInstance(mContext).queryLastCardMessageId(1, String.valueOf(currentUser.getAccount_id()));
            }

            return info;
        } catch (Exception e) {
            return new int[]{-1, -1};
        }
    }

    /**
     * The key is tabID followed by the current identity id; for example "tab_" with identity 9
     * gives "tab_9", which saveLastPositon also builds. A current user with an identity is
     * required, and a missing value gives -1.
     */
    public int getLastPosition(String tabID) {
        String value = this.readPreferenceValue(tabID + MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        if (value == null || "".equals(value)) {
            return -1;
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Only a missing key returns null. Otherwise the JSON written by saveLastShowWorkbench is
     * parsed back into a WorkbenchInfo.
     */
    public WorkbenchInfo getLastShowWorkbench(int workbenchId) {
        String value = this.readPreferenceValue("last_show_workbench-" + workbenchId);
        if (value == null) {
            return null;
        }
        return JSON.parseObject(value, WorkbenchInfo.class);
    }

    public int getLastUnreadMessageID(int userId) {
        String value = this.readPreferenceValue("PREFERENCE_LAST_UNREAD_MESSAGE_ID_" + userId);

        if (value == null || "".equals(value))
            return -1;
        return Integer.parseInt(value);
    }


    public String getLicenseFeature(int accountId) {
        return this.readPreferenceValue("user_license_feature_" + accountId);
    }

    /**
     * Holds lock around the read, which takes the same monitor again. The key comes from
     * MXSharePreferenceEngine, and a missing or empty value gives 0.
     */
    public long getMqttConnectLostTimeStmap() {
        synchronized (lock) {
            String time = this.readPreferenceValue(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_MQTT_CONNECT_LOST_TIME);

            if (!TextUtils.isEmpty(time))
                return Long.parseLong(time);
            return 0;
        }
    }

    /**
     * When no status has been saved, the method returns the CONNECTION_LOST constant. Non-numeric
     * stored text throws NumberFormatException.
     */
    public int getMqttConnectStatus() {
        synchronized (lock) {
            String status = this.readPreferenceValue(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS);
            if (status != null && !status.isEmpty()) {
                return Integer.parseInt(status);
            }
            return ((Constant.ItemType)null).CONNECTION_LOST;
        }
    }

    /**
     * Returns "" instead of null when nothing is stored, as getSingleChatQuickAppList and
     * getSingleChatTplConfig also do.
     */
    public String getMultiChatTplConfig(int moduleId) {
        String value = this.readPreferenceValue("multi_chat_tpl_config_key_" + moduleId);
        return value == null ? "" : value;
    }


    /**
     * A missing value or text that fastjson can't parse gives an empty JSONObject. Only
     * JSONException is caught.
     */
    public JSONObject getMuteIfDesktopLoginStatus(int accountId) {

        String value = this.readPreferenceValue("preference_mute_if_desktop_login_" + accountId);

        if (TextUtils.isEmpty(value)) {
            return new JSONObject();
        }
        try {
            return JSON.parseObject(value);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * A missing value reaches Integer.valueOf as null, which throws NumberFormatException. That is
     * caught and logged, so a missing key still returns -1 but leaves a warning in the log.
     */
    public int getPanSortType(int networkId) {
        String value = this.readPreferenceValue("preference_pan_sort_type-" + networkId);
        int type = -1;
        try {
            type = Integer.valueOf(value);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return type;
    }

    /**
     * Same pattern as getPanSortType: any parse failure, including a missing key, is logged and
     * returns 0.
     */
    public long getPanSyncTime(int networkId) {
        String value = this.readPreferenceValue("preference_pan_sync_time-" + networkId);
        long time = 0;
        try {
            time = Long.valueOf(value);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return time;
    }

    /**
     * Keyed by the network that MXUIEngine reports as current, the same network setPersonalCid
     * uses. clearPersonalCid instead covers every network of the current user.
     */
    public String getPersonalCid() {
        return this.readPreferenceValue("personal_dynamic_ocu_cid_" + MXUIEngine.getInstance().getCurrentNetworkId());
    }

    public String getPushServerConfig() {
        return this.readPreferenceValue("sdp_push_host_config");
    }

    /**
     * Key order is network, then user; for example user 5 on network 3 reads
     * "recover_message_auth-3-5". A missing value is returned as "".
     */
    public String getRecoverMessageAuthInfo(int userId, int networkId) {
        String value = this.readPreferenceValue("recover_message_auth-" + networkId + "-" + userId);
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    public String getRequestHash() {
        return this.readPreferenceValue("preference_file_tus_upload_request_hash");
    }

    public boolean getScreenOrientation(int userId) {
        String value = this.readPreferenceValue("preference_user_screen_orientation_" + userId);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return Boolean.valueOf(value);
    }

    public String getSdpDalleTiaClientSecret() {
        return this.readPreferenceValue("mx_sdp_dalletia_client_secret");
    }

    public String getSdpTunnelPublicPemBase64() {
        return this.readPreferenceValue("mx_sdp_tunnel_public_pem_base64");
    }

    /**
     * A missing or empty value gives false; otherwise the stored text is parsed with
     * Boolean.parseBoolean.
     */
    public boolean getSendingMessage(String sharedKey) {
        String value = this.readPreferenceValue("preference_email_sending_message_" + sharedKey);
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        }
        return false;
    }

    public String getSingleChatQuickAppList(int moduleId) {
        String value = this.readPreferenceValue("single_chat_quick_app_list_key_" + moduleId);
        return value == null ? "" : value;
    }

    /**
     * Defaults to true when nothing is stored, unlike most boolean getters here.
     */
    public boolean getSingleChatQuickAppOpen(int moduleId) {
        String value = this.readPreferenceValue("single_chat_quick_app_open_key_" + moduleId);
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        return Boolean.parseBoolean(value);
    }

    public String getSingleChatTplConfig(int moduleId) {
        String value = this.readPreferenceValue("single_chat_tpl_config_key_" + moduleId);
        return value == null ? "" : value;
    }

    /**
     * When nothing is stored, the method returns a JSON object with an empty WhiteList array, so
     * callers always get parseable text.
     */
    public String getSocksWhiteList() {
        synchronized (socksLock) {
            String value = this.readPreferenceValue("tunnel_white_sharepreference");
            if (TextUtils.isEmpty(value)) {
                value = "{\"WhiteList\":[]}";
            }
            return value;
        }
    }

    public String getSslFileInfo() {
        return this.readPreferenceValue("preference_server_ssl_ca");
    }

    public String getStrongBoxMessageDraft(int accountId) {
        return this.readPreferenceValue("strongbox_message_draft_" + accountId);
    }

    /**
     * A missing key gives false, and "true" or "false" parse normally. Any other stored text is
     * treated as true.
     */
    public boolean getSwitchWorkbench(int currentUserId) {
        String value = this.readPreferenceValue("switch_workbench-" + currentUserId);
        if (value == null) {
            return false;
        }
        if (!TextUtils.equals(value, "true") && !TextUtils.equals(value, "false")) {
            return true;
        }
        return Boolean.parseBoolean(value);
    }

    public String getTunnelHomePage() {
        synchronized (socksLock) {
            return this.readPreferenceValue("tunnel_home_page");
        }
    }

    public String getTunnelHttpPassword() {
        synchronized (socksLock) {
            return this.readPreferenceValue("tunnel_http_password");
        }
    }

    /**
     * A missing value or one with a non-digit character gives -1. Because isDigitsOnly rejects a
     * sign, a saved negative port also reads back as -1. Example: "8080" gives 8080. Digit strings
     * beyond the int range throw NumberFormatException.
     */
    public int getTunnelHttpPort() {
        synchronized (socksLock) {
            String value = this.readPreferenceValue("tunnel_http_port");
            if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
                return -1;
            }
            return Integer.parseInt(value);
        }
    }

    public int getTunnelPort() {
        synchronized (socksLock) {
            String value = this.readPreferenceValue("tunnel_port");
            if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
                return -1;
            }
            return Integer.parseInt(value);
        }
    }

    public String getTunnelSocks5UserName() {
        synchronized (socksLock) {
            return this.readPreferenceValue("tunnel_sock5_user_name");
        }
    }

    public String getTunnelToken() {
        synchronized (socksLock) {
            return this.readPreferenceValue("tunnel_token");
        }
    }

    /**
     * Rebuilds the token from the JSON text that saveUserToken stores, using UserToken.convert. A
     * missing or empty value gives null.
     */
    public UserToken getUserToken() {
        String value = this.readPreferenceValue("preference_user_token");

        if (value != null && !"".equals(value)) {
            UserToken userToken = new UserToken();
            userToken.convert(value);
            return userToken;
        }
        return null;
    }

    public String getVpnAlgorithm() {
        return this.readPreferenceValue("vpn_algorithm");
    }

    /**
     * A stored flag takes precedence; only when none is stored does WBSysUtils.checkVPNExit
     * decide.
     */
    public boolean getVpnEnable() {

        String value = this.readPreferenceValue("vpn_enable_config");

        if (!TextUtils.isEmpty(value)) {
            return Boolean.valueOf(value);
        }

        return WBSysUtils.checkVPNExit();
    }

    public String getVpnServerConfig() {
        return this.readPreferenceValue("sdp_server_host_config");
    }

    public String getWebCoreKey(int accountId) {
        synchronized (socksLock) {

            return "webkit";
        }
    }

    public boolean getWebDebugFlag() {
        String value = this.readPreferenceValue("debug_web_debug_flag");
        if (value == null || "".equals(value))
            return false;
        return Boolean.parseBoolean(value);
    }

    public String getWebDebugOutputAddress() {
        return this.readPreferenceValue("debug_web_debug_output_address");
    }

    /**
     * A null account gives "100". If the account has not set its own zoom, or has set it without a
     * stored level, the level is derived from its font size. Example: font Larger gives "108",
     * while an independent account with "125" stored gives "125".
     */
    public String getWebZoomLevel(UserAccount account) {
        if (account == null) {
            return "100";
        }
        int accountId = account.getAccount_id();
        if (!this.isWebZoomIndependent(accountId)) {
            return this.fontStyleToWebZoomLevel(this.getFontSize(accountId));
        } else {
            String level = this.readPreferenceValue("mx_web_zoon_level_" + accountId);
            if (TextUtils.isEmpty(level)) {
                return this.fontStyleToWebZoomLevel(this.getFontSize(accountId));
            } else {
                return level;
            }
        }
    }

    /**
     * Maps each font style to a fixed level string. Base and any style not listed fall to "100",
     * as does a null style.
     */
    private String fontStyleToWebZoomLevel(FontStyle fontStyle) {
        String level;
        if (fontStyle == null) {
            return "100";
        }
        switch (fontStyle) {
            case Small:
                level = "80";
                break;
            case Larger:
                level = "108";
                break;
            case Largest:
                level = "119";
                break;
            case Big:
                level = "129";
                break;
            case BigX:
                level = "140";
                break;
            default:
                level = "100";
                break;
        }
        return level;
    }

    /**
     * Key example: account 7 and app "a9" give "app_hide_7_appIDa9", the same key saveAppHide and
     * resetAppHide use.
     */
    public boolean isAppHide(int accountId, String appId) {
        String value = this.readPreferenceValue("app_hide_" + accountId + "_appID" + appId);
        if ((value == null) || ("".equals(value))) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }

    public boolean isCallRemindEnable(int accountId) {
        String value = this.readPreferenceValue("call_remind_enable_" + accountId);
        if (value == null || "".equals(value)) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }

    public boolean isCrossDomainEnable() {
        String value = this.readPreferenceValue("cross_domain_enable");
        if (value == null || "".equals(value)) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }

    public boolean isDialWaitCallEnable() {
        String value = this.readPreferenceValue("dial_wait_call");
        if (value == null || "".equals(value))
            return false;
        return Boolean.parseBoolean(value);
    }

    /**
     * A missing or empty value gives false; otherwise the stored text is parsed with
     * Boolean.parseBoolean.
     */
    public boolean isExchangeRegisted(String serverId) {
        String value = this.readPreferenceValue("registExchange_" + serverId);
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        }
        return false;
    }

    /**
     * Returns true whenever any non-empty uid was stored by setHoldBackMessagePullAndArrive,
     * whatever its content.
     */
    public boolean isHoldBackMessagePullAndArrive(int id) {
        String param = this.readPreferenceValue("hold_back_message_pull_and_arrive-" + id);
        return !TextUtils.isEmpty(param);
    }

    /**
     * Defaults to true, which is why enableMainGroupAlert can just delete the row.
     */
    public boolean isMainGroupAlert(int accountId) {
        String value = this.readPreferenceValue("main_group_alert_" + accountId);
        if (value == null || "".equals(value))
            return true;
        return Boolean.parseBoolean(value);
    }

    /**
     * Reads false until setMigrationChatMessageCardIdComplete has written "true".
     */
    public boolean isMigrationChatMessageCardIdComplete() {
        String value = this.readPreferenceValue("migration_chat_message_card_id");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }

    public boolean isMigrationChatMessageSortIdComplete() {
        String value = this.readPreferenceValue("migration_chat_message_sort_id");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public boolean isNotifyIfDesktopLoginStatus(int accountId) {

        String value = this.readPreferenceValue("preference_desktop_login_status_" + accountId);

        if (TextUtils.isEmpty(value)) {
            return true;
        }
        return Boolean.valueOf(value);
    }

    /**
     * Key example: network 2 and message 15 give
     * "preference_ocu_message_notice_msg_action_open_2_15", the same key setOcuNoticeMessageOpened
     * writes.
     */
    public boolean isOcuNoticeMessageOpened(int networkId, int ocuMsgId) {

        String sptKey = "preference_ocu_message_notice_msg_action_open_" + networkId + "_" + ocuMsgId;

        String value = readPreferenceValue(sptKey);

        if ((value == null) || ("".equals(value))) {
            return false;
        }

        return Boolean.parseBoolean(value);
    }

    /**
     * Ready only when both the database file exists and the handle is open; it is false after
     * close().
     */
    public boolean isReday() {
        synchronized (lock) {
            if (isDBNotExist())
                return false;
            if (mDatabase == null)
                return false;
            return true;
        }

    }

    public boolean isWebContentDebugEnable() {
        String value = this.readPreferenceValue("web_content_debug_enable");
        if (value == null || "".equals(value))
            return false;
        return Boolean.parseBoolean(value);
    }

    /**
     * Only the exact, case-sensitive text "true" counts, unlike the parseBoolean checks elsewhere.
     */
    public boolean isWebZoomIndependent(int accountId) {
        if ("true".equals(this.readPreferenceValue("mx_web_zoon_independent_" + accountId))) {
            return true;
        }
        return false;
    }

    public boolean isWebviewCacheEnable() {
        String value = this.readPreferenceValue("web_cache_enable");
        if (value == null || "".equals(value))
            return false;
        return Boolean.parseBoolean(value);
    }

    /**
     * Copies entries from two SharedPreferences files into the table, inserting an underscore
     * after each known prefix; for example "circle_order12" becomes "circle_order_12". Each cast
     * assumes the type the old file held for that prefix, so a mismatched type throws
     * ClassCastException and ends the migration. The old files are not cleared, so rerunning
     * rewrites the same rows through INSERT OR REPLACE.
     */
    public void migratePreferenceValue() {
        SharedPreferences conversationPref = mContext.getSharedPreferences("com.welbefen.kit.conversation.preference",
                Activity.MODE_PRIVATE);
        Map<String, ?> data = conversationPref.getAll();
        if (data != null && !data.isEmpty()) {
            Object[] keys = data.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];

                // Example: "conversation_last_message_id42" becomes
                // "conversation_last_message_id_42". getConversationLastMessageInfo reads that key
                // when the stored seq has no comma.
                if (key.startsWith("conversation_last_message_id")) {
                    int value = (Integer) data.get(key);
                    this.savePreferenceValue(key.replaceFirst("conversation_last_message_id", "conversation_last_message_id_"), String.valueOf(value));
                }
            }

        }
        SharedPreferences systemPref = mContext.getSharedPreferences("com.welbefen.kit.system.preference",
                Activity.MODE_PRIVATE);
        Map<String, ?> systemData = systemPref.getAll();
        if (systemData != null && !systemData.isEmpty()) {
            Object[] keys = systemData.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                // The prefixes don't overlap, so at most one branch handles each key. Keys that
                // match no prefix are left out of the table.
                if (key.startsWith("call_remind_enable")) {
                    boolean value = (Boolean) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("call_remind_enable", "call_remind_enable_"), String.valueOf(value));
                } else if (key.startsWith("contacts_data_version")) {
                    String value = (String) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("contacts_data_version", "contacts_data_version_"), value);

                } else if (key.startsWith("contacts_data_date")) {
                    String value = (String) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("contacts_data_date", "contacts_data_date_"), value);
                } else if (key.startsWith("contacts_data_size")) {
                    long value = (Long) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("contacts_data_size", "contacts_data_size_"), String.valueOf(value));
                } else if (key.startsWith("main_group_alert")) {
                    boolean value = (Boolean) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("main_group_alert", "main_group_alert_"), String.valueOf(value));
                } else if (key.startsWith("seleced_group")) {
                    int value = (Integer) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("seleced_group", "seleced_group_"), String.valueOf(value));
                } else if (key.startsWith("circle_message_draft")) {
                    String value = (String) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("circle_message_draft", "circle_message_draft_"), value);
                } else if (key.startsWith("circle_reply_draft")) {
                    String value = (String) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("circle_reply_draft", "circle_reply_draft_"), value);
                } else if (key.startsWith("circle_share_draft")) {
                    String value = (String) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("circle_share_draft", "circle_share_draft_"), value);
                } else if (key.startsWith("circle_order")) {
                    String value = (String) systemData.get(key);
                    this.savePreferenceValue(key.replaceFirst("circle_order", "circle_order_"), value);
                }

            }
        }
        // The token is saved as JSON and then the stored object is deleted. The delete also runs
        // when no token was found.
        UserToken token = (UserToken) WBSysUtils.readObj("user_token");
        if (token != null) {
            this.saveUserToken(token);
        }

        WBSysUtils.deleteObj("user_token");

    }

    /**
     * Returns null when the database file is missing, when no row matches, when the stored value
     * is NULL, or when any exception occurs (its stack trace is printed). Callers therefore can't
     * tell an error from an absent key.
     */
    public String readPreferenceValue(String key) {
        synchronized (lock) {
            if (isDBNotExist())
                return null;
            String value = null;
            Cursor cursor = null;
            try {
                // The key is bound as a parameter, so quotes or other characters in the ids
                // appended by callers are passed as data.
                cursor = mDatabase.rawQuery("SELECT value FROM preference_list where key = ?", new String[]{key});
                {
                    if (cursor != null) {
                        // Only the first matching row is read; no row leaves value as null.
                        if (cursor.moveToFirst())
                            value = cursor.getString(0);
                    } else {
                        MXLog.log("mxdebug", "MXKit [readPreferenceValue]");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The cursor is closed on every path, including the early return from the catch
                // block.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return value;
        }
    }

    /**
     * Parses the JSON that saveSyncTopConversation writes; a missing or empty value gives null.
     */
    public StickyConversation readSyncTopConversation(int userId) {
        String json = this.readPreferenceValue("sync_top_conversation_info-" + userId);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, StickyConversation.class);
    }

    /**
     * Stores the current time in milliseconds under the key that setMQTTPingCheckTimestamp also
     * writes with an explicit value.
     */
    public void refreshMQTTPingCheckTimestamp() {
        this.savePreferenceValue("push_mqtt_ping_timestamp", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Returns the number of rows deleted, which is 0 both for a missing key and for a failed
     * delete.
     */
    public int removePreferenceValue(String key) {
        int n = 0;
        synchronized (lock) {
            try {
                n = mDatabase.delete(TABLE_PREFERENCE_LIST, "key = ?", new String[]{key});
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return n;
        }
    }

    public void resetAppHide(int accountId, String appId) {
        this.removePreferenceValue("app_hide_" + accountId + "_appID" + appId);
    }

    public void saveAppAnaData(String anadata) {
        this.savePreferenceValue("preference_ana_data", anadata);
    }

    public void saveAppHide(int accountId, String appId) {
        this.savePreferenceValue("app_hide_" + accountId + "_appID" + appId, "true");
    }

    public void saveAppInfoAvatar(String avatar, String appId) {
        this.savePreferenceValue("app_info_avatar_" + appId, avatar);
    }

    /**
     * Stores the caller's JSON text unchanged under socksLock. getAppStoreLocalDisplayOrder parses
     * it as a list of AppInfoOrder, so the text must be a JSON array of that shape.
     */
    public void saveAppStoreLocalDisplayOrder(int accountId, String appStoreLocalDisplayOrder) {
        synchronized (socksLock) {
            this.savePreferenceValue("app_store_local_display_order_" + accountId, appStoreLocalDisplayOrder);
        }
    }

    public void saveAppStoreLocalRecentUse(int accountId, String appStoreLocalRecentUse) {
        synchronized (socksLock) {
            this.savePreferenceValue("app_store_local_recent_use_app_" + accountId, appStoreLocalRecentUse);
        }
    }

    public void saveAppStoreOthersOrder(int accountId, String appStoreOthersOrder) {
        synchronized (socksLock) {
            this.savePreferenceValue("app_store_others_order_" + accountId, appStoreOthersOrder);
        }
    }

    public void saveAppUnreadCount(String appId, int accountId, int count) {
        this.savePreferenceValue("app_unread_count_" + accountId + "_appID" + appId, String.valueOf(count));
    }

    public void saveAutoUploadLogTime(String time, int accountId) {
        this.savePreferenceValue("upload_log_auto_time_" + accountId, time);
    }

    public void saveCallRemindEnable(int accountId, boolean enable) {
        this.savePreferenceValue("call_remind_enable_" + accountId, String.valueOf(enable));
    }

    public void saveChatComeInTime(String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("preference_chat_come_in_time", value);
        }
    }

    public void saveChatFileTransCloud(String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("preference_chat_file_trans_cloud_key", value);
        }
    }

    public void saveChatLastUpComingInfoList(int accountId, String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("preference_chat_last_up_coming_info_list_" + accountId, value);
        }
    }

    public void saveChatUpComingList(int accountId, String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("preference_chat_up_coming_list_" + accountId, value);
        }
    }

    public void saveChatUpComingReadIdList(int accountId, String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("preference_chat_up_coming_read_id_list_" + accountId, value);
        }
    }

    public void saveCircleMessageDraft(String draft, int accountId) {
        this.savePreferenceValue("circle_message_draft_" + accountId, draft);
    }

    public void saveCircleOrder(String orders, int accountId) {
        this.savePreferenceValue("circle_order_" + accountId, orders);
    }

    public void saveCircleReplyDraft(String draft, int accountId) {
        this.savePreferenceValue("circle_reply_draft_" + accountId, draft);
    }

    public void saveCircleShareDraft(String draft, int accountId) {
        this.savePreferenceValue("circle_share_draft_" + accountId, draft);
    }

    public void saveCircleTotalUnreadMark(String userName) {
        this.savePreferenceValue("circle_unread_" + userName, "true");
    }

    /**
     * Keyed by the current identity id; the call does nothing without a current user and identity.
     */
    public void saveCommonAppsLocalChanged(boolean changed) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            this.savePreferenceValue("preference_common_apps_local_changed_" + user.getCurrentIdentity().getId(), String.valueOf(changed));
        }
    }

    public void saveContactRefreshMark(int accountId) {
        this.savePreferenceValue("contact_refresh_" + accountId, "true");
    }

    public void saveContactsDataDate(String date, int accountId) {
        this.savePreferenceValue("contacts_data_date_" + accountId, date);
    }

    public void saveContactsDataSize(long size, int accountId) {
        this.savePreferenceValue("contacts_data_size_" + accountId, String.valueOf(size));
    }

    public void saveContactsDataVersion(String version, int accountId) {
        this.savePreferenceValue("contacts_data_version_" + accountId, version);
    }

    /**
     * Writes the same "id,seq" text to MessageCache and to the table, for example id 1520 and seq
     * 87 give "1520,87". Both must be updated because getConversationLastMessageInfo returns the
     * cache value whenever there is one.
     */
    public void saveConversationLastMessageInfo(int id, int seq, int accountId) {
        MXLog.log("mxpush", "[MXPreferenceEngine] [saveConversationLastMessageInfo]ID:" + id + " , seq:" + seq);
        MessageCache.getInstance().put("conversation_last_message_seq_" + accountId, id + "," + seq);
        this.savePreferenceValue("conversation_last_message_seq_" + accountId, id + "," + seq);
    }

    public void saveCrossDomainEnable(boolean enable) {
        this.savePreferenceValue("cross_domain_enable", String.valueOf(enable));
    }

    public void saveCurrentDomain(int identity, int userId) {
        this.savePreferenceValue("PREFERENCE_DOMAIN_CURRENT_" + userId, String.valueOf(identity));
    }

    public void saveCustomConversationDisplayOrder(int displayOrder, String customConversationId) {
        this.savePreferenceValue("custom_conversation_displayorder_" + customConversationId, String.valueOf(displayOrder));
    }

    public void saveDialWaitCallEnable(boolean enable) {
        this.savePreferenceValue("dial_wait_call", String.valueOf(enable));
    }

    public void saveFloatWindowHide(boolean hide) {
        this.savePreferenceValue("preference_float_window_hide", String.valueOf(hide));
    }

    /**
     * Also clears the independent web zoom, so after a font change getWebZoomLevel follows the new
     * font size again.
     */
    public void saveFontSize(FontStyle fontStyle, int accountId) {
        this.savePreferenceValue("ui_font_size_" + accountId, fontStyle.name());
        clearWebZoomIndependent(accountId);
    }

    public void saveGroupPersonalDataWatermark(int accountId, int userId, long watermark) {
        this.savePreferenceValue("group_personal_watermark_" + accountId + "_" + userId, String.valueOf(watermark));
    }

    public void saveHttpServerConfig(String host) {
        this.savePreferenceValue("sdp_http_host_config", host);
    }

    /**
     * Serializes the whole list with fastjson, which getInformMessagesCache parses back.
     */
    public void saveInformMessagesCache(int id, List<InformMessageCache> datas) {
        String json = JSON.toJSONString(datas);
        this.savePreferenceValue("inform_messages_cache-" + id, json);
    }

    /**
     * Stores "cardId,seq", the only form getLastCardMessageInfo parses.
     */
    public void saveLastCardMessageInfo(int id, int seq, int accountId) {
        MXLog.log("mxmessage", "[MXPreferenceEngine] [saveLastCardMessageInfo] cardId:{}, seq:{}", id, seq);
        this.savePreferenceValue("conversation_last_card_message_seq_" + accountId, id + "," + seq);
    }

    /**
     * Builds the same tabID-plus-identity key as getLastPosition, so it also needs a current user
     * with an identity.
     */
    public void saveLastPositon(String tabID, int position) {
        this.savePreferenceValue(tabID + MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), String.valueOf(position));
    }

    /**
     * The workbench info is stored as the JSON from toJSON and read back by getLastShowWorkbench
     * with JSON.parseObject.
     */
    public void saveLastShowWorkbench(int workbenchId, WorkbenchInfo workbenchInfo) {
        String json = workbenchInfo.toJSON();
        this.savePreferenceValue("last_show_workbench-" + workbenchId, json);
    }

    public void saveLastUnreadMessageID(int conversationID, int messageID) {
        this.savePreferenceValue("PREFERENCE_LAST_UNREAD_MESSAGE_ID_" + conversationID, String.valueOf(messageID));
    }

    public void saveLicenseFeature(String feature, int accountId) {
        this.savePreferenceValue("user_license_feature_" + accountId, feature);
    }

    /**
     * Holds lock around the save, which takes the same monitor again inside savePreferenceValue.
     */
    public void saveMqttConnectLostTimeStmap(long stamp) {
        synchronized (lock) {
            this.savePreferenceValue(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_MQTT_CONNECT_LOST_TIME, String.valueOf(stamp));
        }
    }

    public void saveMqttConnectStatus(int status) {
        synchronized (lock) {
            this.savePreferenceValue(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS, String.valueOf(status));
        }
    }

    public void saveMultiChatTplConfig(int moduleId, String confs) {
        this.savePreferenceValue("multi_chat_tpl_config_key_" + moduleId, confs);
    }

    public void savePanSortType(int networkId, int sortType) {
        this.savePreferenceValue("preference_pan_sort_type-" + networkId, String.valueOf(sortType));
    }

    public void savePanSyncTime(int networkId, long syncTime) {
        this.savePreferenceValue("preference_pan_sync_time-" + networkId, String.valueOf(syncTime));
    }

    /**
     * INSERT OR REPLACE overwrites any existing row for the key. A null value is bound as SQL
     * NULL, which reads back as null. Exceptions are printed and swallowed, so callers never learn
     * that a write failed.
     */
    public void savePreferenceValue(String key, String value) {
        synchronized (lock) {
            try {
                Log.e("MXPreferenceEngine", "[savePreferenceValue]mDatabase:" + mDatabase);
                mDatabase.execSQL("INSERT OR REPLACE INTO preference_list (key, value) VALUES (?, ?)", new String[]{key, value});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void savePushServerConfig(String host) {
        this.savePreferenceValue("sdp_push_host_config", host);
    }

    public void saveRequestHash(String hash) {
        this.savePreferenceValue("preference_file_tus_upload_request_hash", hash);
    }

    public void saveSdpDalleTiaClientSecret(String clientSecret) {
        this.savePreferenceValue("mx_sdp_dalletia_client_secret", clientSecret);
    }

    public void saveSdpTunnelPublicPemBase64(String publicPemBase64) {
        this.savePreferenceValue("mx_sdp_tunnel_public_pem_base64", publicPemBase64);
    }

    public void saveSendingMessage(String sharedKey, boolean sending) {
        this.savePreferenceValue("preference_email_sending_message_" + sharedKey, String.valueOf(sending));
    }

    public void saveSingleChatQuickAppList(int moduleId, String confs) {
        this.savePreferenceValue("single_chat_quick_app_list_key_" + moduleId, confs);
    }

    public void saveSingleChatQuickAppOpen(int moduleId, boolean open) {
        this.savePreferenceValue("single_chat_quick_app_open_key_" + moduleId, String.valueOf(open));
    }

    public void saveSingleChatTplConfig(int moduleId, String confs) {
        this.savePreferenceValue("single_chat_tpl_config_key_" + moduleId, confs);
    }

    public void saveSocksWhiteList(String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("tunnel_white_sharepreference", value);
        }
    }

    public void saveSslFileInfo(String sslFileInfo) {
        this.savePreferenceValue("preference_server_ssl_ca", sslFileInfo);
    }

    public void saveStrongBoxMessageDraft(String messageDraft, int accountId) {
        this.savePreferenceValue("strongbox_message_draft_" + accountId, messageDraft);
    }

    /**
     * Stores "true"; clearSwitchWorkbench stores "false" rather than removing the row.
     */
    public void saveSwitchWorkbench(int currentUserId) {
        this.savePreferenceValue("switch_workbench-" + currentUserId, "true");
    }

    /**
     * Stores the sticky conversation's own JSON, which readSyncTopConversation parses back.
     */
    public void saveSyncTopConversation(int userId, StickyConversation stickyConversation) {
        this.savePreferenceValue("sync_top_conversation_info-" + userId, stickyConversation.toJson());
    }

    public void saveTunnelHomePage(String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("tunnel_home_page", value);
        }
    }

    public void saveTunnelHttpPassword(String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("tunnel_http_password", value);
        }
    }

    public void saveTunnelHttpPort(int value) {
        synchronized (socksLock) {
            this.savePreferenceValue("tunnel_http_port", String.valueOf(value));
        }
    }

    public void saveTunnelPort(int value) {
        synchronized (socksLock) {
            this.savePreferenceValue("tunnel_port", String.valueOf(value));
        }
    }

    public void saveTunnelSocks5UserName(String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("tunnel_sock5_user_name", value);
        }
    }

    public void saveTunnelToken(String value) {
        synchronized (socksLock) {
            this.savePreferenceValue("tunnel_token", value);
        }
    }

    public void saveUserSelectedGroup(int userId, int groupId) {
        this.savePreferenceValue("seleced_group_" + userId, String.valueOf(groupId));
    }

    /**
     * Serializes the token with fastjson; getUserToken rebuilds it through UserToken.convert.
     */
    public void saveUserToken(UserToken token) {
        this.savePreferenceValue("preference_user_token", JSON.toJSONString(token));
    }

    public void saveVpnAlgorithm(int algorithmType) {
        this.savePreferenceValue("vpn_algorithm", String.valueOf(algorithmType));
    }

    public void saveVpnServerConfig(String host) {
        this.savePreferenceValue("sdp_server_host_config", host);
    }

    public void saveWebContentDebugEnable(boolean enable) {
        this.savePreferenceValue("web_content_debug_enable", String.valueOf(enable));
    }

    public void saveWebCoreKey(int accountId, String key) {
        synchronized (socksLock) {
            this.savePreferenceValue("web_core_save_key_" + accountId, key);
        }
    }

    public void saveWebDebugFlag(boolean debug) {
        this.savePreferenceValue("debug_web_debug_flag", String.valueOf(debug));
    }

    public void saveWebDebugOutputAddress(String ip) {
        this.savePreferenceValue("debug_web_debug_output_address", ip);
    }

    /**
     * Writes the level first and then marks the account independent, so getWebZoomLevel returns
     * this level. saveFontSize and clearWebZoomIndependent remove both keys again.
     */
    public void saveWebZoomLevel(int zoomLevel, int accountId) {
        this.savePreferenceValue("mx_web_zoon_level_" + accountId, String.valueOf(zoomLevel));
        this.setWebZoomIndependent(true, accountId);
    }

    public void saveWebviewCacheEnable(boolean enable) {
        this.savePreferenceValue("web_cache_enable", String.valueOf(enable));
    }

    public void setFromlastseenStartTime(long time) {
        this.savePreferenceValue("PREFERENCE_FROMLASTSEEN_START_TIMESTAMP", String.valueOf(time));
    }

    public void setFromlastseenTimestamp(long time) {
        this.savePreferenceValue("PREFERENCE_FROMLASTSEEN_START_TIMESTAMP", String.valueOf(time));
    }

    public void setHoldBackMessagePullAndArrive(int id, String uid) {
        this.savePreferenceValue("hold_back_message_pull_and_arrive-" + id, uid);
    }

    /**
     * Uses the bare identity id as the key, the same key getJsApiSwitchFlag reads. Nothing is
     * written without a current user and identity.
     */
    public void setJsApiSwitchFlag(boolean flag) {
        UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();

        if (currentAccount != null && currentAccount.getCurrentIdentity() != null) {
            String value = Boolean.toString(flag);
            this.savePreferenceValue(currentAccount.getCurrentIdentity().getId() + "", value);
        }
    }

    public void setMQTTPingCheckTimestamp(long timestamp) {
        this.savePreferenceValue("push_mqtt_ping_timestamp", String.valueOf(timestamp));
    }

    public void setMigrationChatMessageCardIdComplete() {
        this.savePreferenceValue("migration_chat_message_card_id", "true");
    }

    public void setMigrationChatMessageSortIdComplete() {
        this.savePreferenceValue("migration_chat_message_sort_id", "true");
    }

    public void setMuteIfDesktopLoginStatus(int userId, String loginInfo) {
        this.savePreferenceValue("preference_mute_if_desktop_login_" + userId, loginInfo);
    }

    public void setNotifyIfDesktopLoginStatus(int userId, boolean status) {
        this.savePreferenceValue("preference_desktop_login_status_" + userId, String.valueOf(status));
    }

    /**
     * Stores "true" under the network and message key that isOcuNoticeMessageOpened checks.
     */
    public void setOcuNoticeMessageOpened(int networkId, int ocuMsgId) {

        String sptKey = "preference_ocu_message_notice_msg_action_open_" + networkId + "_" + ocuMsgId;
        String value = String.valueOf(true);
        savePreferenceValue(sptKey, value);
    }

    /**
     * Stored as decimal text under the current network's key, so a network switch between save and
     * read changes which value getPersonalCid finds.
     */
    public void setPersonalCid(int cid) {

        this.savePreferenceValue("personal_dynamic_ocu_cid_" + MXUIEngine.getInstance().getCurrentNetworkId(), Integer.toString(cid));
    }

    public void setRecoverMessageAuthInfo(int userId, int networkId, String message) {
        this.savePreferenceValue("recover_message_auth-" + networkId + "-" + userId, message);
    }

    public void setScreenOrientation(int userId, boolean isScreenOrientation) {
        this.savePreferenceValue("preference_user_screen_orientation_" + userId, String.valueOf(isScreenOrientation));
    }

    public void setVpnEnable(boolean isEnable) {
        this.savePreferenceValue("vpn_enable_config", String.valueOf(isEnable));
    }

    /**
     * Stores the flag as "true" or "false", which isWebZoomIndependent compares exactly.
     */
    public void setWebZoomIndependent(boolean flag, int accountId) {
        this.savePreferenceValue("mx_web_zoon_independent_" + accountId, String.valueOf(flag));
    }

    public void updateExchangeRegistStatus(String serverId, boolean status) {
        this.savePreferenceValue("registExchange_" + serverId, String.valueOf(status));
    }

    /**
     * Inserts a row into the init_flag table under lock. Failures are logged and swallowed like
     * the other writes.
     */
    public void writeSQLToOpenDB() {
        synchronized (lock) {
            try {
                mDatabase.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
            } catch (Exception e) {
                MXLog.log("mxdebug", "MXPreferenceEngine [writeSQLToOpenDB]Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Used only by removePreferenceValue. The other SQL strings spell the table name out, so a
     * rename has to change both.
     */
    public static final String TABLE_PREFERENCE_LIST = "preference_list";
}
