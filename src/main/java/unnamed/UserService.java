/*
 * Sends the account-related HTTP requests of the client and writes what comes back into local
 * caches and databases. These cover login, password change and reset, SMS and picture codes,
 * profile edits, working state, online devices and the full data sync. Each public method fills a
 * RequestBuilder2, wraps an ApiCallback around it, attaches the view callback and hands both to a
 * RequestExecutor; results reach the caller through mCallBack. Login and user reload both run
 * parseUserAccount first, then the same chain of private save helpers keyed by the parsed account
 * id. The client-setting fields act as state shared by those helpers. The static request-id map
 * links sendChangePasswordCode to a later resetPassword.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.RefuseLoginHandler;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.common.bean.ExtHeaderBean;
import com.welbefen.kit.internal.common.bean.ExtParam;
import com.welbefen.kit.internal.common.bean.JavaResponse;
import com.welbefen.kit.internal.common.bean.LicenseMeta;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.NetworkHeader;
import com.welbefen.kit.internal.common.bean.OnlineDevices;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.TunnelWhite;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.VideoChatInfo;
import com.welbefen.kit.internal.common.bean.WBNetWorkCustomConfig;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.SendRulesInfo;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;
import com.mx.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fields below hold the client settings last read from the server; their initial values serve as
 * defaults when a key has never been sent. readClientSettingFlags overwrites most of them only
 * when the key is present, so values carry over between calls on the same instance.
 */
public class UserService {
	/**
	 * Visibility flags for contacts and the share, topic and report buttons, all false until the
	 * matching show_* keys arrive.
	 */
	private boolean showContacts = false, showButtonShare = false, showButtonTopic = false,
			showButtonReport = false;
	/**
	 * Derived from the integer display_type_after_reported: 0 gives false and any other value, for
	 * example 2, gives true.
	 */
	private boolean displayAfterReported = false;
	private boolean allowCreateTopic = true;
	private boolean allowOthersAddTopic = true;
	private boolean disableUserContactAddAction = false;

	private boolean disableUserContactDeleteAction = false;

	private boolean privateGroupAllowAtAll = true;

	private boolean adminRecallAnyMessage = false;
	/**
	 * Kept as the raw server string. saveClientSettings turns it into a boolean with
	 * Boolean.parseBoolean, so "true" in any case gives true while null or any other text gives
	 * false; saveNetworkPreferences stores the string unchanged.
	 */
	private String messageReceiptEnable;
	private boolean allowScreenshot = true;

	/**
	 * Raw string copied into each network preference item; it stays null until some settings
	 * object carries secret_chat_enabled.
	 */
	private String secretChatEnabled;

	/**
	 * Network id taken from the last settings object that carried network_id, used to tag each
	 * network preference item.
	 */
	private String networkId;

	private String notDelSecretMsgByLocal;

	/**
	 * Default true; only an explicit file_download key changes it.
	 */
	private boolean fileDownload = true;

	/**
	 * Unlike most flags, this one and createGroupAction are read on every call, so a settings
	 * object without the key resets them to false.
	 */
	private boolean allowCopyMessage = false ;

	private boolean createGroupAction = false ;

	private boolean friendsSystem = false ;

	/**
	 * Revoke setting passed into network preferences; stays 3 until a settings object sends
	 * revoke_setting.
	 */
	private int revokeSetting= 3 ;

	/**
	 * Word limits default to 1000 for circle posts and 500 for card form titles until the server
	 * sends its own values.
	 */
	private int maxCircleWords = 1000 ;

	private int cardFormTitleLimit = 500 ;

	/**
	 * waterMarkExist records whether the last settings object read contained water_mark_enabled at
	 * all, which lets a stored preference tell an explicit false apart from a key the server did
	 * not send.
	 */
	private boolean waterMarkExist = false ;
	private boolean waterMarkEnabled = false ;
	/**
	 * 上传文件大小限制，默认为50，数据由服务器返回
	 */
	private int uploadedFileMaxSize = 50;
	/**
	 * Separate Android screenshot switch, default true, copied into ClientSettings alongside
	 * allowScreenshot and screenshotSwitch.
	 */
	private boolean androidAllowedScreenshot = true;

    private boolean mcReceiptEnabled;

    private boolean mcReceiptToConvCreator;

    /**
     * -1 stands for no limit received; any server value replaces it.
     */
    private int maxMessageWords = -1;

	private boolean mourningMode = false;

	private boolean screenshotSwitch = true;
	// request ids of pending password changes, keyed by account
	private static final Map<String,String>  requestIdMap = new ConcurrentHashMap<>();

	/**
	 * Starts the old-password change flow through MXAPI with the CHANGE_PASSWORD_FOR_OLD_PWD mode,
	 * handing over the nonce and the token encrypted with it so the next screen can authenticate.
	 * Reached through postChangePassword.
	 */
	private static void changeOldPassword(Context context, String phone, String loginName, final String nonce, final String token) {
		MXAPI.getInstance(context).changePassword(context, false, phone, loginName,
																				MXConstants.MXChangePassword.CHANGE_PASSWORD_FOR_OLD_PWD,
																				nonce,token);
	}


	/**
	 * Replaces the cached network headers of the account with the parsed array. A null array
	 * returns before touching the cache, so earlier headers stay; an empty array stores an empty
	 * list. Null elements are skipped.
	 */
	private void saveNetworkHeaders(JSONArray networkHeaders,UserAccount userAccount) {
		if(networkHeaders == null) {
			return ;
		}
		ArrayList<NetworkHeader> networkHeaderList = new ArrayList<NetworkHeader>();
		for(int i = 0; i < networkHeaders.size(); i++) {
			JSONObject networkHeaderObj = networkHeaders.getJSONObject(i);
			if(networkHeaderObj != null) {
				// Each element is turned back into a JSON string and parsed into NetworkHeader,
				// letting fastjson map fields by name.
				String headerJsonStr = networkHeaderObj.toJSONString();
				NetworkHeader networkHeader = JSON.parseObject(headerJsonStr,NetworkHeader.class);
				networkHeaderList.add(networkHeader);
			}
		}

		// Stored under the account id, so each account keeps its own header list.
		MXCacheManager.getInstance().saveNetworkHeaderParams(networkHeaderList,userAccount.getAccount_id());
	}

	/**
	 * Copies recognised keys from one settings object into the fields. Most fields change only
	 * when their key is present; allow_copy_message and create_group_action are always read, and
	 * the watermark pair is set in both branches. The method is also run for each network
	 * preference entry, so values from one entry remain in the fields for the next.
	 */
	private void readClientSettingFlags(JSONObject clientSettingObj){
		if(clientSettingObj.containsKey("allow_create_topic")) {
			allowCreateTopic = clientSettingObj.getBooleanValue("allow_create_topic");
		}

		if(clientSettingObj.containsKey("allow_others_add_topic")) {
			allowOthersAddTopic = clientSettingObj.getBooleanValue("allow_others_add_topic");
		}

		if(clientSettingObj.containsKey("disable_user_contact_add_action")) {
			disableUserContactAddAction = clientSettingObj.getBooleanValue("disable_user_contact_add_action");
		}

		if(clientSettingObj.containsKey("disable_user_contact_delete_action")) {
			disableUserContactDeleteAction = clientSettingObj.getBooleanValue("disable_user_contact_delete_action");
		}

		if(clientSettingObj.containsKey("show_contacts")) {
			showContacts = clientSettingObj.getBooleanValue("show_contacts");
		}

		if(clientSettingObj.containsKey("show_button_share")) {
			showButtonShare = clientSettingObj.getBooleanValue("show_button_share");
		}

		if(clientSettingObj.containsKey("show_button_topic")) {
			showButtonTopic = clientSettingObj.getBooleanValue("show_button_topic");
		}

		if(clientSettingObj.containsKey("show_button_report")) {
			showButtonReport = clientSettingObj.getBooleanValue("show_button_report");
		}

		if(clientSettingObj.containsKey("display_type_after_reported")) {
			// Example: a value of 0 keeps reports visible as false; 1 or 3 set
			// displayAfterReported to true.
			if(clientSettingObj.getIntValue("display_type_after_reported") == 0) {
				displayAfterReported = false; }else {
				displayAfterReported = true ; }
		}

		if(clientSettingObj.containsKey("private_group_allow_at_all")) {
			// Uses the boxed getter, unlike the neighbouring keys that use getBooleanValue.
			privateGroupAllowAtAll = clientSettingObj.getBoolean("private_group_allow_at_all");
		}

		if(clientSettingObj.containsKey("admin_recall_any_message")) {
			adminRecallAnyMessage = clientSettingObj.getBooleanValue("admin_recall_any_message");
		}

		if(clientSettingObj.containsKey("message_receipt_enable")) {
			messageReceiptEnable = clientSettingObj.getString("message_receipt_enable");
		}

		// getBooleanValue returns false for a missing key, which is why an absent
		// allow_copy_message switches copying off.
		allowCopyMessage = clientSettingObj.getBooleanValue("allow_copy_message") ;

		createGroupAction = clientSettingObj.getBooleanValue("create_group_action");

		// Only an explicit key overrides the default of true.
		if(clientSettingObj.containsKey("allow_screenshot")){
			allowScreenshot = clientSettingObj.getBoolean("allow_screenshot");
		}
		if(clientSettingObj.containsKey("file_download")){
			fileDownload = clientSettingObj.getBoolean("file_download");
		}

		if(clientSettingObj.containsKey("secret_chat_enabled")){
			secretChatEnabled = clientSettingObj.getString("secret_chat_enabled");
			MXLog.log("mxmessage", "secret chat enabled value is {} ", secretChatEnabled);
		}

		if(clientSettingObj.containsKey("network_id")){
			networkId = clientSettingObj.getString("network_id");
		}
		if(clientSettingObj.containsKey("not_del_secret_msg_by_local")){
			notDelSecretMsgByLocal = clientSettingObj.getString("not_del_secret_msg_by_local");
		}
		if(clientSettingObj.containsKey("max_circle_words")) {
			maxCircleWords = clientSettingObj.getIntValue("max_circle_words");
		}
		if(clientSettingObj.containsKey("card_form_title_limit")) {
			cardFormTitleLimit = clientSettingObj.getIntValue("card_form_title_limit");
		}

		if(clientSettingObj.containsKey("friends_system")) {
			friendsSystem = clientSettingObj.getBooleanValue("friends_system");
		}

		if(clientSettingObj.containsKey("revoke_setting")) {
			revokeSetting = clientSettingObj.getIntValue("revoke_setting");
		}

		// Present key: waterMarkExist becomes true and waterMarkEnabled takes the value. Absent
		// key: waterMarkExist becomes false while waterMarkEnabled keeps whatever value it had
		// before.
		if(clientSettingObj.containsKey("water_mark_enabled")) {
			waterMarkExist = true ;
			waterMarkEnabled = clientSettingObj.getBooleanValue("water_mark_enabled") ;
		} else {
		  	waterMarkExist = false ;
		}

		// Replaces the default upload limit of 50 with the server value.
		if(clientSettingObj.containsKey("uploaded_file_max_size")) {
			uploadedFileMaxSize = clientSettingObj.getIntValue("uploaded_file_max_size") ;
		}

        if(clientSettingObj.containsKey("mc_receipt_enabled")) {
            mcReceiptEnabled = clientSettingObj.getBooleanValue("mc_receipt_enabled");
        }

        if(clientSettingObj.containsKey("mc_receipt_to_conv_creator")) {
            mcReceiptToConvCreator = clientSettingObj.getBooleanValue("mc_receipt_to_conv_creator");
        }


        if(clientSettingObj.containsKey("android_allowed_screenshot")){
            androidAllowedScreenshot = clientSettingObj.getBooleanValue("android_allowed_screenshot");
        }

        // A server value replaces the -1 default.
        if(clientSettingObj.containsKey("max_message_words")){
			maxMessageWords = clientSettingObj.getIntValue("max_message_words");
		}

		if(clientSettingObj.containsKey("mourning_mode")){
			mourningMode = clientSettingObj.getBooleanValue("mourning_mode");
		}

		if(clientSettingObj.containsKey("screenshot_switch")){
			screenshotSwitch = clientSettingObj.getBooleanValue("screenshot_switch");
		}
		}

