/*
 * Serializable value holder for one mail contact record: ids, names, department, email, avatar,
 * type, update time, a loader id and a search flag. Every field has a plain getter and setter that
 * store and return the value with no checks or copies. toString prints a subset of the fields.
 */
package com.welbefen.kit.internal.mail.entity;

import java.io.Serializable;

public class MailContact implements Serializable {

    /**
     * Fixed serial version id. Keeping it when fields change lets previously serialized instances
     * still deserialize; changing it makes them incompatible.
     */
    private static final long serialVersionUID = -4501210674692386636L;

    /**
     * Public sentinel constant; no code in this class reads or compares against it.
     */
    public static final int SPECIAL_KEY_FOR_SELECT_CONTACT = -1001;

    public String getContactId() {
        return contactId;
    }

    public int getContact_count() {
        return contact_count;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public String getDept() {
        return dept;
    }

    public String getDept_full_name() {
        return dept_full_name;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public int getLoaderId() {
        return loaderId;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public int getUser_id() {
        return user_id;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContact_count(int contact_count) {
        this.contact_count = contact_count;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setDept_full_name(String dept_full_name) {
        this.dept_full_name = dept_full_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoaderId(int loaderId) {
        this.loaderId = loaderId;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Until a setter is called, the String fields are null and the int fields are 0, as Java
     * defaults give.
     */
    private String contactId;

    private int contact_count;

    private int current_user_id;

    private String dept;

    private String dept_full_name;

    private String email;

    private int id;

    private String login_name;

    private String name;

    private String type;

    private String update_at;

    private String user_avatar;

    private int user_id;

    /**
     * Left out of toString, as are contactId, contact_count, dept and dept_full_name.
     */
    private int loaderId;

    public void setSearch(boolean search) {
        isSearch = search;
    }

    /**
     * Defaults to false. Because the accessors are isSearch and setSearch, bean-style tools see
     * the property as search.
     */
    private boolean isSearch;

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        // Prints ten of the fifteen instance fields. String values are wrapped in single quotes,
        // and an unset one prints as null, e.g. name='null'.
        return "MailContact{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", user_id=" + user_id +
                ", user_avatar='" + user_avatar + '\'' +
                ", type='" + type + '\'' +
                ", update_at='" + update_at + '\'' +
                ", login_name='" + login_name + '\'' +
                ", current_user_id=" + current_user_id +
                ", isSearch=" + isSearch +
                '}';
    }
}
