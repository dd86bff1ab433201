package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Maps app, contact, card and conversation beans to ContentValues and back from Cursor rows of a
 * SQLCipher database. Each writer has a matching reader, so a column renamed on one side must be
 * renamed on the other.
 */
public class ChatDatabase {

	/**
	 * Static, so every instance shares one handle. The row helpers below check
	 * isDatabaseUnavailable() before each use.
	 */
	private static SQLiteDatabase database;

	private static final String chatGraphTable = "chat_graph_list";

	/**
	 * The column set depends on type: 0 writes bundled_install, depth and appsID, and any other
	 * type writes the install and version columns. As a side effect, the category ids of
	 * default-installed apps are appended to the caller's categorysList, each id at most once.
	 */
	private void appInfoToValues(AppInfo appInfo, ContentValues values, List<String> categorysList) {
		values.put("oid", appInfo.getOid());
		values.put("app_id", appInfo.getApp_id());
		values.put("name", appInfo.getName());
		values.put("network_id", appInfo.getNetwork_id());
		values.put("type", appInfo.getType());
		values.put("description", appInfo.getDescription());
		values.put("avatar_url", appInfo.getAvatar_url());
		values.put("current_user_id", appInfo.getCurrent_user_id());
		values.put("app_order", appInfo.getApp_order());
		values.put("auth_enable", appInfo.isAuth_enable());
		values.put("common_use", appInfo.getCommonUse());
		if (appInfo.getType() != 0) {
			values.put("is_default_install", appInfo.isIs_default_install());
			values.put("android_launcher", appInfo.getAndroid_launcher());
			values.put("package_name", appInfo.getPackage_name());
			values.put("upgrade_info_url", appInfo.getUpgrade_info_url());
			values.put("url", appInfo.getUrl());
			values.put("version", appInfo.getVersion());
			values.put("version_code", appInfo.getVersion_code());
			values.put("show_in_flipper", appInfo.getShow_in_flipper());

			values.put("version", appInfo.getVersion());
			values.put("version_code", appInfo.getVersion_code());
			values.put("flipper_avatar_url", appInfo.getFlipper_avatar_url());
			values.put("max_version_fingerprint", appInfo.getMax_version_fingerprint());
			values.put("max_version_size", appInfo.getMax_version_size());
			values.put("hidden", appInfo.isHidden());
			// A null category list leaves "categories" out of values, so an update keeps the
			// stored column. An empty list writes "".
			if (appInfo.getCategories() != null) {
				StringBuilder catSb = new StringBuilder();
				for (int i = 0; i < appInfo.getCategories().size(); i++) {
					String categoryId = (String) appInfo.getCategories().get(i);
					// collect the category ids of default-installed apps
					if (appInfo.isIs_default_install() && !categorysList.contains(categoryId)) {
						categorysList.add(categoryId);
					}
					// Joins without a leading comma, e.g. ["a","b","c"] becomes "a,b,c".
					// readAppInfo splits on ",", so an id containing a comma would not read back
					// as one id.
					if (i == 0) {
						catSb.append(categoryId);
					} else {
						catSb.append(",").append(categoryId);
					}
				}
				values.put("categories", catSb.toString());
			}
			// Stored as the text "true" or "false", which readAppInfo parses back with
			// Boolean.valueOf.
			values.put("intranet_enable", String.valueOf(appInfo.isIntranet_enable()));
			values.put("internet_enable", String.valueOf(appInfo.isInternet_enable()));
		} else {
			values.put("bundled_install", appInfo.isBundled_install());
			values.put("depth", appInfo.getDepth());
			// Same comma join as categories: ["3","7"] is stored as "3,7".
			if (appInfo.getApps() != null) {
				StringBuilder appsSb = new StringBuilder();
				for (int i = 0; i < appInfo.getApps().size(); i++) {
					if (i == 0) {
						appsSb.append(appInfo.getApps().get(i));
					} else {
						appsSb.append(",").append(appInfo.getApps().get(i));
					}
				}
				values.put("appsID", appsSb.toString());
			}
		}
	}

	/**
	 * Returns -1 when the database is unavailable, otherwise the number of rows updated. This lets
	 * callers tell "skipped" apart from "matched nothing" (0).
	 */
	private int updateRows(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		if (this.isDatabaseUnavailable())
			return -1;
		return database.update(tableName, values, whereClause, whereArgs);
	}

