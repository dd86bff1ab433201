/*
 * Builds the entries of the contact screen and its text labels from the kit configuration,
 * preferences and the shared contact manager. It hands every network or database load either to
 * the database helper or to one static ContactService. getInstance creates both the singleton and
 * that service, so it must run before getLoader or any load method is used. The instance also
 * holds an insertion-ordered contact map that callers fill through getContacts and that toJson
 * reads back in mode 101. Department trees fetched by loadDeptHierarchy are cached in the contact
 * manager before its people list is requested.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomContactOption;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactRepository {
	private static ContactRepository instance;
	/**
	 * Static so the anonymous callbacks in loadDeptHierarchy can reach it through getLoader; it
	 * stays null until getInstance first runs.
	 */
	private static ContactService loader;
	/**
	 * Keyed by strings, and toJson treats keys starting with "user" as person ids, so "user42"
	 * yields "42". LinkedHashMap keeps the order in which callers inserted entries.
	 */
	private Map<String, IContact> contacts = new LinkedHashMap<String, IContact>();

	public static boolean isDeptCountShown(Context context){
		return PreferenceHelper.isEnabled(context, "client_show_contact_department_count");
	}

	static ContactService getLoader() {
		return loader;
	}

	private ContactRepository() {
	}

	/**
	 * Creates the singleton and the shared loader lazily, each only while still null, so later
	 * calls return the same objects.
	 */
	public static ContactRepository getInstance() {
		if (instance == null) {
			instance = new ContactRepository();
		}
		if (loader == null) {
			loader = new ContactService();
		}

		return instance;
	}

	/**
	 * Builds the same entry that getAllOptions adds for this preference flag, but sets no order;
	 * returns null when the flag is off or missing.
	 */
	public ContactOption getMineDeptOption(Context context) {
		boolean isMineDept = PreferenceHelper.getBoolean(context, "mx_contact_show_mine_dept",false);
		if (isMineDept) {
			ContactOption mineDept = new ContactOption(IContact.ContactType.OPTION_MINE_DEPT);
			mineDept.setName(context.getResources().getString(R.string.mx_contact_mine_dept_option));
			return mineDept;
		}
		return null;
	}

	/**
	 * Returns the live map rather than a copy, so callers add and remove entries directly and
	 * toJson sees those changes.
	 */
	public Map<String, IContact> getContacts() {
		return contacts;
	}

	/**
	 * Reads a preference array of keys, and each key names another string array that holds a name,
	 * a custom key and an avatar URL in that order.
	 */
	public List<ContactOptionDeptGroup> getCustomDeptGroups(Context context) {
		List<ContactOptionDeptGroup> list = new ArrayList<>();
		String[] mx_custom_dept_groups = PreferenceHelper.getStringArray(context,
				"mx_contact_custom_option_group");

		int order = PreferenceHelper.getInt(context, "mx_contact_custom_option_group_order", 3);//客户端自定义部门的order默认是3

		if (mx_custom_dept_groups == null) {
			return list;
		}

		int length = mx_custom_dept_groups.length;

		for (int i = 0; i < length; i++) {
			ContactOptionDeptGroup group = new ContactOptionDeptGroup(IContact.ContactType.OPTION_DEPT_GROUP);
			String key = mx_custom_dept_groups[i];
			String[] values = PreferenceHelper.getStringArray(context, key);
			// Entries with fewer than three values are skipped, but inOrder, first and last still
			// follow positions in the key array, so if index 0 is skipped no group is marked
			// first.
			if (values == null || values.length < 3) {
				continue;
			}
			String name = values[0];
			String customKey = values[1];
			String avatarUrl = values[2];
			group.setName(name);
			group.setCustomKey(customKey);
			group.setInOrder(i);
			group.setAvatarUrl(avatarUrl);
			// Every group gets the same order, so the groups sort together in getAllOptions and
			// keep their relative sequence.
			group.setOrder(order);
			if (i == 0) {
				group.setFirst(true);
			}
			if (i == (length - 1)) {
				group.setLast(true);
			}
			list.add(group);
		}
		return list;
	}

	public List<ContactOption> getAllOptions(Context context) {
		List<ContactOption> result = new ArrayList<ContactOption>();
		ContactManager contactManager = MXUIEngine.getInstance().getContactManager();

		boolean showOcu = MXKit.getInstance().getKitConfiguration().isContactOcu();
		boolean showCompany = MXKit.getInstance().getKitConfiguration().isContactCompany();
		// This writes new orders into the shared contact manager, so the change lasts beyond this
		// call: with neither feature enabled, vip becomes 1 and group chat becomes 3.
		if (!showOcu && !showCompany) {//没有提供联系人更多功能时
			contactManager.setVipOptionOrder(1);
			contactManager.setMultiChatOptionOrder(3);
		}

		//自定义功能
		List<CustomContactOption> customOptions = contactManager.getCustomOptions();
		// Custom options keep the order each CustomContactOption reports, so after sorting they
		// can fall between the built-in entries.
		if (customOptions != null && !customOptions.isEmpty()) {
			for (CustomContactOption option : customOptions) {
				ContactOption contactOption = new ContactOption(IContact.ContactType.OPTION_CUSTOM);
				contactOption.setName(option.getName());
				contactOption.setAvatarUrl(option.getAvatar());
				contactOption.setCustomKey(option.getUniqueKey());
				contactOption.setOrder(option.getOrder());
				result.add(contactOption);
			}
		}

		//群聊功能
		if (MXKit.getInstance().getKitConfiguration().isContactMultiChat() && MXFeatureEngine.getInstance(context).isIMEnable()) {
			// Group chat is offered only when the kit flag is set and IM is enabled as well.
			ContactOption multiChat = new ContactOption(IContact.ContactType.OPTION_MULTICHAT);
			multiChat.setName(context.getResources().getString(R.string.mx_multi_chat));
			int order = contactManager.getMultiChatOptionOrder();
			multiChat.setOrder(order);
			result.add(multiChat);
		}
		//客户服务
		if (MXKit.getInstance().getKitConfiguration().isContactOcu()) {
			ContactOption service = new ContactOption(IContact.ContactType.OPTION_SERVICE);
			service.setName(context.getResources().getString(R.string.mx_service_contact));
			int order = contactManager.getOcuOptionOrder();
			service.setOrder(order);
			result.add(service);
		}
		//常用联系人
		if (MXKit.getInstance().getKitConfiguration().isContactVip() && MXFeatureEngine.getInstance(context).isIMEnable()) {
			ContactOption vip = new ContactOption(IContact.ContactType.OPTION_VIP);
			vip.setName(context.getResources().getString(R.string.mx_vip_contact));
			int vipOptionOrder = contactManager.getVipOptionOrder();
			vip.setOrder(vipOptionOrder);
			result.add(vip);
		}
		//所有联系人
		boolean showContacts = contactManager.isShowContactsEnabled();
		// Unlike getCompanyOption, this entry also requires isShowContactsEnabled on the contact
		// manager.
		if (MXKit.getInstance().getKitConfiguration().isContactCompany() && showContacts) {
			ContactOption company = new ContactOption(IContact.ContactType.OPTION_COMPANY);
			company.setName(context.getResources().getString(R.string.mx_all_person_contact));
			int order = contactManager.getCompanyOptionOrder();
			company.setOrder(order);
			result.add(company);
		}
		//我的部门
		boolean isMineDept = PreferenceHelper.getBoolean(context, "mx_contact_show_mine_dept",false);
		if (isMineDept) {
			ContactOption mineDept = new ContactOption(IContact.ContactType.OPTION_MINE_DEPT);
			mineDept.setName(context.getResources().getString(R.string.mx_contact_mine_dept_option));
			int order = contactManager.getMineDeptOptionOrder();
			mineDept.setOrder(order);
			result.add(mineDept);
		}

		//部门组
		List<ContactOptionDeptGroup> customDeptGroups = getCustomDeptGroups(context);
		// Department groups are appended last, so they come after built-in entries that have the
		// same order.
		if (customDeptGroups != null && !customDeptGroups.isEmpty()) {
			result.addAll(customDeptGroups);
		}

		//按照order从低到高进行排序
		Collections.sort(result, new Comparator<ContactOption>() {
			@Override
			public int compare(ContactOption lOption, ContactOption rOption) {
				// Sorts ascending by order, and Collections.sort is stable, so equal orders keep
				// insertion sequence: custom, group chat, service, vip, company, my department,
				// department groups. Example: vip 1, group chat 3 and a department group 3 sort as
				// vip, group chat, department group.
				return lOption.getOrder()-rOption.getOrder();
			}
		});

		return result;
	}

	public int getContactCount(Context context, int orgId, int type) {
		return DatabaseHelper.getInstance(context).getContactCount(orgId, type);
	}

	/**
	 * Offered whenever the kit enables the company contact, with no order set and without the
	 * isShowContactsEnabled check that getAllOptions applies.
	 */
	public ContactOption getCompanyOption(Context context) {
		if (MXKit.getInstance().getKitConfiguration().isContactCompany()) {
			ContactOption company = new ContactOption(IContact.ContactType.OPTION_COMPANY);
			company.setName(context.getResources().getString(R.string.mx_all_person_contact));
			return company;
		}
		return null;
	}

	/**
	 * Joins with "; " the values of show_in_contacts items from the contact's JSON detail list,
	 * masking the id_number column through getIDCardHideString. Returns null for a null contact,
	 * empty JSON or an empty parsed list, and an empty string when no item contributes.
	 */
	public String getShowText(ContactPeople contact) {
		if (contact == null) {
			return null;
		}
		String showJson = contact.getUser_show_json();
		if (TextUtils.isEmpty(showJson)) {
			return null;
		}
		List<UserDetailShow> showItems = JSON.parseArray(showJson, UserDetailShow.class);
		if (showItems == null || showItems.isEmpty()) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (UserDetailShow item : showItems) {
			if (item.isShow_in_contacts()) {
				String value = item.getValue();
				if (TextUtils.equals(item.getColumn(), "id_number")) {
					value = WBSysUtils.getIDCardHideString(value);
				}
				if (!TextUtils.isEmpty(value)) {
					builder.append(value).append("; ");
				}
			}
		}

		String showText = builder.toString();
		// Drops the trailing separator: the values "Sales" and "Beijing" build "Sales; Beijing; ",
		// which is cut to "Sales; Beijing".
		int lastIndex = showText.lastIndexOf("; ");
		if (lastIndex > 0) {
			return showText.substring(0, lastIndex);
		}
		return showText;
	}

	/**
	 * Serialises the picker parameters to a JSON string. Any exception inside the block, including
	 * one from a null start department, is logged, and the object built so far is still returned.
	 */
	public String toJson(ContactsParams params) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("mode", params.getMode());
			jo.put("startDeptID", params.getStartDepartment().getDeptId());
			jo.put("customDept", params.isCustomDept());
			jo.put("customPersonalContactEnable", params.isCustomPersonalContactEnable());
			jo.put("customDeptIDs", params.getCustomDeptIDs());
			jo.put("isAllDept", params.isAllDept());
			jo.put("personInfo", params.getPersonInfo());
			jo.put("deptSelectAble", params.isDeptSelectAble());
			jo.put("judgeImPermission", params.isJudgeImPermission());
			jo.put("judgeMailPermission", params.isJudgeMailPermission());
			jo.put("headTitle", params.getHeadTitle());
			jo.put("hiddenPhone", params.getStateHiddenPhone());
			jo.put("callbackIndex", params.getCallbackIndex());
			jo.put("allowSelectSelf", params.isAllowSelectSelf());
			jo.put("allowSelectNoPerson", params.isAllowSelectNoPerson());
			List<String> personIDs = params.getSelectedPersons();
			JSONArray pids = new JSONArray(personIDs);
			jo.put("selectedPersons", pids);
			List<String> deptIDs = params.getSelectedDeptIds();
			JSONArray dids = new JSONArray(deptIDs);
			jo.put("selectedDepts", dids);

			// In mode 101 the keys of the contact map are also sent: each key starting with "user"
			// contributes the rest of the key, and a bare "user" key is skipped because its
			// remainder is empty.
			if (params.getMode() == 101) {
				List<String> userIDs = new ArrayList<>();
				Set<String> selectedKeys = contacts.keySet();
				String userPrefix = "user";
				for (String k : selectedKeys) {
					if (k.startsWith(userPrefix)) {
						String v = k.substring(userPrefix.length());
						if (!TextUtils.isEmpty(v)) {
							userIDs.add(v);
						}
					}
				}
				JSONArray userIDsPID = new JSONArray(userIDs);
				jo.put("newSelectedPersons", userIDsPID);
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		return jo.toString();
	}

	/**
	 * Builds a label from the two segments before the last one in a slash-separated path:
	 * "a/b/c/d" splits into four parts and gives "b / c", and "a/b" gives "a". A single segment or
	 * an empty path gives an empty string, and because split drops trailing empty parts, "a/b/"
	 * also gives "a".
	 */
	public String getDeptPathLabel(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		String[] ids = path.split("/");
		int l = ids.length;
		if (l <= 1) {
			return "";
		} else if (l == 2) {
			return ids[0];
		} else {
			StringBuilder labelBuilder = new StringBuilder();
			labelBuilder.append(ids[l - 3]).append(" / ").append(ids[l - 2]);
			return labelBuilder.toString();
		}
	}

	public List<ContactPeople> getPeople(Context context, int deptId) {
		return DatabaseHelper.getInstance(context).getPeople(deptId);
	}

	public List<IContact> getContactList(Context context,
										 int orgId, String ids) {
		return DatabaseHelper.getInstance(context).getContacts(orgId, ids);
	}

	/**
	 * This and the load methods below forward to the shared ContactService, passing their
	 * arguments through mostly unchanged; results arrive on the given callback.
	 */
	public void loadPeopleBySearch(int limit, int offset, int orgId,
								   String query, boolean useMaxId, boolean useLocalData,
								   WBViewCallBack callback) {
		loader.listCustomContactsWithLimit(limit, offset, orgId, query,
				useMaxId, useLocalData, callback);
	}

	public void loadPeopleByDept(int limit, int offset, int orgId,
								 boolean useMaxId, boolean useLocalData,
								 WBViewCallBack callback) {
		loader.listDeptContactsDefault(limit, offset, orgId,
				useMaxId, useLocalData, callback);
	}

	public void loadPeopleFiltered(int limit, int offset, int deptId, boolean recursive,
								   boolean useMaxId, String uniqueKey, boolean forceRefresh,
								   WBViewCallBack callback){
		loader.listDeptContactsPage(limit, offset, deptId, recursive, useMaxId, uniqueKey, forceRefresh, callback);
	}

	public void loadCustomOptions(int orgId, int limit,
								  WBViewCallBack callback) {
		loader.syncPersonalContactDept(orgId, limit, callback);
	}

	public void loadGroupPeople(int orgId, int limit, String keyword,
								boolean useMaxID, String groupID, WBViewCallBack callback) {
		loader.listCustomDeptTypes(orgId, limit, keyword,
				useMaxID, groupID, callback);

	}

	public void loadPeopleByKeyword(int orgId, String keyword,
									WBViewCallBack callback) {
		loader.confirmPersonalContact(orgId, keyword, callback);

	}

	/**
	 * Passes -1 for limit and offset and null for the fifth argument of listCustomContacts.
	 */
	public void loadDeptPeople(int orgId, String keyword, boolean useMaxID,
							   boolean useLocalData, WBViewCallBack callback) {
		loader.listCustomContacts(-1, -1 , orgId, keyword,
				null, useMaxID, useLocalData, callback);
	}

	public void loadPeopleByIds(int orgId, List<String> ids,
								boolean useLocal, WBViewCallBack callback) {
		loader.syncPersonalContacts(orgId, ids, useLocal, callback);
	}

	public void loadDepartments(int orgId, boolean useMaxID,
								boolean useLocalData, String keyword, WBViewCallBack callback) {
		loader.listDeptContactsByLimit(-1, -1, orgId, useMaxID,
				useLocalData, keyword, callback);

	}

	public void loadSelectedPeople(int orgId, boolean readyToCreate,
								   boolean isInvite, boolean isGroup, WBViewCallBack callback) {
		loader.loadAllUsers(orgId, readyToCreate, isInvite, isGroup, callback);

	}

	// 加载部门及人员层级结构：先取子部门并缓存，再加载人员
	public void loadDeptHierarchy(final Context context, int currentDeptId, boolean needDepartments, final int orgId, boolean useMaxID,
								  boolean useLocalData, final WBViewCallBack callback) {

		// When departments are wanted, the tree is fetched first and each ContactDepartment is
		// cached under "currentDeptId-deptId" (current 12 and department 34 give "12-34"). The
		// same people request follows whether the tree fetch succeeds or fails, so the caller's
		// callback only receives the listDeptContactsDefault result.
		if (needDepartments) {

			loader.loadDeptTrees(orgId,
					new WBViewCallBack(context) {
						@Override
						public void success(Object result) {
							super.success(result);
							if (result != null) {
								// The result is cast to a fastjson JSONArray, so the loader must
								// deliver that type here.
								com.alibaba.fastjson.JSONArray array = (com.alibaba.fastjson.JSONArray) result;
								ContactJsonParser deVO = new ContactJsonParser();

								List<IContact> contacts = deVO.parseContacts(array,
										-999);

								for (IContact contact : contacts) {
									if (contact instanceof ContactDepartment) {
										ContactDepartment dept = (ContactDepartment) contact;
										int depId = dept.getDept_id();

										String key = String.valueOf(currentDeptId)
												.concat("-")
												.concat(String
														.valueOf(depId));

										MXUIEngine.getInstance()
												.getContactManager()
												.addContactDepartment(
														key, dept);

									}
								}
							}

							ContactRepository
									.getLoader()
									.listDeptContactsDefault(
											-1,
											-1,
											orgId,
											useMaxID,
											useLocalData,
											callback);

						}

						@Override
						public void failure(MXError error) {
							// A failed tree fetch reaches only this inner callback; the caller is
							// not told, and the people list is still requested.
							super.failure(error);
							ContactRepository
									.getLoader()
									.listDeptContactsDefault(
											-1,
											-1,
											orgId,
											useMaxID,
											useLocalData,
											callback);

						}
					});
		} else {
			loader.listDeptContactsDefault(-1, -1, orgId, useMaxID,
					useLocalData, callback);
		}
	}

	public void loadRootDepartments(WBViewCallBack callback) {
		loader.loadAllDepts(callback);
	}

	public void loadByKey(String parentId, int orgId, String keyword,
						  WBViewCallBack callback) {
		loader.searchDeptContacts(parentId, orgId, keyword,
				callback);
	}

	public void loadSubDepartments(String parentId, int orgId,
								   boolean useMaxID, String keyword, WBViewCallBack callback) {
		// Makes the same service call as loadPeopleWithFlags, but with local data off and a
		// keyword supplied.
		loader.searchContactsWithDept(parentId, orgId, false,
				useMaxID, keyword, callback);

	}

	public void loadPeopleWithFlags(String parentId, int orgId,
									boolean isUseLocalData, boolean isUseMaxID,
									WBViewCallBack callback) {
		loader.searchContactsWithDept(parentId, orgId, isUseLocalData,
				isUseMaxID, null, callback);
	}

	public void loadPeopleList(List<String> ids, WBViewCallBack callback) {
		loader.loadUserList(ids, callback);
	}

	/**
	 * Passes -1 for limit and offset and true in the argument position that loadDeptHierarchy
	 * fills with useLocalData.
	 */
	public void loadDepartmentsByFlag(boolean useMaxId, int orgId,
									  WBViewCallBack callback) {
		// Lists only the departments under orgId (only_dept true).
		loader.listDeptContactsDefault(-1, -1, orgId, useMaxId, true, callback);
	}
}
