/*
 * Holds the state of one chat conversation as a serializable, cloneable and sortable bean, with
 * most server fields kept as text: "true"/"false" flags read through Boolean.parseBoolean,
 * comma-separated id lists split on demand, and times stored as numeric strings. Some accessors
 * keep pairs of fields in step, such as user_ids with interlocutor_user_ids and name with
 * conversation_name. The raw JSON strings for graph, department and scene data become objects only
 * when convertGraphInfo, convertDeptGroupChat or convertChatSceneConfig is called after the JSON
 * is set. Permission checks compare current_user_id with creator_id and the admin and prohibited
 * id lists. compareTo orders conversation lists by display order, top state and newest update_at.
 */
package com.welbefen.kit.internal.common.bean.im;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.DeptGroupChat;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.StringUtils2;

/**
 * 描述：会话对象
 */
public class Conversation implements Serializable, Cloneable, Comparable<Conversation> {

    /**
     * Changing this value makes Conversation objects serialized under the old value fail Java
     * deserialization.
     */
    private static final long serialVersionUID = 7278457612720439408L;

    public static final String CONVERSATION_TYPE_NORMAL = "conversation";
    public static final String CONVERSATION_TYPE_CATALOG = "catalog_conversation";
    public static final String CONVERSATION_TYPE_CUSTOM = "custom_conversation";

    /**
     * Starts at -999, as do ocu_id and conversation_id, rather than Java's default 0.
     */
    private int id = -999;
    private String type;
    private String name;
    private String conversation_name;
    /**
     * With the -999 default, isOCUConversation reports false until a positive id is set.
     */
    private int ocu_id = -999;
    private long deleteAt;
    private int conversation_id = -999;
    private int creator_id;
    /**
     * Text flag read by isDraft; only "true" in any letter case counts as set.
     */
    private String draft = "false";
    private int last_msg_id;
    private String last_msg_text;
    private int last_msg_state = 0;
    private int current_user_id;
    /**
     * Defaults to "true", so isNotify is true until a setter stores other text.
     */
    private String notify = "true";
    private String update_at;
    private String last_msg_system;

    private int last_msg_sender_id;
    private int msg_count;
    private String web_url;
    private String users_changed_at;
    private int feed_id;
    /**
     * Starts as an empty array; getUser_ids replaces it from interlocutor_user_ids whenever that
     * string is non-empty, so a direct setInterlocutor_user_ids call also changes what getUser_ids
     * returns.
     */
    private String[] user_ids = {};
    private int state;
    private String api_url;
    private String multi_user;
    private int version;
    private String message_order = "asc";
    private String conversation_openid;
    private int last_read_message_id;
    private String category_id;
    private long waterline;// 会话的水位标
    private boolean relate_dept_space;
    private String graph_json;
    private String graph_id;
    /**
     * Built from graph_json by convertGraphInfo; stays null or keeps its old value until that
     * method runs.
     */
    private ConversationGraph graphInfo;
    private String top_at;
    private String only_admin_change_name;
    private String is_secret_chat;
    private String dept_guest_user_ids;
    private String avatar_url;
    private String ornament_url;
    /**
     * Comma-separated admin ids; setAdmin_user_ids drops the creator's id from it, and the
     * permission checks treat the creator as an admin separately.
     */
    private String admin_user_ids;
    private boolean needDelete;
    private String last_msg_att_catalog;

    // 部门群组数据
    private String conv_departmentJSON;
    /**
     * Filled only by convertDeptGroupChat from conv_departmentJSON.
     */
    private DeptGroupChat conv_department;

    private String searchHitName;
    private boolean searchResult;
    private String invite_confirm;
    private String last_msg_att_title;
    private String noticeJson;
    private boolean noticeUnRead;

    // 会话场景化配置
    private String conv_scene_configJSON;
    /**
     * Filled by convertChatSceneConfig from conv_scene_configJSON, or set directly.
     */
    private ChatScenesConfig conv_scene_config;

    // 本地会话头像的过期时间
    private long local_avatar_url_expired;

    // 本地拼装的群聊头像地址
    private String local_avatar_url;

    private boolean is_dept_conv;

    private String last_msg_type;

    // 会话顺序
    private int display_order;

    private String last_msg_article_title;

    private int last_msg_seq; // 最后一条消息的 seq

    private int last_msg_row_id;// 最后一条消息的本地消息ID

    private String last_msg_row_local_sort_id;// 最后一条消息的LocalSortId

    private int last_msg_att_id;

    /**
     * Text flag read by isFixed; defaults to "false".
     */
    private String fixed = "false";

    /**
     * Text flag read by isDeleteType; defaults to "false".
     */
    private String delete_type = "false";

    private boolean large_conv;// 是否是超大群

    private boolean allow_exist;

    private boolean forbid_exit;

    private Boolean onlyPreview;

    /**
     * Comma-separated VIP ids; checkVip, addVip and getVipIds all work on this string.
     */
    private String vip_ids;

    /**
     * Recomputed from vip_ids on every getVipIds call, so it only mirrors the string.
     */
    private String[] mVipIds = {};

