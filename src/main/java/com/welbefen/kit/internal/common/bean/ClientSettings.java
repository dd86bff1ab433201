/*
 * A serializable set of client-side feature switches and numeric limits, each with a plain getter
 * and setter. The values in the field initializers are what callers see for any setting that is
 * never set. Fields without an initializer start as false or 0.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class ClientSettings implements Serializable {

    /**
     * A fixed id keeps Java serialization matching across builds. Changing it makes instances
     * serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2268431324387552363L;

    private boolean show_contacts;

    private boolean allow_create_topic;

    private boolean allow_others_add_topic;

    private boolean allow_copy_message;

    private boolean disable_user_contact_add_action;

    private boolean disable_user_contact_delete_action;

    private boolean create_group_action;

    /**
     * screenshot_switch (default false), allow_screenshot (default true) and
     * android_allowed_sceenshot (default true) are three independent flags. Nothing in this class
     * derives one from another.
     */
    private boolean screenshot_switch;

    /**
     * This limit has no initializer, so it reads 0 unless set.
     */
    private int card_form_title_limit;

    private boolean show_button_share = false;

    private boolean show_button_topic = false;

    private boolean show_button_report = false;

    private boolean display_after_reported = false;

    private boolean private_group_allow_at_all = false;

    private boolean admin_recall_any_message = false;

    private boolean allow_screenshot = true;

    /**
     * file_download defaults to true, while message_receipt_enable on the next line defaults to
     * false.
     */
    private boolean file_download = true;
    private boolean message_receipt_enable = false;

    /**
     * max_circle_words, like max_message_words, keeps -1 unless a setter replaces it.
     */
    private int max_circle_words = -1;

    private boolean friends_system = false;

    /**
     * Defaults to 50. The code gives no unit. Its setter is near the end of the class, apart from
     * this getter.
     */
    private int uploaded_file_max_size = 50;

    public int getUploaded_file_max_size() {
        return uploaded_file_max_size;
    }

    /**
     * Read and written only through isAndroid_Allowed_Sceenshot and setAndroid_Allowed_Sceenshot,
     * whose capitalization differs from the field name.
     */
    private boolean android_allowed_sceenshot = true;

    public boolean isAndroid_Allowed_Sceenshot() {
        return android_allowed_sceenshot;
    }

    public void setAndroid_Allowed_Sceenshot(boolean android_allowed_sceenshot) {
        this.android_allowed_sceenshot = android_allowed_sceenshot;
    }

    private int max_message_words = -1;

    public int getMax_circle_words() {
        return max_circle_words;
    }

    public void setMax_circle_words(int max_circle_words) {
        this.max_circle_words = max_circle_words;
    }

    /**
     * Defaults to false and has only a plain getter and setter.
     */
    private boolean mourning_mode = false;

    public boolean isMessage_receipt_enable() {
        return message_receipt_enable;
    }

    public void setMessage_receipt_enable(boolean message_receipt_enable) {
        this.message_receipt_enable = message_receipt_enable;
    }

    public boolean isFile_download() {
        return file_download;
    }

    public void setFile_download(boolean file_download) {
        this.file_download = file_download;
    }

    public boolean isAllow_screenshot() {
        return allow_screenshot;
    }

    public void setAllow_screenshot(boolean allow_screenshot) {
        this.allow_screenshot = allow_screenshot;
    }

    public boolean isAdmin_recall_any_message() {
        return admin_recall_any_message;
    }

    public void setAdmin_recall_any_message(boolean admin_recall_any_message) {
        this.admin_recall_any_message = admin_recall_any_message;
    }

    public boolean isDisplay_after_reported() {
        return display_after_reported;
    }

    public void setDisplay_after_reported(boolean display_after_reported) {
        this.display_after_reported = display_after_reported;
    }

    public boolean isPrivate_group_allow_at_all() {
        return private_group_allow_at_all;
    }

    public void setPrivate_group_allow_at_all(boolean private_group_allow_at_all) {
        this.private_group_allow_at_all = private_group_allow_at_all;
    }

    public boolean isShow_button_report() {
        return show_button_report;
    }

    public void setShow_button_report(boolean show_button_report) {
        this.show_button_report = show_button_report;
    }

    public boolean isShow_button_share() {
        return show_button_share;
    }

    public void setShow_button_share(boolean show_button_share) {
        this.show_button_share = show_button_share;
    }

    public boolean isShow_button_topic() {
        return show_button_topic;
    }

    public void setShow_button_topic(boolean show_button_topic) {
        this.show_button_topic = show_button_topic;
    }

    public boolean isFriends_system() {
        return friends_system;
    }

    public void setFriends_system(boolean friends_system) {
        this.friends_system = friends_system;
    }

    public boolean isShow_contacts() {
        return show_contacts;
    }

    public void setShow_contacts(boolean show_contacts) {
        this.show_contacts = show_contacts;
    }

    public boolean isAllow_create_topic() {
        return allow_create_topic;
    }

    public void setAllow_create_topic(boolean allow_create_topic) {
        this.allow_create_topic = allow_create_topic;
    }

    public boolean isAllow_others_add_topic() {
        return allow_others_add_topic;
    }

    public void setAllow_others_add_topic(boolean allow_others_add_topic) {
        this.allow_others_add_topic = allow_others_add_topic;
    }

    public boolean isAllow_copy_message() {
        return allow_copy_message;
    }

    public void setAllow_copy_message(boolean allow_copy_message) {
        this.allow_copy_message = allow_copy_message;
    }

    public boolean isDisable_user_contact_add_action() {
        return disable_user_contact_add_action;
    }

    public void setDisable_user_contact_add_action(boolean disable_user_contact_add_action) {
        this.disable_user_contact_add_action = disable_user_contact_add_action;
    }

    public boolean isDisable_user_contact_delete_action() {
        return disable_user_contact_delete_action;
    }

    public void setDisable_user_contact_delete_action(boolean disable_user_contact_delete_action) {
        this.disable_user_contact_delete_action = disable_user_contact_delete_action;
    }

    public boolean isCreate_group_action() {

        return create_group_action;
    }

    public void setCreate_group_action(boolean create_group_action) {

        this.create_group_action = create_group_action;
    }

    public int getCard_form_title_limit() {

        return card_form_title_limit;
    }

    public void setCard_form_title_limit(int card_form_title_limit) {

        this.card_form_title_limit = card_form_title_limit;
    }

    public int getMax_message_words() {
        return max_message_words;
    }

    public void setMax_message_words(int max_message_words) {
        this.max_message_words = max_message_words;
    }

    public boolean isScreenshot_switch() {
        return screenshot_switch;
    }

    public void setScreenshot_switch(boolean screenshot_switch) {
        this.screenshot_switch = screenshot_switch;
    }

    public void setUploaded_file_max_size(int uploaded_file_max_size) {
        this.uploaded_file_max_size = uploaded_file_max_size;
    }

    public boolean isMourning_mode() {
        return mourning_mode;
    }

    public void setMourning_mode(boolean mourning_mode) {
        this.mourning_mode = mourning_mode;
    }
}
