/*
 * Holds a person's profile fields: id, login name, display name, pinyin forms, role, active flag,
 * department fields, title, and avatar and ornament URLs. The fields are filled either from a
 * fastjson object through parseJson or one at a time through setters, and the class is
 * Serializable. getAvatar_url turns a stored relative avatar path into a full address by prefixing
 * the server host from MXKit's kit configuration. getAvatarUrlForDB returns the stored value as it
 * is.
 */
package com.welbefen.kit.internal.common.bean.cache;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.Serializable;

public class CachePerson implements Serializable {

    private static final long serialVersionUID = 738096916760518180L;

    private int personID;

    private String login_name;

    private String name;

    private String ornament_url;

    private String avatar_url;

    private String pinyin;

    private String short_pinyin;

    private int role_code;

    /**
     * Starts true and parseJson never touches it, so only setActived changes it.
     */
    private boolean actived = true;

    /**
     * -999 marks a department id that was never set; parseJson keeps it when the JSON has no
     * dept_id key.
     */
    private int dept_id = -999;

    private String dept_full_name;

    private String dept_code;

    private String dept_name;

    private String title;

    /**
     * Returns the stored value exactly as held, without the host prefix that getAvatar_url adds.
     */
    public String getAvatarUrlForDB() {
        return avatar_url;
    }

    /**
     * Null and empty both give null. A value starting with http, which includes https, comes back
     * unchanged. Any other value gets the configured server host in front, with File.separator
     * inserted only when the path does not already start with one.
     */
    public String getAvatar_url() {

        if (avatar_url == null || "".equals(avatar_url))
            return null;

        if (avatar_url.startsWith("http")) {
            return avatar_url;
        } else {
            if (!avatar_url.startsWith(File.separator)) {
                return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
            }
            return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }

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

    public String getLogin_name() {
        return login_name;
    }

    public String getName() {
        return name;
    }

    public String getOrnament_url() {
        return ornament_url;
    }

    public int getPersonID() {
        return personID;
    }

    public String getPinyin() {
        return pinyin;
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

    public boolean isActived() {
        return actived;
    }

    /**
     * The core fields are always overwritten, so a missing key becomes null for strings and 0 for
     * the id, through fastjson's getString and getIntValue. role_code instead falls back to -1.
     * Department fields and title change only when their key is present, so values set earlier
     * survive. Returns this so the call can be chained.
     */
    public CachePerson parseJson(JSONObject json) {
        personID = json.getIntValue("id");
        name = json.getString("name");
        pinyin = json.getString("pinyin");
        short_pinyin = json.getString("short_pinyin");
        avatar_url = json.getString("avatar_url");
        login_name = json.getString("login_name");
        if (json.containsKey("role_code"))
            role_code = json.getIntValue("role_code");
        else
            role_code = -1;
        ornament_url = json.getString("ornament_url");
        if (json.containsKey("dept_id"))
            dept_id = json.getIntValue("dept_id");
        if (json.containsKey("dept_name"))
            dept_name = json.getString("dept_name");
        if (json.containsKey("dept_full_name"))
            dept_full_name = json.getString("dept_full_name");
        if (json.containsKey("dept_code"))
            dept_code = json.getString("dept_code");
        if (json.containsKey("title"))
            title = json.getString("title");
        return this;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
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

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrnament_url(String ornament_url) {
        this.ornament_url = ornament_url;
    }

    public void setPersonID(int personID) {
        this.personID = personID;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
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

}
