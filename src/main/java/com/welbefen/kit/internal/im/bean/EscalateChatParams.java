/*
 * Mutable parameter bundle for one conversation: a scene template id, five boolean switches and
 * the conversation id. The only constructor takes the conversation id, so every instance starts
 * bound to one conversation while the switches start false and the template id starts 0 until
 * their setters run. Getters and setters keep the snake_case names, so bean-based JSON mappers see
 * keys such as is_secrecy and conv_scene_template_id.
 */
package com.welbefen.kit.internal.im.bean;

public class EscalateChatParams {

    /**
     * Stays 0 until setConv_scene_template_id is called.
     */
    private int conv_scene_template_id;

    private boolean is_enable_folder;

    private boolean is_top_card;

    private boolean is_dis_quickbar;

    private boolean is_secrecy;

    private boolean is_file_cloud;

    /**
     * Set by the constructor and still replaceable through setConversationId.
     */
    private int conversationId;

    public EscalateChatParams(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getConv_scene_template_id() {
        return conv_scene_template_id;
    }

    public int getConversationId() {
        return conversationId;
    }

    /**
     * The boolean getters carry an extra is prefix, so property introspection strips it and names
     * this property is_dis_quickbar.
     */
    public boolean isIs_dis_quickbar() {
        return is_dis_quickbar;
    }

    public boolean isIs_enable_folder() {
        return is_enable_folder;
    }

    public boolean isIs_file_cloud() {
        return is_file_cloud;
    }

    public boolean isIs_secrecy() {
        return is_secrecy;
    }

    public boolean isIs_top_card() {
        return is_top_card;
    }

    public void setConv_scene_template_id(int conv_scene_template_id) {
        this.conv_scene_template_id = conv_scene_template_id;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setIs_dis_quickbar(boolean is_dis_quickbar) {
        this.is_dis_quickbar = is_dis_quickbar;
    }

    public void setIs_enable_folder(boolean is_enable_folder) {
        this.is_enable_folder = is_enable_folder;
    }

    public void setIs_file_cloud(boolean is_file_cloud) {
        this.is_file_cloud = is_file_cloud;
    }

    public void setIs_secrecy(boolean is_secrecy) {
        this.is_secrecy = is_secrecy;
    }

    public void setIs_top_card(boolean is_top_card) {
        this.is_top_card = is_top_card;
    }
}