	/**
	 * Persists the client settings of one account. It reads the JSON into the fields first and
	 * then copies the fields, not the JSON, into ClientSettings, so keys the server left out fall
	 * back to defaults or to values read earlier on this instance.
	 */
	private void saveClientSettings(JSONObject clientSettingObj,UserAccount userAccount) {


		// Must run before the model is filled, because every setter below reads the fields it
		// updates.
		readClientSettingFlags(clientSettingObj);

		ClientSettings clientSettingsModel = new ClientSettings();
		clientSettingsModel.setAllow_create_topic(allowCreateTopic);
		clientSettingsModel.setAllow_others_add_topic(allowOthersAddTopic);
		clientSettingsModel.setAllow_copy_message(allowCopyMessage);
		clientSettingsModel.setCreate_group_action(createGroupAction);
		clientSettingsModel.setDisable_user_contact_add_action(disableUserContactAddAction);
		clientSettingsModel.setDisable_user_contact_delete_action(disableUserContactDeleteAction);
		clientSettingsModel.setShow_contacts(showContacts);
		clientSettingsModel.setShow_button_report(showButtonReport);
		clientSettingsModel.setShow_button_share(showButtonShare);
		clientSettingsModel.setShow_button_topic(showButtonTopic);
		clientSettingsModel.setDisplay_after_reported(displayAfterReported);
		clientSettingsModel.setPrivate_group_allow_at_all(privateGroupAllowAtAll);
		clientSettingsModel.setAdmin_recall_any_message(adminRecallAnyMessage);
		clientSettingsModel.setAllow_screenshot(allowScreenshot);
		clientSettingsModel.setFile_download(fileDownload);
		// Example: "TRUE" gives true; null, when the key was never sent, gives false.
		clientSettingsModel.setMessage_receipt_enable(Boolean.parseBoolean(messageReceiptEnable));
		clientSettingsModel.setMax_circle_words(maxCircleWords);
		clientSettingsModel.setCard_form_title_limit(cardFormTitleLimit);
		clientSettingsModel.setUploaded_file_max_size(uploadedFileMaxSize);
		clientSettingsModel.setAndroid_Allowed_Sceenshot(androidAllowedScreenshot);
		clientSettingsModel.setMourning_mode(mourningMode);
		clientSettingsModel.setFriends_system(friendsSystem) ;

        clientSettingsModel.setMax_message_words(maxMessageWords);
		clientSettingsModel.setScreenshot_switch(screenshotSwitch);
		// The settings are cached per account id, so switching accounts does not mix them.
		int accountId = userAccount.getAccount_id();
		MXCacheManager.getInstance().setClientSettings(clientSettingsModel, accountId);
	}

	/**
	 * Drops the pending password-change request id of one account; the map is static and shared by
	 * every UserService instance.
	 */
	public static void removeRequestId(String account) {
		requestIdMap.remove(account);
	}

	/**
	 * Returns the request id stored by sendChangePasswordCode for this account, or null when none
	 * is pending.
	 */
	public static String getRequestId(String account) {
		return requestIdMap.get(account);
	}

	/**
	 * Makes the local department contacts of the account match the server list. Every server
	 * contact is replaced in the database, and local contacts whose person id the server no longer
	 * sends are deleted. Example: local ids {1,2,3} and server ids {2,4} replace {2,4} and delete
	 * {1,3}. A null or empty array changes nothing.
	 */
	private void syncContacts(Context mContext, int accountId, JSONArray items) {
		if (items == null || items.size() == 0) {
			return;
		}
		/*
		 * Add person data
		 */
		ContactJsonParser contactJsonParser = new ContactJsonParser();
		// Each parsed element is later cast to ContactPeople, so the parser output for this array
		// is expected to hold that type.
		List<IContact> iContactList = contactJsonParser.parseContacts(items, -999);
		// Nothing parsed means nothing to reconcile, so the local table is left unchanged rather
		// than cleared.
		if (iContactList.isEmpty()) {
			return;
		}
		// contact table 中的数据
		List<ContactPeople> existedContacts = new ContactService().listDeptContacts(mContext, accountId);
		/*
		 * 1. 拿数据库缓存数据去一个一个去对比， 相同的 去掉 2。本地有，服务器没有的 全部加入删除列表； 3.
		 * 服务器有，本地没有的全部替换 （ 已在函数②处理）
		 */
		List<ContactPeople> replaceContacts = new ArrayList<ContactPeople>();
		// Every server contact ends up in the replace list whether or not it existed locally; the
		// inner loop only strips matches from the local list.
		for (int i = 0; i < iContactList.size(); i++) {
			ContactPeople iContact = (ContactPeople) iContactList.get(i);
			int personID = iContact.getPerson_id();
			/*
			 * ① 循环已有的联系人数据
			 */
			if (existedContacts != null && !existedContacts.isEmpty()) {
				// Removing the match and breaking at once keeps the index loop from stepping past
				// a shifted element, and removes at most one local entry per server contact.
				for (int j = 0; j < existedContacts.size(); j++) {
					ContactPeople existedContact = existedContacts.get(j);
					int existedID = existedContact.getPerson_id();
					if (existedID == personID) {
						existedContacts.remove(existedContact);
						break;
					}
				}
			}
			// 添加到替换列表
			replaceContacts.add(iContact);
		}
		// ② 进行替换操作
		if (!replaceContacts.isEmpty()) {
			// Writes all server contacts in one replace call for the account.
			ChatDatabase.getInstance(mContext).replaceVipContacts(replaceContacts, accountId);
		}

		// ③ 本地有，服务器没有的 做删除操作
		if (existedContacts != null && !existedContacts.isEmpty()) {
			// What is left in the local list exists only locally and is deleted.
			ChatDatabase.getInstance(mContext).deleteVipContacts(existedContacts, accountId);
		}
	}

