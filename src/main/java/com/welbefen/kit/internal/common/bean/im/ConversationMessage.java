/*
 * Holds one chat message, mapped to and from JSON by fastjson, along with client-side state for
 * sending, playback, placeholders, replies and local attachments. Several fields come in pairs of
 * raw JSON text and a parsed form, and the convert methods move data between them: articles_json
 * into articleList, graph_json to and from shareLink, localAttach_json to and from uploadFiles,
 * and body_text into plugin key and data. getMessageMode then picks a display Mode from the system
 * flag, the placeholder flags, message_type and whether sender_id equals current_user_id. For
 * plugin messages it also reads a flag that convertPluginInfo sets, so that conversion has to run
 * first. Equality, hashing and ordering rest on message_id alone, and merge copies a fixed set of
 * fields from another copy of the same message into this one.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.EmojiUtils;

/**
 * Equality, hashCode and compareTo all look only at message_id, so in hash sets, maps and sorted
 * collections two instances with the same message_id stand for the same message whatever their
 * other fields hold. clone is shallow, so a copy shares lists and nested objects with its source.
 */
public class ConversationMessage implements Serializable, Comparable<ConversationMessage>, Cloneable {

    /**
     * Fixed so that instances written with Java serialization can be read back by this class;
     * changing it makes previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 5517557822113153868L;

    /**
     * The MESSAGE_TYPE_ values are compared with message_type in getMessageMode, and the plugin
     * value also in convertPluginInfo; a message_type that none of the mode branches names falls
     * through to the unknown modes.
     */
    public static final String MESSAGE_TYPE_TEXT_MESSAGE = "text_message";

    public static final String MESSAGE_TYPE_VOICE = "voice_file";

    public static final String MESSAGE_TYPE_PLUGIN = "plugin_message";

    public static final String MESSAGE_TYPE_IMAGE = "image";

    public static final String MESSAGE_TYPE_VIDEO = "video";

    public static final String MESSAGE_TYPE_RICH_CONTENT_MESSAGE = "rich_content_message";

    public static final String MESSAGE_TYPE_SHARE_LINK = "share_link";

    public static final String MESSAGE_TYPE_CARD = "card_message";

    public static final String MESSAGE_TYPE_NOTICE_MESSAGE = "notice_message";

    public static final String MESSAGE_TYPE_SYSTEM_MESSAGE = "system_message";

    public static final String MESSAGE_TYPE_NOTIFICATION = "notification";

    public static final String NOTIFICATION_PENDING_ACTION_INIT = "init";

    public static final String MESSAGE_TYPE_REVOKED_MESSAGE = "revoked_message";

    public static final String NOTIFICATION_PENDING_ACTION_APPROVED = "approved";

    public static final String NOTIFICATION_PENDING_ACTION_REJECTED = "rejected";

    public static final int MESSAGE_STATUS_NORMAL = 0;

    public static final int MESSAGE_STATUS_DELETED = 4;

    public static final String MESSAGE_TYPE_APP = "app_message";

    public static final String MESSAGE_TYPE_FOLDER = "folder";

    public static final String MESSAGE_TYPE_FILE = "file";

    public static final String MESSAGE_TYPE_AUDIO = "audio";

    public static final String MESSAGE_TYPE_PDF = "pdf";

    public static final String MESSAGE_TYPE_TXT = "txt";

    public static final String MESSAGE_TYPE_DOC = "doc";

    public static final String MESSAGE_TYPE_XLS = "xls";

    public static final String MESSAGE_TYPE_ZIP = "zip";

    public static final String MESSAGE_TYPE_PPT = "ppt";

    public static final String MESSAGE_TYPE_UNKNOWN = "unknown";

    public static final String MESSAGE_TYPE_LINK = "link";

    public static final String MESSAGE_TYPE_THREAD = "thread";

    public static final String MESSAGE_TYPE_TOPIC = "interact_message";

    public static final String MESSAGE_TYPE_NO_FILE = "no_file";

    public static final String MESSAGE_TYPE_COMBINE_FORWARD = "forward_message";

    public static final String MESSAGE_TYPE_EMOJI = "emoji_message";

    public static final String MESSAGE_TYPE_GRAPH = "graph_message";

    public static final String MESSAGE_TYPE_COMPOSITE = "composite_message";

    @JSONField(deserialize = false)
    private int id;

    /**
     * The JSON key "id" fills message_id, which equals, compareTo and merge use (the id field,
     * whose setter would take the key first, is left out of parsing). The separate id field is not
     * what identifies a message here.
     */
    @JSONField(name = "id")
    private int message_id;

    private int conversation_id;

    private int current_user_id;

    private int sender_id;

    /**
     * getMessageMode and convertPluginInfo read message_type, not this field; merge copies both.
     */
    private String type;

    private String message_type;

    private String content_type;

    private String created_at;

    private String brief;

    /**
     * Filled from the JSON key body. convertCurrentContent and convertPluginInfo parse it as a
     * JSON object, and getWrappedEmoji passes the same text to EmojiUtils.
     */
    @JSONField(name = "body")
    private String body_text;

    /**
     * A positive file_id makes convertUploadFiles and convertUploadFilesJson return at once, so
     * local attachment data only moves between its two forms while this is 0 or less.
     */
    private int file_id;

    private int original_file_id;

    private String owa_url;

    private String thumbnail_url;

    private String icon;

    private String name;

    private long size;

    private int duration;

    /**
     * setDownload_url also derives adaptUrl from this value.
     */
    private String download_url;

    private String url;

    private String web_url;

