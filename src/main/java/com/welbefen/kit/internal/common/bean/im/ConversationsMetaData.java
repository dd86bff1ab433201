/*
 * Top-level fields of a conversations response: a conversation list, a server time string, failed
 * sequence numbers, several remaining-data and reset flags, an MQTT address and an optional
 * log-upload command object. The log-upload commands are kept as a raw JSONObject. getLogCommands
 * maps them on demand into an UploadLogCommands bean with fastjson.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 
 * 描述：会话接口中各字段
 */
public class ConversationsMetaData {
    /**
     * Kept as raw JSON and exposed both as-is and, through getLogCommands, as a typed bean.
     */
    private JSONObject upload_log_commands;
    private String mqtt_url;

    public List<SimpleConversation> getConversations() {
        return conversations;
    }

    private String server_time;
    /**
     * Arrays are stored and returned by reference, so callers that change the returned array
     * change this object's state.
     */
    private int[] failed_seq;
    private List<SimpleConversation> conversations;
    private boolean remained;
    private boolean has_remained_data;
    private boolean has_remained_message;
    private boolean reset_seq;

    public int[] getFailed_seq() {
        return failed_seq;
    }

    /**
     * Parses the stored JSON text again on every call, so each call returns a new
     * UploadLogCommands. Changes to the returned bean are not written back to upload_log_commands.
     */
    public UploadLogCommands getLogCommands() {
        // An absent command object gives null rather than an empty bean.
        if (upload_log_commands == null) {
            return null;
        }
        return JSON.parseObject(upload_log_commands.toString(), UploadLogCommands.class);
    }

    public String getMqtt_url() {
        return mqtt_url;
    }

    public String getServer_time() {
        return server_time;
    }

    public JSONObject getUpload_log_commands() {
        return upload_log_commands;
    }

    public boolean isHas_remained_data() {
        return has_remained_data;
    }

    public boolean isHas_remained_message() {
        return has_remained_message;
    }

    public boolean isRemained() {
        return remained;
    }

    public boolean isReset_seq() {
        return reset_seq;
    }

    public void setConversations(List<SimpleConversation> conversations) {
        this.conversations = conversations;
    }

    public void setFailed_seq(int[] failed_seq) {
        this.failed_seq = failed_seq;
    }

    public void setHas_remained_data(boolean has_remained_data) {
        this.has_remained_data = has_remained_data;
    }

    public void setHas_remained_message(boolean has_remained_message) {
        this.has_remained_message = has_remained_message;
    }

    public void setMqtt_url(String mqtt_url) {
        this.mqtt_url = mqtt_url;
    }

    public void setRemained(boolean remained) {
        this.remained = remained;
    }

    public void setReset_seq(boolean reset_seq) {
        this.reset_seq = reset_seq;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public void setUpload_log_commands(JSONObject upload_log_commands) {
        this.upload_log_commands = upload_log_commands;
    }
}