	/**
	 * Posts to the context's main looper, so changeOldPassword runs on the main thread whatever
	 * thread the login response arrived on. The context must be non-null.
	 */
	private static void postChangePassword(final @NonNull Context context,
																				 final String phone, final String loginName, final String nonce, final String token){
		// A new Handler on the main looper is created per call; the change-password call runs once
		// the looper reaches the posted task.
		Handler  mHandler = new Handler(context.getMainLooper());
		mHandler.post(() -> UserService.changeOldPassword(context, phone, loginName, nonce, token));
	}
	/**
	 * Builds one preference item per network from the array. Each entry goes through
	 * readClientSettingFlags, so a key missing from an entry inherits the value left by the
	 * previous entry or by client_settings. Example: entry one sends revoke_setting 5 and entry
	 * two does not, so both items carry 5.
	 */
	private void saveNetworkPreferences(JSONArray networkPreferences,UserAccount userAccount) {
		List<WBNetWorkPreferences> networkList = new ArrayList<>();
		for(int i = 0;i< networkPreferences.size();i++){
			JSONObject clientSettingObj  = networkPreferences.getJSONObject(i);
			WBNetWorkPreferences networkItem = new WBNetWorkPreferences();
			// Reading into the shared fields also changes flags such as allowCreateTopic;
			// saveClientSettings runs earlier in the login and reload sequences, so those later
			// values are not written into the stored ClientSettings.
			readClientSettingFlags(clientSettingObj);
			// Only the per-network subset of the fields is copied into the item.
			networkItem.setSecret_chat_enabled(secretChatEnabled);
			networkItem.setNetwork_id(networkId);
			networkItem.setMessage_receipt_enable(messageReceiptEnable);
			networkItem.setNot_del_secret_msg_by_local(notDelSecretMsgByLocal);
			networkItem.setRevoke_setting(revokeSetting);
			networkItem.setWater_mark_enabled(waterMarkEnabled) ;
			networkItem.setWater_mark_exist(waterMarkExist) ;
			networkItem.setMc_receipt_enabled(mcReceiptEnabled);
			networkItem.setMc_receipt_to_conv_creator(mcReceiptToConvCreator);

			networkList.add(networkItem);
		}
		// The whole list replaces the cached preferences of the account.
		MXCacheManager.getInstance().cacheNetWorkPreferenceList(networkList,userAccount.getAccount_id());
	}
	/**
	 * Builds an ExtParam from the thrift header infos and the white list and caches it for the
	 * account. The object is dereferenced outside the null check around the log line, so callers
	 * pass it only when non-null.
	 */
	private void saveExtParams(JSONObject extParams,UserAccount userAccount){
		// Logged in full when present.
		if(extParams != null) {
			MXLog.log("mxdebug", "[WBUserService] extParams: {} ",extParams.toString());
		}

		ExtParam extParam = new ExtParam();
		if(extParams.containsKey("header")) {
			JSONObject extHeader = extParams.getJSONObject("header");
			if(extHeader != null) {
				Map<String, String> header = new HashMap<String, String>();
				for(String key : extHeader.keySet()) {
					/**
					 * 过滤掉 host HEADER
					 */
					if("host".equalsIgnoreCase(key) ){
						continue ;
					}
					header.put(key, String.valueOf(extHeader.get(key)));
				}

				// thriftInfos sits inside the header object, not at the top level.
				JSONArray thirdHeadersJsonArray = extHeader.getJSONArray("thriftInfos");
				if (thirdHeadersJsonArray != null && !thirdHeadersJsonArray.isEmpty()){
					MXLog.log("mxdebug", "[WBUserService][handleExtParam] server response thriftInfos {}",thirdHeadersJsonArray.toString());
					HashMap<String, ExtHeaderBean> thirdHeadersMap = new HashMap<>();
					for(int i = 0; i < thirdHeadersJsonArray.size(); i++) {
						JSONObject thirdHeadersJsonObject = thirdHeadersJsonArray.getJSONObject(i);
						ExtHeaderBean headerBean = ExtHeaderBean.parseJson(thirdHeadersJsonObject);
						// Entries are keyed by the bean key, so a later entry with the same key
						// replaces an earlier one.
						thirdHeadersMap.put(headerBean.getKey(), headerBean);
					}
					extParam.setThirdHeaders(thirdHeadersMap);
				}
			}
		}

		// Any exception while reading the white list is logged and leaves the white list unset,
		// while the header part already built is still saved.
		if(extParams.containsKey("white_list")) {
			try {
				JSONArray whiteListJsonArray = extParams.getJSONArray("white_list");
				if(whiteListJsonArray != null && !whiteListJsonArray.isEmpty()) {
					MXLog.log("mxdebug", "[WBUserService][handleExtParam] server response white_list {}",whiteListJsonArray.toString());
					List<String> whiteList = new ArrayList<String>();
					// Elements are taken as strings through a raw cast; a non-string element
					// throws, which the surrounding catch turns into a logged warning.
					for (String whiteListItem : (Iterable<String>) (Iterable) whiteListJsonArray) {
						whiteList.add(whiteListItem);
					}
					extParam.setWhiteList(whiteList);
				}
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
		}

		// Saved even when neither key was present, so an empty ExtParam replaces an earlier one
		// for the account.
		MXCacheManager.getInstance().saveExtParams(extParam,userAccount.getAccount_id());

	}

	/**
	 * Makes the stored ocu owners of this user match the server array. Every server entry is
	 * rebuilt and saved, existing conversations of those owners are refreshed, and owners held
	 * locally but missing from the server, no longer followed, are deleted. A null or empty array
	 * returns without any change.
	 */
	private void syncConversationOwners(Context context, int userId, JSONArray ocuArray) {
		if (ocuArray == null || ocuArray.size() == 0) {
			return;
		}
		ConversationService conversationService = new ConversationService();
		List<ConversationOCUOwner> ocuOwners = conversationService.getOcuOwners2(context, userId);
		List<JSONObject> freshOcuOwnersJson = new ArrayList<JSONObject>();
		List<ConversationOCUOwner> replaceOwners = new ArrayList<ConversationOCUOwner>();
		List<ConversationOcuInfo> ocuInfos = new ArrayList<ConversationOcuInfo>();
		for (int i = 0; i < ocuArray.size(); i++) {
			JSONObject ocuJson = (JSONObject) ocuArray.get(i);
			// The server id is compared with the stored public person id of each local owner.
			int personId = ocuJson.getIntValue("id");
			/*
			 * ① 循环已有的ocu 数据
			 */
			if (ocuOwners != null && !ocuOwners.isEmpty()) {
				for (int j = 0; j < ocuOwners.size(); j++) {
					ConversationOCUOwner existedOwner = ocuOwners.get(j);
					int existedPersonId = existedOwner.getPublic_person_id();
					if (existedPersonId == personId) {
						// A matched local owner is taken out of the list, so whatever remains at
						// the end is held only locally.
						ocuOwners.remove(existedOwner);
						break;
					}
				}
			}
			// 添加到替换列表
			freshOcuOwnersJson.add(ocuJson);
		}
		for (int i = 0; i < freshOcuOwnersJson.size(); i++) {
			JSONObject owner = freshOcuOwnersJson.get(i);
			ConversationOCUOwner currentOwner = new ConversationOCUOwner();
			// Every owner rebuilt here gets role code 3.
			currentOwner.setRole_code(3);
			currentOwner.setPublic_person_id(owner.getIntValue("id"));
			currentOwner.setAvatar_url(owner.getString("avatar_url"));
			currentOwner.setPerson_name(owner.getString("name"));
			currentOwner.setCurrent_user_id(userId);
			currentOwner.setTop_display_order(owner.getIntValue("top_display_order"));
			currentOwner.setSys_type(owner.getIntValue("sys_type"));
			// The owner JSON is also stored as a cached person so names and avatars resolve
			// without another request.
			CachePerson person = new CachePerson().parseJson(owner);
			CacheEngine.getInstance(context).savePerson(person);
			JSONObject categoryJson = owner.getJSONObject("category");
			ConversationCatalog currentCataLog = null;
			if (categoryJson != null) {
				int catalogId = categoryJson.getIntValue("id");
				// Only catalog ids above 0 and other than 1 are parsed and cached; 0, 1 or a
				// negative id leave the owner without a catalog.
				if (catalogId > 0 && catalogId != 1) {
					ConversationParser parser = new ConversationParser();
					currentCataLog = parser.parseCatalog(categoryJson);
				}
			}
			if (currentCataLog != null) {
				MXCacheManager.getInstance().cacheCatalog(currentCataLog);
				currentOwner.setCatalog_id(currentCataLog.getId());
				currentOwner.setCatalog_notify(currentCataLog.isNotify());
			}
			JSONObject ocuInfoJson = owner.getJSONObject("ocu_info");
			if (ocuInfoJson != null) {
				ConversationOcuInfo info = new ConversationOcuInfo();
				info.construct(ocuInfoJson);
				info.setOcuUserID(currentOwner.getPublic_person_id());
				info.setOcu_sys_type(currentOwner.getSys_type());
				// The ocu id and type are kept on the owner as strings taken from the parsed info.
				currentOwner.setOcuID(String.valueOf(info.getId()));
				currentOwner.setOcuType(String.valueOf(info.getOcu_type()));
				ocuInfos.add(info);
			}
			replaceOwners.add(currentOwner);
		}
		if (!replaceOwners.isEmpty()) {
			ChatDatabase.getInstance(context).saveOcuOwners(replaceOwners);
			boolean hasOwnerUpdate = false;
			for (ConversationOCUOwner owner : replaceOwners) {
				// For each saved owner an existing conversation is looked up by public person id
				// and current user id, and only found conversations are refreshed.
				Conversation oldConversation = ChatDatabase.getInstance(context).queryConversationByOcuId(owner.getPublic_person_id(), owner.getCurrent_user_id());
				if (oldConversation != null) {
					if (oldConversation.getDisplay_order() != owner.getTop_display_order()) {
						oldConversation.setDisplay_order(owner.getTop_display_order());
					}
					try {
						// Only the path part of the avatar URL is stored on the conversation; the
						// image cache step below prefixes it with the server host again. A parse
						// failure leaves the old avatar unchanged.
						String newAvatarUrl = Uri.parse(owner.getAvatar_url()).getPath();
						if (!TextUtils.isEmpty(newAvatarUrl) && !newAvatarUrl.equals(oldConversation.getAvatar_url())) {
							oldConversation.setAvatar_url(newAvatarUrl);
						}
					} catch (Exception e) {
					}
					// A conversation that has a category takes the owner catalog id when it is
					// above 0 and is cleared otherwise; one without a category gets a category
					// only when the owner catalog id is above 0.
					if (oldConversation.getCategory_id() != null && !"".equals(oldConversation.getCategory_id())) {
						if (owner.getCatalog_id() > 0) {
							oldConversation.setCategory_id(String.valueOf(owner.getCatalog_id()));
						} else {
							oldConversation.setCategory_id(null);
						}
					} else if (owner.getCatalog_id() > 0) {
						oldConversation.setCategory_id(String.valueOf(owner.getCatalog_id()));
					}
					MXKit kit = MXKit.getInstance();
					// Clears the image loader entry for server host plus avatar path so an updated
					// avatar is fetched again.
					String url = kit.getKitConfiguration().getServerHost() + oldConversation.getAvatar_url();
					WBSysUtils.clearImageLoaderCache(url);
					ChatDatabase.getInstance(context).saveConversation(oldConversation, false, true);
					ChatDatabase.getInstance(context).updateInterlocutorNames(oldConversation);
					hasOwnerUpdate = true;
				}
			}
			// A missing current account or identity returns here, which also skips the ocu info
			// caching and stale-owner deletion that follow.
			UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
			if (currentAccount == null) {
				return;
			}
			UserIdentity currentIdentity = currentAccount.getCurrentIdentity();
			if (currentIdentity == null) {
				return;
			}
			int currentUserId = currentIdentity.getId();
			// The chat list is refreshed and unseen counts redispatched only when some
			// conversation changed and the synced user is the current identity.
			if (hasOwnerUpdate && userId == currentUserId && context != null) {
				ChatSettings.getInstance().markDirty();
				ChatController.getInstance().refreshChatList(context);
				WBSysUtils.sendDispatchUnseen(context, false);
			}
		}
		// Ocu infos are written into two separate caches for the user.
		if (!ocuInfos.isEmpty()) {
			MXCacheManager.getInstance().cacheOcuList(ocuInfos, userId);
			MXCacheManager.getInstance().cacheOcuInfoList(ocuInfos, userId);
		}
		// Owners still in the local list were not sent by the server and are deleted.
		if (!(ocuOwners == null || ocuOwners.isEmpty())) {
			ChatDatabase.getInstance(context).deleteOcuOwners(ocuOwners);
		}
	}

	/**
	 * Converts each network config object into a plain map and caches the whole list for the
	 * account, replacing the previous list.
	 */
	private void saveNetworkConfigs(JSONArray networkConfigs,UserAccount userAccount) {
		List<HashMap<String,Object>> networkConfigStrList = new ArrayList<HashMap<String,Object>>();
		for(int i = 0; i < networkConfigs.size() ; i++) {
			JSONObject networkConfig = networkConfigs.getJSONObject(i);
			String networkJsonStr = networkConfig.toString();
			// The string round trip with a TypeReference yields a HashMap of String to Object.
			HashMap<String,Object> resultMap = JSON.parseObject(networkJsonStr,new TypeReference<HashMap<String,Object>>(){});
			networkConfigStrList.add(resultMap);
		}
		MXCacheManager.getInstance().setNetworkConfigLists(networkConfigStrList,userAccount.getAccount_id());
	}

	/**
	 * Stores the JS API white list of the account. A missing key leaves the cache untouched, a
	 * present null array is skipped, and any exception is logged instead of stopping the login
	 * sequence.
	 */
	private void saveJsApiWhiteList(@NonNull JSONObject result, UserAccount userAccount) {
		try {
			if(result.containsKey("js_api_manage")) {
				JSONArray jswhitelist = result.getJSONArray("js_api_manage");
				if(jswhitelist != null) {
					List<String> whitelist = new ArrayList<String>();
					// Each element is turned into text with String.valueOf, so a number such as 12
					// is stored as "12".
					for(Object whiteStr : jswhitelist) {
						whitelist.add(String.valueOf(whiteStr));
					}
					MXCacheManager.getInstance().setJsApiWhiteList(whitelist,userAccount.getAccount_id());
				}
			}
		} catch (Exception e) {
			HttpLogger.logPrint("UserService", "we can't resolve js white list from json", e);
		}
	}

	/**
	 * Decides whether a redirect leads to the password change page. A null or empty URL gives
	 * false.
	 */
	private static boolean isPasswordPath(String redirectUrl){
			if(TextUtils.isEmpty(redirectUrl)){
				return false ;
			}
			try{
				Uri uri = Uri.parse(redirectUrl);
				String path = null;
				if (uri != null){
					path = uri.getPath();
				}
				if (!TextUtils.isEmpty(path)){
					// When parsing yields a non-empty path, that path alone decides. Example:
					// "/password?x=1" gives true, "/Password" gives true, "/password/reset" gives
					// false.
					return "/password".equalsIgnoreCase(path);
				}
			}catch (Exception e){

			}
		    // Reached only when parsing threw or produced an empty path; this prefix test is
		    // case-sensitive.
		    if (redirectUrl.startsWith("/password")){
				return true;
			}
			return false;
	}
	/**
	 * Builds a custom config per network from its id plus its licence and product arrays, and
	 * caches the list for the account.
	 */
	private void saveNetworkCustomConfigs(JSONArray networkCustomConfigs,UserAccount userAccount) {
		List<WBNetWorkCustomConfig> networkCustomConfigList = new ArrayList<WBNetWorkCustomConfig>();
		for(int i = 0; i < networkCustomConfigs.size();i++) {
			JSONObject customObj = networkCustomConfigs.getJSONObject(i);
			WBNetWorkCustomConfig networkCustomConfig = new WBNetWorkCustomConfig();
			networkCustomConfig.setNetwork_id(customObj.getString("network_id"));
			// putProjects receives the licence and product arrays as they come, which may be null
			// when a key is missing.
			networkCustomConfig.putProjects(customObj.getJSONArray("licence"),customObj.getJSONArray("product"));
			networkCustomConfigList.add(networkCustomConfig);
		}
		MXCacheManager.getInstance().saveNetWorkCustomConfig(networkCustomConfigList,userAccount.getAccount_id());
		MXCacheManager.getInstance().getNetWorkCustomConfig();
	}

	/**
	 * Caches the license meta of the account with its identifier and video chat connection count.
	 */
	private void saveLicenseMeta(JSONObject licenseMetaJsonObj,UserAccount userAccount) {
		int userAccountId = userAccount.getAccount_id();
		LicenseMeta licenseMetaModel = new LicenseMeta();
		String cindentifier = licenseMetaJsonObj.getString("cidentifier");
		licenseMetaModel.setCidentifier(cindentifier);

		JSONObject videoChatModelObj = licenseMetaJsonObj.getJSONObject("video_chat");
		// Without a video_chat object the method returns before saving, so the identifier alone is
		// not stored.
		if (videoChatModelObj == null) {
			return;
		}
		int videoChatConnections = videoChatModelObj.getIntValue("video_chat_connections");

		VideoChatInfo videoChatModel = new VideoChatInfo();
		videoChatModel.setVideo_chat_connections(videoChatConnections);

		licenseMetaModel.setVideo_chat(videoChatModel);

		MXCacheManager.getInstance().setLicenseMeta(licenseMetaModel,userAccountId);
	}

	/**
	 * Parses "host:port" strings into the tunnel white list, caches it for the account and hands a
	 * host and port JSON array to the VPN listener when one is registered. Example: "gateway:8443"
	 * gives host "gateway" and port 8443; "gateway" alone gives port 80.
	 */
	private void saveTunnelWhiteList(JSONArray tunnelWhiteListJsonArray,UserAccount userAccount) throws Exception{
		TunnelWhiteList tunnelWhiteListModel = new TunnelWhiteList();
		List<TunnelWhite> tunnelWhiteListlist = new ArrayList<TunnelWhite>();
		org.json.JSONArray whilteListIps = new org.json.JSONArray();
		for(int i = 0; i < tunnelWhiteListJsonArray.size(); i++) {
			String portStr = tunnelWhiteListJsonArray.getString(i);
			// Splits on every colon; only the first two parts are used.
			String[] ipAndPort = portStr.split(":");
			TunnelWhite tunnelWhite = new TunnelWhite();
			org.json.JSONObject hostAndPort = new org.json.JSONObject();
			tunnelWhite.setHost(ipAndPort[0]);
			hostAndPort.put("host", ipAndPort[0]);
			// A non-numeric port throws NumberFormatException out of the method; callers catch and
			// log it, and nothing is cached because saving happens after the loop.
			if (ipAndPort.length > 1) {
				tunnelWhite.setPort(Integer.parseInt(ipAndPort[1]));
				hostAndPort.put("port", Integer.parseInt(ipAndPort[1]));
			} else {
				tunnelWhite.setPort(Integer.parseInt("80"));
				hostAndPort.put("port", 80);
			}
			tunnelWhiteListlist.add(tunnelWhite);
			whilteListIps.put(hostAndPort);
		}
		tunnelWhiteListModel.setList(tunnelWhiteListlist);
		// The cache and the VPN listener receive the same entries in the same order.
		MXCacheManager.getInstance().setTunnelWhiteList(tunnelWhiteListModel,userAccount.getAccount_id());
		// The listener is optional; without one only the cache is updated.
		MXKit.MXVPNListener vpnListener = MXKit.getInstance().getVPNListener();
		if (vpnListener != null) {
			vpnListener.handleWhiteList(whilteListIps.toString());
		}
	}

	/**
	 * Passes the desktop, web and pad online flags to DeviceOnlineManager and updates the
	 * mute-if-desktop-login state with an expiry time.
	 */
	private void saveOnlineStatus(JSONObject onlineStatusObj,UserAccount userAccount) {
		PCOnlineStatus onlineStatus = new PCOnlineStatus();
		onlineStatus.setPc_online(onlineStatusObj.getBooleanValue("pc_online"));
		onlineStatus.setWeb_online(onlineStatusObj.getBooleanValue("web_online"));
		onlineStatus.setPad_online(onlineStatusObj.getBooleanValue("pad_online"));
		int userAccountId = userAccount.getAccount_id();
		DeviceOnlineManager.getInstance().handleDevicesOnlineStatus(userAccountId, onlineStatus);
		boolean muteIfDesktopLogin = onlineStatusObj.getBooleanValue("mute_if_desktop_login");

		// The stored sync value is read as seconds; when nothing is stored it counts as 0.
		Serializable time = MXAPI.readObj("SYNC_SERVER_TIME");
		int syncTime = time == null ? 0 :((Integer) time).intValue();
		// Example: a stored 30 gives now plus 30000 milliseconds; no stored value gives the
		// current time.
		long expireTime = System.currentTimeMillis() + syncTime * 1000;
		DeviceOnlineManager.getInstance().updateMuteStatus(userAccountId, expireTime, muteIfDesktopLogin);
	}

	/**
	 * Turns the user_info JSON into a UserAccount, adds one identity and one network entry per
	 * element of "users", refreshes the cached person of each identity, and caches the account. A
	 * null result or an unparsable account returns null without caching.
	 */
	private UserAccount parseUserAccount(Context context, JSONObject result) {
		if(result == null) {
			return null;
		}
		UserAccount account = null;
		UserInfoParser userInfoParser = new UserInfoParser();
		account = userInfoParser.parseUserAccount(result);
		UserIdentity defaultIdentity = null;
		if(account != null) {
			JSONArray jsonArray = result.getJSONArray("users");
			if(jsonArray != null){
				if (!jsonArray.isEmpty()) {
					// Elements of "users" are taken as JSON objects through a raw cast.
					for (JSONObject user : (Iterable<JSONObject>) (Iterable) jsonArray) {
						UserIdentity identity = userInfoParser.parseUserIdentity(context, user);
						if (identity != null) {
							account.addUserIdentify(identity);
							WBNetworkPO mNetworkPO = new WBNetworkPO();
							mNetworkPO.setId(identity.getNetwork_id());
							mNetworkPO.setName(identity.getNetwork_name());
							mNetworkPO.setIs_external(identity.isExternal_network());
							mNetworkPO.setWith_user_id(identity.getId());
							mNetworkPO.setNetwork_unique_name(identity.getNetwork_unique_name());
							account.addNetworkInfo(mNetworkPO);
							/**
							 * 存在cache live里
							 */
							CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context,
									identity.getId());
							// An existing cached person is reused so fields not set here survive;
							// a new one is made only when none is cached.
							if (cachePerson == null) {
								cachePerson = new CachePerson();
							}
							cachePerson.setPersonID(identity.getId());
							cachePerson.setName(identity.getName());

							cachePerson.setAvatar_url(identity.getAvatar_urlForDB());
							// Only the home user identity receives the account login name.
							if (identity.isHome_user()) {
								cachePerson.setLogin_name(account.getLogin_name());
							}

							CacheEngine.getInstance(context).savePerson(cachePerson);
							// A positive following-feed unseen count marks circle unread for that
							// identity id.
							if (identity.getFollowing_feed_unseen_count() > 0) {
								MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(identity.getId()));
							}
							// The last identity parsed wins. Example: users [A, B] with no current
							// identity stored make B the current identity.
							defaultIdentity = identity;
						}
					}
				}
			}

			// An identity chosen by the parser is kept; the fallback applies only when none was
			// chosen.
			if(account.getCurrentIdentity() == null && defaultIdentity != null) {
				account.setCurrentIdentity(defaultIdentity);
			}

			// The account is cached before callers read it back through getCurrentUser.
			MXCacheManager.getInstance().cacheUser(account);
		}
		return account;
	}

	/**
	 * Empties the static request-id map for every account at once.
	 */
	public static void clearRequestIds() {
		requestIdMap.clear();
	}

	/**
	 * Announces that screenshot settings may have changed. Callers send it right after
	 * saveClientSettings has stored the new values.
	 */
	private void sendScreenshotAllowedBroadcast(Context context) {
			Intent intent = new Intent();
			intent.setAction("com.welbefen.conversation.allowed.screenshot");
			// The broadcast carries the app signature permission, so only receivers holding it get
			// it.
			context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
	}

	/**
	 * Makes the local app list match the server array. Server apps are built into AppInfo objects
	 * and all written through AppCenterController; local apps whose app id the server no longer
	 * lists lose their common-use state. A null or empty array clears common use for every local
	 * app. A refresh broadcast goes out when the account is the current one.
	 */
	private void syncAppList(Context context, int accountId, JSONArray array) {
		// An empty server list still clears common-use entries before returning, unlike
		// syncContacts which returns without changes.
		if (array == null || array.size() == 0) {
			AppCenterService appCenterService = new AppCenterService();
			List<AppInfo> appInfoList = appCenterService.loadAppList(context, accountId);
			if (!(appInfoList == null || appInfoList.isEmpty())) {
				ChatDatabase.getInstance(context).clearAppCommonUse(appInfoList);
			}
			return;
		}
		/*
		 * Add app data
		 */
		AppCenterService appCenterService = new AppCenterService();
		List<AppInfo> appInfoList = appCenterService.loadAppList(context, accountId);
		List<AppInfo> freshAppInfoList = new ArrayList<AppInfo>();
		// Each element is cast to JSONObject.
		for (Iterator iterator = array.iterator(); iterator.hasNext();) {
			JSONObject appJson = (JSONObject) iterator.next();
			AppInfo appInfo = new AppInfo();
			appInfo.setDescription(appJson.getString("description"));
			appInfo.setApp_id(appJson.getString("app_id"));
			appInfo.setType(appJson.getIntValue("type"));
			appInfo.setOid(appJson.getIntValue("id"));
			appInfo.setAvatar_url(appJson.getString("avatar_url"));
			appInfo.setName(appJson.getString("name"));
			appInfo.setNetwork_id(appJson.getIntValue("network_id"));
			appInfo.setApp_order(appJson.getIntValue("display_order"));
			appInfo.setCurrent_user_id(accountId);
			// A missing auth_enable key reads as null and is stored as false.
			appInfo.setAuth_enable(appJson.getBoolean("auth_enable") == null ? false : appJson.getBoolean("auth_enable"));
			appInfo.setApp_order(appJson.getIntValue("display_order"));
			// Type 0 entries are filled with bundle, depth and sub-app fields; every other type
			// gets launcher, package, version and category fields.
			if (appJson.getIntValue("type") == 0) {
				appInfo.setBundled_install(appJson.getBooleanValue("bundled_install"));
				try {
					// A failure while reading depth is logged and depth keeps its AppInfo default.
					appInfo.setDepth(appJson.getInteger("depth"));
				} catch (Exception e) {
					MXLog.log("apps", "[WBUserService][handleSyncApps] set depth exception");
				}

				JSONArray apps = appJson.getJSONArray("apps");
				List<String> subApps = new ArrayList<String>();
				if (apps != null && !apps.isEmpty()) {
					for (int i = 0; i < apps.size(); i++) {
						String str = apps.getString(i);
						subApps.add(str);
					}
				}
				appInfo.setApps(subApps);
			} else {
				// Fields for an installable or web app; missing string keys are stored as null.
				appInfo.setAndroid_launcher(appJson.getString("android_launcher"));
				appInfo.setIs_default_install(appJson.getBooleanValue("is_default_install"));
				appInfo.setPackage_name(appJson.getString("package_name"));
				appInfo.setUpgrade_info_url(appJson.getString("upgrade_info_url"));
				appInfo.setUrl(appJson.getString("url"));
				appInfo.setVersion(appJson.getString("version"));
				appInfo.setVersion_code(appJson.getIntValue("version_code"));
				appInfo.setShow_in_flipper(appJson.getIntValue("show_in_flipper"));
				appInfo.setFlipper_avatar_url(appJson.getString("flipper_avatar_url"));

				try {
					// A failure reading hidden is logged and hidden keeps its default.
					appInfo.setHidden(appJson.getBoolean("hidden"));
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}

				// Categories are copied as strings; a missing array gives an empty list.
				List<String> categories = new ArrayList<String>();
				JSONArray categoryArray = appJson.getJSONArray("categories");
				if (categoryArray != null) {
					for (int i = 0; i < categoryArray.size(); i++) {
						categories.add(categoryArray.getString(i));
					}
				}
				appInfo.setCategories(categories);

				appInfo.setMax_version_fingerprint(appJson.getString("max_version_fingerprint"));

				// The size arrives as a string and is parsed to long; empty text is skipped and a
				// non-numeric value is logged and left unset.
				String maxVersionSize = appJson.getString("max_version_size");
				if (!TextUtils.isEmpty(maxVersionSize)) {
					try {
						appInfo.setMax_version_size(Long.parseLong(maxVersionSize));
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
					}
				}
                
				// Both default to true. A missing key makes getBoolean return null, unboxing
				// throws, the catch logs it, and the default stays; an explicit false is stored as
				// false.
				boolean intranet_enable = true;
				boolean internet_enable = true;

				try {
					// Example: intranet_enable absent stays true; intranet_enable false becomes
					// false.
					intranet_enable = appJson.getBoolean("intranet_enable");
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}

				try {
					internet_enable = appJson.getBoolean("internet_enable");
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}

				appInfo.setIntranet_enable(intranet_enable);
				appInfo.setInternet_enable(internet_enable);

			}

			// Each app is checked for initialisation before the list is stored.
			AppCenterController.getInstance().isNeedInit(context, appInfo);

			freshAppInfoList.add(appInfo);
		}

		if (freshAppInfoList.isEmpty()) {
			if (appInfoList != null && !appInfoList.isEmpty()) {
				ChatDatabase.getInstance(context).clearAppCommonUse(appInfoList);
			}
			return;
		}

		List<AppInfo> insertAppList = new ArrayList<AppInfo>();

		for (int i = 0; i < freshAppInfoList.size(); i++) {
			AppInfo app = freshAppInfoList.get(i);
			String app_id = app.getApp_id();
			// Same reconcile shape as syncContacts: a local app matching by app id is removed from
			// the local list, and every server app is written.
			if (!(appInfoList == null || appInfoList.isEmpty())) {
				for (int j = 0; j < appInfoList.size(); j++) {
					AppInfo oldApp = appInfoList.get(j);
					// Local apps with a null or empty app id never match, so they stay in the
					// leftover list.
					if (oldApp.getApp_id() != null && !"".equals(oldApp.getApp_id())) {
						if (oldApp.getApp_id().equals(app_id)) {
							appInfoList.remove(oldApp);
							break;
						}
					}
				}
			}
			insertAppList.add(app);
		}
		// All server apps are written in one update call.
		if (!insertAppList.isEmpty()) {
			AppCenterController.getInstance().updateAppList(context, insertAppList);
		}
		// Leftover local apps only lose their common-use entry here; they are not deleted.
		if (!(appInfoList == null || appInfoList.isEmpty())) {
			ChatDatabase.getInstance(context).clearAppCommonUse(appInfoList);
		}

		UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
		if (currentAccount == null) {
			return;
		}
		UserIdentity currentIdentity = currentAccount.getCurrentIdentity();
		if (currentIdentity == null) {
			return;
		}
		int currentUserId = currentIdentity.getId();
		// accountId is compared with the current account id, so the refresh broadcast goes out
		// only when the synced list belongs to that account.
		if (accountId == currentAccount.getAccount_id()) {
			// The refresh broadcast asks listeners to reload and carries the app signature
			// permission like the screenshot broadcast.
			Intent intent = new Intent("com.welbefen.appstore.refresh");
			intent.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);
			context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
		}
	}

	/**
	 * Caches module licence switches for the account as a map of module name to Boolean.
	 */
	private void saveLicensedModules(Context mContext, JSONObject licensedModules,UserAccount userAccount) {
		int userAccountId = userAccount.getAccount_id();
		// The "apps" entry is removed from the caller's object before conversion, so the remaining
		// entries are all read as Boolean values.
		if(licensedModules.get("apps") != null) {
			licensedModules.remove("apps");
		}

		// Gson converts the JSON text; a value that cannot be read as a Boolean makes fromJson
		// throw.
		HashMap<String, Boolean> licensedModulesMap = new Gson().fromJson(licensedModules.toString(),
				new TypeToken<HashMap<String, Boolean>>() {
				}.getType());

		MXCacheManager.getInstance().setLicensedModules(
				licensedModulesMap, userAccountId);

	}

	/**
	 * Asks the server for the phone linked to a login name, sending the name encrypted with a
	 * fresh nonce together with that nonce.
	 */
	public void getChangePasswordPhone(Context context, String loginName,  WBViewCallBack viewCallBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The nonce is sent in clear next to the encrypted value so the server can decrypt it.
		String nonce = NonceCrypto.generateNonce();
		params.add(new BasicNameValuePair("loginName", NonceCrypto.encrypt(nonce, loginName)));
		params.add(new BasicNameValuePair("nonce", nonce));
		builder.setParams(params);
		builder.setMethod(MXMethod.GET);
		String vpnHost = MXKit.getInstance().getHomeUrl(context);
		// The named interface is used when no VPN is present or the home URL is empty; otherwise
		// the home URL plus the interface path is used. Unlike the other password calls, the
		// logged-in user is not checked here.
		if (!WBSysUtils.checkVPNExit()||TextUtils.isEmpty(vpnHost))
			builder.setInterface(MXInterface.CHANGE_PWD_GET_PHONE);
		else
			builder.setUrl(vpnHost+MXInterface.CHANGE_PWD_GET_PHONE.getFormatFace());
		// Forwards the raw result and error to mCallBack when one is set.
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ){
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error ){
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		apiCallback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	/**
	 * Sends a password-change verification code. A new request id is stored for the account before
	 * the request goes out, and all fields are encrypted with one nonce.
	 */
	public void sendChangePasswordCode(Context context, String loginName, final  String account, WBViewCallBack viewCallBack){
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A random UUID pairs this code request with the reset that follows.
		String requestId = UUID.randomUUID().toString();
		// Stored under the account string; resetPassword later looks it up by its phone argument,
		// so both calls have to pass the same string.
		requestIdMap.put(account,requestId);
		MXLog.log("mxdebug","changePasswordSendCode, ==> put request id {} for user {} ",requestId,account);
		JSONObject para = new JSONObject();
		String nonce = NonceCrypto.generateNonce();
		para.put("nonce", nonce);

		// Login name, client id, request id and device uuid are each encrypted with the same
		// nonce.
		para.put("loginName", MXAPI.getInstance(context).encryptString(nonce, account));
		para.put("clientId", MXAPI.getInstance(context).encryptString(nonce, MXKit.getInstance().getKitConfiguration().getAppClientId()));
		para.put("requestId", MXAPI.getInstance(context).encryptString(nonce, requestId));
		String uniqueIdentifier = WBSysUtils.getUniqueIdentifierByPre(context);
		para.put("deviceUuid", MXAPI.getInstance(context).encryptString(nonce, uniqueIdentifier));
		builder.setContentType("application/json");
		builder.setBody(para.toString());
		builder.setParams(params);
		builder.setMethod(MXMethod.POST);
		final MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
		String vpnHost = MXKit.getInstance().getHomeUrl(context);
		// The VPN home URL is used only when nobody is logged in, a VPN is present and the home
		// URL is set; in every other case the named interface is used.
		if (mxCurrentUser==null&&WBSysUtils.checkVPNExit()&&!TextUtils.isEmpty(vpnHost))
			builder.setUrl(vpnHost+MXInterface.CHANGE_PWD_SEND_CODE.getFormatFace());
		else
			builder.setInterface(MXInterface.CHANGE_PWD_SEND_CODE);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ){
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error ){
				// A failed send drops the request id, so a later reset generates a fresh one.
				requestIdMap.remove(account);
				MXLog.log("mxdebug","changePasswordSendCode, ==> clear request id");
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		apiCallback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);

	}

	/**
	 * Checks the current password. The temporary token headers are added only when a token is
	 * given, and the nonce argument belongs to that token, not to the body.
	 */
	public void checkOldPassword(Context context, String password, String nonce,String oauth2Token, WBViewCallBack viewCallBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		// TreeMap keeps the header names sorted.
		if( !TextUtils.isEmpty(oauth2Token) ){
			TreeMap<String, String> specificHeaders = new TreeMap<>();
			specificHeaders.put("MXTMP-TOKEN",oauth2Token);
			specificHeaders.put("MXTMP-TOKEN-NONCE",nonce);
			builder.setHeaders(specificHeaders);
		}
		else
			builder.setHeaders(null);
		builder.setFileCallBack(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A fresh nonce encrypts the password in the body, separate from the token nonce.
		String newNonce = NonceCrypto.generateNonce();
		JSONObject para = new JSONObject();
		para.put("nonce", newNonce);
		para.put("currentPwd", NonceCrypto.encrypt(newNonce,password));
		para.put("clientId", MXKit.getInstance().getKitConfiguration().getAppClientId());
		final MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
		// The login name is sent only when a user is logged in.
		if( mxCurrentUser != null ){
			para.put("loginName",mxCurrentUser.getLoginName());
		}
		builder.setContentType("application/json");
		builder.setBody(para.toString());
		builder.setParams(params);
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.CHANGE_PWD_CHECK_OLDPWD);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ){
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error ){
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		apiCallback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	/**
	 * Same request as updatePasswordWithToken without temporary token headers.
	 */
	public void updatePassword(Context context, String phone, String code,
														 String oldPassword, String newPassword,String userType,WBViewCallBack viewCallBack ){
		updatePasswordWithToken(context, phone, code, oldPassword, newPassword,userType, null,null, viewCallBack);
	}

	/**
	 * Logs in through the OAuth2 interface with either login name and password or phone and code.
	 * On success it either follows a redirect or saves the token and the whole user payload
	 * through the save helpers before returning the account.
	 */
	public void loginWithOauth2(Context context, String loginName, String password, String phone, String code,
														 String grantType,String recordDeviceId,WBViewCallBack viewCallBack) {
		List<NameValuePair> params = new ArrayList<>();
		String nonce = NonceCrypto.generateNonce();
		params.add(new BasicNameValuePair("nonce", nonce));

		params.add(new BasicNameValuePair("grant_type", grantType));
		// Password login needs both name and password non-empty; otherwise phone and code are
		// sent, each encrypted with the nonce.
		if(!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password)) {
			params.add(new BasicNameValuePair("login_name", loginName));
			params.add(new BasicNameValuePair("password",NonceCrypto.encrypt(nonce,password)));
		} else {
			params.add(new BasicNameValuePair("phone", NonceCrypto.encrypt(nonce,phone)));
			params.add(new BasicNameValuePair("code", NonceCrypto.encrypt(nonce,code)));
		}
		params.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
		params.add(new BasicNameValuePair("include_user", "true"));
		params.add(new BasicNameValuePair("include_user_info_ext", "true"));
		params.add(new BasicNameValuePair("device_uuid", recordDeviceId));
		params.add(new BasicNameValuePair("mqtt", "true"));

		// The stored ext_param value is nested inside a client config JSON together with the
		// client id.
		JSONObject clientConf = new JSONObject();
		clientConf.put("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId());
		// Read from local storage through MXAPI; an empty value is left out.
		String extParams = MXAPI.getInstance(context).getValue(context, "ext_param");
		if(!TextUtils.isEmpty(extParams)) {
			clientConf.put("ext_param", extParams);
		}
		params.add(new BasicNameValuePair("ext_param", clientConf.toString()));

		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.OAUTH2);
		TreeMap<String, String> specificHeaders = new TreeMap<>();
		specificHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		// Checksum header is the SHA-1 of host, a colon and the login name. Any error building it
		// leaves the header out instead of failing the login.
		String sha1String = null;
		try {
			//Need for VPN
			String server_host = MXKit.getInstance().getKitConfiguration().getServerHost();
			boolean enable = MXKit.getInstance().getKitConfiguration().isVpnEnable(viewCallBack.context);
			String vpn_server = MXKit.getInstance().getKitConfiguration().getVpnServerHost(viewCallBack.context);
			// With VPN enabled and a VPN server set, the host is the part before the first colon.
			// Example: "gw:443" and login name "user1" hash "gw:user1".
			if (enable&&!TextUtils.isEmpty(vpn_server)){
				String[] arrs = vpn_server.split(":");
				if (arrs[0]!=null){
					sha1String = Sha1Util.sha1(arrs[0]+":"+loginName);
				}else {
					sha1String = null;
				}
			}else {
				// Otherwise the host comes from the configured server URI.
				URI uri = new URI(server_host);
				sha1String = Sha1Util.sha1(uri.getHost()+":"+loginName );
			}

		} catch (NoSuchAlgorithmException e) {
			MXLog.e("mx_app_warning",e);
			sha1String = null;
		} catch (UnsupportedEncodingException e) {
			MXLog.e("mx_app_warning",e);
			sha1String = null;
		} catch (URISyntaxException e) {
			MXLog.e("mx_app_warning",e);
			sha1String = null;
		}
		if(sha1String != null) {
			specificHeaders.put("X-CLIENT-CHECKSUM", sha1String);
		}
		builder.setHeaders(specificHeaders);
		builder.setFileCallBack(null);
		builder.setParams(params);
		// Marks the request as a login request for the executor.
		builder.setLoginRequest(true);

		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				// A null body is passed on as success with null.
				JSONObject resultObj = (JSONObject)result ;

				if(resultObj == null){
					if( mCallBack != null ) {
						mCallBack.success(null);
					}
					return;
				}
				// The push server switch runs first, for redirect and token responses alike.
				if (resultObj.containsKey("mqtt_url")) {
					String pushServer = resultObj.getString("mqtt_url");
					MXLog.log("mxpush", "[WBUserService][oauth2] cluster push server address is {}",
							pushServer);
					MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context, pushServer);
				}
				// A non-empty redirect_url means no token is issued in this response; action and
				// redirect decide what the caller gets.
				String redirectUrl = resultObj.getString("redirect_url");
				// A fresh nonce encrypts the temporary token; both are used only in the password
				// path branch.
				String nonce = NonceCrypto.generateNonce();
				String tmpToken = resultObj.getString("tmp_token");
				String token =NonceCrypto.encrypt(nonce,tmpToken);
				String action = resultObj.getString("action");

				if(!TextUtils.isEmpty(redirectUrl)) {
					if(mCallBack == null){
						return;
					}
					else if ("force_update_password".equals(action)){
						// force_update_password is checked before the redirect content and wins
						// over it.
						mCallBack.success("force_update_password");
					}
					else if(isPasswordPath(redirectUrl))
					{
						// Posts the change-password screen to the main thread and then reports
						// success with null.
						postChangePassword(context,phone,loginName,nonce,token);
						mCallBack.success(null);
					} else if(redirectUrl.startsWith("{")) {
						// A redirect starting with "{" is read as JSON offering sms and email
						// verification URLs.
						JSONObject redirectJsonObj = JSON.parseObject(redirectUrl);
						String smsUrl = redirectJsonObj.getString("sms");
						String emailUrl = redirectJsonObj.getString("email");
						// The dialog appears only when both URLs are present; otherwise no
						// callback is made.
						if(TextUtils.isEmpty(smsUrl) || TextUtils.isEmpty(emailUrl)) {
							//Do nothing
						} else {
							MXDialog.Builder builder = new MXDialog.Builder(context);
							final List<String> urlList = new ArrayList<String>();
							urlList.add(smsUrl);
							urlList.add(emailUrl);
							final List<String> userMessages = new ArrayList<String>();
							userMessages.add(context.getResources().getString(R.string.mx_login_identify_by_phone));
							userMessages.add(context.getResources().getString(R.string.mx_login_identify_by_email));
							userMessages.add(context.getResources().getString(R.string.cancel));
							builder.setCancelable(false);
							builder.setTitle(context.getResources().getString(R.string.mx_login_identify_ways_choose));
							builder.setCustomSelectedView(userMessages, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Items are phone, email, cancel. Index 0 or 1 returns server
									// host plus the chosen URL; index 2 reports null and closes
									// the dialog.
									if(which < userMessages.size() -1 && !context.getResources().getString(R.string.cancel).equals(userMessages.get(which))) {
										String redirectUrl = urlList.get(which);
										if(mCallBack != null){
											mCallBack.success(MXKit.getInstance().getKitConfiguration().getServerHost() + redirectUrl);
										}
									} else {
										if(mCallBack != null){
											mCallBack.success(null);
										}
										dialog.dismiss();
									}
								}
							});
							builder.create();
							builder.show();
						}
					} else {
						// Any other redirect is relative and is returned prefixed with the server
						// host.
						mCallBack.success(MXKit.getInstance().getKitConfiguration().getServerHost() + redirectUrl);
					}
				} else {
					// Token branch: the token is built from the response fields and saved before
					// the user is parsed.
					UserToken userToken = new UserToken();
					userToken.setAccess_token(resultObj.getString("access_token"));
					userToken.setToken_type(resultObj.getString("token_type"));
					userToken.setExpires_in(resultObj.getLongValue("expires_in"));
					userToken.setRefresh_token(resultObj.getString("refresh_token"));
					userToken.setMqtt_password(resultObj.getString("mqtt_password"));
					if (resultObj.containsKey("mqtt_client_broadcast")) {
						userToken.setMqtt_client_broadcast(resultObj.getString("mqtt_client_broadcast"));
					}
					// The token is saved before parsing, so it stays stored even when parsing
					// fails.
					MXPreferenceEngine.getInstance(context).saveUserToken(userToken);
					JSONObject userAccountJsonObj = resultObj.getJSONObject("user_info");
					// Parses with the callback's own context; a null account returns success with
					// null and skips all settings.
					UserAccount account = parseUserAccount(mContext,userAccountJsonObj);
					if(account == null){
						if( mCallBack != null ) {
							mCallBack.success(account);
						}
						return;
					}
					// Client settings are saved before the network preferences, which read into
					// the same fields.
					JSONObject clientSettingObj = resultObj.getJSONObject("client_settings");
					if(clientSettingObj != null) {
						saveClientSettings(clientSettingObj, account);
						sendScreenshotAllowedBroadcast(context);
					}

					// Message recovery info is stored keyed by user id and network id together
					// with the full JSON.
					if (resultObj.containsKey("message_recovery")) {
						JSONObject messageRecoveryObject = resultObj
								.getJSONObject("message_recovery");
						if (messageRecoveryObject != null) {
							int c_user_id = messageRecoveryObject.getIntValue("c_user_id");
							int network_id = messageRecoveryObject.getIntValue("network_id");
							MXPreferenceEngine.getInstance(context).setRecoverMessageAuthInfo(
									c_user_id,
									network_id,
									messageRecoveryObject.toJSONString());

						}
					}

					// Each optional block is saved only when present; the helpers run in a fixed
					// order with the same account.
					JSONArray networkCustomConfigs = null;
					if(resultObj.containsKey("network_custom_config")) {
						networkCustomConfigs = resultObj.getJSONArray("network_custom_config");
						if(networkCustomConfigs != null) {
							saveNetworkCustomConfigs(networkCustomConfigs,account);
						}
					}
					if(resultObj.containsKey("network_config")) {
						JSONArray networkConfigs = resultObj.getJSONArray("network_config");
						if(networkConfigs != null) {
							saveNetworkConfigs(networkConfigs,account);
						}
					}


					// getJSONArray returns null for a missing key, so the null check covers
					// absence.
					JSONArray networkPreferences = resultObj.getJSONArray("network_preferences");
					if(networkPreferences != null) {
						saveNetworkPreferences(networkPreferences,account);
					}

					// licensed_modules is handed over as the response's own object, which
					// saveLicensedModules edits in place.
					JSONObject licensedModules = resultObj.getJSONObject("licensed_modules");
					if (licensedModules != null) {
						saveLicensedModules(mContext, licensedModules,account);
					}

					JSONObject licenseMetaJsonObj = resultObj.getJSONObject("license_meta");
					if (licenseMetaJsonObj != null) {
						saveLicenseMeta(licenseMetaJsonObj,account);
					}

					// A malformed tunnel entry is logged and does not stop the rest of the login.
					JSONArray tunnelWhiteListJsonArray = resultObj.getJSONArray("tunnel_white_list");
					if(tunnelWhiteListJsonArray != null) {
						try {
							saveTunnelWhiteList(tunnelWhiteListJsonArray,account);
						} catch (Exception e) {
							MXLog.e("mx_app_warning", e);
						}
					}

					JSONObject onlineStatusObj = resultObj.getJSONObject("online_status");
					if (onlineStatusObj != null) {
						saveOnlineStatus(onlineStatusObj,account);
					}

					saveJsApiWhiteList(resultObj, account);


					// ext_param may come as an object or as JSON text; if reading it as an object
					// throws, the string is parsed, and a second failure leaves it null.
					JSONObject extParams = null;
					try {
						extParams = resultObj.getJSONObject("ext_param");
					} catch (Exception e) {
						MXLog.e("mx_app_warning",e);
						try
						{
							extParams = (JSONObject) JSON.parse(resultObj.getString("ext_param"));
						} catch (Exception e2) {
							MXLog.e("mx_app_warning",e2);
							extParams = null;
						}
					}
					if(extParams != null) {
						saveExtParams(extParams,account);
					}


					// A read failure leaves the array null, and saveNetworkHeaders then returns
					// without changes.
					JSONArray networkHeaders = null;
					try {
						networkHeaders = resultObj.getJSONArray("network_headers");
					} catch (Exception e) {
						e.printStackTrace();
					}
					saveNetworkHeaders(networkHeaders,account);

					// Runs after the headers are cached so the image loader picks up the new
					// values.
					WBSysUtils.setHeader2ImageLoader(mContext);

					if( mCallBack != null ) {
						mCallBack.success(account);
					}
				}
			}

			@Override
			public void failure(MXError error) {

				// Refused logins are handled first on every failure.
				RefuseLoginHandler.handleRefuseLogin(getContext(), error);
				// Missing preference defaults to 4.
				int tunnel_version = PreferenceHelper.getInt(context, "mx_tunnel_version", 4);
				// The tunnel is logged out only with VPN enabled, tunnel version 4 and error code
				// 100400.
				if(MXKit.getInstance().getKitConfiguration().isVpnEnable(context)&&(tunnel_version == 4)&&error!=null&&error.getErrorCode() == 100400) {
					MXLog.log("apptunnel", "[WBUserService] tunnel logout");
					MXKit.getInstance().tunnelLogout();
				}

				Log.e("WBUserService","failure oauth2="+error);
				if( mCallBack != null ) {
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}



	/**
	 * Changes the password either by SMS code or by current password. The new password is
	 * encrypted twice with the same fresh nonce as newPwd and confirmPwd. Optional temporary token
	 * headers match checkOldPassword.
	 */
	public void updatePasswordWithToken(Context context, String phone, String code,
																			String oldPassword, String newPassword,String userType,String nonce,String oauth2Token,WBViewCallBack viewCallBack ){
		RequestBuilder2 builder = new RequestBuilder2();
		// TreeMap keeps header order stable.
		if( !TextUtils.isEmpty(oauth2Token) ){
			TreeMap<String, String> specificHeaders = new TreeMap<>();
			specificHeaders.put("MXTMP-TOKEN",oauth2Token);
			specificHeaders.put("MXTMP-TOKEN-NONCE",nonce);
			builder.setHeaders(specificHeaders);
		}
		else
			builder.setHeaders(null);
		builder.setFileCallBack(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String newNonce = NonceCrypto.generateNonce();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("nonce", newNonce);
		// A non-empty phone selects type "sms" with phone and code sent as given; otherwise type
		// "pwd" sends the encrypted current password and user type.
		if(!TextUtils.isEmpty(phone)) {
			jsonObject.put("type", "sms");
			jsonObject.put("phone",phone);
			jsonObject.put("code",code);
		} else {
			jsonObject.put("currentPwd", NonceCrypto.encrypt(newNonce,oldPassword));
			jsonObject.put("type","pwd");
			jsonObject.put("userType",userType);
		}
		final MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
		if( mxCurrentUser != null ){
			jsonObject.put("loginName",mxCurrentUser.getLoginName());
		}
		// Both fields come from newPassword, so they always match.
		jsonObject.put("newPwd", NonceCrypto.encrypt(newNonce,newPassword));
		jsonObject.put("confirmPwd", NonceCrypto.encrypt(newNonce,newPassword));
		jsonObject.put("clientId", MXKit.getInstance().getKitConfiguration().getAppClientId());

		builder.setContentType("application/json");
		builder.setBody(jsonObject.toString());
		builder.setParams(params);
		builder.setMethod(MXMethod.POST);
		String vpnHost = MXKit.getInstance().getHomeUrl(context);
		// VPN home URL is used only when no user is logged in, a VPN is present and the home URL
		// is set.
		if (mxCurrentUser==null&&WBSysUtils.checkVPNExit()&&!TextUtils.isEmpty(vpnHost))
			builder.setUrl(vpnHost+MXInterface.AUTH_ADAPTER_PWD_UPDATE.getFormatFace());
		else
			builder.setInterface(MXInterface.AUTH_ADAPTER_PWD_UPDATE);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ){
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error ){
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		apiCallback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	/**
	 * Posts the task array as a JSON body.
	 */
	public void addIntegralTask(JSONArray integralTasks,WBViewCallBack viewCallBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.INTEGRAL_ADD_TASK);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		builder.setContentType("application/json");
		builder.setBody(integralTasks.toString());
		builder.setParams(params);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		// Results go straight to the viewCallBack argument; no view callback is attached to the
		// ApiCallback here.
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( viewCallBack != null ) {
					viewCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error) {
				if( viewCallBack != null ) {
					viewCallBack.failure(error);
				}
			}
		};
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * 获取忙碌状态列表
	 * @param viewCallBack
	 */
	public void getWorkingStates(WBViewCallBack viewCallBack) {
		// Fetches all working states; the raw result goes to mCallBack.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.WORKING_STATE_ALL);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		builder.setParams(params);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ) {
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}
	/**
	 * Looks up users by login name and turns the result into persons, caching each one.
	 */
	public void getUserIdsByLoginNames(WBViewCallBack viewCallBack,String[] loginNames) {
		RequestBuilder2 builder = new RequestBuilder2();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//查询参数
		StringBuffer sb = new StringBuffer();
		// Names are joined with a trailing comma. Example: ["a","b"] gives "a,b,".
		for (String loginName:loginNames ){
			sb.append(loginName).append(",");
		}

		params.add(new BasicNameValuePair("sso_key", "login_name"));
		params.add(new BasicNameValuePair("key_values", sb.toString()));
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		builder.setParams(params);
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.GET_USER_IDS_BY_LOGINNAMES);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				JSONObject jsonResult = (JSONObject)result ;
				// Parsed persons are also cached before they are returned.
				List<WBPersonPO> persons = toPersonList(mContext, jsonResult);
				if( mCallBack != null ){
					mCallBack.success(persons);
				}
			}
			@Override
			public void failure(MXError error ){
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		apiCallback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}
	//记录本地内容转发行为
	public void reportArticleForward(String extParams, WBViewCallBack viewCallBack){
		// Reports a single article-forward event. The timestamp is in seconds; for example
		// 1700000000123 milliseconds becomes 1700000000.
		JSONArray integralTaskArray = new JSONArray();
		JSONObject eachTask = new JSONObject();
		eachTask.put("create_at", System.currentTimeMillis() / 1000);
		eachTask.put("event_type", "OCU_ARTICLE_FORWARD");
		// The task is added to the array before user_id and ext_params are set; the array holds
		// the same object, so the later puts are still sent.
		integralTaskArray.add(eachTask);
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount != null) {
			// user_id is added only when a current identity exists.
			if (userAccount.getCurrentIdentity() != null) {
				eachTask.put("user_id", userAccount.getCurrentIdentity().getId());
			}
		}
		eachTask.put("ext_params",extParams);
		addIntegralTask(integralTaskArray,viewCallBack);
	}

	/**
	 * 上报accesToken 和 key
	 * @param key 第三方KEY
	 * @param third_access_token
	 */
	public void refreshThirdToken(String key,String third_access_token) {
		// Sends a third-party key and token to the Java service. Neither outcome reaches a view
		// callback; results are only logged or applied.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.REFRESH_THIRD_TOKEN);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		// Routes the request to the Java service endpoint.
		builder.setJavaService(true);
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("key",key));
		params.add(new BasicNameValuePair("token",third_access_token));
		builder.setParams(params);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if(result != null) {
					JSONObject resultJson = (JSONObject)result;
					// The response is parsed as a JavaResponse to read its code.
					JavaResponse response = JSON.parseObject(resultJson.toJSONString(), JavaResponse.class);
					// Code 200 with a data object updates the kit's third-party token; any other
					// code is logged.
					if(response.getCode() == 200) {
						JSONObject dataJsonObj = resultJson.getJSONObject("data");
						if(dataJsonObj != null) {
							ExtHeaderBean headerBean = ExtHeaderBean.parseJson(dataJsonObj);
							MXKit.getInstance().updateThirdToken(headerBean);
						}
					} else {
						MXLog.log("error", "[refreshThirdToken] error:{}", result);
					}
				}
			}
			@Override
			public void failure(MXError error) {
				MXLog.log("error", "[refreshThirdToken] failure:{}", error);
			}
		};
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}
	/**
	 * Updates one account field named by param with value, via PUT on the current identity's path.
	 */
	public void saveAccountInfo(String value ,String param ,WBViewCallBack viewCallBack){
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair(param,value));
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.PUT);
		// The path needs a cached current user with a current identity.
		builder.setInterface(MXInterface.SAVE_ACCOUNT_INFO.insertParam(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		builder.setParams(params);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ) {
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}
	/**
	 * 修改状态
	 * @param isActiveOff 是否取消激活
	 * @param stateBean
	 * @param viewCallBack
	 */
	public void modifyWorkingState(boolean isActiveOff,MXWorkingStateBean stateBean, WBViewCallBack viewCallBack) {
		// Updates the working state from the bean.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.WORKING_STATE_MODIFY);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", stateBean.getId()));
		// Switching off forces is_actived to "false"; otherwise the bean's own flag is sent.
		params.add(new BasicNameValuePair("is_actived", isActiveOff?"false":String.valueOf(stateBean.isActived())));
		// A deadline is sent only when not switching off.
		if(!isActiveOff){
			params.add(new BasicNameValuePair("deadline", stateBean.getEndTime()));
		}
		params.add(new BasicNameValuePair("reply_content", stateBean.getAutoApplyContent()));
		params.add(new BasicNameValuePair("auto_reply", String.valueOf(stateBean.isAutoApply())));
		builder.setParams(params);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ) {
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * Maps each element of the "items" array to a WBPersonPO and also stores it as a cached
	 * person.
	 */
	protected List<WBPersonPO> toPersonList(Context context,JSONObject jsonResult){
		JSONArray bodyArray = (JSONArray) jsonResult.get("items");
		List<WBPersonPO> persons = new ArrayList<>();
		// Elements are taken as JSON objects through a raw cast.
		for(JSONObject personJson:(Iterable<JSONObject>) (Iterable) bodyArray){
			persons.add((WBPersonPO)new WBPersonPO().mapToBean(personJson));

			CachePerson cachePerson = new CachePerson().parseJson(personJson);
			CacheEngine.getInstance(context).savePerson(cachePerson);
		}
		return persons;
	}
	/**
	 * 拉取隧道白名单
	 */
	public void syncTunnelWhiteList() {

		// Pulls the tunnel white list on its own and saves it for the current user; a failed
		// request is ignored.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.SYNC_TUNNEL_WHITE_LIST);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				// Saving needs both the array and a cached current user.
				UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
				JSONObject resultObj = (JSONObject)result;
				JSONArray tunnelWhiteListJsonArray = resultObj.getJSONArray("tunnel_white_list");
				if(tunnelWhiteListJsonArray != null && userAccount!=null){
					try {
						saveTunnelWhiteList(tunnelWhiteListJsonArray,userAccount);
					} catch (Exception e) {
						MXLog.e("mx_app_warning", e);
					}
				}
			}
			@Override
			public void failure(MXError error) {

			}
		};
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * Signs this device out via DELETE with its unique id in the path.
	 */
	public void logout(Context context,WBViewCallBack viewCallBack) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.DELETE);
		// Concatenating with "" turns a null id into the text "null".
		String deviceUUID = "" + WBSysUtils.getUniqueIdentifierByPre(context);
		builder.setInterface(MXInterface.SIGNOUT.insertParam(deviceUUID));
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		builder.setParams(params);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				MXLog.log("mxpush", "[WBUserService] [logout][success!!!]");
				if( mCallBack != null ) {
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error ){
				MXLog.log("mxpush", "[WBUserService] [logout][failure!!!]");
				if( mCallBack != null ) {
					mCallBack.failure(error);
				}
			}
		};
		apiCallback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	/**
	 * Logs in by phone and SMS code. On success it saves the token and then loads the current
	 * user, whose result reaches the same view callback.
	 */
	public void loginByAuthCode(Context context, String phone, String authCode, WBViewCallBack viewCallBack) {
		List<NameValuePair> params = new ArrayList<>();
		String newNonce = NonceCrypto.generateNonce();
		params.add(new BasicNameValuePair("nonce", newNonce));

		params.add(new BasicNameValuePair("phone", NonceCrypto.encrypt(newNonce,phone)));
		params.add(new BasicNameValuePair("auth_code", NonceCrypto.encrypt(newNonce,authCode)));
		params.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));

		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.AUTH_CODE_LOGIN);
		TreeMap<String, String> specificHeaders = new TreeMap<>();
		specificHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		String sha1String = null;
		try {
			// Unlike loginWithOauth2, the host values come from stored preferences, and the
			// checksum uses the phone rather than a login name.
			String server_host = PreferenceHelper.getString(viewCallBack.context, "client_conf_http_host");
			boolean enable = MXKit.getInstance().getKitConfiguration().isVpnEnable(viewCallBack.context);
			String vpn_server = PreferenceHelper.getString(viewCallBack.context, "client_vpn_server_host");
			// Same host choice as loginWithOauth2: the part before the first colon of the VPN
			// server when VPN is enabled.
			if (enable&&!TextUtils.isEmpty(vpn_server)){
				String[] arrs = vpn_server.split(":");
				if (arrs[0]!=null){
					sha1String = Sha1Util.sha1(arrs[0]+":"+phone);
				}
			}else {
				URI uri = new URI(server_host);
				sha1String = Sha1Util.sha1(uri.getHost()+":"+phone );
			}

		} catch (NoSuchAlgorithmException e) {
			MXLog.e("mx_app_warning",e);
			sha1String = null;
		} catch (UnsupportedEncodingException e) {
			MXLog.e("mx_app_warning",e);
			sha1String = null;
		} catch (URISyntaxException e) {
			MXLog.e("mx_app_warning",e);
			sha1String = null;
		}
		if(sha1String != null) {
			specificHeaders.put("X-CLIENT-CHECKSUM", sha1String);
		}
		builder.setHeaders(specificHeaders);
		builder.setFileCallBack(null);
		builder.setParams(params);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				JSONObject resultObj = (JSONObject)result ;

				if(resultObj == null){
					if( mCallBack != null ) {
						mCallBack.success(null);
					}
					return;
				}
				if (resultObj.containsKey("mqtt_url")) {
					String pushServer = resultObj.getString("mqtt_url");
					MXLog.log("mxpush", "[WBUserService][verifySMSCode] cluster push server address is {}",
							pushServer);
					MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context, pushServer);
				}
				UserToken token = new UserToken();
				token.setAccess_token(resultObj.getString("access_token"));
				token.setToken_type(resultObj.getString("token_type"));
				token.setExpires_in(resultObj.getLongValue("expires_in"));
				token.setRefresh_token(resultObj.getString("refresh_token"));
				token.setMqtt_password(resultObj.getString("mqtt_password"));
				if (resultObj.containsKey("mqtt_client_broadcast")) {
					token.setMqtt_client_broadcast(resultObj.getString("mqtt_client_broadcast"));
				}
				MXLog.log("mxpush", "[WBU]verifySMSCallBack MQTT PWD:{}", "***");
				MXPreferenceEngine.getInstance(context).saveUserToken(token);
				// No account is returned here; loadCurrentUser parses and delivers it.
				UserService.this.loadCurrentUser(viewCallBack);
			}

			@Override
			public void failure(MXError error) {
				if( mCallBack != null ) {
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}
	/**
	 * Requests an SMS login code, guarded by a picture captcha.
	 */
	public void sendSmsLoginCode(Context context, String phone, String captchahash, String imgCode, WBViewCallBack viewCallBack) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String newNonce = NonceCrypto.generateNonce();
		params.add(new BasicNameValuePair("nonce", newNonce));

		params.add(new BasicNameValuePair("phone", NonceCrypto.encrypt(newNonce,phone)));
		params.add(new BasicNameValuePair("grant_type", "sms"));
		params.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
		params.add(new BasicNameValuePair("captcha_hash", captchahash));
		// The captcha code is sent in lower case and must not be null.
		params.add(new BasicNameValuePair("captcha_code", imgCode.toLowerCase()));
		String vpnHost = MXKit.getInstance().getHomeUrl(context);
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setParams(params);
		builder.setMethod(MXMethod.POST);
		// No logged-in check here: the VPN home URL is used whenever a VPN is present and the URL
		// is set.
		if (WBSysUtils.checkVPNExit()&&!TextUtils.isEmpty(vpnHost))
			builder.setUrl(vpnHost+MXInterface.AUTH_CODE_SEND.getFormatFace());
		else
			builder.setInterface(MXInterface.AUTH_CODE_SEND);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ){
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error ){
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		apiCallback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	/**
	 * 获取忙碌状态
	 * @param viewCallBack
	 */
	public void getCurrentWorkingState(WBViewCallBack viewCallBack) {
		// Fetches the current working state; the raw result goes to mCallBack.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.WORKING_STATE_CURRENT);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		builder.setParams(params);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ) {
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * Checks whether an account exists, sending the login name encrypted and asking for an
	 * encrypted phone back.
	 */
	public void checkCurrentAccount(String account,WBViewCallBack viewCallBack){
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.CHECK_CURRENT_ACCOUNT);
		builder.setHeaders(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String nonce = NonceCrypto.generateNonce();
		params.add(new BasicNameValuePair("login_name",NonceCrypto.encrypt(nonce,account)));
		params.add(new BasicNameValuePair("nonce",nonce));
		// Asks the server to return the phone encrypted.
		params.add(new BasicNameValuePair("phone_encrypt","true"));
		builder.setParams(params);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if (result instanceof JSONObject){
					JSONObject jo = (JSONObject) result;
					// A response carrying a nonce has its phone decrypted in place before it
					// reaches the caller.
					if (jo.containsKey("nonce")) {
						String phone = jo.getString("phone");
						String nonce = jo.getString("nonce");
						try {
							String p = NonceCrypto.decrypt(nonce,phone);
							jo.put("phone",p);
						} catch (Exception e) {
							// A decrypt failure is rethrown as RuntimeException rather than
							// reported through failure.
							throw new RuntimeException(e);
						}
					}
				}
				if( mCallBack != null ) {
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * Fetches an SSO token for an ocu and caches it per account and ocu id.
	 */
	public void getOcuSsoToken(String account, String ocuId, WBViewCallBack viewCallBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.OCU_SSO_TOKEN.insertParam(ocuId));
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				JSONObject resultJson = (JSONObject)result;
				if(resultJson != null) {
					String token = resultJson.getString("sso_token");
					// Only a non-empty token is cached and returned; otherwise success receives
					// null.
					if(token != null && !"".equals(token)) {
						MXCacheManager.getInstance().cacheOcuSSOToken(account,ocuId,token);
						if( mCallBack != null ){
							mCallBack.success(token);
						}
						return;
					}
				}
				if( mCallBack != null ){
					mCallBack.success(null);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * Fetches the pad client id from the Java service and stores it as a preference.
	 */
	public void getPadClientId(Context context,WBViewCallBack viewCallBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		String vpnHost = MXKit.getInstance().getHomeUrl(context);
		// VPN home URL is used whenever a VPN is present and the URL is set.
		if (WBSysUtils.checkVPNExit()&&!TextUtils.isEmpty(vpnHost)){
			builder.setUrl(vpnHost+MXInterface.GET_PAD_CLIENT_ID.getFormatFace());
		}
		else
			builder.setInterface(MXInterface.GET_PAD_CLIENT_ID);
		builder.setJavaService(true);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				// A null result is reported as failure with an empty MXError through
				// this.mCallBack.
				if(result == null) {
					this.mCallBack.failure(new MXError());
					return;
				}
				int client_id = ((JSONObject)result).getIntValue("client_id");
				// Stored as text; a missing client_id is stored as "0".
				MXPreferenceEngine.getInstance(ContextProvider.getContext()).savePreferenceValue("preference_client_id", String.valueOf(client_id));
				if( mCallBack != null ) {
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * 未登录状态重置密码
	 * @param phone
	 * @param authCode
	 * @param newPassword
	 * @param viewCallBack
	 */
	public void resetPassword(Context context, String phone, String authCode, String newPassword,final WBViewCallBack viewCallBack ){
		// Resets the password while logged out using the request id from sendChangePasswordCode.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Looked up by phone, so the phone has to match the account string used when the code was
		// sent.
		String requestId = requestIdMap.get(phone);
		MXLog.log("mxdebug","resetPassword, ==> get request id {} for user {} ",requestId,phone);
		// Without a pending id a fresh UUID is sent instead.
		if(TextUtils.isEmpty(requestId)){
			requestId = UUID.randomUUID().toString();
		}

		JSONObject jsonObject = new JSONObject();
		String newNonce = NonceCrypto.generateNonce();
		jsonObject.put("nonce", newNonce);
		jsonObject.put("loginName", NonceCrypto.encrypt(newNonce,phone));
		jsonObject.put("newPwd", NonceCrypto.encrypt(newNonce,newPassword));
		jsonObject.put("code", NonceCrypto.encrypt(newNonce,authCode));
		// Every field, including the client id, is encrypted with the same fresh nonce.
		jsonObject.put("clientId", NonceCrypto.encrypt(newNonce,MXKit.getInstance().getKitConfiguration().getAppClientId()));
		jsonObject.put("requestId", MXAPI.getInstance(context).encryptString(newNonce, requestId));
		String uniqueIdentifier = WBSysUtils.getUniqueIdentifierByPre(context);
		jsonObject.put("deviceUuid", MXAPI.getInstance(context).encryptString(newNonce, uniqueIdentifier));

		builder.setContentType("application/json");
		builder.setBody(jsonObject.toString());
		builder.setParams(params);
		builder.setMethod(MXMethod.POST);
		String vpnHost = MXKit.getInstance().getHomeUrl(context);
		final MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
		// VPN home URL only when nobody is logged in, a VPN is present and the URL is set.
		if(mxCurrentUser==null&&WBSysUtils.checkVPNExit()&&!TextUtils.isEmpty(vpnHost))
			builder.setUrl(vpnHost+MXInterface.AUTH_ADAPTER_PWD_UPDATE_SMS.getFormatFace());
		else
			builder.setInterface(MXInterface.AUTH_ADAPTER_PWD_UPDATE_SMS);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				// Success removes the pending request id.
				requestIdMap.remove(phone);
				MXLog.log("mxdebug","resetPassword, ==> clear request id");
				if( mCallBack != null ){
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error ){
				// Failure leaves the request id in the map.
				MXLog.log("mxdebug","resetPassword, ==> clear request id");
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		apiCallback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	/**
	 * Refreshes the networks the current user belongs to by reloading the current user, whose
	 * identities carry one network each.
	 */
	public void syncNetworks(WBViewCallBack viewCallBack) {
		loadCurrentUser(viewCallBack);
	}

	public void loadCurrentUser(WBViewCallBack viewCallBack) {
		// Fetches the current user and runs the same save sequence as login, without the token and
		// ext_param steps.
		RequestBuilder2 builder = new RequestBuilder2();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		builder.setParams(params);
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.USER_IDENTIFY);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object result) {
				// A null body gives a null account, and null is passed to success.
				JSONObject userAccountJsonObj = (JSONObject)result;
				UserAccount account = parseUserAccount(mContext,userAccountJsonObj);
				// All settings below are saved only for a parsed account.
				if(account != null){
					JSONObject clientSettingObj = userAccountJsonObj.getJSONObject("client_settings");
					if(clientSettingObj != null) {
						saveClientSettings(clientSettingObj, account);
						sendScreenshotAllowedBroadcast(mContext);
					}

					if (userAccountJsonObj.containsKey("message_recovery")) {
						JSONObject messageRecoveryObject = userAccountJsonObj
								.getJSONObject("message_recovery");
						if (messageRecoveryObject != null) {

							int c_user_id = messageRecoveryObject.getIntValue("c_user_id");
							int network_id = messageRecoveryObject.getIntValue("network_id");
							MXPreferenceEngine.getInstance(mContext).setRecoverMessageAuthInfo(
									c_user_id,
									network_id,
									messageRecoveryObject.toJSONString());

						}
					}

					JSONArray networkCustomConfigs = null;
					if(userAccountJsonObj.containsKey("network_custom_config")) {
						networkCustomConfigs = userAccountJsonObj.getJSONArray("network_custom_config");
						if(networkCustomConfigs != null) {
							saveNetworkCustomConfigs(networkCustomConfigs,account);
						}
					}
					if(userAccountJsonObj.containsKey("network_config")) {
						JSONArray networkConfigs = userAccountJsonObj.getJSONArray("network_config");
						if(networkConfigs != null) {
							saveNetworkConfigs(networkConfigs,account);
						}
					}

					// Runs after client settings, as in login, since both read into the same
					// fields.
					JSONArray networkPreferences = userAccountJsonObj.getJSONArray("network_preferences");
					if(networkPreferences != null) {
						saveNetworkPreferences(networkPreferences,account);
					}

					JSONObject licensedModules = userAccountJsonObj.getJSONObject("licensed_modules");
					if (licensedModules != null) {
						saveLicensedModules(mContext, licensedModules,account);
					}

					JSONObject licenseMetaJsonObj = userAccountJsonObj.getJSONObject("license_meta");
					if (licenseMetaJsonObj != null) {
						saveLicenseMeta(licenseMetaJsonObj,account);
					}

					JSONArray tunnelWhiteListJsonArray = userAccountJsonObj.getJSONArray("tunnel_white_list");
					if(tunnelWhiteListJsonArray != null) {
						try {
							saveTunnelWhiteList(tunnelWhiteListJsonArray,account);
						} catch (Exception e) {
							MXLog.e("mx_app_warning", e);
						}
					}

					JSONObject onlineStatusObj = userAccountJsonObj.getJSONObject("online_status");
					if (onlineStatusObj != null) {
						saveOnlineStatus(onlineStatusObj,account);
					}

					saveJsApiWhiteList(userAccountJsonObj, account);


					JSONArray networkHeaders = null;
					try {
						networkHeaders = userAccountJsonObj.getJSONArray("network_headers");
					} catch (Exception e) {
						e.printStackTrace();
					}
					saveNetworkHeaders(networkHeaders,account);

					// Image loader headers are refreshed after network headers are cached.
					WBSysUtils.setHeader2ImageLoader(mContext);

					if( mCallBack != null ) {
						mCallBack.success(account);
					}
				}
				else{
					// An unparsable account is reported as success with null, not as failure.
					if( mCallBack != null ) {
						mCallBack.success(null);
					}
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		apiCallback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}
	/**
	 * 修改头像API
	 */
	public void uploadAvatar(String fileId,WBViewCallBack viewCallBack){
		// Sets the uploaded file as the avatar and updates the cached identity.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.UPLOAD_HEADER);
		builder.setHeaders(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uploaded_file_id", fileId));
		builder.setParams(params);

		ApiCallback callback = new ApiCallback(){
			@Override
			public void success(Object result){
				JSONArray jsonObj = (JSONArray)result;
				MXLog.log("mxdebug", "[WBUserService] [editAccount] upload succeed and result is {}",jsonObj.toString());
				// Nothing is reported when the response array is empty.
				if(jsonObj.size() > 0){
					JSONObject jsonObj1 = jsonObj.getJSONObject(0);
					String avatarUrl = jsonObj1.getString("normal_url");
					MXLog.log("mxdebug", "[WBUserService] [editAccount] normal_url is {}", avatarUrl);
					UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
					// Both the current identity and the identity map entry for its network id
					// receive the new URL before the account is cached.
					UserIdentity identity = currentAccount.getIdentityMap().get(String.valueOf(
							currentAccount.getCurrentIdentity().getNetwork_id()));
					currentAccount.getCurrentIdentity().setAvatar_url(avatarUrl);
					identity.setAvatar_url(avatarUrl);
					MXCacheManager.getInstance().cacheUser(currentAccount);
					if(mCallBack != null){
						mCallBack.success(avatarUrl);
					}
				}
			}
			@Override
			public void failure(MXError error){
				if(mCallBack != null){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}
	/**
	 * 心跳包
	 * @param viewCallBack
	 */
	public void ping(WBViewCallBack viewCallBack){
		// Sends a ping with no parameters.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.PING);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		builder.setParams(null);
		ApiCallback callback  = new ApiCallback(){
			@Override
			public void success(Object result){
				// A null result is not forwarded at all.
				if(mCallBack != null && result != null){
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error){
				if(mCallBack != null){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	public void logoutOnlineDevices(String ids, WBViewCallBack viewCallBack) {
		// Logs out the listed devices; ids go into the path unchanged.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.LOGOUT_ONLINE_DEVICES.insertParam(ids));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				// A null result is reported as failure with an empty MXError.
				if(result == null) {
					this.mCallBack.failure(new MXError());
					return;
				}
				if( mCallBack != null ) {
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * 请求日活数据
	 * @param viewCallBack
	 */

	public void queryAnalyticsData(WBViewCallBack viewCallBack) {
		// Fetches analytics data for today's date from the Java service and stores it locally.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.QUERY_ANA_DATA);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		builder.setJavaService(true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Calendar calendar = Calendar.getInstance();
		// Month and day only, in the device's default time zone; for example 7 March gives
		// "03-07".
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		try {
			String dateNow = sdf.format(calendar.getTime());
			params.add(new BasicNameValuePair("querydate", dateNow));
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		builder.setParams(params);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				// A null result returns without calling back; failures are silent too.
				if(result == null) {
					return;
				}
				String data = ((JSONObject)result).getString("data");
				MXPreferenceEngine.getInstance(getContext()).saveAppAnaData(data);
				if( mCallBack != null ) {
					mCallBack.success(data);
				}
			}
			@Override
			public void failure(MXError error) {
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	public void requestSmsCode(String phone, WBViewCallBack viewCallBack) {
		// Requests an SMS code with the phone in the path; success returns the server message or
		// null.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.SMS_REQUEST.insertParam(phone));
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				// A null body gives a null message.
				String message = null;
				JSONObject resultObj = (JSONObject)result;
				if(resultObj != null) {
					message = resultObj.getString("message");
				}
				if( mCallBack != null ) {
					mCallBack.success(message);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}


	public void getGraphicCode(WBViewCallBack viewCallBack) {
		// Fetches a picture captcha; the raw result goes to mCallBack.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.GRAPHIC_CODE);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if( mCallBack != null ) {
					mCallBack.success(result);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	public void uploadCircleBackground(String fileId,WBViewCallBack viewCallBack){
		// Sets the uploaded file as the work circle background and updates the cached identity.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.UPLOAD_CIRCLE_BG);
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uploaded_file_id", fileId));
		builder.setParams(params);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				Objects.toString(result);
				JSONArray resultObj = (JSONArray)result ;
				// Takes large_url from the first element of the response array.
				JSONObject firstObj = resultObj.getJSONObject(0);
				String bgUrl = firstObj.getString("large_url");
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();
				account.getCurrentIdentity().setWorkcircle_background_url(bgUrl);
				MXCacheManager.getInstance().cacheUser(account);
				mCallBack.success(bgUrl);
			}
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * 获取在线设备列表
	 * @param viewCallBack
	 */
	public void getOnlineDevices(WBViewCallBack viewCallBack) {
		// Fetches online devices and orders them: this app's client first, a web or pc device
		// last, other known types between, unknown types dropped.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.GET_MY_ONLINE_DEVICES);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
				if(result == null) {
					this.mCallBack.failure(new MXError());
					return;
				}
				OnlineDevices onlineDevices = new OnlineDevices();
				JSONObject rootObj = (JSONObject) result;
				// Without a devices array only the lock and mute flags are set.
				JSON devices = rootObj.getJSONArray("devices");
				if(devices != null) {
					List<DeviceManager> deviceManagers = JSON.parseArray(devices.toJSONString(), DeviceManager.class);
					String mobileId = MXKit.getInstance().getKitConfiguration().getAppClientId();
					List<DeviceManager> ignoredManagers = new ArrayList<DeviceManager>();
					DeviceManager clientManager = null;
					DeviceManager webManager = null;
					// Example: [pc, mobile with this app id, pad, watch] becomes [mobile, pad,
					// pc]; watch is dropped as an unknown type.
					for(int i = 0; i < deviceManagers.size(); i++) {
						DeviceManager deviceManager = deviceManagers.get(i);
						if(deviceManager == null) {
							continue;
						}
						String clientType = deviceManager.getClient_type();
						// Only web, pad, pc and mobile are kept; everything else is collected for
						// removal.
						if (TextUtils.equals(clientType, "web") || TextUtils.equals(clientType, "pad") || TextUtils.equals(clientType, "pc") ||
								TextUtils.equals(clientType, "mobile")) {
							// Matches by app id, so a web or pc device of this app is both client
							// and web device.
							if(mobileId.equals(String.valueOf(deviceManager.getApp_id()))) {
								clientManager = deviceManager;
							}
							if (TextUtils.equals(clientType, "web") || TextUtils.equals(clientType, "pc")) {
								webManager = deviceManager;
							}
						} else {
							ignoredManagers.add(deviceManager);
						}
					}
					// This app's device moves to the front.
					if (null != clientManager){
						deviceManagers.remove(clientManager);
						deviceManagers.add(0, clientManager);
					}
					// The last web or pc device seen moves to the end, after the front move, so it
					// ends last even if it is this app's own device.
					if (null != webManager) {
						deviceManagers.remove(webManager);
						deviceManagers.add(webManager);
					}
					// Unknown types are removed after reordering.
					deviceManagers.removeAll(ignoredManagers);
					onlineDevices.setDevices(deviceManagers);
				}
				// Account-level lock and mute flags are read whatever the device list contains.
				onlineDevices.setLock(rootObj.getBooleanValue("lock"));
				onlineDevices.setMuteIfDesktopLogin(rootObj.getBooleanValue("mute_if_desktop_login"));
				if( mCallBack != null ) {
					mCallBack.success(onlineDevices);
				}
			}
			@Override
			public void failure(MXError error) {
				if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	public void syncAllDataFromServer(WBViewCallBack viewCallBack){
		// Fetches contacts, ocus and apps in one request and lets SyncAllDataCallback apply them.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.SYNC_ALL_DATA_FROM_SERVER);
		builder.setHeaders(null);
		builder.setFileCallBack(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Asks for categories, hidden apps and multi-level categories in the same response.
		params.add(new BasicNameValuePair("include_category", String.valueOf(true)));
		params.add(new BasicNameValuePair("include_hidden_apps", String.valueOf(true)));
		params.add(new BasicNameValuePair("multi_level_category", String.valueOf(true)));
		builder.setParams(params);
		// The callback keeps this service to call its private sync methods.
		ApiCallback callback = new SyncAllDataCallback(this);
		callback.setViewCallBack(viewCallBack);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	public void getClientSendRules(Context context, WBViewCallBack viewCallBack) {
	  // Resolves the server host to an address before the request and sends it as ip_address.
	  String dnsHost = MXUrlUtils.getServerHost3(context);
    MXLog.log("mxdebug", "[WBUserService][getClientSendRules] start, dnsHost=" + dnsHost);
	  // The resolved address is logged and cached before the request is built.
	  String ipAddress = MXUrlUtils.resolveHostAddress(dnsHost);
    MXLog.log("mxdebug", "[WBUserService][getClientSendRules] resolved ipAddress=" + ipAddress);
	  // Any error while caching the address is ignored so the request still goes out.
	  try {
      MXCacheManager.getInstance().cacheRealIpAddress(ipAddress);
    } catch (Throwable e) {

    }

		// Asks for the network restriction rules that apply to this address.
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setInterface(MXInterface.CLIENT_NETWORK_RESTRICTION);
		builder.setHeaders(null);
		List<NameValuePair> params = new ArrayList<>();
		// The resolved address is passed to the server as a query parameter.
		params.add(new BasicNameValuePair("ip_address",ipAddress));
		builder.setParams(params);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void success(Object result) {
        // A null body is reported as failure with an empty MXError.
        if(result == null) {
          MXLog.log("mxdebug", "[WBUserService][getClientSendRules] response is null");
          this.mCallBack.failure(new MXError());
          return;
        }
        try {
          // The body is converted to SendRulesInfo and cached; a conversion or caching error is
          // only logged.
          SendRulesInfo sendRulesInfo = ((JSONObject)result).toJavaObject(SendRulesInfo.class);
          MXCacheManager.getInstance().cacheClientSendRulesInfo(sendRulesInfo);
          MXLog.log("mxdebug", "[WBUserService][getClientSendRules] cache success, rules="
              + ((sendRulesInfo != null && sendRulesInfo.getRules() != null) ? sendRulesInfo.getRules().size() : 0)
              + ", timestamp=" + ((sendRulesInfo != null) ? sendRulesInfo.getTimestamp() : "null"));
        } catch (Throwable e) {
          MXLog.log("mxdebug", "[WBUserService][getClientSendRules] parse/cache failed: " + e);
        }
        // The raw result is forwarded even when parsing failed.
        if( mCallBack != null ) {
          mCallBack.success(result);
        }
      }
			@Override
			public void failure(MXError error) {
        MXLog.log("mxdebug", "[WBUserService][getClientSendRules] request failure, error=" + error);
        if( mCallBack != null ){
					mCallBack.failure(error);
				}
			}
		};
		callback.setViewCallBack(viewCallBack);
		MXLog.log("mxdebug", "[WBUserService][getClientSendRules] executing request");
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}


	/**
	 * Applies the combined subscription data (contacts, ocu owners, apps) of the current user,
	 * then passes the response on to the view callback.
	 */
	static class SyncAllDataCallback extends ApiCallback {
		/**
		 * Holds the service whose private sync methods apply the response.
		 */
		private final UserService service;

		SyncAllDataCallback(UserService service) {
			this.service = service;
		}

		@Override
		public void success(Object response) {
			// A body that is not a JSON object skips all syncing but is still forwarded to
			// mCallBack.
			if (response instanceof JSONObject) {
				JSONObject result = (JSONObject) response;
				// A cached current user with a current identity is required here.
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();
				int accountId = account.getAccount_id();
				service.syncContacts(mContext, accountId, result.getJSONArray("users"));
				// Contacts and apps are keyed by account id, while ocu owners are keyed by the
				// current identity id.
				service.syncConversationOwners(mContext, account.getCurrentIdentity().getId(), result.getJSONArray("ocus"));
				service.syncAppList(mContext, accountId, result.getJSONArray("apps"));
			}
			// The raw response is passed on after the local data has been updated.
			if (mCallBack != null) {
				mCallBack.success(response);
			}
		}

		@Override
		public void failure(MXError error) {
			if (mCallBack != null) {
				mCallBack.failure(error);
			}
		}
	}
}
