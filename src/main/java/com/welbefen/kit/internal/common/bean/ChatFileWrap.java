/*
 * Holds one file entry taken from a chat message, filled by one of three methods depending on
 * where the file data lives: a plain file message, one file component of a card, or the JSON
 * content of a plugin card. Each fill method first copies the same message fields and works out
 * the same status, then takes the file fields from its own source. A fill method only writes the
 * fields it names, so anything it skips keeps its earlier value or its field default. The
 * conversation, message and card body references are separate and change only through their
 * setters.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class ChatFileWrap {

    public final static int NORMAL_MESSAGE_STATUS = 0;// 消息的正常状态

    public final static int DELETE_MESSAGE_STATUS = 1;// 本地删除状态

    public final static int REVOKE_MESSAGE_STATUS = 2;// 撤回

    /**
     * None of the fill methods assign this key, so it stays 0 until set_id is called.
     */
    private long _id;// 主键

    private int current_user_id;// 当前登录人的id

    private int network_id;// 登录的网络id

    private int conversation_id;// 群id

    private int message_id;// 消息id

    private long message_create_time;// 消息创建时间

    private int message_status;// 消息状态，消息状态 0：正常 1：本地删除 2：撤回

    private int message_sender_id;// 消息发送人id

    private String message_type;// 消息类型

    private String message_local_sort_id;// 消息本地排序id

    private int message_seq;

    private int message_version;

    /**
     * The two file ids are written only by chatFileMessageToThis; both card-based fill methods
     * leave them at their previous values.
     */
    private int message_file_id;// 真文件id

    private int message_origin_file_id;// 附属文件id

    /**
     * Like preview_url, this is filled only from a plain file message; card and plugin entries
     * keep whatever value the instance already had.
     */
    private String download_url;// 下载地址

    private String preview_url;// 预览地址

    /**
     * The source depends on the fill method: getSize() for a plain message, the component's "size"
     * key for a card, and contents.size for a plugin card.
     */
    private long file_size;// 文件大小

    private String file_name;// 文件名称

    private String file_type;// 文件的类型

    /**
     * chatFileMessageToThis never writes card fields, so an entry filled only from a plain file
     * message keeps this empty string.
     */
    private String card_id = "";// card的属性

    private int card_version;

    private int card_seq;

    private String card_content_type;

    /**
     * Set from the component's "id" key, which can be null, or reset to the empty string by
     * chatPluginFileToThis.
     */
    private String card_component_id = "";

    /**
     * The defaults here (display true, disable false) match the values chatPluginFileToThis writes
     * back, and the value a card component gets when it has no "display" key.
     */
    private boolean card_component_display = true;

    private boolean card_component_disable = false;

    /**
     * No fill method stores its source objects here; these three references are set only through
     * their setters.
     */
    private Conversation conversation;

    private ConversationMessage message;

    private CardMessageBody cardBody;

    public long get_id() {

        return _id;
    }

    public void set_id(long _id) {

        this._id = _id;
    }

    public int getCurrent_user_id() {

        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {

        this.current_user_id = current_user_id;
    }

    public int getNetwork_id() {

        return network_id;
    }

    public void setNetwork_id(int network_id) {

        this.network_id = network_id;
    }

    public int getConversation_id() {

        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {

        this.conversation_id = conversation_id;
    }

    public String getFile_name() {

        return file_name;
    }

    public void setFile_name(String file_name) {

        this.file_name = file_name;
    }

    public String getFile_type() {

        return file_type;
    }

    public void setFile_type(String file_type) {

        this.file_type = file_type;
    }

    public long getFile_size() {

        return file_size;
    }

    public void setFile_size(long file_size) {

        this.file_size = file_size;
    }

    public int getMessage_id() {

        return message_id;
    }

    public void setMessage_id(int message_id) {

        this.message_id = message_id;
    }

    public int getMessage_status() {

        return message_status;
    }

    public void setMessage_status(int message_status) {

        this.message_status = message_status;
    }

    public long getMessage_create_time() {

        return message_create_time;
    }

    public void setMessage_create_time(long message_create_time) {

        this.message_create_time = message_create_time;
    }

    public int getMessage_sender_id() {

        return message_sender_id;
    }

    public void setMessage_sender_id(int message_sender_id) {

        this.message_sender_id = message_sender_id;
    }

    public String getMessage_type() {

        return message_type;
    }

    public void setMessage_type(String message_type) {

        this.message_type = message_type;
    }

    public String getMessage_local_sort_id() {

        return message_local_sort_id;
    }

    public void setMessage_local_sort_id(String message_local_sort_id) {

        this.message_local_sort_id = message_local_sort_id;
    }

    public int getMessage_seq() {

        return message_seq;
    }

    public void setMessage_seq(int message_seq) {

        this.message_seq = message_seq;
    }

    public int getMessage_version() {

        return message_version;
    }

    public void setMessage_version(int message_version) {

        this.message_version = message_version;
    }

    public int getMessage_file_id() {

        return message_file_id;
    }

    public void setMessage_file_id(int message_file_id) {

        this.message_file_id = message_file_id;
    }

    public int getMessage_origin_file_id() {

        return message_origin_file_id;
    }

    public void setMessage_origin_file_id(int message_origin_file_id) {

        this.message_origin_file_id = message_origin_file_id;
    }

    public String getDownload_url() {

        return download_url;
    }

    public void setDownload_url(String download_url) {

        this.download_url = download_url;
    }

    public String getPreview_url() {

        return preview_url;
    }

    public void setPreview_url(String preview_url) {

        this.preview_url = preview_url;
    }

    public String getCard_id() {

        return card_id;
    }

    public void setCard_id(String card_id) {

        this.card_id = card_id;
    }

    public int getCard_version() {

        return card_version;
    }

    public void setCard_version(int card_version) {

        this.card_version = card_version;
    }

    public int getCard_seq() {

        return card_seq;
    }

    public void setCard_seq(int card_seq) {

        this.card_seq = card_seq;
    }

    public String getCard_content_type() {

        return card_content_type;
    }

    public void setCard_content_type(String card_content_type) {

        this.card_content_type = card_content_type;
    }

    public String getCard_component_id() {

        return card_component_id;
    }

    public void setCard_component_id(String card_component_id) {

        this.card_component_id = card_component_id;
    }

    public boolean isCard_component_display() {

        return card_component_display;
    }

    public void setCard_component_display(boolean card_component_display) {

        this.card_component_display = card_component_display;
    }

    public boolean isCard_component_disable() {

        return card_component_disable;
    }

    public void setCard_component_disable(boolean card_component_disable) {

        this.card_component_disable = card_component_disable;
    }

    public ConversationMessage getMessage() {

        return message;
    }

    public void setMessage(ConversationMessage message) {

        this.message = message;
    }

    public CardMessageBody getCardBody() {

        return cardBody;
    }

    public void setCardBody(CardMessageBody cardBody) {

        this.cardBody = cardBody;
    }

    public Conversation getConversation() {

        return conversation;
    }

    public void setConversation(Conversation conversation) {

        this.conversation = conversation;
    }

    /**
     * Copies the shared message fields and the file fields straight from the message. Card fields
     * are not touched, so an instance filled earlier from a card keeps its old card values.
     */
    public void chatFileMessageToThis(@NonNull ConversationMessage message) {
        current_user_id = message.getCurrent_user_id();
        network_id = message.getNetwork_id();
        conversation_id = message.getConversation_id();
        message_id = message.getMessage_id();
        message_create_time = message.getCreated_time();
        // The revoke check runs first. A "revoked_message" with status 4 becomes
        // REVOKE_MESSAGE_STATUS (2). Any other type with status 4 becomes DELETE_MESSAGE_STATUS
        // (1), and every other case becomes NORMAL_MESSAGE_STATUS (0).
        if (TextUtils.equals(message.getMessage_type(), "revoked_message"))
            message_status = REVOKE_MESSAGE_STATUS;
        else if(message.getStatus() == 4){
            message_status = DELETE_MESSAGE_STATUS;
        }else
            message_status = NORMAL_MESSAGE_STATUS;
        message_sender_id = message.getSender_id();
        message_type = message.getMessage_type();
        message_local_sort_id = message.getLocalSortId();
        message_seq = message.getSeq();
        message_version = message.getVersion();
        message_file_id = message.getFile_id();
        message_origin_file_id = message.getOriginal_file_id();
        download_url = message.getDownload_url();
        preview_url = message.getPreview_url();
        file_size = message.getSize();
        file_name = message.getName();
        file_type = message.getContent_type();
    }

    /**
     * Fills the entry from one file component of a card. Both body and file_component are
     * dereferenced without checks, so they must be non-null. The download and preview URLs and the
     * two file ids are not written here.
     */
    public void chatCardComponentFileToThis(@NonNull ConversationMessage message, CardMessageBody body,
                                            JSONObject file_component) {
        current_user_id = message.getCurrent_user_id();
        network_id = message.getNetwork_id();
        conversation_id = message.getConversation_id();
        message_id = message.getMessage_id();
        message_create_time = message.getCreated_time();
        if (TextUtils.equals(message.getMessage_type(), "revoked_message")) {
            message_status = REVOKE_MESSAGE_STATUS;
        } else if(message.getStatus() == 4){
            message_status = DELETE_MESSAGE_STATUS;
        } else {
            message_status = NORMAL_MESSAGE_STATUS;
        }
        message_sender_id = message.getSender_id();
        message_type = message.getMessage_type();
        message_local_sort_id = message.getLocalSortId();
        message_seq = message.getSeq();
        message_version = message.getVersion();

        // The card id is stored as text so it fits the String field and its empty-string default.
        card_id = String.valueOf(body.getId());
        card_version = body.getVersion();
        card_seq = body.getSeq();
        card_content_type = body.getRealContentType();

        // fastjson returns null for a missing string key, 0 for a missing "size" and false for a
        // missing boolean key. A component without "display" is therefore read as the visible
        // default.
        card_component_id = file_component.getString("id");
        file_name = file_component.getString("name");
        file_type = file_component.getString("type");
        file_size = file_component.getLongValue("size");
        card_component_display = !Boolean.FALSE.equals(file_component.getBoolean("display"));
        card_component_disable = file_component.getBooleanValue("disable");
    }

    /**
     * 从插件卡片的内容中读取文件信息
     */
    public void chatPluginFileToThis(@NonNull ConversationMessage message, CardMessageBody body,
                                     CardMessageBody.PluginContentBean pluginContentBean) {
        // The message fields and status are copied exactly as in the other two fill methods.
        current_user_id = message.getCurrent_user_id();
        network_id = message.getNetwork_id();
        conversation_id = message.getConversation_id();
        message_id = message.getMessage_id();
        message_create_time = message.getCreated_time();
        if (TextUtils.equals(message.getMessage_type(), "revoked_message")) {
            message_status = REVOKE_MESSAGE_STATUS;
        } else if(message.getStatus() == 4){
            message_status = DELETE_MESSAGE_STATUS;
        } else {
            message_status = NORMAL_MESSAGE_STATUS;
        }
        message_sender_id = message.getSender_id();
        message_type = message.getMessage_type();
        message_local_sort_id = message.getLocalSortId();
        message_seq = message.getSeq();
        message_version = message.getVersion();

        card_id = String.valueOf(body.getId());
        card_version = body.getVersion();
        card_seq = body.getSeq();
        card_content_type = body.getRealContentType();

        // A plugin card has no component, so these fields are reset to their defaults. Without the
        // reset, values from an earlier card-component fill of the same instance would remain.
        card_component_id = "";
        card_component_display = true;
        card_component_disable = false;
        // If parsing yields null, or there is no "contents" object, file_name, file_size and
        // file_type keep their previous values.
        JSONObject jsonObject = JSON.parseObject(pluginContentBean.getPluginContent());
        if(jsonObject != null){
            JSONObject contents = jsonObject.getJSONObject("contents");
            if(contents != null){
                file_name = contents.getString("name");
                // A "contents" object that has no "size" key gives 0 through getLongValue.
                file_size = contents.getLongValue("size");
                file_type = contents.getString("type");
            }
        }

    }
}
