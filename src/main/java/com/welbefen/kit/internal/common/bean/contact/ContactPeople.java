/*
 * Holds one person record with department, contact and account fields, plus view state such as the
 * checked flag, and exposes it through IContact with the person's dept_id as its parent department
 * id. Equality and hashing rest on person_id alone, so collections treat two records with the same
 * person_id as one person. getAvatar_url turns a stored relative path into a full address using
 * the server host from MXKit's kit configuration, while getAvatar_urlForDB returns the stored
 * value unchanged. The contact type comes from the constructor that takes a type or from
 * setmContactType; the no-arg constructor leaves it null.
 */
package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.Serializable;

public class ContactPeople implements IContact, Serializable {
    /**
     * String values for the online status; the online field is a plain String and setOnline does
     * not check it against these.
     */
    public static final String ONLINE_STATUS_MOBILE = "mobile";
    public static final String ONLINE_STATUS_WEB = "web";
    public static final String ONLINE_STATUS_OFFLINE = "offline";

    private static final long serialVersionUID = -3518408159448919351L;
    private int account_id;
    private String avatar_url;
    private String created_at;
    private String dept_code;
    private String dept_full_name;
    private int dept_id;
    private String dept_name;
    private int display_order;
    private String email;
    private String emp_code;
    private int hidden;
    private int id;
    private String login_name;
    private String mobile_number;
    private int network_id;
    private String online;
    private int person_id;
    private String person_name;
    private String position;
    private String preferred_mobile;
    private int role_code;
    private String short_pinyin;
    private String title;
    private String updated_at;
    private String user_show_json;
    private String work_number;
    /**
     * These start as empty strings rather than null, so reading them before any setter returns "".
     */
    private String call_phones = "";
    private String email_exts = "";
    private boolean isChecked = false;
    private boolean admin;
    private String pinyin;
    private boolean auto_subscribed;
    /**
     * A new person counts as active until setActived(false) is called.
     */
    private boolean actived = true;
    /**
     * Starts at -1 and stays so until setParentLevel is called.
     */
    private int parentLevel = -1;
    private int permission;
    private String parentRefId;
    private ContactType mContactType;

    /**
     * Leaves mContactType null, so getContactType returns null until setmContactType is called.
     */
    public ContactPeople() {
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;
        if (o instanceof ContactPeople) {
            result = (this.getPerson_id() == (((ContactPeople) o).getPerson_id()));
        }

        return result;
    }

    @Override
    public int hashCode() {
        return person_id;
    }

    public int getAccount_id() {
        return account_id;
    }

    /**
     * Resolves the stored value in order: null or empty gives null; a value starting with "http"
     * is returned as is; a value starting with File.separator is appended directly to the server
     * host; anything else gets a File.separator between host and value. With host H and a
     * separator of "/", both "img/a.png" and "/img/a.png" become "H/img/a.png". The host is read
     * from MXKit on each call.
     */
    public String getAvatar_url() {
        if (avatar_url == null || "".equals(avatar_url)) {
            return null;
        } else if (avatar_url.startsWith("http")) {
            return avatar_url;
        } else {
            if (avatar_url.startsWith(File.separator)) {
                return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
            } else {
                return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
            }

        }
    }

    /**
     * Returns the raw stored avatar value, without the host prefix or the null-for-empty rule of
     * getAvatar_url.
     */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    public String getCall_phones() {
        return call_phones;
    }

    @Override
    public ContactType getContactType() {
        return mContactType;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDept_code() {
        return dept_code;
    }

    public String getDept_full_name() {
        return dept_full_name;
    }

    public int getDept_id() {
        return dept_id;
    }

    public String getDept_name() {
        return dept_name;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public String getEmail() {
        return email;
    }

    public String getEmail_exts() {
        return email_exts;
    }

    public String getEmp_code() {
        return emp_code;
    }

    public int getHidden() {
        return hidden;
    }

    public int getId() {
        return id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public String getOnline() {
        return online;
    }

    /**
     * Returns dept_id, so setDept_id also changes the parent department id seen through IContact;
     * there is no separate parent id field.
     */
    @Override
    public int getParentDeptID() {
        return this.dept_id;
    }

    public int getParentLevel() {
        return parentLevel;
    }

    public String getParentRefId() {
        return parentRefId;
    }

    public int getPermission() {
        return permission;
    }

    public int getPerson_id() {
        return person_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPosition() {
        return position;
    }

    public String getPreferred_mobile() {
        return preferred_mobile;
    }

    public int getRole_code() {
        return role_code;
    }

    public String getShort_pinyin() {
        return short_pinyin;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUser_show_json() {
        return user_show_json;
    }

    public String getWork_number() {
        return work_number;
    }

    /**
     * Returns the same field as getContactType.
     */
    public ContactType getmContactType() {
        return mContactType;
    }

    public boolean isActived() {
        return actived;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isAuto_subscribed() {
        return auto_subscribed;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setAuto_subscribed(boolean auto_subscribed) {
        this.auto_subscribed = auto_subscribed;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setCall_phones(String call_phones) {
        this.call_phones = call_phones;
    }

    /**
     * Selection state is held on the record itself and starts false.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public void setDept_full_name(String dept_full_name) {
        this.dept_full_name = dept_full_name;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_exts(String email_exts) {
        this.email_exts = email_exts;
    }

    public void setEmp_code(String emp_code) {
        this.emp_code = emp_code;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setParentLevel(int parentLevel) {
        this.parentLevel = parentLevel;
    }

    public void setParentRefId(String parentRefId) {
        this.parentRefId = parentRefId;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * Changing person_id changes equals and hashCode, so a record should not be changed while it
     * sits in a hash-based collection, or lookups will miss it.
     */
    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPreferred_mobile(String preferred_mobile) {
        this.preferred_mobile = preferred_mobile;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    public void setShort_pinyin(String short_pinyin) {
        this.short_pinyin = short_pinyin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_show_json(String user_show_json) {
        this.user_show_json = user_show_json;
    }

    public void setWork_number(String work_number) {
        this.work_number = work_number;
    }

    public void setmContactType(ContactType mContactType) {
        this.mContactType = mContactType;
    }

    /**
     * Sets the contact type at creation; all other fields keep their declared defaults.
     */
    public ContactPeople(ContactType type) {
        mContactType = type;
    }

}
