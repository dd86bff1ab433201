/*
 * Serializable robot record with identity, status, text fields, avatar URL and photo id, template
 * numbers, a removable flag, several string ids, a callback URL, an access token, a secret and an
 * update time. It contains no logic; each field has one plain getter and setter whose names keep
 * the snake_case field names, so bean-based JSON mappers read and write keys of those exact names.
 * Int fields default to 0 and the boolean to false when data does not set them.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

public class MXChatRobot implements Serializable {

    private int id;

    private String name;

    private String status;

    private String message_callback_url;

    /**
     * Held as a plain string and returned as is by getAccess_token.
     */
    private String access_token;

    private String describe;

    private String introduction;

    private int add_type;

    private String avatar_url;

    /**
     * Kept next to avatar_url; nothing in this class links the two values.
     */
    private int avatar_photo_id;

    private int con_tpl;

    private int contain_tpl;

    /**
     * The getter is named isCan_remove, which bean introspection reads as property can_remove.
     */
    private boolean can_remove;

    private String robot_openid;

    /**
     * A string id, unlike the int id field.
     */
    private String conversation_robot_id;

    private String custom_setting_url;

    /**
     * Kept as raw text; this class never parses it into a date.
     */
    private String updated_at;

    /**
     * Stored and returned unchanged by getSecret and setSecret.
     */
    private String secret;

    public String getAccess_token() {
        return access_token;
    }

    public int getAdd_type() {
        return add_type;
    }

    public int getAvatar_photo_id() {
        return avatar_photo_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getCon_tpl() {
        return con_tpl;
    }

    public int getContain_tpl() {
        return contain_tpl;
    }

    public String getConversation_robot_id() {
        return conversation_robot_id;
    }

    public String getCustom_setting_url() {
        return custom_setting_url;
    }

    public String getDescribe() {
        return describe;
    }

    public int getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getMessage_callback_url() {
        return message_callback_url;
    }

    public String getName() {
        return name;
    }

    public String getRobot_openid() {
        return robot_openid;
    }

    public String getSecret() {
        return secret;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public boolean isCan_remove() {
        return can_remove;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAdd_type(int add_type) {
        this.add_type = add_type;
    }

    public void setAvatar_photo_id(int avatar_photo_id) {
        this.avatar_photo_id = avatar_photo_id;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setCan_remove(boolean can_remove) {
        this.can_remove = can_remove;
    }

    public void setCon_tpl(int con_tpl) {
        this.con_tpl = con_tpl;
    }

    public void setContain_tpl(int contain_tpl) {
        this.contain_tpl = contain_tpl;
    }

    public void setConversation_robot_id(String conversation_robot_id) {
        this.conversation_robot_id = conversation_robot_id;
    }

    public void setCustom_setting_url(String custom_setting_url) {
        this.custom_setting_url = custom_setting_url;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setMessage_callback_url(String message_callback_url) {
        this.message_callback_url = message_callback_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRobot_openid(String robot_openid) {
        this.robot_openid = robot_openid;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
