/*
 * Holds the content of a red packet plugin message: a launch address, a title, a description,
 * trademark text and three image addresses, one for the icon and one each for the normal and
 * selected backgrounds. All are strings stored as given, with no checks, so any may be null. The
 * class is Serializable and does not extend AbstractPO.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * The content of a red packet plugin message.
 */
public class RedPacketMessage implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier still deserialize while the field types stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The only field without the red_packet_ prefix.
     */
    private String launch_url;
    private String red_packet_title;
    private String red_packet_description;
    private String red_packet_trademark;
    private String red_packet_icon_url;
    /**
     * The normal and selected backgrounds are held separately, and nothing here picks between
     * them.
     */
    private String red_packet_bg_normal_url;
    private String red_packet_bg_selected_url;

    public String getLaunch_url() {
        return launch_url;
    }

    public void setLaunch_url(String launch_url) {
        this.launch_url = launch_url;
    }

    public String getRed_packet_title() {
        return red_packet_title;
    }

    public void setRed_packet_title(String red_packet_title) {
        this.red_packet_title = red_packet_title;
    }

    public String getRed_packet_description() {
        return red_packet_description;
    }

    public void setRed_packet_description(String red_packet_description) {
        this.red_packet_description = red_packet_description;
    }

    public String getRed_packet_trademark() {
        return red_packet_trademark;
    }

    public void setRed_packet_trademark(String red_packet_trademark) {
        this.red_packet_trademark = red_packet_trademark;
    }

    public String getRed_packet_icon_url() {
        return red_packet_icon_url;
    }

    public void setRed_packet_icon_url(String red_packet_icon_url) {
        this.red_packet_icon_url = red_packet_icon_url;
    }

    public String getRed_packet_bg_normal_url() {
        return red_packet_bg_normal_url;
    }

    public void setRed_packet_bg_normal_url(String red_packet_bg_normal_url) {
        this.red_packet_bg_normal_url = red_packet_bg_normal_url;
    }

    public String getRed_packet_bg_selected_url() {
        return red_packet_bg_selected_url;
    }

    public void setRed_packet_bg_selected_url(String red_packet_bg_selected_url) {
        this.red_packet_bg_selected_url = red_packet_bg_selected_url;
    }
}