    /**
     * Comma-separated member ids; when non-empty it takes precedence over user_ids in getUser_ids
     * and is the source for convertInterlocutor_user_name.
     */
    private String interlocutor_user_ids;
    /**
     * Overwritten with the joined member names each time convertInterlocutor_user_name finds a
     * non-empty id list.
     */
    private String interlocutor_user_name;

    private int unread_messages_count;

    // 会话公告Json
    private String mStrConversationAnnounce;
    // 会话公告ID
    private int mConversationAnnounceId;
    // 会话公告时间
    private String mStrConversationUpdatedAt;

    // 是否有人@我
    private boolean isSomeoneAtMe = false;

    /** 是否是密聊会话 */
    public boolean isSecretChat() {
        // Boolean.parseBoolean gives true only for "true" ignoring case, so null or any other text
        // gives false.
        return Boolean.parseBoolean(is_secret_chat);
    }

    // 会话草稿文本

    private String draftText;

    public static final int CONVERSATION_STATE_CHAT = 1;
    public static final int CONVERSATION_STATE_CONTACT = 2;
    /**
     * 1 and 2 use separate bits, so 3 marks a conversation that carries both states.
     */
    public static final int CONVERSATION_STATE_CHAT_AND_CONTACT = CONVERSATION_STATE_CHAT + CONVERSATION_STATE_CONTACT; // 3

    /**
     * Uses the same parse rule as the other text flags: null returns false before parsing, and
     * only "true" in any case returns true.
     */
    public boolean isDeleteType() {
        if (delete_type == null)
            return false;
        else {
            return Boolean.parseBoolean(delete_type);
        }
    }

    private String custom_key;

    private boolean conv_space;

    public String getLast_msg_type() {
        return last_msg_type;
    }

    public void setLast_msg_type(String last_msg_type) {
        this.last_msg_type = last_msg_type;
    }

    public String getGraph_id() {
        return graph_id;
    }

