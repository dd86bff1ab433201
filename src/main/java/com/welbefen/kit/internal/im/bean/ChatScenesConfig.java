/*
 * Serializable bean holding a chat's scene settings: a set of boolean flags, an icon URL, a list
 * of robot user ids, and the scene template stored both as a nested ChatSceneConfigTemplate and as
 * flattened conv_scene_template_* fields. No method copies between the nested object and the flat
 * fields, so filling one leaves the other unset. The only accessor with logic is the short-name
 * getter, which falls back to the template name.
 */
package com.welbefen.kit.internal.im.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the computed one changes with any field change. Earlier
 * serialized instances then fail to deserialize.
 */
public class ChatScenesConfig implements Serializable {

    /**
     * Every boolean field defaults to false, so an instance with nothing set reports each flag as
     * false.
     */
    private boolean                    doc_encrypt;
    private String                     icon_url;
    private boolean                    is_dis_quickbar;
    private boolean                    is_dis_watermark;
    private boolean                    is_enable_folder;
    private boolean                    is_open_share_cooperate;
    private boolean                    is_scene;
    private boolean                    is_secrecy;
    private boolean                    is_top_card;
    private boolean                    no_download;
    private boolean                    no_file_forward;
    private boolean                    no_screenshot;
    /**
     * Stored as the caller's list without copying; null until set.
     */
    private List<String>               robot_user_ids;
    private int                        conv_scene_instance_id;
    /**
     * Separate from the flat conv_scene_template_* fields below; setting it does not fill them.
     */
    private ChatSceneConfigTemplate    conv_scene_template;
    private String                     conv_scene_template_id;
    private String                     conv_scene_template_name;
    private int                        conv_scene_template_plugins_count;
    private int                        conv_scene_template_robots_count;
    private String                     conv_scene_template_short_name;
    private String                     conv_scene_template_type;
    private String                     conv_scene_template_type_name;

    public int getConv_scene_instance_id() {
        return conv_scene_instance_id;
    }

    public ChatSceneConfigTemplate getConv_scene_template() {
        return conv_scene_template;
    }

    public String getConv_scene_template_id() {
        return conv_scene_template_id;
    }

    public String getConv_scene_template_name() {
        return conv_scene_template_name;
    }

    public int getConv_scene_template_plugins_count() {
        return conv_scene_template_plugins_count;
    }

    public int getConv_scene_template_robots_count() {
        return conv_scene_template_robots_count;
    }

    /**
     * Returns the short name unless TextUtils.isEmpty finds it null or empty; then it returns the
     * full template name, which may itself be null. For example, short "" with name "Project"
     * gives "Project", while short "PJ" gives "PJ".
     */
    public String getConv_scene_template_short_name() {
        if (TextUtils.isEmpty(conv_scene_template_short_name)) {
            return conv_scene_template_name;
        } else {
            return conv_scene_template_short_name;
        }
    }

    public String getConv_scene_template_type() {
        return conv_scene_template_type;
    }

    public String getConv_scene_template_type_name() {
        return conv_scene_template_type_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public List<String> getRobot_user_ids() {
        return robot_user_ids;
    }

    public boolean isDoc_encrypt() {
        return doc_encrypt;
    }

    /**
     * Getter names repeat the field's is_ prefix (isIs_...), so JavaBean introspection reports
     * properties named is_dis_quickbar and so on.
     */
    public boolean isIs_dis_quickbar() {
        return is_dis_quickbar;
    }

    public boolean isIs_dis_watermark() {
        return is_dis_watermark;
    }

    public boolean isIs_enable_folder() {
        return is_enable_folder;
    }

    public boolean isIs_open_share_cooperate() {
        return is_open_share_cooperate;
    }

    public boolean isIs_scene() {
        return is_scene;
    }

    public boolean isIs_secrecy() {
        return is_secrecy;
    }

    public boolean isIs_top_card() {
        return is_top_card;
    }

    public boolean isNo_download() {
        return no_download;
    }

    public boolean isNo_file_forward() {
        return no_file_forward;
    }

    public boolean isNo_screenshot() {
        return no_screenshot;
    }

    public void setConv_scene_instance_id(int conv_scene_instance_id) {
        this.conv_scene_instance_id = conv_scene_instance_id;
    }

    public void setConv_scene_template(ChatSceneConfigTemplate conv_scene_template) {
        this.conv_scene_template = conv_scene_template;
    }

    public void setConv_scene_template_id(String conv_scene_template_id) {
        this.conv_scene_template_id = conv_scene_template_id;
    }

    public void setConv_scene_template_name(String conv_scene_template_name) {
        this.conv_scene_template_name = conv_scene_template_name;
    }

    public void setConv_scene_template_plugins_count(int conv_scene_template_plugins_count) {
        this.conv_scene_template_plugins_count = conv_scene_template_plugins_count;
    }

    public void setConv_scene_template_robots_count(int conv_scene_template_robots_count) {
        this.conv_scene_template_robots_count = conv_scene_template_robots_count;
    }

    /**
     * Stores the value as given. An empty string here still makes the getter return the template
     * name.
     */
    public void setConv_scene_template_short_name(String conv_scene_template_short_name) {
        this.conv_scene_template_short_name = conv_scene_template_short_name;
    }

    public void setConv_scene_template_type(String conv_scene_template_type) {
        this.conv_scene_template_type = conv_scene_template_type;
    }

    public void setConv_scene_template_type_name(String conv_scene_template_type_name) {
        this.conv_scene_template_type_name = conv_scene_template_type_name;
    }

    public void setDoc_encrypt(boolean doc_encrypt) {
        this.doc_encrypt = doc_encrypt;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setIs_dis_quickbar(boolean is_dis_quickbar) {
        this.is_dis_quickbar = is_dis_quickbar;
    }

    public void setIs_dis_watermark(boolean is_dis_watermark) {
        this.is_dis_watermark = is_dis_watermark;
    }

    public void setIs_enable_folder(boolean is_enable_folder) {
        this.is_enable_folder = is_enable_folder;
    }

    public void setIs_open_share_cooperate(boolean is_open_share_cooperate) {
        this.is_open_share_cooperate = is_open_share_cooperate;
    }

    public void setIs_scene(boolean is_scene) {
        this.is_scene = is_scene;
    }

    public void setIs_secrecy(boolean is_secrecy) {
        this.is_secrecy = is_secrecy;
    }

    public void setIs_top_card(boolean is_top_card) {
        this.is_top_card = is_top_card;
    }

    public void setNo_download(boolean no_download) {
        this.no_download = no_download;
    }

    public void setNo_file_forward(boolean no_file_forward) {
        this.no_file_forward = no_file_forward;
    }

    public void setNo_screenshot(boolean no_screenshot) {
        this.no_screenshot = no_screenshot;
    }

    public void setRobot_user_ids(List<String> robot_user_ids) {
        this.robot_user_ids = robot_user_ids;
    }
}
