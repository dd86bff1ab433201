/*
 * Serializable quick-app entry with ids, name, URLs, icons, kind, placement, sort order, plugin
 * ids and a list of platform codes. Apart from getters and setters, its one piece of logic is
 * isSupportPlatform, which chooses its test by kind. conversation_id and add_way carry non-zero
 * defaults, so parsed data that omits those keys keeps them.
 */
package com.welbefen.kit.internal.im.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class MXChatQuickApp implements Serializable {

    private int id;

    private String app_id;

    private String status;

    private String name;

    private String pc_url;

    private String mobile_url;

    private String kind;

    private String place;

    private String created_at;

    private String bottom_icon;

    private int sort_num;

    private String describe;

    private int bottom_photo_id;

    private String conversation_plugin_id;

    /**
     * Starts at -2 rather than 0.
     */
    private int conversation_id = -2;

    /**
     * Starts at 2 until a setter or parsed key replaces it.
     */
    private int add_way = 2;

    private String remote_url;

    private String more_plugin_icon;

    private int more_plugin_photo_id;

    /**
     * Platform codes held as strings; isSupportPlatform looks for the string "2".
     */
    private List<String> platform;

    public int getAdd_way() {
        return add_way;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getBottom_icon() {
        return bottom_icon;
    }

    public int getBottom_photo_id() {
        return bottom_photo_id;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public String getConversation_plugin_id() {
        return conversation_plugin_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescribe() {
        return describe;
    }

    public int getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getMobile_url() {
        return mobile_url;
    }

    public String getMore_plugin_icon() {
        return more_plugin_icon;
    }

    public int getMore_plugin_photo_id() {
        return more_plugin_photo_id;
    }

    public String getName() {
        return name;
    }

    public String getPc_url() {
        return pc_url;
    }

    public String getPlace() {
        return place;
    }

    public List<String> getPlatform() {
        return platform;
    }

    public String getRemote_url() {
        return remote_url;
    }

    public int getSort_num() {
        return sort_num;
    }

    public String getStatus() {
        return status;
    }

    /**
     * TextUtils.equals accepts null, so a null kind falls to the final true. For kind "h5url" the
     * answer depends only on mobile_url: "" or null gives false. For kind "plugin" with platform
     * ["1"] it gives false, with ["1","2"] it gives true, and a null platform list also gives
     * true. Any other kind gives true.
     */
    public boolean isSupportPlatform(){
        if (TextUtils.equals(kind, "h5url")) {
            return !TextUtils.isEmpty(mobile_url);
        }else if (TextUtils.equals(kind, "plugin")) {
            // A null list is treated as no restriction; only a present list without "2" rejects
            // the plugin.
            if (platform != null && !platform.contains("2")) {
                return false;
            }
        }
        return true;
    }

    public void setAdd_way(int add_way) {
        this.add_way = add_way;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setBottom_icon(String bottom_icon) {
        this.bottom_icon = bottom_icon;
    }

    public void setBottom_photo_id(int bottom_photo_id) {
        this.bottom_photo_id = bottom_photo_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setConversation_plugin_id(String conversation_plugin_id) {
        this.conversation_plugin_id = conversation_plugin_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setMobile_url(String mobile_url) {
        this.mobile_url = mobile_url;
    }

    public void setMore_plugin_icon(String more_plugin_icon) {
        this.more_plugin_icon = more_plugin_icon;
    }

    public void setMore_plugin_photo_id(int more_plugin_photo_id) {
        this.more_plugin_photo_id = more_plugin_photo_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPc_url(String pc_url) {
        this.pc_url = pc_url;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setPlatform(List<String> platform) {
        this.platform = platform;
    }

    public void setRemote_url(String remote_url) {
        this.remote_url = remote_url;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
