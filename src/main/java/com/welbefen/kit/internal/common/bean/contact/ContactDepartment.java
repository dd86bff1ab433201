/*
 * Holds one department record as plain fields with paired getters and setters, and exposes it
 * through IContact so it can sit in the same lists as people and options. The contact type is
 * fixed at construction, since there is no setter for it and no no-arg constructor. Every other
 * field starts at Java's default of null or 0 until a setter fills it. The parent department id
 * reaches IContact callers through getParentDeptID, which reads the value stored by
 * setParent_dept_id.
 */
package com.welbefen.kit.internal.common.bean.contact;

import java.io.Serializable;

public class ContactDepartment implements IContact, Serializable {
    /**
     * Fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5867502472557290545L;
    private String created_at;
    private String dept_code;
    private int dept_id;
    private int display_order;
    private String full_name;
    private String full_pinyin;
    private int id;
    private int level;
    private int network_id;
    /**
     * Kept separately from parent_dept_id; neither setter updates the other.
     */
    private String parent_dept_code;
    private int parent_dept_id;
    private String ref_id;
    private String short_name;
    private String short_pinyin;
    private int status;
    private String updated_at;
    private int users_count;
    /**
     * Set only by the constructor and returned by getContactType; a null passed in stays null.
     */
    private ContactType mContactType;

    public ContactDepartment(ContactType type) {
        mContactType = type;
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

    public int getDept_id() {
        return dept_id;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getFull_pinyin() {
        return full_pinyin;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getNetwork_id() {
        return network_id;
    }

    /**
     * Implements the IContact parent lookup by returning parent_dept_id, so the value comes from
     * setParent_dept_id rather than from a setter with a matching name; it is 0 if never set.
     */
    @Override
    public int getParentDeptID() {
        return parent_dept_id;
    }

    public String getParent_dept_code() {
        return parent_dept_code;
    }

    public String getRef_id() {
        return ref_id;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getShort_pinyin() {
        return short_pinyin;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getUsers_count() {
        return users_count;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setFull_pinyin(String full_pinyin) {
        this.full_pinyin = full_pinyin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setParent_dept_code(String parent_dept_code) {
        this.parent_dept_code = parent_dept_code;
    }

    /**
     * Feeds getParentDeptID; there is no getParent_dept_id getter.
     */
    public void setParent_dept_id(int parent_dept_id) {
        this.parent_dept_id = parent_dept_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setShort_pinyin(String short_pinyin) {
        this.short_pinyin = short_pinyin;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUsers_count(int users_count) {
        this.users_count = users_count;
    }

}
