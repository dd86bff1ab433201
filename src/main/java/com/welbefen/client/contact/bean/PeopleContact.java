/*
 * Person entry of the ICustomContact family. It is filled either from a fastjson array by
 * parsePeople or from ContactPeople objects by fromContactPeople, and both set the contact type to
 * PEOPLE. Most fields are plain stored values. The avatar path is the exception: getAvatarUrl
 * resolves it against the kit's configured server host. setPersonId and getPersonId write and read
 * the id field.
 */
package com.welbefen.client.contact.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PeopleContact implements ICustomContact {

	// 来源方式
	public static final String SOURCE_WEB = "web";
	public static final String SOURCE_MOBILE = "mobile";
	public static final String SOURCE_OFFLINE = "offline";

	private int id;
	private String name;
	private int accountId;
	private int roleCode;
	private String avatarUrl;
	private String pinyin;
	private String mobileNumber;
	private String deptName;
	private String deptCode;
	private String email;
	private String loginName;
	private int permission;
	private int deptId;
	private String title;
	private String online;
	private String empCode;
	private int rank;

	private ContactType contactType;

	/**
	 * Accepts a fastjson JSONArray, or a JSONObject whose "items" holds one. Any other input, or
	 * an object without "items", returns null. A non-array "items" value makes the cast throw out
	 * of this method, since the cast comes before the try.
	 */
	public static List<ICustomContact> parsePeople(Object object) {
		List<ICustomContact> customContacts = new ArrayList<ICustomContact>();
		JSONArray pepleArray = null;
		if (object instanceof JSONArray) {
			pepleArray = (JSONArray) object;
		} else if (object instanceof JSONObject) {
			pepleArray = (JSONArray) ((JSONObject) object).get("items");
		}

		if (pepleArray == null) {
			return null;
		}

		try {
			for (int i = 0; i < pepleArray.size(); i++) {
				JSONObject peopleJson = pepleArray.getJSONObject(i);
				PeopleContact people = new PeopleContact();
				people.setContactType(ContactType.PEOPLE);
				// getIntValue yields 0 for a missing key and getString yields null, so absent
				// fields simply stay empty. A value that cannot be converted throws and ends the
				// loop.
				people.setPersonId(peopleJson.getIntValue("id"));
				people.setName(peopleJson.getString("name"));
				people.setAccountId(peopleJson.getIntValue("account_id"));
				people.setRoleCode(peopleJson.getIntValue("role_code"));
				people.setAvatarUrl(peopleJson.getString("avatar_url"));
				people.setPinyin(peopleJson.getString("pinyin"));
				// The "call_phones" value is stored as mobileNumber. rank is not read here, so it
				// stays 0.
				people.setMobileNumber(peopleJson.getString("call_phones"));
				people.setDeptName(peopleJson.getString("dept_name"));
				people.setEmail(peopleJson.getString("email"));
				people.setLoginName(peopleJson.getString("login_name"));
				people.setPermission(peopleJson.getIntValue("permission"));
				people.setDeptCode(peopleJson.getString("dept_code"));
				people.setEmpCode(peopleJson.getString("emp_code"));

				// A dept_id that cannot be converted only logs and leaves deptId at 0, so the rest
				// of this person still loads.
				try {
					people.setDeptId(peopleJson.getIntValue("dept_id"));
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
				people.setOnline(peopleJson.getString("online"));
				people.setTitle(peopleJson.getString("title"));
				customContacts.add(people);
			}
		} catch (Exception e) {
		}

		// A failure inside the loop is swallowed without logging. People added before the failing
		// element are returned, and later ones are dropped.
		return customContacts;
	}

	/**
	 * A null or empty input gives an empty list, never null. title, empCode and rank are not
	 * copied. contactType is set to PEOPLE.
	 */
	public static List<ICustomContact> fromContactPeople(List<ContactPeople> personList) {
		List<ICustomContact> icontacts = new ArrayList<ICustomContact>();
		if (personList != null && personList.isEmpty() == false) {
			for (ContactPeople personInfo : personList) {
				PeopleContact contact = new PeopleContact();
				contact.setContactType(ContactType.PEOPLE);
				contact.setPersonId(personInfo.getPerson_id());
				contact.setName(personInfo.getPerson_name());
				contact.setAccountId(personInfo.getAccount_id());
				contact.setRoleCode(personInfo.getRole_code());
				contact.setAvatarUrl(personInfo.getAvatar_url());
				contact.setPinyin(personInfo.getPinyin());
				contact.setMobileNumber(personInfo.getMobile_number());
				contact.setDeptName(personInfo.getDept_name());
				contact.setDeptCode(personInfo.getDept_code());
				contact.setEmail(personInfo.getEmail());
				contact.setLoginName(personInfo.getLogin_name());
				contact.setPermission(personInfo.getPermission());
				contact.setDeptId(personInfo.getDept_id());
				contact.setOnline(personInfo.getOnline());
				icontacts.add(contact);
			}
		}

		return icontacts;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	/**
	 * Neither factory method sets rank, so it is 0 unless this is called.
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setPersonId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setRoleCode(int roleCode) {
		this.roleCode = roleCode;
	}

	public void setContactType(ContactType contactType) {
		this.contactType = contactType;
	}

	public int getAccountId() {
		return accountId;
	}

	/**
	 * Null or empty gives null, and a value starting with "http" (which includes "https") is
	 * returned unchanged. Anything else is appended to the configured server host, with
	 * File.separator inserted only when the path lacks a leading one. Example: host HOST with
	 * "img/a.png" gives HOST + "/img/a.png", and "/img/a.png" gives the same result.
	 */
	public String getAvatarUrl() {

		if (avatarUrl != null && !"".equals(avatarUrl)) {

			if (this.avatarUrl.startsWith("http")) {
				return avatarUrl;
			}

			if (!this.avatarUrl.startsWith(File.separator)) {
				return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatarUrl;
			} else {
				return MXKit.getInstance().getKitConfiguration().getServerHost() + avatarUrl;
			}

		} else {
			return null;
		}
	}

	public String getDeptCode() {
		return deptCode;
	}

	public int getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	/**
	 * Set from the "title" key by parsePeople. fromContactPeople does not copy it, so it stays
	 * null there.
	 */
	public String getTitle() {
		return title;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public ContactType getContactType() {
		return contactType;
	}

	public String getEmpCode() {
		return empCode;
	}

	public int getRank() {
		return rank;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getOnline() {
		return online;
	}

	public int getPermission() {
		return permission;
	}

	/**
	 * Returns the id field, which parsePeople fills from the JSON key "id" and fromContactPeople
	 * fills from getPerson_id.
	 */
	public int getPersonId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public int getRoleCode() {
		return roleCode;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
