/*
 * Serializable data holder for one app entry, where each private field has a getter and setter
 * that only read or assign it, with no validation and Java defaults (null, 0, false) for anything
 * never set. Two ids sit side by side, the int id and the String appID, and nothing here keeps
 * them in step. The default-install flag is read through is_default_install() while its setter is
 * setIs_default_install, so the pair does not follow one get/is/set naming pattern. Tools that
 * match accessors by JavaBean naming will therefore not see them as one property.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class MXAppInfo implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized under the
     * old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8025699254728268531L;

    private String name;//应用名称
    private int id;//应用id
    /**
     * Kept apart from the int id above; setting one never updates the other.
     */
    private String appID;//应用id
    private String android_launcher;//启动组件的名字
    private boolean is_default_install;//是否缺省添加
    private int oid;//统一oid
    private int version_code;//应用版本号
    private String package_name;//应用包名
    private int type;//应用类型，
    private String upgrade_info_url;//应用升级使用的url地址
    // 应用URL
    private String url;
    private String avatarUrl;//应用的默认头像
    private boolean commonUse;//是否常用应用
    private String ocu_id;
    private String navBarColor;
    private String unsupportType;
    private int chatDisplayOrder;
    private boolean auth_enable;//判断应用是否是静默授权
    private String news_api;

    public String getAndroid_launcher() {
        return android_launcher;
    }

    public String getAppID() {
        return appID;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getChatDisplayOrder() {
        return chatDisplayOrder;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNavBarColor() {
        return navBarColor;
    }

    public String getNews_api() {
        return news_api;
    }

    public String getOcu_id() {
        return ocu_id;
    }

    public int getOid() {
        return oid;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getType() {
        return type;
    }

    public String getUnsupportType() {
        return unsupportType;
    }

    public String getUpgrade_info_url() {
        return upgrade_info_url;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion_code() {
        return version_code;
    }

    public boolean isAuth_enable() {
        return auth_enable;
    }

    public boolean isCommonUse() {
        return commonUse;
    }

    /**
     * Named after the field itself rather than isIs_default_install or getIs_default_install, so
     * callers and mappers must use this exact name.
     */
    public boolean is_default_install() {
        return is_default_install;
    }

    public void setAndroid_launcher(String android_launcher) {
        this.android_launcher = android_launcher;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAuth_enable(boolean auth_enable) {
        this.auth_enable = auth_enable;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setChatDisplayOrder(int chatDisplayOrder) {
        this.chatDisplayOrder = chatDisplayOrder;
    }

    public void setCommonUse(boolean commonUse) {
        this.commonUse = commonUse;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_default_install(boolean is_default_install) {
        this.is_default_install = is_default_install;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavBarColor(String navBarColor) {
        this.navBarColor = navBarColor;
    }

    public void setNews_api(String news_api) {
        this.news_api = news_api;
    }

    public void setOcu_id(String ocu_id) {
        this.ocu_id = ocu_id;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnsupportType(String unsupportType) {
        this.unsupportType = unsupportType;
    }

    public void setUpgrade_info_url(String upgrade_info_url) {
        this.upgrade_info_url = upgrade_info_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }
}
