/*
 * Describes an OCU account and fills itself from a JSON object. construct copies scalar keys into
 * setters, applies two optional flags only when their keys exist, and builds a ConversationOcuMenu
 * for each entry of "menus". getOcuType derives a BASIC or ADVANCED value from the account_level
 * string. ocuUserID and ocu_sys_type are never read from JSON and must be set by callers.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：OCU描述
 */
public class ConversationOcuInfo implements Serializable {
    private static final long serialVersionUID = 1317774797003100911L;

    /**
     * Derived value returned by getOcuType. The separate ocu_type int field is not related to it
     * in this class.
     */
    public enum OCU_TYPE {
        BASIC, ADVANCED
    }

    /**
     * Lower-case account_level texts matched by getOcuType; the comparison is case-sensitive.
     */
    private static final String OCU_TYPE_BASIC = "basic";

    private static final String OCU_TYPE_ADVANCED = "advanced";

    private int id;
    private String account_level;
    private String android_launcher;
    private String install_url;
    private String url;
    /**
     * Stores the JSON "ocu_id" and is read and written through getOcu_id and setOcu_id, despite
     * the field name.
     */
    private String open_id;

    private boolean auto_subscribed;// 关注ocu
    private int ocu_type;
    private int app_type;
    private String app_name;
    private int version_code;
    private String upgrade_info_url;
    private String package_name;
    private int ocuUserID;

    /**
     * Defaults to true and changes only when "conv_can_rm" is present, so a missing key keeps the
     * OCU removable.
     */
    private boolean removable = true;
    private boolean service_ocu; // 是否是系统消息
    private int ocu_sys_type; // OCU的系统类型
    /**
     * Null until construct sees a "menus" array or setOcuMenus is called.
     */
    private List<ConversationOcuMenu> ocuMenus;
    private String launch_app_id;

    /**
     * 用json格式构造会话的其他参数
     * 
     * @param json
     */
    public void construct(JSONObject json) {
        // A null json leaves every field as it was.
        if (json == null)
            return;
        // getIntValue and getBooleanValue give 0 and false for absent keys, and getString gives
        // null, so a key missing here overwrites the earlier value.
        setId(json.getIntValue("id"));
        setAccount_level(json.getString("account_level"));
        setAndroid_launcher(json.getString("android_launcher"));
        setAuto_subscribed(json.getBooleanValue("auto_subscribed"));
        setInstall_url(json.getString("install_url"));
        setUrl(json.getString("url"));
        // The JSON key "ocu_id" goes into the open_id field.
        setOcu_id(json.getString("ocu_id"));
        setOcu_type(json.getIntValue("ocu_type"));
        setApp_type(json.getIntValue("app_type"));
        setApp_name(json.getString("app_name"));
        setVersion_code(json.getIntValue("version_code"));
        setUpgrade_info_url(json.getString("upgrade_info_url"));
        setPackage_name(json.getString("package_name"));
        setLaunch_app_id(json.getString("launch_app_id"));

        if (json.containsKey("conv_can_rm")) {
            setRemovable(json.getBooleanValue("conv_can_rm"));
        }
        // service_ocu keeps its earlier value when the key is absent, while auto_subscribed above
        // is reset to false.
        if (json.containsKey("service_ocu")) {
            setService_ocu(json.getBooleanValue("service_ocu"));
        }
        // The menu list is replaced only when "menus" is present. Each element is cast to
        // JSONObject and handed to ConversationOcuMenu.construct, and the menus are added in array
        // order.
        JSONArray menus = json.getJSONArray("menus");
        if (menus != null) {
            ocuMenus = new ArrayList<ConversationOcuMenu>();
            for (int i = 0; i < menus.size(); i++) {
                JSONObject o = (JSONObject) menus.get(i);
                ConversationOcuMenu menu = new ConversationOcuMenu();
                menu.construct(o);
                ocuMenus.add(menu);
            }
        }

    }

    public String getAccount_level() {
        return account_level;
    }

    public String getAndroid_launcher() {
        return android_launcher;
    }

    public String getApp_name() {
        return app_name;
    }

    public int getApp_type() {
        return app_type;
    }

    public int getId() {
        return id;
    }

    public String getInstall_url() {
        return install_url;
    }

    public String getLaunch_app_id() {
        return launch_app_id;
    }

    public List<ConversationOcuMenu> getOcuMenus() {
        return ocuMenus;
    }

    public OCU_TYPE getOcuType() {
        // Starts at BASIC, so a null or unrecognised account_level also yields BASIC. Only the
        // exact text "advanced" gives ADVANCED, so "Advanced" gives BASIC.
        OCU_TYPE type = OCU_TYPE.BASIC;
        if (OCU_TYPE_BASIC.equals(account_level)) {
            type = OCU_TYPE.BASIC;
        } else if (OCU_TYPE_ADVANCED.equals(account_level)) {
            type = OCU_TYPE.ADVANCED;
        }
        return type;
    }

    public int getOcuUserID() {
        return ocuUserID;
    }

    /**
     * Returns open_id, the value filled from the JSON "ocu_id" key.
     */
    public String getOcu_id() {
        return open_id;
    }

    public int getOcu_sys_type() {
        return ocu_sys_type;
    }

    public int getOcu_type() {
        return ocu_type;
    }

    public String getPackage_name() {
        return package_name;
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

    public boolean isAuto_subscribed() {
        return auto_subscribed;
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isService_ocu() {
        return service_ocu;
    }

    public void setAccount_level(String account_level) {
        this.account_level = account_level;
    }

    public void setAndroid_launcher(String android_launcher) {
        this.android_launcher = android_launcher;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_type(int app_type) {
        this.app_type = app_type;
    }

    public void setAuto_subscribed(boolean auto_subscribed) {
        this.auto_subscribed = auto_subscribed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstall_url(String install_url) {
        this.install_url = install_url;
    }

    public void setLaunch_app_id(String launch_app_id) {
        this.launch_app_id = launch_app_id;
    }

    public void setOcuMenus(List<ConversationOcuMenu> ocuMenus) {
        this.ocuMenus = ocuMenus;
    }

    public void setOcuUserID(int ocuUserID) {
        this.ocuUserID = ocuUserID;
    }

    public void setOcu_id(String open_id) {
        this.open_id = open_id;
    }

    public void setOcu_sys_type(int ocu_sys_type) {
        this.ocu_sys_type = ocu_sys_type;
    }

    public void setOcu_type(int ocu_type) {
        this.ocu_type = ocu_type;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setService_ocu(boolean service_ocu) {
        this.service_ocu = service_ocu;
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

    @Override
    public String toString() {
        // Prints the menu list through each menu's own toString, and does not include
        // ocu_sys_type.
        return "ConversationOcuInfo{" + "id=" + id + ", account_level='" + account_level + '\''
                + ", android_launcher='" + android_launcher + '\'' + ", install_url='" + install_url + '\''
                + ", url='" + url + '\'' + ", open_id='" + open_id + '\'' + ", auto_subscribed=" + auto_subscribed
                + ", ocu_type=" + ocu_type + ", app_type=" + app_type + ", app_name='" + app_name + '\''
                + ", version_code=" + version_code + ", upgrade_info_url='" + upgrade_info_url + '\''
                + ", package_name='" + package_name + '\'' + ", ocuUserID=" + ocuUserID + ", removable=" + removable
                + ", service_ocu=" + service_ocu + ", ocuMenus=" + ocuMenus + ", launch_app_id='" + launch_app_id + '\''
                + '}';
    }
}
