/*
 * Holds one person record with name, pinyin, phone, login, role, department and display fields,
 * mostly through plain getters and setters. Three pieces carry logic. getAvatar_url turns a stored
 * relative path into a full URL on the server host from MXKit's configuration. updateValue merges
 * a JSON object into six text fields. The static parse maps a list of these records onto
 * ContactPeople contacts. getAvatar_urlForDB returns the stored path untouched, so the stored
 * value and the displayed URL can differ.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class present a Person in server
 */
public class WBPersonPO extends AbstractPO{

	private static final long serialVersionUID = -3373373928218745169L;

	private String name;

	private int id;

	private String pinyin;

	private String short_pinyin;

	private String cellvoice1;

	private String avatar_url;

	private String login_name;

	private int role_code;

	private String dept_name;

	private int dept_id;

	private String dept_code;

	private String email;

	private String web_url;

	private String api_url;

	private boolean hidden;

	private int display_order;

	private String parentRefId;

	private int parentLevel;

    private int account_id;

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public String getParentRefId() {
		return parentRefId;
	}

	public void setParentRefId(String parentRefId) {
		this.parentRefId = parentRefId;
	}

	public int getParentLevel() {
		return parentLevel;
	}

	public void setParentLevel(int parentLevel) {
		this.parentLevel = parentLevel;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}

	/**
	 * Starts true, so a record built without setActived counts as active; parse copies this flag
	 * onto each contact.
	 */
	private boolean actived = true;
	
	private boolean addBtn = false; 

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getShort_pinyin() {
		return short_pinyin;
	}

	public void setShort_pinyin(String short_pinyin) {
		this.short_pinyin = short_pinyin;
	}

	public String getCellvoice1() {
		return cellvoice1;
	}

	public void setCellvoice1(String cellvoice1) {
		this.cellvoice1 = cellvoice1;
	}

	public String getAvatar_url() {
		if (avatar_url != null && !"".equals(avatar_url)){
			if (avatar_url.startsWith("http"))
				return avatar_url;
			else {
				if (!avatar_url.startsWith(File.separator)) {
					return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
				} else {
					return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
				}
			}
		}else {
			return  null;
		}

	}

    /**
     * Returns the raw stored value with no host added, which may be null, empty or relative. Use
     * it where the value must round-trip unchanged, since getAvatar_url would bake the current
     * host into it.
     */
    public String getAvatar_urlForDB(){
        return avatar_url;
    }

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public int getRole_code() {
		return role_code;
	}

	public void setRole_code(int role_code) {
		this.role_code = role_code;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public String getDept_code() {
		return dept_code;
	}

	public void setDept_code(String dept_code) {
		this.dept_code = dept_code;
	}

	public boolean isActived() {
		return actived;
	}

	public void setActived(boolean actived) {
		this.actived = actived;
	}

	public int getDept_id() {
		return dept_id;
	}

	public void setDept_id(int dept_id) {
		this.dept_id = dept_id;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getApi_url() {
		return api_url;
	}

	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}

	public boolean isAddBtn() {
		return addBtn;
	}

	public void setAddBtn(boolean addBtn) {
		this.addBtn = addBtn;
	}

	/**
	 * Merges only name, pinyin, short_pinyin, cellvoice1, avatar_url and login_name. A key that is
	 * missing, null or empty keeps the current value, so an object holding only a name changes
	 * only the name, and this method can never clear a field. Id, department, role and flags are
	 * left alone. The argument must be non-null.
	 */
	public void updateValue(JSONObject jsonObject){
		if(jsonObject.getString("name") != null &&!"".equals(jsonObject.getString("name"))){
			this.name = jsonObject.getString("name");
		}
		if(jsonObject.getString("pinyin") != null &&!"".equals(jsonObject.getString("pinyin"))){
			this.pinyin = jsonObject.getString("pinyin");
		}
		if(jsonObject.getString("short_pinyin") != null &&!"".equals(jsonObject.getString("short_pinyin"))){
			this.short_pinyin = jsonObject.getString("short_pinyin");
		}
		if(jsonObject.getString("cellvoice1") != null &&!"".equals(jsonObject.getString("cellvoice1"))){
			this.cellvoice1 = jsonObject.getString("cellvoice1");
		}
		if(jsonObject.getString("avatar_url") != null &&!"".equals(jsonObject.getString("avatar_url"))){
			// Stores whatever form the JSON holds, relative or absolute; host resolution happens
			// later in getAvatar_url.
			this.avatar_url = jsonObject.getString("avatar_url");
		}
		if(jsonObject.getString("login_name") != null &&!"".equals(jsonObject.getString("login_name"))){
			this.login_name = jsonObject.getString("login_name");
		}
	}

	/**
	 * Builds a new list of the same size and order as the input, with one ContactPeople of type
	 * PEOPLE per person. An empty input gives an empty list and a null input throws. The avatar is
	 * read through getAvatar_url, so each contact gets a full URL or null rather than the stored
	 * path.
	 */
	public static List<IContact> parse(List<WBPersonPO> persons) {
		List<IContact> people = new ArrayList<IContact>();
		for (WBPersonPO person : persons) {
			MXLog.e("Tag","!!!!!!!!!!!!!"+person.getAvatar_url());
			ContactPeople people_po = new ContactPeople(IContact.ContactType.PEOPLE);
			people_po.setPerson_id(person.getId());
			people_po.setPerson_name(person.getName());
			people_po.setAvatar_url(person.getAvatar_url());
			people_po.setPinyin(person.getPinyin());
			people_po.setRole_code(person.getRole_code());
			people_po.setEmail(person.getEmail());
			people_po.setLogin_name(person.getLogin_name());
			people_po.setDept_id(person.getDept_id());
			people_po.setDept_code(person.getDept_code());
			people_po.setDept_name(person.getDept_name());
			// cellvoice1 becomes the contact's mobile number. short_pinyin, hidden, display order,
			// the parent fields and account_id are not carried over.
			people_po.setMobile_number(person.getCellvoice1());
			people_po.setActived(person.isActived());
			people.add(people_po);
		}
		return people;
	}
}
