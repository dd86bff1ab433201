/*
 * Wraps one conversation message as a typed row for a multi-type list adapter. The row type is
 * computed once in the constructor from the message type. Everything else, such as the sender
 * name, avatar URL, parsed body and data JSON, user info list, source info and expanded flag, is
 * set afterwards by whoever builds the rows. Several setters and getters are aliases over the same
 * fields.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.MessageForwardSourceInfo;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;

import java.util.List;

/**
 * One row of a combined forward or of the chat history list: the message, its sender's name and
 * avatar ("BLANK_AVATAR" for a repeat sender), the parsed body and its "data" field, and the row
 * type chosen from the message type. Row types: 0 unknown, 1 text, 2 file, 3 image, 4 video,
 * 5 share link, 6 nested forward, 7 link, 8 plugin, 9 gif image, 10 voice, 11 card, 12 graph,
 * 13 composite.
 */
public class ForwardItem implements MultiItemEntity {

    private final ConversationMessage message;
    /**
     * Final and fixed at construction, so a later change to the message's type does not change the
     * row type.
     */
    private final int itemType;
    /**
     * Set only by the two-argument constructor or by setSourceInfo; null otherwise.
     */
    private MessageForwardSourceInfo sourceInfo;
    private String avatarUrl;
    private String userName;
    private JSONObject bodyJson;
    private JSONObject dataJson;
    private List<MessageForwardUserInfo> userInfo;
    private boolean expanded;

    public ForwardItem(ConversationMessage message) {
        this.message = message;
        this.itemType = typeOf(message);
    }

    public ForwardItem(ConversationMessage message, MessageForwardSourceInfo sourceInfo) {
        this(message);
        this.sourceInfo = sourceInfo;
    }

    /**
     * Maps the message type string to a row type, with 0 for a null or unlisted type; e.g. "image"
     * with content type image/GIF gives 9, and "zip" gives 2 like a file.
     */
    private static int typeOf(ConversationMessage message) {
        String type = message.getMessage_type();
        if (type == null) {
            return 0;
        }
        switch (type) {
            case "text_message":
                return 1;
            case "image":
                // Images are split by isGif into gif (9) and still (3), so gif images get a row
                // type of their own.
                return isGif(message) ? 9 : 3;
            case "video":
                return 4;
            case "share_link":
                return 5;
            case "forward_message":
                return 6;
            case "link":
                return 7;
            case "plugin_message":
                return 8;
            case "voice_file":
                return 10;
            case "card_message":
                return 11;
            case "graph_message":
                return 12;
            case "composite_message":
                return 13;
            // Every file-like type, "unknown" included, shares file row type 2; only types not
            // listed here fall to 0.
            case "file": case "unknown": case "txt": case "doc": case "xls": case "ppt":
            case "folder": case "zip": case "audio":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * A content type containing gif in any case decides first; otherwise the name decides. E.g. a
     * null content type with the name Photo.GIF gives true.
     */
    private static boolean isGif(ConversationMessage message) {
        String contentType = message.getContent_type();
        if (contentType != null && contentType.toLowerCase().contains("gif")) {
            return true;
        }
        String name = message.getName();
        return !TextUtils.isEmpty(name) && name.toLowerCase().endsWith(".gif");
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public ConversationMessage getMessage() {
        return message;
    }

    /** A nested forward opens as its own forward detail. */
    public boolean isNested() {
        return itemType == 6;
    }

    public MessageForwardSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(MessageForwardSourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Alias of setUserName; both write userName.
     */
    public void setSenderName(String senderName) {
        this.userName = senderName;
    }

    public JSONObject getBodyJson() {
        return bodyJson;
    }

    public void setBodyJson(JSONObject bodyJson) {
        this.bodyJson = bodyJson;
    }

    /**
     * Alias of setBodyJson; the message JSON is stored as the body.
     */
    public void setMessageJson(JSONObject messageJson) {
        this.bodyJson = messageJson;
    }

    public JSONObject getDataJson() {
        return dataJson;
    }

    public void setDataJson(JSONObject dataJson) {
        this.dataJson = dataJson;
    }

    /** A plugin message carries its plugin's data, with the plugin "key", in the body's "data". */
    public JSONObject getPluginData() {
        // Returns dataJson, the same object that getDataJson and getContentJson return.
        return dataJson;
    }

    /** A plugin message's content, the body's "data". */
    public JSONObject getContentJson() {
        return dataJson;
    }

    public List<MessageForwardUserInfo> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(List<MessageForwardUserInfo> userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * setUserInfo, setUserInfoList and setUserInfos all store the given list as is, without
     * copying.
     */
    public void setUserInfoList(List<MessageForwardUserInfo> userInfo) {
        this.userInfo = userInfo;
    }

    public void setUserInfos(List<MessageForwardUserInfo> userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