	/**
	 * Reads type first because it selects the same branch appInfoToValues used to write the row.
	 */
	private void readAppInfo(AppInfo appInfo, Cursor cursor) {
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		appInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
		appInfo.setOid(cursor.getInt(cursor.getColumnIndex("oid")));
		appInfo.setApp_id(cursor.getString(cursor.getColumnIndex("app_id")));
		appInfo.setType(type);
		appInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		appInfo.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
		appInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
		appInfo.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
		appInfo.setApp_order(cursor.getInt(cursor.getColumnIndex("app_order")));
		appInfo.setNetwork_id(cursor.getInt(cursor.getColumnIndex("network_id")));
		appInfo.setIs_default_install(cursor.getInt(cursor.getColumnIndex("is_default_install")) == 1);
		appInfo.setAuth_enable(cursor.getInt(cursor.getColumnIndex("auth_enable")) == 1);
		appInfo.setCommonUse(cursor.getString(cursor.getColumnIndex("common_use")));
		if (type != 0) {
			appInfo.setAndroid_launcher(cursor.getString(cursor.getColumnIndex("android_launcher")));
			appInfo.setVersion(cursor.getString(cursor.getColumnIndex("version")));
			appInfo.setVersion_code(cursor.getInt(cursor.getColumnIndex("version_code")));
			appInfo.setUpgrade_info_url(cursor.getString(cursor.getColumnIndex("upgrade_info_url")));
			appInfo.setPackage_name(cursor.getString(cursor.getColumnIndex("package_name")));
			appInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			appInfo.setShow_in_flipper(cursor.getInt(cursor.getColumnIndex("show_in_flipper")));
			appInfo.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
			appInfo.setFlipper_avatar_url(cursor.getString(cursor.getColumnIndex("flipper_avatar_url")));
			appInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
			String categories = cursor.getString(cursor.getColumnIndex("categories"));
			List<String> list = new ArrayList<String>();
			// A null or empty column leaves the bean's categories unset. String.split drops
			// trailing empty parts, so "a,b," reads as [a, b].
			if (!TextUtils.isEmpty(categories)) {
				if (categories.contains(",")) {
					String[] cats = categories.split(",");
					for (int i = 0; i < cats.length; i++) {
						list.add(cats[i]);
					}
				} else {
					list.add(categories);
				}
				appInfo.setCategories(list);
			}

			appInfo.setMax_version_fingerprint(cursor.getString(cursor.getColumnIndex("max_version_fingerprint")));
			String maxVS = cursor.getString(cursor.getColumnIndex("max_version_size"));
			// Empty text or the literal text "null" leaves the size unset. Any other non-numeric
			// text makes Long.parseLong throw NumberFormatException out of this method.
			if (!TextUtils.isEmpty(maxVS) && !TextUtils.equals("null", maxVS)) {
				appInfo.setMax_version_size(Long.parseLong(maxVS));
			}
			// Boolean.valueOf does not throw. A NULL column gives false, and only "true" in any
			// case gives true. The catch fallback to true applies only when reading the column
			// itself fails.
			try {
				appInfo.setInternet_enable(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("internet_enable"))));
			} catch (Exception e5) {
				appInfo.setInternet_enable(true);
				MXLog.e("mx_app_warning", e5);
			}
			try {
				appInfo.setIntranet_enable(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("intranet_enable"))));
			} catch (Exception e6) {
				appInfo.setIntranet_enable(true);
				MXLog.e("mx_app_warning", e6);
			}
		} else {
			appInfo.setBundled_install((cursor.getInt(cursor.getColumnIndex("bundled_install"))) == 1);
			appInfo.setDepth(cursor.getInt(cursor.getColumnIndex("depth")));
			String appsID = cursor.getString(cursor.getColumnIndex("appsID"));
			List<String> list = new ArrayList<String>();
			// Same split rule as categories: "3,7" becomes [3, 7], and null or "" leaves apps
			// unset.
			if (!TextUtils.isEmpty(appsID)) {
				if (appsID.contains(",")) {
					String[] apps = appsID.split(",");
					for (int i = 0; i < apps.length; i++) {
						list.add(apps[i]);
					}
				} else {
					list.add(appsID);
				}
				appInfo.setApps(list);
			}
		}
	}

	/**
	 * The uid argument fills current_user_id, not a field of cp. EXT_1 carries the title, and
	 * readContact reads it back from there.
	 */
	private void contactToValues(ContactPeople cp, ContentValues values, int uid) {
		values.put("current_user_id", uid);
		values.put("person_id", cp.getPerson_id());
		values.put("person_name", cp.getPerson_name());
		values.put("mobile_number", cp.getMobile_number());
		values.put("preferred_mobile", cp.getPreferred_mobile());
		values.put("pinyin", cp.getPinyin());
		values.put("short_pinyin", cp.getShort_pinyin());
		values.put("role_code", cp.getRole_code());
		values.put("avatar_url", cp.getAvatar_urlForDB());
		values.put("department_name", cp.getDept_name());
		values.put("email", cp.getEmail());
		values.put("work_number", cp.getWork_number());
		values.put("call_phones", cp.getCall_phones());
		values.put("login_name", cp.getLogin_name());
		values.put("email_exts", cp.getEmail_exts());
		values.put("permission", cp.getPermission());
		values.put("dept_code", cp.getDept_code());
		values.put("dept_id", cp.getDept_id());
		values.put("EXT_1", cp.getTitle());
		values.put("user_show_json", cp.getUser_show_json());
	}

	/**
	 * Returns -1 when the database is unavailable, otherwise the number of rows deleted.
	 */
	private int deleteRows(String tableName, String where, String[] args) {
		if (this.isDatabaseUnavailable())
			return -1;

		return database.delete(tableName, where, args);
	}

	private void readContact(ContactPeople cp, Cursor cursor) {
		cp.setId(cursor.getInt(cursor.getColumnIndex("id")));
		cp.setPerson_id(cursor.getInt(cursor.getColumnIndex("person_id")));
		cp.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
		cp.setMobile_number(cursor.getString(cursor.getColumnIndex("mobile_number")));
		cp.setPreferred_mobile(cursor.getString(cursor.getColumnIndex("preferred_mobile")));
		cp.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		cp.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
		cp.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
		cp.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
		cp.setDept_name(cursor.getString(cursor.getColumnIndex("department_name")));
		cp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		cp.setWork_number(cursor.getString(cursor.getColumnIndex("work_number")));
		cp.setCall_phones(cursor.getString(cursor.getColumnIndex("call_phones")));
		cp.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
		cp.setEmail_exts(cursor.getString(cursor.getColumnIndex("email_exts")));
		cp.setPermission(cursor.getInt(cursor.getColumnIndex("permission")));
		cp.setDept_id(cursor.getInt(cursor.getColumnIndex("dept_id")));
		cp.setDept_code(cursor.getString(cursor.getColumnIndex("dept_code")));
		cp.setTitle(cursor.getString(cursor.getColumnIndex("EXT_1")));
		cp.setUser_show_json(cursor.getString(cursor.getColumnIndex("user_show_json")));
	}

	/**
	 * fileType and imageType are stored as "true"/"false" text, and readCard parses them back with
	 * Boolean.parseBoolean.
	 */
	private void cardToValues(CardMessageBody cmb, ContentValues values) {
		values.put("id", cmb.getId());
		values.put("card_id", cmb.getCard_id());
		values.put("client_id", cmb.getClientId());
		values.put("title", cmb.getTitle());
		values.put("url", cmb.getUrl());
		values.put("app_url", cmb.getAppUrl());
		values.put("card_type", cmb.getCard_type());
		values.put("callback_url", cmb.getCallback_url());
		values.put("version", cmb.getVersion());
		values.put("account_user_id", cmb.getAccount_user_id());
		values.put("status", cmb.getStatus());
		values.put("clicked_button_id", cmb.getClicked_button_id());
		values.put("seq", cmb.getSeq());
		values.put("content", cmb.getContentJson());
		values.put("button", cmb.getButtonJson());
		values.put("metaJson", cmb.getMetaJson());
		values.put("actionsJson", cmb.getActionsJson());
		values.put("brief", cmb.getBrief());
		values.put("fileType", String.valueOf(cmb.isContainFile()));
		values.put("imageType", String.valueOf(cmb.isContainImage()));
		values.put("delay_update", cmb.getDelayUpdateJson());
	}

	/**
	 * Returns without touching cmb when there is no current user or its identity map is null. The
	 * caller then gets the bean exactly as passed in.
	 */
	private void readCard(CardMessageBody cmb, Cursor cursor) {
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account == null)
			return;
		if (account.getIdentityMap() == null)
			return;
		cmb.setId(cursor.getInt(cursor.getColumnIndex("id")));
		cmb.setCard_id(cursor.getString(cursor.getColumnIndex("card_id")));
		cmb.setClientId(cursor.getString(cursor.getColumnIndex("client_id")));
		cmb.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		cmb.setUrl(cursor.getString(cursor.getColumnIndex("url")));
		cmb.setAppUrl(cursor.getString(cursor.getColumnIndex("app_url")));
		cmb.setCard_type(cursor.getString(cursor.getColumnIndex("card_type")));
		cmb.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
		cmb.setCallback_url(cursor.getString(cursor.getColumnIndex("callback_url")));
		cmb.setAccount_user_id(cursor.getInt(cursor.getColumnIndex("account_user_id")));
		cmb.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		cmb.setClicked_button_id(cursor.getString(cursor.getColumnIndex("clicked_button_id")));
		cmb.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
		cmb.setContentJson(cursor.getString(cursor.getColumnIndex("content")));
		cmb.setButtonJson(cursor.getString(cursor.getColumnIndex("button")));
		cmb.setMetaJson(cursor.getString(cursor.getColumnIndex("metaJson")));
		cmb.setActionsJson(cursor.getString(cursor.getColumnIndex("actionsJson")));
		cmb.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
		// parseBoolean gives false for NULL and for any text other than "true" in any case.
		cmb.setContainFile(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("fileType"))));
		cmb.setContainImage(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("imageType"))));
		cmb.setDelayUpdateJson(cursor.getString(cursor.getColumnIndex("delay_update")));
	}

	/**
	 * Writes only this subset of contactToValues. An update built from it leaves permission,
	 * dept_code, dept_id, EXT_1 and user_show_json as stored.
	 */
	private void contactBasicToValues(ContactPeople cp, ContentValues values, int uid) {
		values.put("current_user_id", uid);
		values.put("person_id", cp.getPerson_id());
		values.put("person_name", cp.getPerson_name());
		values.put("mobile_number", cp.getMobile_number());
		values.put("preferred_mobile", cp.getPreferred_mobile());
		values.put("pinyin", cp.getPinyin());
		values.put("short_pinyin", cp.getShort_pinyin());
		values.put("role_code", cp.getRole_code());
		values.put("avatar_url", cp.getAvatar_urlForDB());
		values.put("department_name", cp.getDept_name());
		values.put("email", cp.getEmail());
		values.put("work_number", cp.getWork_number());
		values.put("call_phones", cp.getCall_phones());
		values.put("login_name", cp.getLogin_name());
		values.put("email_exts", cp.getEmail_exts());
	}

	/**
	 * Reads back only the columns contactBasicToValues writes.
	 */
	private void readContactBasic(ContactPeople cp, Cursor cursor) {
		cp.setId(cursor.getInt(cursor.getColumnIndex("id")));
		cp.setPerson_id(cursor.getInt(cursor.getColumnIndex("person_id")));
		cp.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
		cp.setMobile_number(cursor.getString(cursor.getColumnIndex("mobile_number")));
		cp.setPreferred_mobile(cursor.getString(cursor.getColumnIndex("preferred_mobile")));
		cp.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		cp.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
		cp.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
		cp.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
		cp.setDept_name(cursor.getString(cursor.getColumnIndex("department_name")));
		cp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		cp.setWork_number(cursor.getString(cursor.getColumnIndex("work_number")));
		cp.setCall_phones(cursor.getString(cursor.getColumnIndex("call_phones")));
		cp.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
		cp.setEmail_exts(cursor.getString(cursor.getColumnIndex("email_exts")));
	}

	/**
	 * Flags are stored as "true"/"false" text via String.valueOf. The generic columns hold: EXT_1
	 * someone-at-me, EXT_2 forbid-exit, EXT_3 ornament URL, EXT_5 unread VIP message. A reader
	 * must use the same mapping.
	 */
	private void conversationToValues(Conversation conversation, ContentValues values) {
		values.put("conversation_id", conversation.getConversation_id());
		values.put("conversation_name", conversation.getConversation_name());
		values.put("creator_id", conversation.getCreator_id());
		values.put("current_user_id", conversation.getCurrent_user_id());
		values.put("feed_id", conversation.getFeed_id());
		values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
		values.put("last_msg_id", conversation.getLast_msg_id());
		values.put("last_msg_system", conversation.getLast_msg_system());
		values.put("last_msg_sender_id", conversation.getLast_msg_sender_id());
		values.put("last_msg_type", conversation.getLast_msg_type());
		values.put("last_msg_text", conversation.getLast_msg_text());
		values.put("last_msg_att_id", conversation.getLast_msg_att_id());
		values.put("last_msg_att_catalog", conversation.getLast_msg_att_catalog());
		values.put("last_msg_att_title", conversation.getLast_msg_att_title());
		values.put("last_msg_article_title", conversation.getLast_msg_article_title());
		values.put("ocu_id", conversation.getOcu_id());
		values.put("update_at", conversation.getUpdate_at());
		values.put("msg_count", conversation.getMsg_count());
		values.put("unread_msg_count", conversation.getUnread_messages_count());
		values.put("multi_user", conversation.getMulti_user());
		values.put("type", conversation.getType());
		values.put("web_url", conversation.getWeb_url());
		values.put("api_url", conversation.getApi_url());
		values.put("top_at", conversation.getTop_at());
		values.put("display_order", conversation.getDisplay_order());
		values.put("is_secret_chat", conversation.getIs_secret_chat());
		values.put("is_draft", conversation.getDraft());
		// Only a non-empty graph id is written. A null or "" value leaves the column out, so an
		// update keeps the stored graph_id instead of clearing it.
		if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
			values.put("graph_id", conversation.getGraph_id());
		}
		// Same rule as graph_id: null or "" keeps the stored graph_json.
		if (conversation.getGraph_json() != null && !"".equals(conversation.getGraph_json())) {
			values.put("graph_json", conversation.getGraph_json());
		}
		values.put("last_msg_state", conversation.getLast_msg_state());
		values.put("is_notify", conversation.getNotify());
		values.put("avatar_url", conversation.getAvatar_url());
		values.put("state", conversation.getState());
		values.put("invite_confirm", conversation.getInvite_confirm());
		values.put("only_admin_change_name", conversation.getOnly_admin_change_name());
		values.put("draft_text", conversation.getDraftText());
		// The category id goes into the catalog_id column. Null or "" keeps the stored value.
		if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
			values.put("catalog_id", conversation.getCategory_id());
		}
		values.put("interlocutor_user_names", conversation.getInterlocutor_user_name());
		values.put("vip_user_ids", conversation.getVip_ids());
		values.put("message_order", conversation.getMessage_order());
		values.put("custom_key", conversation.getCustom_key());
		values.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));
		values.put("version", conversation.getVersion());
		values.put("EXT_2", String.valueOf(conversation.isForbid_exit()));
		values.put("fixed", conversation.getFixed());
		values.put("EXT_5", String.valueOf(conversation.isUnreadVipMsg()));
		values.put("last_msg_seq", conversation.getLast_msg_seq());
		values.put("delete_type", conversation.getDelete_type());
		values.put("conv_scene_config", conversation.getConv_scene_configJSON());
		values.put("conversation_open_id", conversation.getConversation_openid());
		values.put("last_read_message_id", conversation.getLast_read_message_id());
		values.put("notice_json", conversation.getNoticeJson());
		values.put("notice_un_read", String.valueOf(conversation.isNoticeUnRead()));
		values.put("admin_user_ids", conversation.getAdmin_user_ids());
		values.put("EXT_3", conversation.getOrnament_url());
		values.put("conv_department", conversation.getConv_departmentJSON());
		values.put("dept_guest_user_ids", conversation.getDept_guest_user_ids());
		values.put("is_dept_conv", String.valueOf(conversation.isIs_dept_conv()));
		values.put("prohibited", String.valueOf(conversation.isProhibited()));
		values.put("prohibited_user_ids", conversation.getProhibitedUserIds());
		values.put("conv_space", String.valueOf(conversation.isConv_space()));
		values.put("auto_sync", String.valueOf(conversation.isAuto_sync()));
		values.put("relate_dept_space", String.valueOf(conversation.isRelate_dept_space()));
		values.put("large_conv", String.valueOf(conversation.isLarge_conv()));
		values.put("users_changed_at", String.valueOf(conversation.getUsers_changed_at()));
		values.put("only_admin_top_message", String.valueOf(conversation.isOnly_admin_top_message()));
	}

	/**
	 * Silently does nothing when the database is unavailable. Callers get no signal that the
	 * statement was skipped.
	 */
	private void execSql(String sql) {
		if (this.isDatabaseUnavailable())
			return;
		database.execSQL(sql);
	}
}
