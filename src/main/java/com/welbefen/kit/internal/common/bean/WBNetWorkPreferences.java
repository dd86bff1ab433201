/*
 * Serializable bag of per-network switches for chat and contact features such as contacts, groups,
 * topics, report buttons, recall, receipts, secret chat, screenshots, downloads and watermarks.
 * Most flags are booleans with plain accessors; three are kept as strings and read through an
 * extra is... method that parses them to a boolean. Field defaults mean a freshly built object,
 * before any setter runs, already has allow_screenshot and file_download true, a revoke_setting of
 * 3 and every other boolean false.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class WBNetWorkPreferences implements Serializable {

	/**
	 * Fixed so serialized copies stay readable after fields are added or removed, as long as this
	 * value is kept.
	 */
	private static final long serialVersionUID = 8830202870028978432L;

	private String network_id;

	private boolean show_contacts;
	// 是否允许创建群组
	private boolean create_group_action;
	private boolean disable_user_contact_add_action;
	private boolean disable_user_contact_delete_action;
	private boolean show_button_share = false;
	private boolean show_button_topic = false;
	// 允许显示举报按钮
	private boolean show_button_report = false;
	// 被举报用户是否允许在通讯录中显示
	private boolean display_after_reported = false;
	// 允许用户在私有群组中用@all
	private boolean private_group_allow_at_all = false;
	// 允许管理员撤回任意人的消息
	private boolean admin_recall_any_message = false;

	// 允许复制信息
	private boolean allow_copy_message;
	// 允许创建话题
	private boolean allow_create_topic;
	/**
	 * One of only two booleans that default to true; the other is file_download.
	 */
	private boolean allow_screenshot = true;

	private boolean file_download = true;
	// 允许其他人创建话题
	private boolean allow_others_add_topic;

	// 撤回消息设置
	private int revoke_setting = 3;

	// 消息回执是否开启
	private String message_receipt_enable;

	/**
	 * A real boolean, separate from the string-typed message_receipt_enable and its parsed reader.
	 */
	private boolean mc_receipt_enabled;

	private boolean mc_receipt_to_conv_creator;

	// 是否启用了密信
	private String secret_chat_enabled;

	/**
	 * Held as a string like message_receipt_enable and secret_chat_enabled; read it as a flag
	 * through isNotDelSecretMsgByLocal.
	 */
	private String not_del_secret_msg_by_local;
	// 用户水印
	// 是否允许使用水印
	private boolean water_mark_enabled = false;
	// 是否含有水印
	private boolean water_mark_exist = false;

	/**
	 * Returns the raw string as set, possibly null; use isMessageReceiptEnable for the boolean
	 * view.
	 */
	public String getMessage_receipt_enable() {
		return message_receipt_enable;
	}

	public String getNetwork_id() {
		return network_id;
	}

	public String getNot_del_secret_msg_by_local() {
		return not_del_secret_msg_by_local;
	}

	/**
	 * Returns 3 until setRevoke_setting is called; no range is checked on either side.
	 */
	public int getRevoke_setting() {
		return revoke_setting;
	}

	public String getSecret_chat_enabled() {
		return secret_chat_enabled;
	}

	public boolean isAdmin_recall_any_message() {
		return admin_recall_any_message;
	}

	public boolean isAllow_copy_message() {
		return allow_copy_message;
	}

	public boolean isAllow_create_topic() {
		return allow_create_topic;
	}

	public boolean isAllow_others_add_topic() {
		return allow_others_add_topic;
	}

	public boolean isAllow_screenshot() {
		return allow_screenshot;
	}

	public boolean isCreate_group_action() {
		return create_group_action;
	}

	public boolean isDisable_user_contact_add_action() {
		return disable_user_contact_add_action;
	}

	public boolean isDisable_user_contact_delete_action() {
		return disable_user_contact_delete_action;
	}

	public boolean isDisplay_after_reported() {
		return display_after_reported;
	}

	public boolean isFile_download() {
		return file_download;
	}

	public boolean isMc_receipt_enabled() {
		return mc_receipt_enabled;
	}

	public boolean isMc_receipt_to_conv_creator() {
		return mc_receipt_to_conv_creator;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case; null, "1" or "yes" all
	 * give false. Example: "TRUE" gives true, "on" gives false.
	 */
	public boolean isMessageReceiptEnable() {
		return Boolean.parseBoolean(message_receipt_enable);
	}

	/**
	 * Same parse rule as isMessageReceiptEnable, so a null not_del_secret_msg_by_local reads as
	 * false.
	 */
	public boolean isNotDelSecretMsgByLocal() {
		return Boolean.parseBoolean(not_del_secret_msg_by_local);
	}

	public boolean isPrivate_group_allow_at_all() {
		return private_group_allow_at_all;
	}

	/**
	 * Same parse rule; secret_chat_enabled left null before any set reads as false.
	 */
	public boolean isSecretChatEnabled() {
		return Boolean.parseBoolean(secret_chat_enabled);
	}

	public boolean isShow_button_report() {
		return show_button_report;
	}

	public boolean isShow_button_share() {
		return show_button_share;
	}

	public boolean isShow_button_topic() {
		return show_button_topic;
	}

	public boolean isShow_contacts() {
		return show_contacts;
	}

	public boolean isWater_mark_enabled() {
		return water_mark_enabled;
	}

	public boolean isWater_mark_exist() {
		return water_mark_exist;
	}

	public void setAdmin_recall_any_message(boolean admin_recall_any_message) {
		this.admin_recall_any_message = admin_recall_any_message;
	}

	public void setAllow_copy_message(boolean allow_copy_message) {
		this.allow_copy_message = allow_copy_message;
	}

	public void setAllow_create_topic(boolean allow_create_topic) {
		this.allow_create_topic = allow_create_topic;
	}

	public void setAllow_others_add_topic(boolean allow_others_add_topic) {
		this.allow_others_add_topic = allow_others_add_topic;
	}

	/**
	 * Overwrites the true default; passing false here is the only way this flag becomes off.
	 */
	public void setAllow_screenshot(boolean allow_screenshot) {
		this.allow_screenshot = allow_screenshot;
	}

	public void setCreate_group_action(boolean create_group_action) {
		this.create_group_action = create_group_action;
	}

	public void setDisable_user_contact_add_action(
			boolean disable_user_contact_add_action) {
		this.disable_user_contact_add_action = disable_user_contact_add_action;
	}

	public void setDisable_user_contact_delete_action(
			boolean disable_user_contact_delete_action) {
		this.disable_user_contact_delete_action = disable_user_contact_delete_action;
	}

	public void setDisplay_after_reported(boolean display_after_reported) {
		this.display_after_reported = display_after_reported;
	}

	/**
	 * Overwrites the true default of file_download.
	 */
	public void setFile_download(boolean file_download) {
		this.file_download = file_download;
	}

	public void setMc_receipt_enabled(boolean mc_receipt_enabled) {
		this.mc_receipt_enabled = mc_receipt_enabled;
	}

	public void setMc_receipt_to_conv_creator(
			boolean mc_receipt_to_conv_creator) {
		this.mc_receipt_to_conv_creator = mc_receipt_to_conv_creator;
	}

	/**
	 * Stores the string unparsed; it is turned into a boolean only when isMessageReceiptEnable is
	 * called, so a later change is seen on the next read.
	 */
	public void setMessage_receipt_enable(String message_receipt_enable) {
		this.message_receipt_enable = message_receipt_enable;
	}

	public void setNetwork_id(String network_id) {
		this.network_id = network_id;
	}

	public void setNot_del_secret_msg_by_local(
			String not_del_secret_msg_by_local) {
		this.not_del_secret_msg_by_local = not_del_secret_msg_by_local;
	}

	public void setPrivate_group_allow_at_all(boolean private_group_allow_at_all) {
		this.private_group_allow_at_all = private_group_allow_at_all;
	}

	/**
	 * Accepts any int, including negatives; the default of 3 is overwritten.
	 */
	public void setRevoke_setting(int revoke_setting) {
		this.revoke_setting = revoke_setting;
	}

	/**
	 * Kept as the given string; getSecret_chat_enabled returns it unchanged.
	 */
	public void setSecret_chat_enabled(String secret_chat_enabled) {
		this.secret_chat_enabled = secret_chat_enabled;
	}

	public void setShow_button_report(boolean show_button_report) {
		this.show_button_report = show_button_report;
	}

	public void setShow_button_share(boolean show_button_share) {
		this.show_button_share = show_button_share;
	}

	public void setShow_button_topic(boolean show_button_topic) {
		this.show_button_topic = show_button_topic;
	}

	public void setShow_contacts(boolean show_contacts) {
		this.show_contacts = show_contacts;
	}

	public void setWater_mark_enabled(boolean water_mark_enabled) {
		this.water_mark_enabled = water_mark_enabled;
	}

	public void setWater_mark_exist(boolean water_mark_exist) {
		this.water_mark_exist = water_mark_exist;
	}
}