    private String preview;

    private String preview_url;

    private String open_preview_url;

    private String app_url;

    /**
     * Starts at MESSAGE_STATE_NORMAL; the named values are the MESSAGE_STATE_ constants further
     * down, though the setter accepts any int. merge does not copy this field, so a merge keeps
     * this instance's send state.
     */
    private int messageSendState = MESSAGE_STATE_NORMAL;

    private boolean isNewMessageIconShown = false;

    private int version;

    private String system;

    private int account_id;

    private int direct_to_user_id = -999;

    private boolean original_image = false;

    private boolean isPlaying;

    private String new_flag;

    private String popup_pic_url;

    private boolean isPlaceHolder;

    private boolean isBigPlaceHolder;

    private boolean isFullPlaceHolder;

    private boolean isSomeoneAtMe;

    private boolean onlyReplyMessage;

    private String searchKey;

    private boolean isNeedTime;

    private boolean isOnlyFillInput;

    /**
     * Starts true and is changed only by convertPluginInfo, from the registered plugin's
     * isParentViewEnable. getMessageMode reads it for plugin and topic messages to choose between
     * a sender or receive plugin mode and ALONE_PLUGIN.
     */
    private boolean isPluginParentEnable = true;

    private String graph_id;

    /**
     * Text form of shareLink: convertShareGraph builds shareLink from it and the two
     * convertShareGraphJson methods write it back, so the two forms only agree right after one of
     * those calls.
     */
    private String graph_json;

    private String graph_type;

    private String contentHeight;

    private boolean forward = false;

    private long markReadTime;

    private String local_id;

    private String cardJson;

    /**
     * Starts as an empty string; merge copies the other message's value, which may be null.
     */
    private String cardId = "";

    public boolean isPushMessage() {
        return mIsPushMessage;
    }

    public void setPushMessage(boolean mIsPushMessage) {
        this.mIsPushMessage = mIsPushMessage;
    }

    private boolean mIsPushMessage = false;

    private String is_secret_chat;

    private String invalid_time;

    public void setScreenShot(boolean mIsScreenShot) {
        this.mIsScreenShot = mIsScreenShot;
    }

    // for 截图
    private boolean mIsScreenShot = false;

    private String fullReplyMsgJson;

    private List<ConversationMessage> replyMsgList;

    private int rootMessageId;

    private int replyToMsgId;

    private String replyToMsgJson;

    // 对此消息的回复消息数量
    private int replyMessagesCount;

    private String references;

    // for article single
    private int article_count;

    private String articles_json;

    /**
     * Built from articles_json by convertArticleList; stays null until that runs with a non-empty
     * string.
     */
    private List<ConversationMessageArticle> articleList;

    private ShareLink shareLink;

    private String pluginKey;

    private String pluginData;

    // for 语音转文字
    private int voiceConvertState = 0;

    // for 语音转文字后文字内容
    private String voice_convert_words;

    private boolean quick_reply_loading;

    private List<UploadFile> uploadFiles;

    /**
     * JSON array of path and name entries that mirrors uploadFiles; convertUploadFiles reads it
     * and convertUploadFilesJson writes it.
     */
    private String localAttach_json;

    @Deprecated
    private int replyQuoteMessageId;

    /**
     * Left out of fastjson parsing and output, so a newly built or parsed message starts with true
     * here; noNeedHandle is the only method that changes it.
     */
    @JSONField(deserialize = false, serialize = false)
    private boolean needHandle = true;

    private boolean groupMessageAllRead = false;

    private int seq = -1;

    /**
     * May stay null; getAttachIds then hands out a new empty list instead.
     */
    private ArrayList<String> attachIds;

    private String title;

    private String description;

    private String localThumbnail;

    private String localOriginal;

    /**
     * Has no setter; only setDownload_url writes it.
     */
    private String adaptUrl;

    // for 文件发送进度
    private long file_upload_start_index;

    private String at_user_ids;

    private boolean isForceRefresh;

    private long created_time;

    private int network_id;

    private boolean unread;

    /**
     * Source JSON for messageGraph; getMessageGraph parses it once and caches the result.
     */
    private String graphMessageJson;

    /**
     * Cached graph; once set, later changes to graphMessageJson are not seen until it is reset
     * with setMessageGraph(null), after which the next getMessageGraph call parses again.
     */
    private MXChatMessageGraph messageGraph;

    private String emojiUuid;

    private boolean isPopUpFlag = false;

    private boolean inform = false;

    private boolean allow_notice = false;

    private String resolution;

    private String localSortId;

    private boolean invalidate = false;

    private int forwarded_message_id;

    /**
     * Parsed again on every getMessageRepliesInfoList call; nothing is cached.
     */
    private String message_info;

    private int status;

    public long getMarkReadTime() {
        return markReadTime;
    }

