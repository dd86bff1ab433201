/*
 * Carries contact-list options that parseParams reads from a JSON object string into a new or
 * supplied instance. Each JSON value goes to a field through its setter, and the getters read the
 * fields back. Fields the parse does not reach keep their defaults or any earlier values. Persons
 * come in as two string lists: those already selected and those newly selected.
 */
package com.welbefen.client.contact.bean;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomContactParam implements Serializable {

	/**
	 * CONTACT_PERSON_DUTY (203) is the default of personInfo. parseParams copies any integer from
	 * the JSON without checking it against these codes.
	 */
	public final static int CONTACT_PERSON_PHONE = 200;// 人员联系方式
	public final static int CONTACT_PERSON_DEPART = 201;// 人员附属部门

	public final static int CONTACT_PERSON_MALL = 202;// 人员电子邮件
	public final static int CONTACT_PERSON_DUTY = 203;// 人员职务
	/**
	 * COMPANY_START_DEPT_ID (0) is the default of startDeptID. parseParams stores whatever integer
	 * the JSON holds and does not compare it with these three ids.
	 */
	public final static int DEFLAUT_START_DEPT_ID = -1;
	public final static int CUSTOM_START_DEPT_ID = -2;
	public final static int COMPANY_START_DEPT_ID = 0;
	/**
	 * CONTACT_NORMAL_MODE (100) is the default of mode. Like the other codes, mode is taken from
	 * the JSON without a range check.
	 */
	public final static int CONTACT_NORMAL_MODE = 100;// 正常模式
	public final static int CONTACT_MULTI_COHICE_MODE = 101;// 人员多选模式
	public final static int CONTACT_SINGLE_CHOICE_MODE = 102;// 人员单选模式

	private int mode = CONTACT_NORMAL_MODE;
	private int startDeptID = COMPANY_START_DEPT_ID;
	private int personInfo = CONTACT_PERSON_DUTY;
	private String headTitle;
	private boolean isAllDept;
	private boolean customDept;
	private boolean deptSelectAble;
	private boolean hiddenPhone;
	private boolean customPersonalContactEnable;
	private String customDeptIDs;
	private boolean allowSelectSelf = false;
	private boolean allowSelectNoPerson = false;
	private boolean judgeImPermission; // IM权限
	private boolean judgeMailPermission; // 邮箱权限
	/**
	 * Stays null until setSelectedPersons runs. A parse that reaches the selectedPersons step
	 * always stores a list, which is empty if the key is missing.
	 */
	private List<String> selectedPersons; // 已选人员
	/**
	 * Defaults to true, and parseParams sets it to true again, so the JSON cannot turn it off.
	 */
	private boolean showSysHeader = true;

	private String callbackIndex;

	/**
	 * Unlike selectedPersons, this starts as an empty list, so its getter returns non-null unless
	 * null is set explicitly.
	 */
	private List<String> newSelectedPerson = new ArrayList<String>();

	/**
	 * Reads the keys in a fixed order into contactParam, creating one when it is null. Keys read
	 * with getInt or getBoolean are required: a missing or mistyped one throws, the outer catch
	 * logs it, and every later key is skipped. For example, JSON without "hiddenPhone" still sets
	 * mode through callbackIndex, but hiddenPhone, both allowSelect flags, showSysHeader and the
	 * two person lists are left as they were.
	 */
	public static CustomContactParam parseParams(String params, CustomContactParam contactParam) {
		if (contactParam == null) {
			contactParam = new CustomContactParam();
		}

		try {
			// If params is not a JSON object string, this throws, and the object comes back
			// unchanged.
			JSONObject jsonObject = new JSONObject(params);
			int mode = jsonObject.getInt("mode");
			contactParam.setMode(mode);

			int startDeptID = jsonObject.getInt("startDeptID");
			contactParam.setStartDeptID(startDeptID);

			boolean customDept = jsonObject.getBoolean("customDept");
			contactParam.setCustomDept(customDept);

			boolean customPersonalContactEnable = jsonObject.getBoolean("customPersonalContactEnable");
			contactParam.setCustomPersonalContactEnable(customPersonalContactEnable);

			// customDeptIDs, headTitle and callbackIndex are optional. Each has its own catch, so
			// a missing one only logs a warning and parsing goes on.
			try {
				String customDeptIDs = jsonObject.getString("customDeptIDs");
				contactParam.setCustomDeptIDs(customDeptIDs);
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}

			boolean isAllDept = jsonObject.getBoolean("isAllDept");
			contactParam.setAllDept(isAllDept);
			int personInfo = jsonObject.getInt("personInfo");
			contactParam.setPersonInfo(personInfo);
			boolean deptSelectAble = jsonObject.getBoolean("deptSelectAble");
			contactParam.setDeptSelectAble(deptSelectAble);
      boolean judgeImPermission = jsonObject.getBoolean("judgeImPermission");
      contactParam.setJudgeImPermission(judgeImPermission);
      boolean judgeMailPermission = jsonObject.getBoolean("judgeMailPermission");
      contactParam.setJudgeMailPermission(judgeMailPermission);
			
			try {
				String headTitle = jsonObject.getString("headTitle");
				contactParam.setHeadTitle(headTitle);
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
			try {
				String callbackIndex = jsonObject.getString("callbackIndex");
				contactParam.setCallbackIndex(callbackIndex);
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
			
			boolean hiddenPhone = jsonObject.getBoolean("hiddenPhone");
			contactParam.setHiddenPhone(hiddenPhone);
			
			boolean allowSelectSelf = jsonObject.getBoolean("allowSelectSelf");
			contactParam.setAllowSelectSelf(allowSelectSelf);
			boolean allowSelectNoPerson = jsonObject.getBoolean("allowSelectNoPerson");
			contactParam.setAllowSelectNoPerson(allowSelectNoPerson);
            
            // Set unconditionally. The JSON has no key for this flag.
            contactParam.setShowSysHeader(true);

			// A missing or non-array "selectedPersons" is logged and an empty list is stored. If
			// an element fails midway, the entries read before it are kept.
			List<String> selectedPersons = new ArrayList<String>();
			try {
				JSONArray selectedPersonsJson = jsonObject.getJSONArray("selectedPersons");
				for (int i = 0; i < selectedPersonsJson.length(); i++) {
					selectedPersons.add(selectedPersonsJson.getString(i));
				}
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
			contactParam.setSelectedPersons(selectedPersons);

			// Same handling as selectedPersons, but read from the "newSelectedPersons" key.
			List<String> newSelectedInfo = new ArrayList<String>();
			try {
				JSONArray newSelectedInfoJson = jsonObject.getJSONArray("newSelectedPersons");
				for (int i = 0; i < newSelectedInfoJson.length(); i++) {
					newSelectedInfo.add(newSelectedInfoJson.getString(i));
				}
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
			contactParam.setNewSelectedPerson(newSelectedInfo);
			
		} catch (Exception e) {
			// Reached when a required key fails. Fields set before that point keep their new
			// values, and all later ones are untouched.
			MXLog.e("mx_app_warning", e);
		}

		// Returns the passed-in or new instance in every case, including after a caught failure.
		return contactParam;
	}

	public String getCallbackIndex() {
		return callbackIndex;
	}

	public void setCallbackIndex(String callbackIndex) {
		this.callbackIndex = callbackIndex;
	}

	public String getCustomDeptIDs() {
		return customDeptIDs;
	}

	public void setCustomDeptIDs(String customDeptIDs) {
		this.customDeptIDs = customDeptIDs;
	}

	public boolean isAllDept() {
		return isAllDept;
	}

	public void setAllDept(boolean isAllDept) {
		this.isAllDept = isAllDept;
	}

	public boolean isCustomDept() {
		return customDept;
	}

	public void setCustomDept(boolean customDept) {
		this.customDept = customDept;
	}

	public boolean isCustomPersonalContactEnable() {
		return customPersonalContactEnable;
	}

	public boolean isDeptSelectAble() {
		return deptSelectAble;
	}

	public void setDeptSelectAble(boolean deptSelectAble) {
		this.deptSelectAble = deptSelectAble;
	}

	public void setCustomPersonalContactEnable(boolean customPersonalContactEnable) {
		this.customPersonalContactEnable = customPersonalContactEnable;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getStartDeptID() {
		return startDeptID;
	}

	public void setStartDeptID(int startDeptID) {
		this.startDeptID = startDeptID;
	}

	public void setPersonInfo(int personInfo) {
		this.personInfo = personInfo;
	}

	public int getPersonInfo() {
		return personInfo;
	}

	public String getHeadTitle() {
		return headTitle;
	}

	public void setHeadTitle(String headTitle) {
		this.headTitle = headTitle;
	}
	
	public boolean isHiddenPhone() {
		return hiddenPhone;
	}

	public void setHiddenPhone(boolean hiddenPhone) {
		this.hiddenPhone = hiddenPhone;
	}
	
	public boolean isAllowSelectNoPerson() {
		return allowSelectNoPerson;
	}

	public void setAllowSelectNoPerson(boolean allowSelectNoPerson) {
		this.allowSelectNoPerson = allowSelectNoPerson;
	}

	public boolean isAllowSelectSelf() {
		return allowSelectSelf;
	}

	public void setAllowSelectSelf(boolean allowSelectSelf) {
		this.allowSelectSelf = allowSelectSelf;
	}
  
  public boolean isJudgeImPermission() {
    return judgeImPermission;
  }
  
  public void setJudgeImPermission(boolean judgeImPermission) {
    this.judgeImPermission = judgeImPermission;
  }
  
  public boolean isJudgeMailPermission() {
    return judgeMailPermission;
  }
  
  public void setJudgeMailPermission(boolean judgeMailPermission) {
    this.judgeMailPermission = judgeMailPermission;
  }

	public List<String> getSelectedPersons() {
		return selectedPersons;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show through
	 * getSelectedPersons.
	 */
	public void setSelectedPersons(List<String> selectedPersons) {
		this.selectedPersons = selectedPersons;
	}

	public boolean isShowSysHeader() {
		return showSysHeader;
	}

	public void setShowSysHeader(boolean showSysHeader) {
		this.showSysHeader = showSysHeader;
	}

	public List<String> getNewSelectedPerson() {
		return newSelectedPerson;
	}

	/**
	 * Keeps the given reference. Passing null replaces the initial empty list with null.
	 */
	public void setNewSelectedPerson(List<String> newSelectedPerson) {
		this.newSelectedPerson = newSelectedPerson;
	}

}