    public void setGraph_id(String graph_id) {
        this.graph_id = graph_id;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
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

    /**
     * Returns conversation_name, not name. setName writes both so they agree, while
     * setConversation_name changes only the value returned here.
     */
    public String getName() {
        return conversation_name;
    }

    public void setName(String name) {
        this.name = name;
        this.conversation_name = name;
    }

    public String getConversation_name() {
        return conversation_name;
    }

    public void setConversation_name(String conversation_name) {
        this.conversation_name = conversation_name;
    }

    public int getLast_msg_id() {
        return last_msg_id;
    }

    public void setLast_msg_id(int last_msg_id) {
        this.last_msg_id = last_msg_id;
    }

    public int getLast_msg_state() {
        return last_msg_state;
    }

    public void setLast_msg_state(int last_msg_state) {
        this.last_msg_state = last_msg_state;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public boolean isNotify() {
        return Boolean.parseBoolean(notify);
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getLast_msg_system() {
        return last_msg_system;
    }

    public void setLast_msg_system(String last_msg_system) {
        this.last_msg_system = last_msg_system;
    }

    public int getLast_msg_sender_id() {
        return last_msg_sender_id;
    }

    public void setLast_msg_sender_id(int last_msg_sender_id) {
        this.last_msg_sender_id = last_msg_sender_id;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }

    public void setUnread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public void setLast_msg_text(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getUsers_changed_at() {
        return users_changed_at;
    }

    public void setUsers_changed_at(String users_changed_at) {
        this.users_changed_at = users_changed_at;
    }

    /**
     * @return the feed_id
     */
    public int getFeed_id() {
        return feed_id;
    }

    /**
     * @param feed_id
     *            the feed_id to set
     */
    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    /**
     * Each call re-splits interlocutor_user_ids when it is non-empty and stores the result. For
     * example, "3,5," becomes ["3","5"] because String.split drops trailing empty strings. When
     * interlocutor_user_ids is null or empty, the last stored array is returned.
     */
    public String[] getUser_ids() {
        // 覆盖本地缓存的user_ids
        if (!TextUtils.isEmpty(interlocutor_user_ids)) {
            this.user_ids = interlocutor_user_ids.split(",");
        }
        return user_ids;
    }

    /**
     * convertIdsToString writes a trailing comma, so ["3","5"] is stored as "3,5," and splits back
     * to the same two ids. An empty array stores "", which leaves getUser_ids returning the array
     * itself. A null array makes Arrays.asList throw NullPointerException.
     */
    public void setUser_ids(String[] user_ids) {
        this.user_ids = user_ids;
        // 同步更新interlocutor_user_ids
        this.interlocutor_user_ids = convertIdsToString(user_ids);
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTop_at() {
        return top_at;
    }

    public void setTop_at(String top_at) {
        this.top_at = top_at;
    }

    /**
     * top_at 不为空即为置顶会话。
     * 
     * @return
     */
    public boolean isTop() {
        return top_at != null && !"".equals(top_at);
    }

    public String getApi_url() {
        return this.api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getMulti_user() {
        return multi_user;
    }

    /**
     * Parses multi_user; null or any text other than "true" in any case gives false.
     */
    public boolean isMultiUser() {
        return Boolean.parseBoolean(multi_user);
    }

    public void setMulti_user(String multi_user) {
        this.multi_user = multi_user;
    }

    public String getMessage_order() {
        return message_order;
    }

    public void setMessage_order(String message_order) {
        this.message_order = message_order;
    }

    public void setConversation_openid(String conversation_openid) {
        this.conversation_openid = conversation_openid;
    }

    public String getConversation_openid() {
        return conversation_openid;
    }

    public int getOcu_id() {
        return ocu_id;
    }

    public void setOcu_id(int ocu_id) {
        this.ocu_id = ocu_id;
    }

    public int getLast_read_message_id() {
        return last_read_message_id;
    }

    public void setLast_read_message_id(int last_read_message_id) {
        this.last_read_message_id = last_read_message_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public long getWaterline() {
        return waterline;
    }

    public void setWaterline(long waterline) {
        this.waterline = waterline;
    }

    public long getDeleteAt() {
        return deleteAt;
    }

    public void setDeleteAt(long deleteAt) {
        this.deleteAt = deleteAt;
    }

    public boolean isConv_space() {
        return conv_space;
    }

    public void setConv_space(boolean conv_space) {
        this.conv_space = conv_space;
    }

    public boolean isRelate_dept_space() {
        return relate_dept_space;
    }

    public String getGraph_json() {
        return graph_json;
    }

    public void setGraph_json(String graph_json) {
        this.graph_json = graph_json;
    }

    public void setRelate_dept_space(boolean relate_dept_space) {
        this.relate_dept_space = relate_dept_space;
    }

    public ConversationGraph getGraphInfo() {
        return graphInfo;
    }

    public void setGraphInfo(ConversationGraph graphInfo) {
        this.graphInfo = graphInfo;
    }

    /**
     * Does nothing when graph_json is null or empty, keeping any earlier graphInfo. Otherwise it
     * replaces graphInfo with a new object and maps the JSON key thumbnail_url to the image
     * property. fastjson's getIntValue gives 0 for a missing id, and malformed JSON throws from
     * parseObject.
     */
    public void convertGraphInfo() {
        if (graph_json != null && !"".equals(graph_json)) {
            JSONObject jsonObject = JSON.parseObject(graph_json);

            graphInfo = new ConversationGraph();
            graphInfo.setId(jsonObject.getIntValue("id"));
            graphInfo.setTitle(jsonObject.getString("title"));
            graphInfo.setDescription(jsonObject.getString("description"));
            graphInfo.setApp_url(jsonObject.getString("app_url"));
            graphInfo.setImage(jsonObject.getString("thumbnail_url"));
            graphInfo.setUrl(jsonObject.getString("url"));
            graphInfo.setType(jsonObject.getString("type"));
        }
    }

    /**
     * Splits vip_ids and looks for an exact token match. With "12,34", checkVip("34") is true but
     * checkVip("3") is false. Null or empty vip_ids gives false.
     */
    public boolean checkVip(String userId) {
        if (vip_ids != null && !"".equals(vip_ids)) {
            String[] vipIds = vip_ids.split(",");
            List<String> vipList = Arrays.asList(vipIds);
            if (vipList.contains(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without checking for duplicates, and the argument may itself be a comma list: "12"
     * plus "34,56" gives "12,34,56". With no existing ids, the argument replaces the field as is,
     * including null.
     */
    public void addVip(String vip_ids) {
        if (this.vip_ids != null && !"".equals(this.vip_ids)) {
            this.vip_ids = this.vip_ids + "," + vip_ids;
        } else {
            this.vip_ids = vip_ids;
        }
    }

    public String getVip_ids() {
        return vip_ids;
    }

    /**
     * Rebuilt from vip_ids on each call, so the array always matches the string but costs a split
     * every time.
     */
    public String[] getVipIds() {
        this.mVipIds = convertIdsToArray(vip_ids);
        return mVipIds;
    }

    /**
     * Copies into a new ArrayList because Arrays.asList is fixed-size, so callers can add or
     * remove entries without touching vip_ids.
     */
    public List<String> getVipIDList() {
        String[] vipIds = getVipIds();
        return new ArrayList<String>(Arrays.asList(vipIds));
    }

    public void setVip_ids(String vip_ids) {
        this.vip_ids = vip_ids;
    }

    /**
     * Stores the ids with a trailing comma through convertIdsToString; getVipIds still yields the
     * same ids because split drops the trailing empty token.
     */
    public void setClose_friends(String[]ids){
        vip_ids = convertIdsToString(ids);
    }

    /**
     * Null and empty both map to an empty array, so callers can loop without a null check.
     */
    private String[] convertIdsToArray(String ids) {
        String[] idArray;
        if (ids == null || "".equals(ids)) {
            idArray = new String[] {};
        } else {
            idArray = ids.split(",");
        }
        return idArray;
    }

    /**
     * Every id, the last included, is followed by a comma: ["3","5"] gives "3,5," and an empty
     * array gives "".
     */
    private String convertIdsToString(String[] ids){
        List<String> idsList = Arrays.asList(ids);
        StringBuilder sb = new StringBuilder();
        for (String id : idsList) {
            sb.append(id).append(",");
        }
        return sb.toString();
    }

    /**
     * Copies the message's ids, type, attachment data, creation time and seq into the last_msg_
     * fields; last_msg_text and last_msg_state are left untouched. update_at takes the message's
     * created_at, which compareTo later parses as a long, so it must be numeric text for ordering
     * by time.
     */
    public void updateLastMessage(ConversationMessage msg) {
        setLast_msg_id(msg.getMessage_id());
        setLast_msg_system(msg.getSystem());
        setLast_msg_sender_id(msg.getSender_id());
        setLast_msg_type(msg.getType());
        setLast_msg_att_id(msg.getFile_id());
        setLast_msg_att_catalog(msg.getMessage_type());
        setLast_msg_att_title(msg.getName());
        setUpdate_at(msg.getCreated_at());
        setLast_msg_row_id(msg.getId());
        setLast_msg_row_local_sort_id(msg.getLocalSortId());

        setLast_msg_seq(msg.getSeq());
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLast_msg_seq() {
        return last_msg_seq;
    }

    public void setLast_msg_seq(int last_msg_seq) {
        this.last_msg_seq = last_msg_seq;
    }

    public int getLast_msg_row_id() {
        return last_msg_row_id;
    }

    public void setLast_msg_row_id(int last_msg_row_id) {
        this.last_msg_row_id = last_msg_row_id;
    }

    public String getLast_msg_row_local_sort_id() {
        return last_msg_row_local_sort_id;
    }

    public void setLast_msg_row_local_sort_id(String last_msg_row_local_sort_id) {
        this.last_msg_row_local_sort_id = last_msg_row_local_sort_id;
    }

    public String getCustom_key() {
        return custom_key;
    }

    public void setCustom_key(String custom_key) {
        this.custom_key = custom_key;
    }

    public static final String DRAFT_INPUT_TEXT = "c_draft_input_text";
    public static final String DRAFT_REPLY_TEXT = "c_draft_reply_text";

    /**
     * Uses only its arguments, not draftText; true when either string has content.
     */
    public boolean draftTextNotEmpty(String replyDraftText, String inputDraftText) {
        return !TextUtils.isEmpty(replyDraftText) || !TextUtils.isEmpty(inputDraftText);
    }

    // 获取输入框草稿, 草稿为json格式时取其中的输入文本
    public String getDraftText() {
        // draftText holds either plain input text or a JSON object keyed by DRAFT_INPUT_TEXT and
        // DRAFT_REPLY_TEXT, and the contains check skips parsing for plain text. For
        // {"c_draft_input_text":"hi"} this returns "hi". If the JSON lacks the key or parsing
        // throws, the raw draftText is returned, and null or empty draftText comes back unchanged.
        if (!TextUtils.isEmpty(draftText)) {
            if (draftText.contains(DRAFT_INPUT_TEXT)) {
                try {
                    JSONObject jsonObject = JSON.parseObject(draftText);
                    if (jsonObject != null && jsonObject.containsKey(DRAFT_INPUT_TEXT)) {
                        return jsonObject.getString(DRAFT_INPUT_TEXT);
                    } else {
                        return draftText;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return draftText;
    }


    // 获取回复草稿, json格式
    public String getReplyDraftText() {
        // Returns "" instead of null for every miss: empty draftText, no DRAFT_REPLY_TEXT key, or
        // a parse failure. Callers can therefore test the result with isEmpty alone. A hit returns
        // the string stored under that key.
        if (TextUtils.isEmpty(draftText)) {
            return "";
        }
        if (!draftText.contains(DRAFT_REPLY_TEXT)) {
            return "";
        }
        try {
            JSONObject jsonObject = JSON.parseObject(draftText);
            if (jsonObject != null && jsonObject.containsKey(DRAFT_REPLY_TEXT)) {
                return jsonObject.getString(DRAFT_REPLY_TEXT);
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public void setDraftText(String inputText) {
        this.draftText = inputText;
    }

    /**
     * Returns draftText unparsed, whether plain text or the JSON form, so it can be saved back as
     * is.
     */
    public String getCacheDraftText() {
        return draftText;
    }

    /**
     * The creator is always an admin. Otherwise each non-empty token of admin_user_ids is parsed
     * as an int and compared with current_user_id. For example, "7,,9" with current user 9 skips
     * the empty token and returns true. A non-numeric token throws NumberFormatException.
     * synchronized locks this instance, the same lock used by hasAdminAuthorityPersonal and
     * isMineProhibited.
     */
    public synchronized boolean hasAdminAuthority() {
        if(this.creator_id == this.current_user_id) {
            return true;
        }
        if(TextUtils.isEmpty(this.admin_user_ids)) {
            return false;
        } else {
            String users_Ids[] = this.admin_user_ids.split(",");
            for (String admin_id : users_Ids) {
                if (!TextUtils.isEmpty(admin_id)) {
                    if (Integer.parseInt(admin_id) == this.current_user_id)
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * Runs the same test as hasAdminAuthority, but for the given uid instead of current_user_id.
     */
    public synchronized boolean hasAdminAuthorityPersonal(int uid) {
        if(this.creator_id == uid) {
            return true;
        }
        if(TextUtils.isEmpty(this.admin_user_ids)) {
            return false;
        }
        String users_Ids[] =  this.admin_user_ids.split(",");
        for(String admin_id:users_Ids)
        {
            if(!TextUtils.isEmpty(admin_id)) {
                if (Integer.parseInt(admin_id) == uid)
                    return true;
            }
        }
        return false;
    }

    public String getAdmin_user_ids() {
        return admin_user_ids;
    }

    /**
     * Removes the creator's id so the list holds only the other admins: creator 5 with "5,7,9"
     * stores "7,9". The filter reads creator_id at call time, so setCreator_id has to run first,
     * otherwise ids are compared against the default 0. Empty tokens inside the list are kept, as
     * in "7,,9". An empty or null argument is stored as given.
     */
    public void setAdmin_user_ids(String admin_user_ids) {
        if (!TextUtils.isEmpty(admin_user_ids)) {
            String users_Ids[] = admin_user_ids.split(",");
            List<String> userIdList = Arrays.asList(users_Ids);
            StringBuilder buffer = new StringBuilder();
            for (String userId : userIdList) {
                if (!TextUtils.isEmpty(userId)) {
                    if (userId.equals(String.valueOf(creator_id))) {
                        continue;
                    }
                }

                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(userId);
            }
            this.admin_user_ids = buffer.toString();
        } else {
            this.admin_user_ids = admin_user_ids;
        }
    }

    public String getOnly_admin_change_name() {
        return only_admin_change_name;
    }

    public void setOnly_admin_change_name(String only_admin_change_name) {
        this.only_admin_change_name = only_admin_change_name;
    }

    public String getIs_secret_chat() {
        return is_secret_chat;
    }

    public void setIs_secret_chat(String is_secret_chat) {
        this.is_secret_chat = is_secret_chat;
    }

    public boolean isOnlyAdminChangeName() {
        return Boolean.parseBoolean(only_admin_change_name);
    }

    public int getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public String getDept_guest_user_ids() {
        return dept_guest_user_ids;
    }

    public void setDept_guest_user_ids(String dept_guest_user_ids) {
        this.dept_guest_user_ids = dept_guest_user_ids;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    // 群聊优先使用本地拼装的头像
    public String getDisplayAvatarUrl() {
        // One-to-one conversations always use avatar_url; multi-user ones use local_avatar_url
        // when non-empty and fall back to avatar_url.
        if (!isMultiUser()) {
            return avatar_url;
        }
        if (!TextUtils.isEmpty(local_avatar_url)) {
            return local_avatar_url;
        }
        return avatar_url;
    }

    public String getOrnament_url() {
        return ornament_url;
    }

    public void setOrnament_url(String ornament_url) {
        this.ornament_url = ornament_url;
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    public String getLast_msg_att_catalog() {
        return last_msg_att_catalog;
    }

    public void setLast_msg_att_catalog(String last_msg_att_catalog) {
        this.last_msg_att_catalog = last_msg_att_catalog;
    }

    public String getSearchHitName() {
        return searchHitName;
    }

    public void setSearchHitName(String searchHitName) {
        this.searchHitName = searchHitName;
    }

    public boolean isSearchResult() {
        return searchResult;
    }

    public void setSearchResult(boolean searchResult) {
        this.searchResult = searchResult;
    }

    /**
     * Parses invite_confirm; null or any text other than "true" gives false.
     */
    public boolean isInvite() {
        return Boolean.parseBoolean(invite_confirm);
    }

    public String getInvite_confirm() {
        return invite_confirm;
    }

    public void setInvite_confirm(String invite_confirm) {
        this.invite_confirm = invite_confirm;
    }

    public boolean isDraft() {
        return Boolean.parseBoolean(draft);
    }

    public boolean isFixed() {
        return Boolean.parseBoolean(fixed);
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    public String getLast_msg_att_title() {
        return last_msg_att_title;
    }

    public void setLast_msg_att_title(String last_msg_att_title) {
        this.last_msg_att_title = last_msg_att_title;
    }

    public int getLast_msg_att_id() {
        return last_msg_att_id;
    }

    public void setLast_msg_att_id(int att_id) {
        this.last_msg_att_id = att_id;
    }

    public String getConv_departmentJSON() {
        return conv_departmentJSON;
    }

    public DeptGroupChat getConv_department() {
        return conv_department;
    }

    public void setConv_departmentJSON(String departmentJSON) {
        this.conv_departmentJSON = departmentJSON;
    }

    /**
     * Leaves conv_department unchanged when the JSON is empty. Otherwise fastjson maps the JSON
     * onto DeptGroupChat, and malformed JSON throws.
     */
    public void convertDeptGroupChat() {
        if (!TextUtils.isEmpty(conv_departmentJSON)) {
            conv_department = JSON.parseObject(conv_departmentJSON, DeptGroupChat.class);
        }
    }

    public String getConv_scene_configJSON() {
        return conv_scene_configJSON;
    }

    public void setConv_scene_configJSON(String conv_scene_configJSON) {
        this.conv_scene_configJSON = conv_scene_configJSON;
    }

    /**
     * Follows the same pattern as convertDeptGroupChat, for the scene configuration, and also
     * keeps the old value on empty JSON.
     */
    public void convertChatSceneConfig() {
        if (!TextUtils.isEmpty(conv_scene_configJSON)) {
            conv_scene_config = JSON.parseObject(conv_scene_configJSON, ChatScenesConfig.class);
        }
    }

    public void setConv_scene_config(ChatScenesConfig conv_scene_config) {
        this.conv_scene_config = conv_scene_config;
    }

    public ChatScenesConfig getConv_scene_config() {
        return conv_scene_config;
    }

    public long getLocalAvatarUrlExpired() {
        return local_avatar_url_expired;
    }

    public void setLocalAvatarUrlExpired(long local_avatar_url_expired) {
        this.local_avatar_url_expired = local_avatar_url_expired;
    }

    public String getLocalAvatarUrl() {
        return local_avatar_url;
    }

    public void setLocalAvatarUrl(String local_avatar_url) {
        this.local_avatar_url = local_avatar_url;
    }

    public boolean isIs_dept_conv() {
        return is_dept_conv;
    }

    public void setIs_dept_conv(boolean is_dept_conv) {
        this.is_dept_conv = is_dept_conv;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public String getLast_msg_article_title() {
        return last_msg_article_title;
    }

    public void setLast_msg_article_title(String last_msg_article_title) {
        this.last_msg_article_title = last_msg_article_title;
    }

    public String getFixed() {
        return fixed;
    }

    public void setDelete_type(String delete_type) {
        this.delete_type = delete_type;
    }

    public String getDelete_type() {
        return delete_type;
    }

    /**
     * True only for a positive ocu_id, so both 0 and the -999 default count as not set.
     */
    public boolean isOCUConversation() {
        return ocu_id > 0;
    }

    /* 会话是否全员禁言 */
    private boolean prohibited;

    /* 被禁言成员的ID */
    private String prohibitedUserIds;

    public boolean isProhibited() {
        return prohibited;
    }

    public void setProhibited(boolean prohibited) {
        this.prohibited = prohibited;
    }

    public String getProhibitedUserIds() {
        return prohibitedUserIds;
    }

    public void setProhibitedUserIds(String prohibitedUserIds) {
        this.prohibitedUserIds = prohibitedUserIds;
    }

    /**
     * The admin check runs first, so admins and the creator bypass both the conversation-wide flag
     * and the per-user list. Tokens of prohibitedUserIds are parsed as ints, so a non-numeric
     * token throws NumberFormatException. The nested hasAdminAuthority call re-enters the same
     * monitor, which Java allows.
     */
    public synchronized boolean isMineProhibited() {
        // 管理员不会被禁言
        if (hasAdminAuthority()) {
            return false;
        }
        // 会话被禁言
        if (prohibited) {
            return true;
        }
        // 某些人被禁言
        if (TextUtils.isEmpty(prohibitedUserIds)) {
            return false;
        }
        String[] prohibitIds = prohibitedUserIds.split(",");
        if (prohibitIds != null && prohibitIds.length > 0) {
            for (String prohibitedId : prohibitIds) {
                if (!TextUtils.isEmpty(prohibitedId)) {
                    if (Integer.parseInt(prohibitedId) == this.current_user_id)
                        return true;
                }
            }
        }

        return false;
    }

    // 当前用户是否是会话中的成员
    public boolean isCurrentUserInGroupChat() {
        // Goes through getUser_ids, so interlocutor_user_ids wins when set. Ids are compared as
        // strings against current_user_id: user 9 with "7,9," returns true.
        String[] userIds = getUser_ids();
        if (userIds != null && userIds.length > 0) {
            for (String uid : userIds) {
                if (String.valueOf(getCurrent_user_id()).equals(uid)) {
                    return true;
                }

            }

        }
        return false;
    }

    public boolean isLarge_conv() {
        return large_conv;
    }

    public void setLarge_conv(boolean large_conv) {
        this.large_conv = large_conv;
    }

    public boolean isForbid_exit() {
        return forbid_exit;
    }

    public void setForbid_exit(boolean forbid_exit) {
        this.forbid_exit = forbid_exit;
    }

    public String getInterlocutor_user_ids() {
        return interlocutor_user_ids;
    }

    public void setInterlocutor_user_ids(String interlocutor_user_ids) {
        this.interlocutor_user_ids = interlocutor_user_ids;
    }

    public String getInterlocutor_user_name() {
        return interlocutor_user_name;
    }

    public void setInterlocutor_user_name(String interlocutor_user_name) {
        this.interlocutor_user_name = interlocutor_user_name;
    }

    /**
     * 拼接会话成员名称，最多取前 nameCount 个成员，以“、”分隔
     * 
     * @param context
     * @param nameCount
     * @return
     */
    public String convertInterlocutor_user_name(Context context, int nameCount) {
        // Looks only at the first min(nameCount, id count) ids, and skipped ids still use up that
        // limit. selfId comes from the cached current identity, or -999 when none is known. An id
        // is looked up when the conversation is multi-user, when
        // StringUtils2.hasValueOtherThan(userIds, selfId) is false, or when the id differs from
        // selfId. So in a conversation that is not multi-user, the current user's own id is looked
        // up only when hasValueOtherThan returns false.
        StringBuilder name = new StringBuilder();
        if (interlocutor_user_ids != null && !"".equals(interlocutor_user_ids)) {
            String[] userIds = interlocutor_user_ids.split(",");

            int addedPersonCount = nameCount;
            if (userIds.length <= addedPersonCount) {
                addedPersonCount = userIds.length;
            }

            for (int i = 0; i < addedPersonCount; i++) {
                if (null == userIds[i] || "".equals(userIds[i]))
                    continue;
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                int selfId = -999;
                if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                    selfId = userAccount.getCurrentIdentity().getId();
                }

                if (isMultiUser() || !StringUtils2.hasValueOtherThan(userIds, selfId)
                        || Boolean.valueOf(multi_user) || !TextUtils.equals(String.valueOf(selfId), userIds[i])) {
                    CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, userIds[i]);
                    // 跳过 role_code 为 5 的人员
                    if (person != null && person.getRole_code() != 5) {
                        // The separator is written before every found name except at index 0. If
                        // the person at index 0 is skipped or not cached, the result starts with
                        // "、": ids "8,9" with 8 missing and 9 named B give "、B".
                        if (i != 0) {
                            name.append("、");
                        }
                        name.append(person.getName());
                    }
                }

            }
            // 拼接字符串处理
            interlocutor_user_name = name.toString();
            // Strips one leading separator, which turns "、B" into "B"; otherwise it strips one
            // trailing separator.
            if (interlocutor_user_name.startsWith("、")) {
                interlocutor_user_name = interlocutor_user_name.substring(1);
            } else if (interlocutor_user_name.endsWith("、")) {
                interlocutor_user_name = interlocutor_user_name.substring(0, interlocutor_user_name.length() - 1);
            }

        }
        // When interlocutor_user_ids is null or empty, the previously stored name is returned
        // unchanged.
        return interlocutor_user_name;
    }

    /**
     * 拼接会话成员名称，最多取前 10 个成员
     * 
     * @param context
     * @return
     */
    public String convertInterlocutor_user_name(Context context) {
       return convertInterlocutor_user_name(context,10);
    }

    /**
     * Two conversations are equal when both conversation_id and current_user_id match, so the same
     * conversation held for different users stays distinct; hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Conversation)
            && (this.conversation_id == ((Conversation) o).getConversation_id()
                && this.current_user_id == ((Conversation) o).getCurrent_user_id());
    }

    /**
     * Combines the fields equals compares: conversation 2 for user 5 hashes to 31 * 2 + 5 = 67.
     */
    @Override
    public int hashCode() {
        return 31 * conversation_id + current_user_id;
    }

    public boolean isSomeoneAtMe() {
        return isSomeoneAtMe;
    }

    public void setSomeoneAtMe(boolean someoneAtMe) {
        isSomeoneAtMe = someoneAtMe;
    }

    /**
     * Object.clone makes a shallow copy, so arrays such as user_ids and objects such as graphInfo
     * are shared with the original. The class implements Cloneable, so super.clone does not throw
     * here; the catch would log and return null.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            MXLog.e("mx_app_warning", e);
        }
        return object;
    }

    public String getmStrConversationAnnounce() {
        return mStrConversationAnnounce;
    }

    public void setmStrConversationAnnounce(String mStrConversationAnnounce) {
        this.mStrConversationAnnounce = mStrConversationAnnounce;
    }

    public int getmConversationAnnounceId() {
        return mConversationAnnounceId;
    }

    public void setmConversationAnnounceId(int mConversationAnnounceId) {
        this.mConversationAnnounceId = mConversationAnnounceId;
    }

    public String getmStrConversationUpdatedAt() {
        return mStrConversationUpdatedAt;
    }

    public void setmStrConversationUpdatedAt(String mStrConversationUpdatedAt) {
        this.mStrConversationUpdatedAt = mStrConversationUpdatedAt;
    }

    // 是否有未读的VIP消息
    public boolean isUnreadVipMsg() {
        // Plain flag set through setUnreadVipMsg; this class does not derive it from vip_ids.
        return isUnreadVipMsg;
    }

    public void setUnreadVipMsg(boolean unreadVipMsg) {
        isUnreadVipMsg = unreadVipMsg;
    }

    private boolean isUnreadVipMsg = false;


    public boolean isAuto_sync() {
        return auto_sync;
    }

    public void setAuto_sync(boolean auto_sync) {
        this.auto_sync = auto_sync;
    }

    private boolean auto_sync;

    public String getNoticeJson() {
        return noticeJson;
    }

    public void setNoticeJson(String noticeJson) {
        this.noticeJson = noticeJson;
    }

    public String getConversation_remark() {
        return conversation_remark;
    }

    public void setConversation_remark(String conversation_remark) {
        this.conversation_remark = conversation_remark;
    }

    private String conversation_remark;

    public boolean isNoticeUnRead() {
        return noticeUnRead;
    }

    public void setNoticeUnRead(boolean noticeUnRead) {
        this.noticeUnRead = noticeUnRead;
    }

    public boolean isOnly_admin_top_message() {
        return only_admin_top_message;
    }

    public void setOnly_admin_top_message(boolean only_admin_top_message) {
        this.only_admin_top_message = only_admin_top_message;
    }

    // 默认为true
    private boolean only_admin_top_message = true;

    /**
     * A negative result puts this conversation first. Rules are checked in order and the first
     * match decides: display_order and top state when only one side has a category_id, then
     * display_order and top state between uncategorized ones, then time. A null argument compares
     * as equal.
     */
    @Override
    public int compareTo(Conversation another) {
        if (another == null)
            return 0;
        try {
            // A conversation without category_id goes before one with a category when it has a
            // positive display_order; the next check is the mirror case.
            if (TextUtils.isEmpty(this.getCategory_id()) && !TextUtils.isEmpty(another.getCategory_id())
                && this.display_order > 0) {
                return -1;
            }
            if (!TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id())
                && another.getDisplay_order() > 0) {
                return 1;
            }
            // Uses the same split by category, but decides by a non-empty top_at.
            if (TextUtils.isEmpty(this.getCategory_id()) && !TextUtils.isEmpty(another.getCategory_id())
                && !TextUtils.isEmpty(this.top_at)) {
                return -1;
            }
            if (!TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id())
                && !TextUtils.isEmpty(another.getTop_at())) {
                return 1;
            }
            // When both are uncategorized, the higher display_order comes first: 3 against 1 gives
            // -1.
            if (TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id())
                && this.display_order > another.getDisplay_order()) {
                return -1;
            }
            if (TextUtils.isEmpty(this.category_id) && TextUtils.isEmpty(another.getCategory_id())
                && this.display_order < another.getDisplay_order()) {
                return 1;
            }
            // When both are uncategorized with equal display_order, a topped conversation comes
            // before an untopped one.
            if (TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id())
                && !TextUtils.isEmpty(this.top_at) && TextUtils.isEmpty(another.getTop_at())) {
                return -1;
            }
            if (TextUtils.isEmpty(this.getCategory_id()) && TextUtils.isEmpty(another.getCategory_id())
                && TextUtils.isEmpty(this.top_at) && !TextUtils.isEmpty(another.getTop_at())) {
                return 1;
            }
            // 时间为空时不参与排序
            if (TextUtils.isEmpty(this.update_at)) {
                return 0;
            }

            // An empty time on either side ends the comparison, so none of the later rules apply.
            if (TextUtils.isEmpty(another.getUpdate_at())) {
                return 0;
            }
            // When either last_msg_state is non-zero, numeric update_at decides and equal times
            // return 0 here, so the draft and secret-chat rules below are not reached.
            if (this.last_msg_state != 0
                || another.getLast_msg_state() != 0) {
                // 最后一条消息决定时间
                if (Long.parseLong(this.update_at) > Long.parseLong(another.getUpdate_at())) {
                    return -1;
                } else if (Long.parseLong(this.update_at) < Long.parseLong(another.getUpdate_at())) {
                    return 1;
                } else if (Long.valueOf(this.update_at).equals(Long.valueOf(another.getUpdate_at()))) {
                    return 0;
                }
            }

            // With a draft on either side, time decides in the same way; this.draftText is read
            // raw, while the other side goes through getDraftText.
            if (!TextUtils.isEmpty(this.draftText) || !TextUtils.isEmpty(another.getDraftText())) {
                // 存在草稿，按照时间进行排序
                if (Long.parseLong(this.update_at) > Long.parseLong(another.getUpdate_at())) {
                    return -1;
                } else if (Long.parseLong(this.update_at) < Long.parseLong(another.getUpdate_at())) {
                    return 1;
                } else if (Long.valueOf(this.update_at).equals(Long.valueOf(another.getUpdate_at()))) {
                    return 0;
                }
            }
            // Between two secret chats, the topped one comes first; the next check is the mirror
            // case.
            if (this.isSecretChat() && another.isSecretChat() && !TextUtils.isEmpty(this.top_at)
                && TextUtils.isEmpty(another.top_at)) {
                return -1;
            }

            if (this.isSecretChat() && another.isSecretChat() && TextUtils.isEmpty(this.top_at)
                && !TextUtils.isEmpty(another.top_at)) {
                return 1;
            }

            // Two untopped secret chats are ordered by time. Equal times fall through and compare
            // as equal.
            if (this.isSecretChat() && another.isSecretChat() && TextUtils.isEmpty(this.top_at)
                && TextUtils.isEmpty(another.top_at)) {
                if (Long.parseLong(this.update_at) > Long.parseLong(another.getUpdate_at())) {
                    return -1;
                } else if (Long.parseLong(this.update_at) < Long.parseLong(another.getUpdate_at())) {
                    return 1;
                }
            }

            // Default rule: the newer update_at comes first, so "200" against "100" gives -1.
            if (Long.parseLong(this.update_at) > Long.parseLong(another.getUpdate_at())) {
                return -1;
            } else if (Long.parseLong(this.update_at) < Long.parseLong(another.getUpdate_at())) {
                return 1;
            } else if (Long.valueOf(this.update_at).equals(Long.valueOf(another.getUpdate_at()))) {
                return 0;
            }
        } catch (Exception ex) {
            // Non-numeric update_at makes parseLong throw; the exception is printed and the pair
            // compares as equal.
            ex.printStackTrace();
        }

        return 0;
    }
}