    public void setMarkReadTime(long markReadTime) {
        this.markReadTime = markReadTime;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public String getBrief() {
        return (brief);
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getBody_text() {
        return body_text;
    }

    public void setBody_text(String body_text) {
        this.body_text = body_text;
    }

    public String getReplyToMsgJson() {
        return replyToMsgJson;
    }

    public void setReplyToMsgJson(String replyToMsgJson) {
        this.replyToMsgJson = replyToMsgJson;
    }

    public int getReplyToMsgId() {
        return replyToMsgId;
    }

    public void setReplyToMsgId(int replyToMsgId) {
        this.replyToMsgId = replyToMsgId;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(String contentHeight) {
        this.contentHeight = contentHeight;
    }

    /**
     * Boolean.parseBoolean gives true only for the text true in any letter case; null, empty or
     * any other text gives false. isSystem and isNewVoiceMessage read their string fields the same
     * way.
     */
    public boolean isSecretChat() {
        return Boolean.parseBoolean(is_secret_chat);
    }

    public String getIs_secret_chat() {
        return is_secret_chat;
    }

    public void setIs_secret_chat(String is_secret_chat) {
        this.is_secret_chat = is_secret_chat;
    }

    public String getInvalid_time() {
        return invalid_time;
    }

    public void setInvalid_time(String invalid_time) {
        this.invalid_time = invalid_time;
    }

    public boolean isPopUpFlag() {
        return isPopUpFlag;
    }

    public void setIsPopUpFlag(boolean isPopUpFlag) {
        this.isPopUpFlag = isPopUpFlag;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPlaceHolder() {
        return isPlaceHolder;
    }

    public void setPlaceHolder(boolean isPlaceHolder) {
        this.isPlaceHolder = isPlaceHolder;
    }

    public boolean isBigPlaceHolder() {
        return isBigPlaceHolder;
    }

    public void setBigPlaceHolder(boolean isBigPlaceHolder) {
        this.isBigPlaceHolder = isBigPlaceHolder;
    }

    public boolean isFullPlaceHolder() {
        return isFullPlaceHolder;
    }

    public void setFullPlaceHolder(boolean isFullPlaceHolder) {
        this.isFullPlaceHolder = isFullPlaceHolder;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean isSomeoneAtMe() {
        return isSomeoneAtMe;
    }

    public void setSomeoneAtMe(boolean isSomeoneAtMe) {
        this.isSomeoneAtMe = isSomeoneAtMe;
    }

    public boolean isOnlyReplyMessage() {
        return onlyReplyMessage;
    }

    public void setOnlyReplyMessage(boolean onlyReplyMessage) {
        this.onlyReplyMessage = onlyReplyMessage;
    }

    public boolean isOnlyFillInput() {
        return isOnlyFillInput;
    }

    public void setOnlyFillInput(boolean isOnlyFillInput) {
        this.isOnlyFillInput = isOnlyFillInput;
    }

    public boolean isInvalidate() {
        return invalidate;
    }

    public void setInvalidate(boolean invalidate) {
        this.invalidate = invalidate;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public boolean isNeedTime() {
        return isNeedTime;
    }

    public void setNeedTime(boolean isNeedTime) {
        this.isNeedTime = isNeedTime;
    }

    public String getNew_flag() {
        return new_flag;
    }

    public void setNew_flag(String new_flag) {
        this.new_flag = new_flag;
    }

    public String getPopup_pic_url() {
        return popup_pic_url;
    }

    public void setPopup_pic_url(String popup_pic_url) {
        this.popup_pic_url = popup_pic_url;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    /**
     * Copies a fixed set of fields from other into this instance and returns this, so calls can be
     * chained. Each listed field is overwritten even when other's value is null or 0, and
     * message_id is copied too, so afterwards this equals other. Fields outside the list, such as
     * body_text, brief, thumbnail_url, messageSendState and the upload and reply data, keep this
     * instance's values. other must not be null, since its getters are called directly.
     */
    public ConversationMessage merge(ConversationMessage other) {
        setPushMessage(other.isPushMessage());
        setNetwork_id(other.getNetwork_id());
        setMessage_id(other.getMessage_id());
        setConversation_id(other.getConversation_id());
        setCurrent_user_id(other.getCurrent_user_id());
        setType(other.getType());
        setCreated_at(other.getCreated_at());
        setOriginal_image(other.isOriginal_image());
        setSender_id(other.getSender_id());
        setMessage_type(other.getMessage_type());
        setContent_type(other.getContent_type());
        setFile_id(other.getFile_id());
        setOwa_url(other.getOwa_url());
        setIcon(other.getIcon());
        setName(other.getName());
        setSize(other.getSize());
        setDuration(other.getDuration());
        // Going through the setter also refreshes adaptUrl when other's download_url is not null.
        setDownload_url(other.getDownload_url());
        setPreview(other.getPreview());
        setPreview_url(other.getPreview_url());
        setOpen_preview_url(other.getOpen_preview_url());
        setSystem(other.getSystem());
        setDirect_to_user_id(other.getDirect_to_user_id());
        setGraph_id(other.getGraph_id());
        setMarkReadTime(other.getMarkReadTime());
        setIs_secret_chat(other.getIs_secret_chat());
        setLocal_id(other.getLocal_id());
        setGroupMessageAllRead(other.isGroupMessageAllRead());
        setSeq(other.getSeq());
        setUnread(other.isUnread());
        setResolution(other.getResolution());
        setCardId(other.getCardId());
        return this;
    }

    public String getLocalThumbnail() {
        return localThumbnail;
    }

    public void setLocalThumbnail(String localThumbnail) {
        if (!TextUtils.isEmpty(localThumbnail)) {
            if (!Objects.equals(localThumbnail, this.localThumbnail)) {
                if (!localThumbnail.startsWith("file://")) {
                    this.localThumbnail = "file://" + localThumbnail;
                } else {
                    this.localThumbnail = localThumbnail;
                }
            }
        }
    }

    public String getLocalOriginal() {
        return localOriginal;
    }

    public void setLocalOriginal(String localOriginal) {
        if (!TextUtils.isEmpty(localOriginal)) {
            if (!Objects.equals(localOriginal, this.localOriginal)) {
                if (!localOriginal.startsWith("file://")) {
                    this.localOriginal = "file://" + localOriginal;
                } else {
                    this.localOriginal = localOriginal;
                }
            }
        }

    }

    /**
     * Derived by setDownload_url; null until a non-null download_url has been set.
     */
    public String getAdaptUrl() {
        return adaptUrl;
    }

    public String getReferences() {
        return references;
    }

    public void setReferences(String references) {
        this.references = references;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRootMessageId() {
        return rootMessageId;
    }

    public void setRootMessageId(int rootMessageId) {
        this.rootMessageId = rootMessageId;
    }

    public String getFullReplyMsgJson() {
        return fullReplyMsgJson;
    }

    public void setFullReplyMsgJson(String fullReplyMsgJson) {
        this.fullReplyMsgJson = fullReplyMsgJson;
    }

    public List<ConversationMessage> getReplyMsgList() {
        return replyMsgList;
    }

    public void setReplyMsgList(List<ConversationMessage> replyMsgList) {
        this.replyMsgList = replyMsgList;
    }

    public boolean isIgnoreUnreadCount() {
        return ignoreUnreadCount;
    }

    public void setIgnoreUnreadCount(boolean ignoreUnreadCount) {
        this.ignoreUnreadCount = ignoreUnreadCount;
    }

    // for 忽略计入未读消息计数
    private boolean ignoreUnreadCount = false;

    /**
     * A null field gives a new empty list on each call, and that list is not stored, so items
     * added to it are lost; use setAttachIds to keep a list.
     */
    public ArrayList<String> getAttachIds() {
        if (null == this.attachIds) {
            return new ArrayList<String>();
        }
        return attachIds;
    }

    public void setAttachIds(ArrayList<String> attachIds) {
        this.attachIds = attachIds;
    }

    public String getSystem() {
        return system;
    }

    public boolean isSystem() {
        return Boolean.parseBoolean(system);
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getLocal_id() {
        return local_id;
    }

    public void setLocal_id(String local_id) {
        this.local_id = local_id;
    }

    public boolean isNewMessageIconShown() {
        return isNewMessageIconShown;
    }

    public void setNewMessageIconShown(boolean isNewMessageIconShown) {
        this.isNewMessageIconShown = isNewMessageIconShown;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public int getForwarded_message_id() {
        return forwarded_message_id;
    }

    public void setForwarded_message_id(int forwarded_message_id) {
        this.forwarded_message_id = forwarded_message_id;
    }

    public String getOwa_url() {
        return owa_url;
    }

    public void setOwa_url(String owa_url) {
        this.owa_url = owa_url;
    }

    public String getGraph_type() {

        return graph_type;
    }

    public void setGraph_type(String graph_type) {
        this.graph_type = graph_type;
    }

    public String getGraph_json() {
        return graph_json;
    }

    public void setGraph_json(String graph_json) {
        this.graph_json = graph_json;
    }

    public ShareLink getShareLink() {
        return shareLink;
    }

    public void setShareLink(ShareLink shareLink) {
        this.shareLink = shareLink;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDownload_url() {
        return download_url;
    }

    /**
     * Also sets adaptUrl by replacing every occurrence of original with thumbnail, so a URL ending
     * in /original/42 gives one ending in /thumbnail/42. A null URL leaves adaptUrl at its old
     * value, so the two fields can then disagree.
     */
    public void setDownload_url(String download_url) {
        this.download_url = download_url;
        if (null != download_url) {
            adaptUrl = download_url.replace("original", "thumbnail");
        }

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public void setOpen_preview_url(String open_preview_url) {
        this.open_preview_url = open_preview_url;
    }

    public String getOpen_preview_url() {
        return open_preview_url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ConversationMessageArticle> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ConversationMessageArticle> articleList) {
        this.articleList = articleList;
    }

    public String getArticles_json() {
        return articles_json;
    }

    public void setArticles_json(String articles_json) {
        this.articles_json = articles_json;
    }

    public int getArticle_count() {
        return article_count;
    }

    public void setArticle_count(int article_count) {
        this.article_count = article_count;
    }

    /**
     * Same test getMessageMode uses to pick ARTICLE_SINGLE over ARTICLE_MULTI.
     */
    public boolean isSingleArticle() {
        return this.article_count == 1;
    }

    public String getCardJson() {
        return cardJson;
    }

    public void setCardJson(String cardJson) {
        this.cardJson = cardJson;
    }

    /**
     * Rebuilds articleList from articles_json, which must be a JSON array whose elements are
     * objects, as the cast below assumes. A null or empty string returns early and leaves any
     * existing list untouched; otherwise the old list is replaced. Parse errors are not caught
     * here and reach the caller.
     */
    public void convertArticleList() {
        if (this.articles_json == null || "".equals(this.articles_json)) {
            return;
        }

        JSONArray jsonArray = JSON.parseArray(this.articles_json);
        this.articleList = new ArrayList<>();

        for (JSONObject json : (Iterable<JSONObject>) (Iterable) jsonArray) {
            ConversationMessageArticle article = new ConversationMessageArticle();
            article = article.convertFromJson(article, json);
            // Each article takes the current message_id and conversation_id, so those must be set
            // before this runs; setting them later does not update articles already built.
            article.setMessageID(this.message_id);
            article.setConversationID(this.conversation_id);
            this.articleList.add(article);
        }
    }

    /**
     * Reads data.current_content from body_text when it parses as a JSON object: a body of
     * {"data":{"current_content":"hi"}} gives hi. A body that fails to parse, has no data object
     * or lacks the current_content key gives null; parse failures are only printed.
     */
    public String convertCurrentContent(){
        String currentContent = null;

        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(this.body_text);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (jsonObject != null) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject != null && dataObject.containsKey("current_content")) {
                currentContent = dataObject.getString("current_content");
            }
        }
        return currentContent;
    }

    /**
     * Reads data.original_msg_id from the object passed in, not from body_text. Returns 0 when
     * data or the key is missing, or when anything throws, a null argument included; errors are
     * logged rather than raised, so callers cannot tell a stored 0 from not found.
     */
    public int convertOriginalMessageId(JSONObject jsonObject) {
        try {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject != null && dataObject.containsKey("original_msg_id")) {
                MXLog.log("mxmessage", "[ConversationMessage][convertOriginalMessageId] data result " + "{}", dataObject.toString());
                return dataObject.getIntValue("original_msg_id");
            }
        } catch (Exception e) {
            MXLog.log("mxmessage", "[ConversationMessage][convertOriginalMessageId] data error {} ", e);
        }
        return 0;
    }

    /**
     * Same steps as convertOriginalMessageId for data.original_msg_sender_id, giving 0 for a
     * missing key, a missing data object, a null argument or any thrown error.
     */
    public int convertOriginalSenderId(JSONObject jsonObject) {
        try {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject != null && dataObject.containsKey("original_msg_sender_id")) {
                MXLog.log("mxmessage", "[ConversationMessage][convertOriginalSenderId] data result " + "{}", dataObject.toString());
                return dataObject.getIntValue("original_msg_sender_id");
            }
        } catch (Exception e) {
            MXLog.log("mxmessage", "[ConversationMessage][convertOriginalSenderId] data error {} ", e);
        }
        return 0;
    }

    /**
     * Only for plugin_message: parses body_text, copies its key and data entries into pluginKey
     * and pluginData, and looks up the plugin registered under that key with the chat manager. Any
     * other message_type, or a body that fails to parse, leaves all three plugin fields as they
     * were. Run it before getMessageMode, which reads isPluginParentEnable.
     */
    public void convertPluginInfo() {
        if ("plugin_message".equals(this.getMessage_type())) {
            JSONObject bodyObject = null;
            try {
                bodyObject = JSON.parseObject(this.body_text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bodyObject != null) {
                // 插件信息
                this.pluginKey = bodyObject.getString("key");
                // When data holds a nested object, fastjson's getString returns it as JSON text,
                // so pluginData is always a string or null.
                this.pluginData = bodyObject.getString("data");
                if (pluginKey != null && !"".equals(pluginKey)) {
                    MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
                    // An unknown key leaves isPluginParentEnable at its previous value, which is
                    // true unless an earlier call changed it.
                    if (plugin != null) {
                        isPluginParentEnable = plugin.isParentViewEnable();
                    }
                }
            }
        }
    }

    /**
     * Builds a new ShareLink from graph_json, reading title, desc, thumbnail, url, appUrl,
     * source_id and source_type; missing keys come through as null. A null or empty graph_json
     * leaves shareLink unchanged, and malformed JSON throws to the caller.
     */
    public void convertShareGraph() {
        if (graph_json != null && !"".equals(graph_json)) {
            JSONObject jsonObject = JSON.parseObject(graph_json);
            shareLink = new ShareLink();
            shareLink.setTitle(jsonObject.getString("title"));
            shareLink.setDesc(jsonObject.getString("desc"));
            shareLink.setThumbnail(jsonObject.getString("thumbnail"));
            shareLink.setUrl(jsonObject.getString("url"));
            shareLink.setAppUrl(jsonObject.getString("appUrl"));
            shareLink.setSource_id(jsonObject.getString("source_id"));
            shareLink.setSource_type(jsonObject.getString("source_type"));
        }
    }

    /**
     * Inverse of convertShareGraph: writes shareLink out as JSON into graph_json. With a null
     * shareLink, graph_json keeps its current value.
     */
    public void convertShareGraphJson() {
        if (shareLink != null) {
            graph_json = JSON.toJSONString(this.shareLink);
        }
    }

    /**
     * Like convertShareGraphJson, but first unwraps a redirect link: when the URL contains both
     * sso_redirect and url=, the text after url= is URL-decoded and stored as the link's URL. For
     * example, a URL ending in sso_redirect?url=a%2Fb becomes a/b. graph_json is rewritten
     * whenever shareLink is not null, whether or not the URL changed.
     */
    public void convertShareGraphJsonTrimSSO() {
        if (shareLink != null) {
            if (!TextUtils.isEmpty(shareLink.getUrl())) {
                if (shareLink.getUrl().contains("sso_redirect") && shareLink.getUrl().contains("url=")) {
                    // split cuts at every url=, so only the piece between the first and second
                    // occurrence is kept; anything after a second url= is dropped.
                    String[] key_value = shareLink.getUrl().split("url=");
                    if (key_value.length > 1) {
                        String url = key_value[1];
                        try {
                            // Java requires every platform to support UTF-8, so in practice the
                            // catch branch, which keeps the encoded URL, is not reached.
                            shareLink.setUrl(URLDecoder.decode(url, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            MXLog.log("mxdebug", "[convertShareGraphJsonTrimSSO] " + " UnsupportedEncodingException:{}", e);
                        }
                    }
                }
            }
            graph_json = JSON.toJSONString(this.shareLink);
        }
    }

    /**
     * Rebuilds uploadFiles from localAttach_json for messages whose file_id is 0 or less. Entries
     * without a path are skipped, a non-empty name is set as the file name, and anything thrown is
     * printed and swallowed.
     */
    public void convertUploadFiles() {
        try {
            if (file_id > 0) {
                return;
            }
            if (localAttach_json == null || "".equals(localAttach_json)) {
                return;
            }
            JSONArray jsonArray = JSON.parseArray(localAttach_json);
            // Assigned only after the parse succeeds, so bad JSON leaves the old list in place,
            // while a failure later in the loop leaves a list holding just the entries read so
            // far.
            uploadFiles = new ArrayList<>();
            for (JSONObject json : (Iterable<JSONObject>) (Iterable) jsonArray) {
                String path = json.getString("path");
                UploadFile uploadFile = null;
                if (path != null && !"".equals(path)) {
                    uploadFile = new UploadFile(new File(path));
                    String fileName = json.getString("name");
                    if (fileName != null && !"".equals(fileName)) {
                        uploadFile.setFileName(fileName);
                    }
                }
                if (uploadFile != null)
                    uploadFiles.add(uploadFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inverse of convertUploadFiles: writes each file's absolute path, plus its name when set,
     * into localAttach_json. Returns early when file_id is positive or the list is null or empty,
     * and skips null entries and entries without a file.
     */
    public void convertUploadFilesJson() {

        if (file_id > 0)
            return;

        if (uploadFiles == null || uploadFiles.isEmpty()) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (UploadFile uploadFile : uploadFiles) {
            if (uploadFile == null)
                continue;
            if (uploadFile.getFile() == null)
                continue;
            // A file at /tmp/a.txt named r yields the entry {"path":"/tmp/a.txt","name":"r"};
            // without a name only path is written.
            JSONObject json = new JSONObject();
            json.put("path", uploadFile.getFile().getAbsolutePath());
            if (uploadFile.getFileName() != null && !"".equals(uploadFile.getFileName())) {
                json.put("name", uploadFile.getFileName());
            }
            jsonArray.add(json);

        }

        // If no entry survives the skips, localAttach_json keeps its old value instead of becoming
        // an empty array.
        if (!jsonArray.isEmpty()) {
            localAttach_json = jsonArray.toJSONString();
        }
    }

    public String getLocalAttach_json() {
        return this.localAttach_json;
    }

    public void setLocalAttach_json(String json) {
        this.localAttach_json = json;
    }

    public List<UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFiles(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public boolean isQuick_reply_loading() {
        return quick_reply_loading;
    }

    public void setQuick_reply_loading(boolean quick_reply_loading) {
        this.quick_reply_loading = quick_reply_loading;
    }

    public String getVoiceConvertWords() {
        return voice_convert_words;
    }

    public void setVoiceConvertWords(String voice_convert_words) {
        this.voice_convert_words = voice_convert_words;
    }

    public int getVoiceConvertState() {
        return voiceConvertState;
    }

    public void setVoiceConvertState(int voiceConvertState) {
        this.voiceConvertState = voiceConvertState;
    }

    /**
     * Values for messageSendState; 0 is also the field's starting value.
     */
    public static final int MESSAGE_STATE_NORMAL = 0;
    // Sign that the message is being sent.
    public static final int MESSAGE_STATE_SENDING = 1;
    // Identify the message delivery exception.
    public static final int MESSAGE_STATE_FAIL = 2;

    public int getMessageSendState() {
        return messageSendState;
    }

    public void setMessageSendState(int messageSendState) {
        this.messageSendState = messageSendState;
    }

    public int getOriginal_file_id() {
        return original_file_id;
    }

    public void setOriginal_file_id(int original_file_id) {
        this.original_file_id = original_file_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getAt_user_ids() {
        return at_user_ids;
    }

    public void setAt_user_ids(String atUserIds) {
        this.at_user_ids = atUserIds;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    /**
     * Parses message_info into ConversationMessageInfo on every call and returns its reply list,
     * or null when the parse yields no object. Malformed JSON is not caught and reaches the
     * caller.
     */
    public List<MessageRepliesInfo> getMessageRepliesInfoList() {
        ConversationMessageInfo messageReplyInfo = JSON.parseObject(message_info, ConversationMessageInfo.class);

        if (messageReplyInfo == null) {
            return null;
        }
        return messageReplyInfo.getMessageReplies();
    }

    public String getMessage_info() {
        return message_info;
    }

    public void setMessage_info(String message_info) {
        this.message_info = message_info;
    }

    /**
     * Chooses the view mode in a fixed order: the system flag wins over everything, then the three
     * placeholder flags in turn, then message_type. For most types the result depends on sender_id
     * == current_user_id: with message_type image, sender 7 and current user 7 give SENDER_IMAGE,
     * while current user 8 gives RECEIVE_IMAGE. Types with no branch here, such as link or thread,
     * take the final unknown branch.
     */
    public Mode getMessageMode() {
        // system is a string, so only the text true in any letter case counts; this check comes
        // before the placeholder flags.
        if (Boolean.parseBoolean(system)) {
            return Mode.SYSTEM;
        }

        // Placeholder flags are checked before message_type, so a placeholder keeps its
        // placeholder mode whatever type it carries.
        if (this.isPlaceHolder()) {
            return Mode.PLACE_HOLDER;

        } else if (this.isBigPlaceHolder()) {
            return Mode.BIG_PLACE_HOLDER;
        } else if (this.isFullPlaceHolder()) {
            return Mode.FULL_SCREEN_PLACE_HOLDER;
        } else if (MESSAGE_TYPE_TEXT_MESSAGE.equals(this.message_type) || MESSAGE_TYPE_NOTICE_MESSAGE.equals(this.message_type)) {
            // Notice messages share the text modes.
            return this.sender_id == this.current_user_id ? Mode.SENDER_TEXT : Mode.RECEIVE_TEXT;
        } else if (MESSAGE_TYPE_VOICE.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SENDER_VOICE : Mode.RECEIVE_VOICE;
        } else if (MESSAGE_TYPE_RICH_CONTENT_MESSAGE.equals(this.message_type)) {
            // No sender test here: only article_count == 1 gives ARTICLE_SINGLE, so 0 or 2 both
            // give ARTICLE_MULTI.
            return this.article_count == 1 ? Mode.ARTICLE_SINGLE : Mode.ARTICLE_MULTI;
        } else if (MESSAGE_TYPE_IMAGE.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SENDER_IMAGE : Mode.RECEIVE_IMAGE;
        } else if (MESSAGE_TYPE_VIDEO.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SENDER_VIDEO : Mode.RECEIVE_VIDEO;
        } else if (MESSAGE_TYPE_SHARE_LINK.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SENDER_SHARE_LINK : Mode.RECEIVE_SHARE_LINK;
        } else if (MESSAGE_TYPE_PLUGIN.equals(this.message_type)) {
            // isPluginParentEnable comes from convertPluginInfo; if that has not run, it is still
            // true and a sender or receive plugin mode is chosen.
            if (isPluginParentEnable) {
                return sender_id == current_user_id ? Mode.SENDER_PLUGIN : Mode.RECEIVE_PLUGIN;
            } else {
                return Mode.ALONE_PLUGIN;
            }
        } else if (MESSAGE_TYPE_TOPIC.equals(this.message_type)) {
            // Topic messages reuse the plugin modes and flag, but convertPluginInfo does not touch
            // the flag for them, so a freshly built topic message gets a sender or receive plugin
            // mode.
            if (isPluginParentEnable) {
                return sender_id == current_user_id ? Mode.SENDER_PLUGIN : Mode.RECEIVE_PLUGIN;
            } else {
                return Mode.ALONE_PLUGIN;
            }
        } else if (MESSAGE_TYPE_NOTIFICATION.equals(this.message_type)) {
            return Mode.NOTIFICATION;
        } else if (MESSAGE_TYPE_REVOKED_MESSAGE.equals(this.message_type)) {
            return Mode.REVOKED;
        } else if (MESSAGE_TYPE_NO_FILE.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SENDER_NO_FILE : Mode.RECEIVE_NO_FILE;
        } else if (MESSAGE_TYPE_COMBINE_FORWARD.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SEND_COMBINE_FORWARD : Mode.RECEIVE_COMBINE_FORWARD;
        } else if (MESSAGE_TYPE_FILE.equals(this.message_type)
                || MESSAGE_TYPE_AUDIO.equals(this.message_type)
                || MESSAGE_TYPE_TXT.equals(this.message_type)
                || MESSAGE_TYPE_DOC.equals(this.message_type)
                || MESSAGE_TYPE_XLS.equals(this.message_type)
                || MESSAGE_TYPE_ZIP.equals(this.message_type)
                || MESSAGE_TYPE_PPT.equals(this.message_type)
                || MESSAGE_TYPE_UNKNOWN.equals(this.message_type)
                || MESSAGE_TYPE_FOLDER.equals(this.message_type)) {  //各种文件
            // Every file-like type, including folder and the literal unknown type, shares the file
            // modes rather than the UNKNOW modes.
            return this.sender_id == this.current_user_id ? Mode.SENDER_FILE : Mode.RECEIVE_FILE;
        } else if (MESSAGE_TYPE_EMOJI.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SEND_EMOJI : Mode.RECEIVE_EMOJI;
        } else if (MESSAGE_TYPE_CARD.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SEND_CARD : Mode.RECEIVE_CARD;
        } else if (MESSAGE_TYPE_GRAPH.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SENDER_GRAPH : Mode.RECEIVE_GRAPH;
        } else if (MESSAGE_TYPE_COMPOSITE.equals(this.message_type)) {
            return this.sender_id == this.current_user_id ? Mode.SEND_COMPOSITE : Mode.RECEIVE_COMPOSITE;
        } else {
            // Also reached when message_type is null.
            return this.sender_id == this.current_user_id ? Mode.SENDER_UNKNOW : Mode.RECEIVE_UNKNOW;
        }


    }

    /**
     * Only message_id counts, so two messages whose message_id is still 0 are equal, and a merge
     * that copies message_id makes the target equal to its source.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ConversationMessage) {
            ConversationMessage cm = (ConversationMessage) o;
            return this.message_id == cm.getMessage_id();
        }
        return false;
    }

    /**
     * Matches equals by using the id itself as the hash, so changing message_id while the instance
     * is in a HashSet or is a HashMap key makes it unreachable there.
     */
    @Override
    public int hashCode() {
        return message_id;
    }

    /**
     * Orders messages by ascending message_id. A null argument gives 0, and two messages with the
     * same id give 0.
     */
    @Override
    public int compareTo(@NonNull ConversationMessage conversationMessage) {
        if (conversationMessage == null) {
            return 0;
        }

        if (conversationMessage.getMessage_id() > this.getMessage_id()) {
            return -1;
        } else if (conversationMessage.getMessage_id() < this.getMessage_id()) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isNewVoiceMessage() {
        return Boolean.parseBoolean(this.new_flag);
    }


    public int getDirect_to_user_id() {
        return direct_to_user_id;
    }

    public void setDirect_to_user_id(int direct_to_user_id) {
        this.direct_to_user_id = direct_to_user_id;
    }


    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getAccount_id() {
        return this.account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGraph_id() {
        return graph_id;
    }

    public void setGraph_id(String graph_id) {
        this.graph_id = graph_id;
    }

    public int getReplyQuoteMessageId() {
        return replyQuoteMessageId;
    }

    public void setReplyQuoteMessageId(int replyQuoteMessageId) {
        this.replyQuoteMessageId = replyQuoteMessageId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * One-way: clears needHandle, and no method sets it back to true.
     */
    public void noNeedHandle() {
        this.needHandle = false;
    }

    public boolean isNeedHandle() {
        return this.needHandle;
    }

    public boolean isGroupMessageAllRead() {
        return groupMessageAllRead;
    }

    public void setGroupMessageAllRead(boolean groupMessageAllRead) {
        this.groupMessageAllRead = groupMessageAllRead;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getFile_upload_start_index() {
        return file_upload_start_index;
    }

    public void setFile_upload_start_index(long file_upload_start_index) {
        this.file_upload_start_index = file_upload_start_index;
    }

    public boolean isForceRefresh() {
        return isForceRefresh;
    }

    public void setForceRefresh(boolean isForceRefresh) {
        this.isForceRefresh = isForceRefresh;
    }

    public int getReplyMessagesCount() {
        return replyMessagesCount;
    }


    public void setReplyMessagesCount(int replyMessagesCount) {
        this.replyMessagesCount = replyMessagesCount;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getGraphMessageJson() {
        return graphMessageJson;
    }

    public void setGraphMessageJson(String graphMessageJson) {
        this.graphMessageJson = graphMessageJson;
    }

    /**
     * Lazily parses graphMessageJson as MXChatMessageGraphRuby, converts it with mergeToGraph and
     * caches the result. When the parse yields null, nothing is cached and the next call tries
     * again; errors from malformed JSON reach the caller.
     */
    public MXChatMessageGraph getMessageGraph() {
        if (messageGraph == null) {
            MXChatMessageGraphRuby mxChatMessageGraphRuby = JSON.parseObject(graphMessageJson, MXChatMessageGraphRuby.class);
            if (mxChatMessageGraphRuby != null) {
                messageGraph = mxChatMessageGraphRuby.mergeToGraph();
            }
        }
        return messageGraph;
    }

    public void setMessageGraph(MXChatMessageGraph messageGraph) {
        this.messageGraph = messageGraph;
    }

    public String getEmojiUuid() {
        return emojiUuid;
    }

    public void setEmojiUuid(String emojiUuid) {
        this.emojiUuid = emojiUuid;
    }

    public boolean isInform() {
        return inform;
    }

    public void setInform(boolean isInform) {
        this.inform = isInform;
    }

    public boolean isAllow_notice() {
        return allow_notice;
    }

    public void setAllow_notice(boolean allow_notice) {
        this.allow_notice = allow_notice;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public String getPluginData() {
        return pluginData;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getLocalSortId() {
        return localSortId;
    }

    public void setLocalSortId(String localSortId) {
        this.localSortId = localSortId;
    }

    public boolean isImage() {
        return null != this.message_type && MESSAGE_TYPE_IMAGE.equals(this.message_type);
    }

    /**
     * Hands body_text to EmojiUtils.wrap on each call; nothing is cached.
     */
    public WrappedEmoji getWrappedEmoji() {
        return EmojiUtils.wrap(body_text);
    }

    /**
     * Result of getMessageMode. Most kinds come as a RECEIVE and a SENDER or SEND pair picked by
     * comparing sender_id with current_user_id; SYSTEM, REVOKED, NOTIFICATION, ALONE_PLUGIN, the
     * two article modes and the placeholder modes have no such pair.
     */
    public enum Mode {
        SYSTEM,
        REVOKED,
        ARTICLE_SINGLE,
        ARTICLE_MULTI,
        RECEIVE_TEXT,
        SENDER_TEXT,
        RECEIVE_VOICE,
        SENDER_VOICE,
        RECEIVE_IMAGE,
        SENDER_IMAGE,
        RECEIVE_VIDEO,
        SENDER_VIDEO,
        RECEIVE_SHARE_LINK,
        SENDER_SHARE_LINK,
        RECEIVE_FILE,
        SENDER_FILE,
        RECEIVE_PLUGIN,
        SENDER_PLUGIN,
        ALONE_PLUGIN,
        NOTIFICATION,
        PLACE_HOLDER,
        BIG_PLACE_HOLDER,
        FULL_SCREEN_PLACE_HOLDER,
        RECEIVE_NO_FILE,
        SENDER_NO_FILE,
        RECEIVE_COMBINE_FORWARD,
        SEND_COMBINE_FORWARD,
        RECEIVE_UNKNOW,
        SENDER_UNKNOW,
        RECEIVE_EMOJI,
        SEND_EMOJI,
        RECEIVE_CARD,
        SEND_CARD,
        RECEIVE_GRAPH,
        SENDER_GRAPH,
        RECEIVE_COMPOSITE,
        SEND_COMPOSITE
    }

    /**
     * Shallow copy through Object.clone: primitive and String fields are copied, but lists,
     * shareLink, messageGraph and other objects are shared with the source, so changing a list
     * through one shows in the other. Since the class implements Cloneable, the catch branch and
     * its null result are not reached in practice.
     */
    @Override
    public ConversationMessage clone() {
        ConversationMessage message = null;

        try {
            message = (ConversationMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return message;
    }


}
