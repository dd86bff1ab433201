/*
 * Department entry of the ICustomContact family, built from a JSON array by parseDepartments with
 * its contact type set to DEPARTMENT. Each array element supplies id, dept_code, short_name and
 * short_pinyin. parseDepartments never sets enabled, so it stays false unless setEnabled is
 * called.
 */
package com.welbefen.client.contact.bean;

import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentContact implements ICustomContact {

	private int id;
	private String deptCode;
	private String shortName;
	private String shortPinyin;
	private boolean enabled;
	private ContactType contactType;

	/**
	 * Returns null for null or empty input, but an empty list for "[]". A parse failure ends the
	 * loop: departments built before the failing element are returned and the rest are dropped.
	 * For example, if the third element lacks "short_pinyin", the list holds two entries.
	 */
	public static List<ICustomContact> parseDepartments(String jsonData) {
		List<ICustomContact> customContacts = new ArrayList<ICustomContact>();
		if (TextUtils.isEmpty(jsonData)) {
			return null;
		}

		try {
			JSONArray departmentArray = new JSONArray(jsonData);

			for (int i = 0; i < departmentArray.length(); i++) {
				DepartmentContact department = new DepartmentContact();
				JSONObject departmentJson = departmentArray.getJSONObject(i);
				department.setId(departmentJson.getInt("id"));
				department.setDeptCode(departmentJson.getString("dept_code"));
				department.setShortName(departmentJson.getString("short_name"));
				department.setShortPinyin(departmentJson.getString("short_pinyin"));
				department.setContactType(ContactType.DEPARTMENT);
				customContacts.add(department);
			}

		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		return customContacts;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public int getId() {
		return id;
	}

	public String getShortName() {
		return shortName;
	}

	public String getShortPinyin() {
		return shortPinyin;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setContactType(ContactType contactType) {
		this.contactType = contactType;
	}

	@Override
	public ContactType getContactType() {
		return contactType;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setShortPinyin(String shortPinyin) {
		this.shortPinyin = shortPinyin;
	}

}
