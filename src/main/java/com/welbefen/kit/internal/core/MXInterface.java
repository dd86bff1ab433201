/*
 * Catalogs the server endpoints the client calls as enum constants, each pairing a path template
 * with a class object. A caller picks a constant, fills the template's %d and %s placeholders with
 * insertParam, then reads the filled path with getFormatFace on the same thread. getInsType gives
 * the unfilled template and getClazz gives the paired class. Each constant is one instance shared
 * by the whole program, so its last filled path is kept both in a field every thread reads and in
 * a per-thread slot, and insertParam has to run before getFormatFace for the read to reflect the
 * caller's arguments. Most templates are relative paths beginning with a slash, a few begin with
 * %s so the caller supplies the base or the whole path, and one is a complete address.
 */
package com.welbefen.kit.internal.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each constant holds its template, the class it was declared with, and the mutable formatting
 * state described below. Several constants share an identical template but are still separate
 * objects, so filling one never changes what another returns.
 */
public enum MXInterface {

    /**
     * Has no placeholder, so insertParam with no arguments and a plain getFormatFace both return
     * this text unchanged, query suffix included.
     */
    PING("/api/v1/ping?a", Object.class),
    OAUTH2("/oauth2/token", Object.class),
    USER_IDENTIFY("/api/v1/users/current/networks", Object.class),
    GET_USER_IDS_BY_LOGINNAMES("/api/v1/networks/about_user", Object.class),

    /* Message */
    CONVERSATION_TOPIC_MESSAGE_LIST("/api/v1/messages/in_conv/%d", HashMap.class),
    /**
     * Same template and same HashMap class as NEW_MESSAGE; only the constant chosen tells the two
     * uses apart.
     */
    DEFAULT_MESSAGE_LIST("/api/v1/messages", HashMap.class),
    ATTENTION_MESSAGE_LIST("/api/v1/messages/following", HashMap.class),
    MY_MESSAGE_LIST("/api/v1/messages/from_user/current", HashMap.class),
    LIKED_MESSAGE_LIST("/api/v1/messages/liked_by/current", HashMap.class),
    /**
     * Shares its path with STORE_MESSAGE, but this constant is paired with HashMap while
     * STORE_MESSAGE has Object, so getClazz is the only value on which the two differ.
     */
    STORAGED_MESSAGE_LIST("/api/v1/messages/bookmarked_by/current",
            HashMap.class),
    /**
     * The single %d is the path's last segment: insertParam(42) yields
     * "/api/v1/messages/in_group/42". A following insertParam(43) yields ".../in_group/43", not a
     * value built on 42, because every call formats from the unfilled template.
     */
    GROUP_MESSAGE_LIST("/api/v1/messages/in_group/%d", HashMap.class),
    USER_PERSONAL_MESSAGE_LIST("/api/v1/messages/from_user/personal/%d",
            HashMap.class),
    /**
     * REPLY_MESSAGE_LIST and LOAD_MESSAGE_THREAD have the same template and class and keep
     * separate formatted state.
     */
    REPLY_MESSAGE_LIST("/api/v1/messages/in_thread/%d", HashMap.class),
    LOAD_MESSAGE_THREAD("/api/v1/messages/in_thread/%d", HashMap.class),
    QUERY_MESSAGE_LIST("/api/v1/search/in_group", HashMap.class),
    GET_PRIVATE_MESSAGE_LIST(
            "/api/v1/messages/in_conversation/%d", HashMap.class),
    /**
     * The one %d fills the is_followed_by value. Every other part of the query is fixed in the
     * template and is not changed by insertParam.
     */
    ADDRESS_BOOK_LIST("/api/v1/users?page_size=999999999&is_followed_by=%d",
            HashMap.class),

    /**
     * 获取用户列表
     */
    GET_USER_LIST(
            "/api/v1/autocomplete?q=&limit=5&models=user%3A999999999",
            HashMap.class),
    /* Message */

    STORE_MESSAGE("/api/v1/messages/bookmarked_by/current", Object.class),
    /**
     * The id goes into the query rather than the path, so the path part matches STORE_MESSAGE:
     * insertParam(9L) yields "/api/v1/messages/bookmarked_by/current?message_id=9".
     */
    UNSTORE_MESSAGE("/api/v1/messages/bookmarked_by/current?message_id=%d",
            Object.class),
    LIKE_MESSAGE("/api/v1/messages/liked_by/current", Object.class),
    DISLIKE_MESSAGE("/api/v1/messages/dis_liked_by/current", Object.class),
    UNLIKE_MESSAGE("/api/v1/messages/liked_by/current?message_id=%d",
            Object.class),
    UNDISLIKE_MESSAGE("/api/v1/messages/dis_liked_by/current?message_id=%d",
            Object.class),
    DELETE_MESSAGE("/api/v1/messages/%d", Object.class),
    REPLY_CONVERSATION_MESSAGE_LIST(
            "/api/v1/conversations/replies/about_message/%d", Object.class),
    /**
     * Two placeholders are filled in order, an integral id and then text: insertParam(12, "3,4")
     * yields "/api/v1/conversations/12/replies?message_ids=3,4". The %s text is inserted exactly
     * as given, with no URL encoding.
     */
    REPLY_CONVERSATION_MESSAGE_LIST_MISSED(
            "/api/v1/conversations/%d/replies?message_ids=%s", Object.class),
    DELETE_THREAD_TOPIC("/api/v1/threads/%d/topics/%d", Object.class),
    ADD_THREAD_TOPIC("/api/v1/threads/%d/topics", Object.class),

    /**
     * 添加话题到绑定话题列表
     */
    ADD_THREAD_TOPICS("/api/v1/threads/%d/add_topics", Object.class),

    CREATE_TOPIC("/api/v1/topics", Object.class),
    TOPIC_AUTOCOMPLETE("/api/v1/autocomplete", Object.class),

    NEW_MESSAGE("/api/v1/messages", HashMap.class),
    /**
     * A %s takes any object through its string form, so insertParam(7) yields
     * "/api/v1/mini_tasks/7" and insertParam("all") yields "/api/v1/mini_tasks/all".
     */
    TASK_OPERATION("/api/v1/mini_tasks/%s", HashMap.class),
    /**
     * The whole template is one %s, so the filled path is exactly the argument's text:
     * insertParam("/x/y") yields "/x/y". This lets an arbitrary path go through the same
     * format-then-read steps as the fixed endpoints.
     */
    NO_OPERATION("%s", Object.class),
    GET_ALL_TASK_LIST("/api/v1/mini_tasks/all", HashMap.class),
    GET_CREATE_BY_ME_TASK_LIST("/api/v1/mini_tasks/created_by/current",
            HashMap.class),
    GET_ASSIGNED_BY_ME_TASK_LIST("/api/v1/mini_tasks/assigned_by/current",
            HashMap.class),
    GET_GROUP_TASK_LIST("/api/v1/mini_tasks/in_group", HashMap.class),
    /**
     * Same "%s" template as NO_OPERATION and COMMON_SERVER_REQUEST, but paired with HashMap
     * instead of Object.
     */
    NO_OPERATION_MAP("%s", HashMap.class),

    /* Mini app */
    MODULES_OPERATOR("/api/v1/mmodules/%d", Object.class),

    /* Files retrieve */
    UPLOAD_FILE("/api/v1/uploaded_files", Object.class),
    DELETE_UPLOAD_FILE("/api/v1/uploaded_files/%d", Object.class),
    /**
     * The %s lands in the file_ids query value verbatim, so any separator or encoding between
     * several ids has to be in the argument already.
     */
    DELETE_UPLOAD_FILES("/api/v1/uploaded_files/by_file_ids?file_ids=%s", Object.class),
    UPLOAD_FILE_BREAK_POINT_CONVERSATION("/api/v1/uploaded_files/conv_file", Object.class),
    UPLOAD_FILE_BREAK_POINT_CIRCLE("/api/v1/uploaded_files/group_file", Object.class),
    UPLOAD_FILE_PRE_UPLOAD("/mx_file_server/api/v1/uploaded_files/pre_upload_file", Object.class),
    /**
     * The template ends in a slash and has no placeholder, so insertParam leaves it unchanged.
     */
    UPLOAD_FILE_TUS("/mx_file_server/tusd/files/", Object.class),
    UPLOAD_FILE_UPLOADED("/mx_file_server/api/v1/uploaded_files/post_upload_file", Object.class),

    /* yun file */
    STORE_FILE_TO_CLOUD_STORAGE("/api/v2/file_upload2_wp/", Object.class),

    SIGNOUT("/api/v1/users/current/devices/%s", Object.class),
    /**
     * The first %s fills the user path segment and the second fills is_followed_by:
     * insertParam("5", "8") yields "/api/v1/users/5?include_user_info=true&is_followed_by=8".
     * Either value may also be a number, since %s accepts any object.
     */
    GET_PERSONAL_INFO("/api/v1/users/%s?include_user_info=true&is_followed_by=%s",
            HashMap.class),
    /**
     * The same users/{id} resource as GET_PERSONAL_INFO, but here the placeholder is %d, so only
     * integral ids are accepted.
     */
    SAVE_ACCOUNT_INFO("/api/v1/users/%d", Object.class),

    /* 上传头像 */
    UPLOAD_HEADER("/api/v1/photos?auto_save=true", Object.class),

    /**
     * 上传圈子背景图片
     */
    UPLOAD_CIRCLE_BG("/api/v1/photos/workcircle_background?auto_save=true", Object.class),

    /* 重置密码 */
    RESET_PASSWORD("/api/v1/users/reset_password", Object.class),

    /**
     * 查询私信消息
     */
    GET_PRIVATE_MSG_LIST("/api/v1/messages/private?threaded=extended",
            HashMap.class),

    GET_ALL_GROUPS("/api/v1/groups", HashMap.class),

    GET_GROUP_MEMBERS("/api/v1/groups/%d/all_members", Object.class),

    /**
     * CHANGE_GROUP_NAME and DELETE_GROUP share this template and the HashMap class.
     */
    CHANGE_GROUP_NAME("/api/v1/groups/%d", HashMap.class),

    NEW_GROUP("/api/v1/groups", Object.class),

    DELETE_GROUP("/api/v1/groups/%d", HashMap.class),

    /**
     * Two %d values are filled in order, the group id first and then the member id: insertParam(3,
     * 11) yields "/api/v1/groups/3/members/11".
     */
    DELETE_GROUP_MEMBER("/api/v1/groups/%d/members/%d", HashMap.class),

    OPERATE_GROUPS("/api/v1/groups/%s/members", Object.class),

    /**
     * This constant and the other network constants beside it are paired with ArrayList rather
     * than HashMap or Object.
     */
    RELATED_NETWORKS("/api/v1/networks/related", ArrayList.class),
    MY_NETWORKS("/api/v1/networks/my_joined", ArrayList.class),
    OUR_NETWORKS("/api/v1/networks/ours", ArrayList.class),

    OPERATE_NETWORKS("/api/v1/networks/%s/members", HashMap.class),

    /* Files retrieve */
    GET_UPLOADED_FILE_LIST("/api/v1/uploaded_files/uploaded_by_me",
            HashMap.class),
    GET_FOLLOWED_FILE_LIST("/api/v1/uploaded_files/followed_by_me",
            HashMap.class),
    GET_GROUP_FILE_LIST("/api/v1/uploaded_files/in_group/%d", HashMap.class),
    GET_USER_FILE_LIST("/api/v1/uploaded_files/uploaded_by/%d", HashMap.class),
    GET_TOPIC_FILE_LIST("/api/v1/topics/%d/uploaded_files", HashMap.class),
    FOLLOW_FILE("/api/v1/subscriptions/uploaded_files/%d", Object.class),

    GET_MINI_APPS("/api/v1/mini_apps", Object.class),

    GET_NEW_PRIVATE_MSG_LIST("/api/v1/messages/private_with_notifications", HashMap.class),

    GET_NOTIFICATION_LIST("/api/v1/streams/notifications", HashMap.class),
    /**
     * The query values are fixed in the template and there are no placeholders, so insertParam
     * leaves it unchanged.
     */
    CLEAR_UNREAD_NOTIFICATION("/api/v1/streams/notifications?mark_seen=true&limit=10000", HashMap.class),

    // 获取所有圈子的所有的未读数
    GET_UNREAD_COUNT("/api/v1/networks/notification_counts", ArrayList.class),

    APPLY_REQUEST("/api/v1/pendings/requests/%d/approve", Object.class),
    REJECT_REQUEST("/api/v1/pendings/requests/%d/reject", Object.class),

    CLEAR_UNREAD_MESSAGE("/api/v1/messages/last_seen", Object.class),

    // registe notification recipient id

    REGIST_NOTIFICATION("/api/v1/users/current/devices", Object.class),

    /**
     * 版本升级
     */
    UPGRADE("/api/v1/mobile/update_info", Object.class),

    /*用户详情回呼电话*/
    REQUEST_DIAL_BACK("/api/v1/mobile/dialback", Object.class),

    /* Conversation Message */
    CONVERSATION_MESSAGE_SYNC(
            "/api/v1/conversations/from_last_seen", Object.class),
    CONVERSATION_MESSAGE_HISTORY(
            "/api/v1/conversations/history_messages", Object.class),
    CARD_MESSAGE_HISTORY(
            "/api/v1/sync_data/history_data", Object.class),
    CONVERSATION_NEW_SINGLE(
            "/api/v1/conversations/to_user/%d", Object.class),
    CONVERSATION_NEW_MULTI(
            "/api/v1/conversations", Object.class),
    CONVERSATION_REPLY(
            "/api/v1/conversations/%d/messages", Object.class),
    /**
     * CONVERSATION_INFO, CONVERSATION_DELETE and CONVERSATION_CHANGE_NAME all format to the same
     * path for a given id.
     */
    CONVERSATION_INFO("/api/v1/conversations/%d", Object.class),
    /**
     * Mixed placeholders: the conversation id must be integral and the user list is text.
     * insertParam(12L, "3,4") yields "/api/v1/conversations/12/users/by_user_ids?user_ids=3,4".
     */
    CONVERSATION_DELETE_USERS("/api/v1/conversations/%d/users/by_user_ids?user_ids=%s", Object.class),
    CONVERSATION_INFO_LIST("/api/v1/conversations?by_list=%s", Object.class),
    CONVERSATION_MARK_SEEN("/api/v1/conversations/mark_seen", Object.class),
    CONVERSATION_MARK_READ("/api/v1/conversations/mark_read/%d", Object.class),
    CONVERSATION_MESSAGE_SIGN_DATA("/api/v1/oauth/data_sign/%d", Object.class),

    CONVERSATION_DELETE("/api/v1/conversations/%d", Object.class),
    CONVERSATION_INVITE("/api/v1/conversations/%d/users", Object.class),
    CONVERSATION_DELETE_PEOPLE("/api/v1/conversations/%d/users/%d", Object.class),
    CONVERSATION_CHANGE_NAME("/api/v1/conversations/%d", Object.class),
    CONVERSATION_API_EVENT("/api/v1/conversations/%d/ocu_menus/%d", Object.class),
    CONVERSATION_QUERY_BY_OCU("/api/v1/conversations/about_ocu/%d", Object.class),

    /**
     * CONVERSATION_SYNC_MULTI and CONVERSATION_ADD_MULTI have the same template with no
     * placeholders.
     */
    CONVERSATION_SYNC_MULTI("/api/v1/users/current/conversations", Object.class),
    CONVERSATION_ADD_MULTI("/api/v1/users/current/conversations", Object.class),
    CONVERSATION_DELETE_MULTI("/api/v1/users/current/conversations/%d", Object.class),
    CONVERSATION_SYNC_NOTIFY("/api/v1/conversations/%d/setting", Object.class),
    CONVERSATION_GRAPH_MULTI("/api/v1/conversations/about_graph/%d", Object.class),
    CONVERSATION_GRAPH_CREATE("/api/v1/graphs", Object.class),
    /**
     * Two %d values, the conversation id and then the message id: insertParam(12, 99) yields
     * "/api/v1/conversations/12/messages/99".
     */
    CONVERSATION_REVOKE_MESSAGE("/api/v1/conversations/%d/messages/%d", Object.class),
    CONVERSATION_ADD_VIP("/api/v1/conversations/%d/close_friends", Object.class),
    CONVERSATION_DELETE_VIP("/api/v1/conversations/%d/close_friends/%d", Object.class),
    CONVERSATION_ANNOUNCE("/api/v1/conversations/%d/notice", Object.class),
    CONVERSATION_SYNC_INVITE("/api/v1/conversations/%d/invite_confirm", Object.class),
    CONVERSATION_SET_NEW_ADMIN("/api/v1/conversations/%d/set_new_admin", Object.class),
    CONVERSATION_NAME_MODIFY("/api/v1/conversations/%d/only_admin_change_name", Object.class),
    CONVERSATION_PROHIBITED("/api/v1/conversations/%d/prohibited", Object.class),
    CONVERSATION_PROHIBITED_USERS("/api/v1/conversations/%d/prohibited_users", Object.class),

    CONVERSATION_CURRENT_STICKY("/api/v1/conversations/sticky/current", Object.class),
    CONVERSATION_INIT_STICKY("/api/v1/conversations/sticky/init?conversation_ids=%s", Object.class),
    CONVERSATION_UPDATE_STICKY("/api/v1/conversations/sticky/update", Object.class),
    CONVERSATIONS_USER_SETTINGS_LIST("/api/v1/conversations/user_settings", Object.class),
    CONVERSATION_USER_SETTINGS("/api/v1/conversations/%d/user_settings", Object.class),

    CARD_MESSAGE_CLICK_CALLBACK("/api/v1/card_messages/click", Object.class),
    CARD_MESSAGE_SEND("/api/v1/conversations/%d/card_message", Object.class),
    CARD_MESSAGE_UPDATE("/api/v1/conversations/%d/card_message/update", Object.class),
    SYNC_PERSONAL_CONTACT_TO_SERVER("/api/v1/subscriptions/users/%d", Object.class),
    SYNC_PERSONAL_CONTACT_DEPT_TO_SERVER("/api/v1/subscriptions/departments/%d", Object.class),
    SYNC_PERSONAL_CONTACT_FROM_SERVER("/api/v1/subscriptions/users", Object.class),
    SYNC_PERSONAL_CONTACT_ALL_FROM_SERVER("/api/v1/subscriptions/users/all_contacts", Object.class),
    SYNC_VIP_CONTACT_TO_SERVER_POST("/api/v1/subscriptions/close_friends", Object.class),
    /**
     * The delete variant adds a %s segment to the close_friends path, while the POST and
     * FROM_SERVER constants use the bare path.
     */
    SYNC_VIP_CONTACT_TO_SERVER_DELETE("/api/v1/subscriptions/close_friends/%s", Object.class),
    SYNC_VIP_CONTACT_FROM_SERVER("/api/v1/subscriptions/close_friends", Object.class),

    OCUS_UNSUBSCRIBED("/api/v1/ocus/unsubscribed?ocu_type=1", Object.class),
    /**
     * The query text is inserted unencoded, so a search term containing a space or '&' ends up raw
     * in the query string unless the caller encodes it first.
     */
    SEARCH_OCUS_UNSUBSCRIBED("/api/v1/ocus/unsubscribed?query=%s", Object.class),
    OCUS_SUBSCRIBED("/api/v1/subscriptions/ocus", Object.class),
    OCUS_SUBSCRIBED_SYNC("/api/v1/subscriptions/ocus/%d", Object.class),
    OCUS_DETAIL_BY_OCU_USER_ID("/api/v1/ocus/%d", Object.class),
    /**
     * Takes its key as %s, while OCUS_DETAIL_BY_OCU_USER_ID takes an integral %d under the same
     * ocus path.
     */
    OCUS_DETAIL_BY_OCU_ID("/api/v1/ocus/by_ocu_id/%s", Object.class),
    OCU_FORWARD_SUCCEED_RECORD("/mxocu/api/v2/ocu/article/forward/succeed/%s", Object.class),

    SYNC_ALL_DATA_FROM_SERVER("/api/v1/subscriptions/all", Object.class),

    CONTACT_LIST("/api/v1/departments", Object.class),
    CONTACT_LIST_CUSTOM("/api/v1/departments/specific", Object.class),
    CONTACT_USER_LIST_CUSTOM("/api/v1/users/by_list", Object.class),
    CONTACT_LIST_CUSTOM_TYPE_DEPT("/api/v1/departments/by_dept_type", Object.class),
    CONTACT_SEARCH("/api/v1/departments/search", Object.class),
    CONTACT_ALL_USERS("/api/v1/departments/all_users", Object.class),
    CONTACT_ALL_DEPT("/api/v2/dept/deptList", Object.class),

    CONTACT_AUTOCOMPLETE("/api/v1/autocomplete", Object.class),


    MAIL_DETAIL("/api/v1/mails/%s", Object.class),
    SEND_MAIL("/api/v1/mails", Object.class),

    MX_FUNCTION_DATA_RECORD("/mx_office_bill/api/v2/userPoint/insertModelTime", Object.class),
    MX_MAIL_RECORD("/api/v2/exchange/mailrecord?localIds=%s", Object.class),

    GET_TOPICS("/api/v1/messages/about_topic/%d", HashMap.class),
    SQLITE_CONTACTS("/api/v1/networks/sqlite_contacts", Object.class),
    PERSON_INTEGRAL("/mx_pointmedal/api/v2/my/overview", Object.class),

    /* access control */
    OCU_SSO_TOKEN("/api/v1/ocus/%s/sso_token", Object.class),
    APP_SSO_TOKEN("/api/v1/oauth/sso_token", Object.class),

    /* APP store - Begin */
    APPSTORE_APPS_MINE("/api/v1/apps/added", Object.class),
    APPSTORE_APPS_NOT_INSTALLED("/api/v1/apps/to_be_added", Object.class),
    APPSTORE_APPS_MINE_ADD("/api/v1/apps/added", Object.class),
    APPSTORE_APPS_MINE_DELETE("/api/v1/apps/added/%s", Object.class),
    APPSTORE_APPS_CATEGORY_APPS("/api/v1/apps/%s/apps", Object.class),
    APPSTORE_APPS_INFO("/api/v1/apps/app/%s", Object.class),
    APPSTORE_ALL_APPS("/api/v1/apps/full", Object.class),
    APPSTORE_UPDATE_INFO_LIST("/api/v1/apps/update_info_list?app_list=%s", Object.class),
    APPSTORE_NOAUTH_UPDATE_INFO_LIST("/api/v1/apps/noauth_update_info_list?app_list=%s", Object.class),
    /* APP store - End */

    TOPICS_LIST("/api/v1/topics", Object.class),

    /**
     * A third "%s"-only template: the argument's text becomes the whole path.
     */
    COMMON_SERVER_REQUEST("%s", Object.class),

    /**
     * 获取邮箱服务器配置信息
     */
    MAIL_SERVER_CONFIG("/api/v1/mailserver?address=%s", Object.class),

    /**
     * 数据分析接口
     */
    ANALYSIS("/api/v1/analysis?eid=%s&tid=%s", HashMap.class),
    /**
     * The phone value is placed verbatim into the query by %s.
     */
    SMS_REQUEST("/sms_sender/get_cellvoice1_login_code?cellvoice1=%s", Object.class),
    SMS_CODE_VERIFY("/sms_sender/login_use_sms", Object.class),

    /* verify code */
    GRAPHIC_CODE("/captcha/create", Object.class),

    AUTH_CODE_SEND("/api/v1/authcode2/login", Object.class),
    AUTH_CODE_LOGIN("/api/v1/auth_code/login", Object.class),

    /**
     * 收藏相关API
     */
    COLLECTION_LIST("/api/v1/messages/favorite/current", Object.class),
    COLLECTION_ADD("/api/v1/messages/favorite/current", Object.class),
    /**
     * The id goes into the query as an integral value: insertParam(5) yields
     * "/api/v1/messages/favorite/current?id=5".
     */
    COLLECTION_DELETE("/api/v1/messages/favorite/current?id=%d", Object.class),
    COLLECTION_DELETE_MULTI("/api/v1/messages/favorite/multi", Object.class),

    APPCENTER_OCU_BANNER("/api/v1/ocus/image_slider", Object.class),

    CIRCLE_ERROR_REASONS("/api/v1/reports/reasons", Object.class),

    POST_CIRCLE_ERROR_REASON("/api/v1/reports", Object.class),

    SYNC_TUNNEL_WHITE_LIST("/api/v1/users/current/tunnel_white_list", Object.class),

    /*健康运动相关接口*/
    HEALTH_GET_SETTING_INFO("/api/app/running_man/setting", Object.class),
    HEALTH_JOIN_RANKING("/api/app/running_man/setting/join_ranking/%s", Object.class),
    HEALTH_REV_RANKING("/api/app/running_man/setting/rev_ranking/%s", Object.class),
    HEALTH_REV_LIKE("/api/app/running_man/setting/rev_like/%s", Object.class),
    HEALTH_GET_PRAISE_ME("/api/app/running_man/like/me/%s", Object.class),
    /**
     * Two %s values are filled in order: insertParam("a", "b") yields
     * "/api/v1/app/running_man/like/a/b".
     */
    HEALTH_POST_PRAISE("/api/app/running_man/like/%s/%s", Object.class),
    HEALTH_GET_RANKING_POLY("/api/app/running_man/ranking/poly/%s", Object.class),
    HEALTH_MAIN_PAGE("/api/app/running_man/main_page/%s", Object.class),
    HEALTH_MAIN_PAGE_AVATAR("/api/app/running_man/setting/avatar", Object.class),
    //记录上传日志
    MOBILE_LOG_REPORT("/api/v1/mobile/report", Object.class),

    MX_ONLINEDOC_PREVIEW("/api/v2/docv/speaker", Object.class),

    DESKTOP_LOGOUT("/api/v1/users/logout_desktop", Object.class),

    DESKTOP_LOCK("/api/v1/pc_status/lock_notify", Object.class),

    DESKTOP_UNLOCK("/api/v1/pc_status/unlock_notify", Object.class),

    DESKTOP_LOCK_STATE("/api/v1/pc_status/current", Object.class),
    CURRENT_PREFERENCE("/api/v1/users/current/preference", Object.class),

    DOMAINS_JOINED_DOMAINS("/api/v1/domains/joined_domains", Object.class),
    DOMAINS_JOIN_DOMAIN("/api/v1/domains/join_domain", Object.class),
    DOMAINS_LEAVE_DOMAINS("/api/v1/domains/leave_domain", Object.class),
    DOMAINS_SEARCH("/api/v1/domains/search", Object.class),
    DOMAINS_RECOMMEND("/api/v1/domains/recommend", Object.class),
    CONVERSATION_MESSAGE_RECEIPT("/api/v1/messages/receipt", Object.class),
    /**
     * 获取阅后即焚消息详细信息
     */
    CONVERSATION_SECRET_INFO("/api/v1/conversations/secret_chat", Object.class),
    /**
     * 阅后即焚回复接口
     */
    CONVERSATION_SECRET_REPLY("/api/v1/conversations/secret_chat/%d/message", Object.class),

    /**
     * The time value is %s, so either a number or preformatted text is accepted and inserted as
     * its string form.
     */
    PAN_SYNC("/api/v2/pan/syncV3?time=%s", Object.class),
    PAN_UPLOAD("/api/v2/pan/upload", Object.class),
    PAN_DOWNLOAD("/api/v2/pan/download", Object.class),
    /**
     * 短连接预览、下载
     */
    PAN_GET_DOWNLOAD_URL("/api/v2/pan/getDownloadUrl", Object.class),
    /**
     * The fids query takes one %s, so several ids must already be joined into that one argument.
     */
    PAN_DELETE("/api/v2/pan/delete?fids=%s", Object.class),
    PAN_MOVE("/api/v2/pan/move", Object.class),
    PAN_CREATE_DIR("/api/v2/pan/createDir", Object.class),
    PAN_RENAME("/api/v2/pan/rename", Object.class),
    PAN_PREVIEW("/api/v2/pan/preview", Object.class),
    PAN_GROUP("/api/v2/pan/group", Object.class),

    SCREENSHOTS_ANALYSIS("/api/v1/analysis/screenshots", Object.class),

    SCREENSHOTS_ANALYSIS_FILE_ID("/api/v1/analysis/screenshots/add_file_id", Object.class),

    AUDIT_ADN_SCREEN_SHOT("/api/v1/audit_logger/submit", Object.class),

    BREAK_UP_CONV("/api/v1/conversations/break_up_conv/%d", Object.class),

    PAN_MX_UPLOAD("/api/v2/pan/mx/upload", Object.class),

    PAN_FORWARD_TO_SINGLE_CHAT("/api/v2/pan/sendToUser/message", Object.class),

    PAN_FORWARD_TO_MUTIL_CHAT("/api/v2/pan/conversation/message", Object.class),

    // exchange
    EXCHANGE_REGISTER("/api/v2/exchange/register", Object.class),
    EXCHANGE_LOGOUT("/api/v2/exchange/logout", Object.class),
    // 自定义信息
    REMOTE_THEME("/mxskin/api/v2/change/skin", Object.class),
    /**
     * 保险柜
     */

    STRONGBOX_DATA("/api/v2/strongbox/data", Object.class),
    /**
     * Both query values are %d and are filled in order: insertParam(1, 2) yields
     * "/api/v2/strongbox/data?id=1&boxfileid=2".
     */
    DELETE_STRONGBOX_DATA("/api/v2/strongbox/data?id=%d&boxfileid=%d", Object.class),
    STRONGBOX_RANDOM_CODE("/api/v2/strongbox/randomcode", Object.class),
    GET_STRONGBOX_FILE_ID("/api/v2/strongbox/file?uploadfileid=%s", Object.class),
    UPDATE_STRONGBOX_DATA("/api/v2/strongbox/updata", Object.class),
    PREVIEW_STRONGBOX_DATA("/api/v2/strongbox/preview", Object.class),

    /**
     * 代办接口
     */
    QUERY_DATE_STATUS("/api/v2/gtasks/tasks/date?startDate=%s&endDate=%s", Object.class),
    QUERY_BACKLOG_LIST("/api/v2/gtasks/tasks/list", Object.class),
    QUERY_BACKLOG_DETAIL("/api/v2/gtasks/tasks/%s", Object.class),
    ADD_BACKLOG("/api/v2/gtasks/tasks", Object.class),
    UPDATE_BACKLOG("/api/v2/gtasks/tasks/%s", Object.class),
    /**
     * DELETE_BACKLOG, UPDATE_BACKLOG and QUERY_BACKLOG_DETAIL all format to the same path for the
     * same task key.
     */
    DELETE_BACKLOG("/api/v2/gtasks/tasks/%s", Object.class),
    COMPLETE_BACKLOG("/api/v2/gtasks/tasks/%s/status", Object.class),
    QUERY_BACKLOG_CATEGORY("/api/v2/gtasks/category/list/default", Object.class),
    QUERY_BACKLOG_BADGE("/api/v2/gtasks/badge", Object.class),

    /**
     * Same template as REGIST_NOTIFICATION, with no placeholders.
     */
    DEVICE_MANAGER("/api/v1/users/current/devices", Object.class),
    DEVICE_MANAGER_DELETE("/api/v1/users/current/devices/by_id/%s", Object.class),
    DEVICE_MANAGER_UPDATE("/api/v1/users/current/devices/by_id/%s", Object.class),

    /**
     * 获取天气信息
     */
    APP_CENTER_WEATHER("/api/v2/weather/checkIpWeather", Object.class),

    /**
     * 判断找人界面显示隐藏
     */
    FIND_PHONE_SHOW_OR_HIDE("/api/v2/address/list/findPhoneShowOrHide?nowDeptCode=%s&nowDeptFullName=%s&targetDeptFullName=%s", Object.class),

    MX_MAIL_DEAL_ACOUNT("/mx_office_bill/api/v2/setBuriedData", Object.class),

    /**
     * 通过邮箱账号获取邮箱头像
     */
    MX_MAIL_REQUEST_AVATAR("/api/v1/users/avatar_urls?emails=%s", Object.class),

    MESSAGE_RECEIPT("/api/v1/messages/mc_receipt", Object.class),

    MDM_API_DEVICE_REGIST("/mxmdm/Device/deviceRegist", Object.class),
    MDM_API_ANDROID_REPORT("/mxmdm/Device/androidReport", Object.class),
    MDM_API_LOAD_DEVICE_OPERATION("/mxmdm/Device/loadDeviceOperation", Object.class),
    MDM_API_LOAD_POLICY("/mxmdm/Policy/loadPolicy", Object.class),


    /**
     * The only template here that is already a complete address and not a relative path. Its
     * single %d must be integral, so a long millisecond count works and a String throws.
     */
    CHECK_NETWORK_STATUS("https://www.app-server.example/check_network_state?timestamp=%d", Object.class),
    CORPORATE_CHAT("/api/v1/conversations/multi/contains/%d", Object.class),


    CHANGE_SKIN_GET_USED_THEMES("/mxskin/api/v2/changeSkin/themes/used", Object.class),

    EMOJI_GET_DETAIL("/mxexp/api/v2/exp/%s", Object.class),
    EMOJI_GROUP_GET_DETAIL("/mxexp/api/v2/exp/pack/%s", Object.class),
    EMOJI_GROUP_ORGER("/mxexp/api/v2/exp/order/%s", Object.class),
    EMOJI_GROUP_LIST("/mxexp/api/v2/exp/myList", Object.class),
    EMOJI_UPLOAD("/mxexp/api/v2/exp/custom", Object.class),
    EMOJI_DELETE("/mxexp/api/v2/exp/custom", Object.class),
    EMOJI_SORT("/mxexp/api/v2/exp/custom/sort", Object.class),
    EMOJI_SAVE("/mxexp/api/v2/exp/custom/save", Object.class),

    /**
     * 虚拟商品
     */
    EMOJI_PRODUCTION_DETAIL("/mx_integral/api/v2/production/%d/%s", Object.class),

    UPLOAD_EVENTS("/mx_behavior_product/api/v2/report/add", Object.class),

    EVENTS_REPORT_SETTING("/mx_behavior_product/api/v2/report/config", Object.class),

    CONVERSATION_MEMBERS_BY_USER_IDS("/api/v1/users/by_list", Object.class),

    MESSAGES_FAVORITE_MULTI("/api/v1/messages/favorite/multi", Object.class),

    /*定时消息接口*/
    DELAY_MESSAGES("/api/v1/delay_message_jobs", Object.class),
    ADD_DELAY_MESSAGES("/api/v1/delay_message_jobs", Object.class),
    DELAY_MESSAGES_DONE("/api/v1/delay_message_jobs/%d/complete", Object.class),
    /**
     * DELAY_MESSAGES_DONE and DELAY_MESSAGES_ALL_DONE format to identical paths for the same job
     * id.
     */
    DELAY_MESSAGES_ALL_DONE("/api/v1/delay_message_jobs/%d/complete", Object.class),
    /*定时消息接口*/

    CONVERSATION_COME_IN_TIME("/api/v1/conversations/join_in_at", Object.class),

    /**
     * 创建代理人
     */
    CHAT_CREATE_AGENCY("/groupchat/api/v2/group/agency/add", Object.class),
    CHAT_AGENCY_LIST("/groupchat/api/v2/group/agency/list", Object.class),
    CHAT_REVOKE_AGENCY("/groupchat/api/v2/group/agency/rollback", Object.class),
    CHAT_REPLY_AGENCY("/groupchat/api/v2/group/agency/reply", Object.class),
    CHAT_DELETE_AGENCY("/groupchat/api/v2/group/agency/del", Object.class),

    CHAT_GROUP_CHANGE_ADMIN("/groupchat/api/v2/group/conversation/changeAdmin", Object.class),

    /*最近使用的应用*/
    APP_RECENT_USE_OID("/api/v1/apps/recent_usage", Object.class),
    /*最近使用的应用*/


    REQUEST_MESSAGES_BY_ID("/api/v1/conversations/%s/messages/by_message_ids", Object.class),

    /**
     * 快速回复
     */
    QUICK_REPLY("/api/v1/conversations/quick_reply", Object.class),
    /**
     * 友空间单点登录token
     */
    REQUEST_YOZO_SSO_TOKEN("%s/epauth/api/account/private/mxlogin/getToken?appid=%s&mx_sso_token=%s", Object.class),
    /**
     * 文件上传（文件夹类型）
     */
    UPLOAD_YOZO_FILE_BY_FOLDER("/yzFsAssist/api/v2/file/uploadByFolder", Object.class),
    /**
     * 文件上传（会话类型）
     */
    UPLOAD_YOZO_FILE_BY_CONVERSATION("/yzFsAssist/api/v2/file/uploadByConversation", Object.class),
    /**
     * 文件预览地址接口
     */
    REQUEST_YOZO_FILE_PREVIEW_URL("%s/epdrive/api/v1/public/filePreviewUrl?auth=%s", Object.class),

    /**
     * 模版会话
     */
    REQUEST_TEMPLATE_CHAT_LIST("/api/v1/conversation_scenes/conv_scene_template_list", Object.class),
    /**
     * 群模版升级
     */
    CHAT_GROUP_ESCALATE("/api/v1/conversation_scenes/upgrade", Object.class),
    MODIFY_GROUP_CHAT_SETTING("/api/v1/conversation_scenes/modify_item", Object.class),
    /**
     * 友空间文件拷贝
     */
    YOZO_FILE_COPY("/yzFsAssist/api/v2/file/copy", Object.class),
    /**
     * 单聊机器人列表
     */
    CONVERSATION_ROBOT_LIST("/api/v1/conversation_scenes/conversation_robot_list", Object.class),
    /**
     * 修改单聊机器人状态
     */
    CONVERSATION_ROBOT_CHANGE_STATUS("/api/v1/conversation_scenes/operator_robot_status", Object.class),
    /**
     * 小秘机器人技能接口
     */
    CONVERSATION_ROBOT_SKILL("/official_robot/api/v2/builtInRobot/getSkills?conversationOpenId=%s", Object.class),
    /**
     * 聊天场景实景单聊插件列表
     */
    CONVERSATION_SCENE_SINGLE_TPL_CONFIG("/api/v1/conversation_scenes/single_tpl_config", Object.class),
    /**
     * 聊天场景实景群插件列表
     */
    CONVERSATION_SCENE_MULTI_TPL_CONFIG("/api/v1/conversation_scenes/group_tpl_config", Object.class),
    /**
     * 聊天场景选择插件列表
     */
    CONVERSATION_SCENE_PLUGIN_LIST("/api/v1/conversation_scenes/plugin_list", Object.class),
    /**
     * 操作插件状态接口
     */
    CONVERSATION_PLUGIN_CHANGE_STATUS("/api/v1/conversation_scenes/operator_plugin_status", Object.class),
    /**
     * 会话场景对应配置列表
     */
    CONVERSATION_SCENE_CONFIG_LIST("/api/v1/conversation_scenes/scene_config", Object.class),

    /**
     * 会话场景插件信息
     */
    CONVERSATION_SCENE_PLUGIN_INFO("/api/v1/conversation_scenes/plugin_info_list", Object.class),

    /**
     * 会话场景模板
     */
    CONVERSATION_SCENE_TEMPLATE("/api/v1/conversation_scenes/conv_scene_template", Object.class),

    REFRESH_THIRD_TOKEN("/oauth/token/refresh", Object.class),

    QUERY_ANA_DATA("/api/v2/ana/queryanadata", Object.class),

    COMMON_SEARCH_TEMPLATE_TYPES("/mx_unify_search/api/v2/unify/template", Object.class),
    GLOBAL_SEARCH("/mx_unify_search/api/v2/unify/search", Object.class),

    MOBILE_LOG_UPLOAD_DONE("/api/v1/mobile/upload_client_logs_done", Object.class),

    // 本地文件转在线预览
    LOCAL_CHAT_FILE_TRANS_CLOUD("/mx_cloud_file/api/v2/file/from_local", Object.class),
    REQUEST_LOCAL_FILE_PREVIEW_URL("/mx_cloud_file/api/v2/file/from_local/%s", Object.class),
    CREATE_CHAT_GRAPH_OBJECT("/mx_cloud_file/api/v2/graph/file/auth", Object.class),
    REQUEST_CHAT_GRAPH_OBJECT("/mx_cloud_file/api/v2/graph/file", Object.class),
    UPDATE_CHAT_GRAPH_AUTH("/mx_cloud_file/api/v2/graph/file/%s/auth", Object.class),
    SAVE_CLOUD_FILE_TO_MINE_SPACE("/mx_cloud_file/api/v2/file/fork", Object.class),
    LOCAL_FILE_TRANS_TO_CLOUD("/mx_cloud_file/api/v2/doc/transfer/local", Object.class),

    /**
     * The leading %s takes the base in front of the path, so the filled result is that base's text
     * directly followed by "/epdrive/api/v1/yongxin/file/newFileByTemplate".
     */
    CONVERSATION_CREATE_CLOUD_DOC("%s/epdrive/api/v1/yongxin/file/newFileByTemplate", Object.class),
    SEND_CLOUD_FILE_TO_CHAT("%s/epdrive/api/v1/yongxin/file/sendFile", Object.class),

    //卡片按钮交互回调
    CARD_INTERACT_POST("/api/v1/card_messages/interact", Object.class),

    CARD_PLUGIN_INTERACT_POST("/api/v1/card_messages/plugin_interact", Object.class),

    CARD_PLUGIN_DELAY_INTERACT_POST("/api/v1/card_messages/delay_update", Object.class),

    SSO_LOGIN("/connect/sso_login", Object.class),

    /**
     * 群聊管理员
     */
    GROUP_CHAT_ADMINS("/api/v1/conversations/%d/group_chat_admins", Object.class),

    WORKING_STATE_ALL("/api/v1/user_states/current_all_state", Object.class),
    WORKING_STATE_CURRENT("/api/v1/user_states/current_state", Object.class),
    WORKING_STATE_MODIFY("/api/v1/user_states/modify_config", Object.class),

    /**
     * 刷积分
     */
    INTEGRAL_ADD_TASK("/mx_event_hubs/api/v2/event", Object.class),

    /**
     * 消息恢复
     */
    MESSAGE_RECOVER_POST("/api/v1/message_recover?%s", Object.class),

    /**
     * 消息恢复
     */
    GET_RECOVER_FILE_DOWN("/file/message_recovery?token=%s", Object.class),
    /**
     * 获取消息恢复设置
     */
    GET_RECOVER_MESSAGE_AUTH("/api/v1/message_recover/setting", Object.class),

    /**
     * The token is placed verbatim into the query by %s.
     */
    GET_RECOVER_FILE_DOWN_URL("/api/v1/message_recover/download_url?token=%s", Object.class),


    /**
     * The limit must be integral: insertParam(20) yields
     * "/mx_gtasks/api/v2/gtasks/searhTaskMobile?limit=20".
     */
    SEARCH_GTASKS_MOBILE("/mx_gtasks/api/v2/gtasks/searhTaskMobile?limit=%d", Object.class),
    CONTACT_DEPT_TREES("/api/v1/departments/current_trees/depts", Object.class),
    /**
     * 获取会话基本设置
     */
    CONVERSATION_BASE_SETTING("/api/v1/conversations/get_convs/setting", Object.class),

    /**
     * 获取会话空间开启状态
     */
    CONVERSATION_CLOUD_SPACE_OPEN("/api/v1/conversations/%s/conv_space", Object.class),
    /**
     * 开启自动同步
     */
    CONVERSATION_CLOUD_SPACE_AUTO_SYNC("/api/v1/conversations/%s/auto_sync", Object.class),

    /**
     * 转发消息给多用户或者群聊
     */
    CONVERSATION_FORWARD_MESSAGE("/api/v1/conversations/forward_mesage", Object.class),

    /**
     * 修改启动动画
     */
    CHANGE_START_ANIMATION("/mx_advertising_screen/api/v2/start/page/get", Object.class),

    /**
     * 修改密码 修改密码获取验证码
     */

    CHANGE_PWD_SEND_CODE("/auth_adapter/api/v2/password/sendSms", Object.class),
    /**
     * 修改密码－－修改密码
     */

    AUTH_ADAPTER_PWD_UPDATE_SMS("/auth_adapter/api/v2/password/update/sms", Object.class),
    /**
     * 修改密码－－获取手机号
     */

    CHANGE_PWD_GET_PHONE("/auth_adapter/api/v2/user/phone", Object.class),
    /**
     * 修改密码－－校验原密码
     */

    CHANGE_PWD_CHECK_OLDPWD("/auth_adapter/api/v2/sso/auth", Object.class),

    AUTH_ADAPTER_PWD_UPDATE("/auth_adapter/api/v2/password/update", Object.class),

    CHECK_CURRENT_ACCOUNT("/api/v1/users/info/phone", Object.class),

    MDOCS_CREATE_CLOUD_DOC("/mx_mdocs_imadapter/api/v2/doc/create", Object.class),
    MDOCS_LOCAL_FILE_TRANSFER("/mx_mdocs_imadapter/api/v2/doc/transfer/local", Object.class),
    MDOCS_TRANSFER_IM("/mx_mdocs_imadapter/api/v2/doc/transfer/im", Object.class),
    CONVERSATION_RELATE_DEPT_SPACE_OPEN("/api/v1/conversations/%s/relate_dept_space", Object.class),
    /*工作台列表*/
    REQUEST_WORKBENCH_LIST("/mxapp/api/v2/workbench/user/list", Object.class),
    CARD_DATA_FAQ_WELCOME("/mx_streamdata_interface/api/v2/well/come", Object.class),
    /**
     * The query is fixed in the template, so insertParam leaves it unchanged.
     */
    GET_PAD_CLIENT_ID("/api/v1/oauth/client_id?identifier=androidPad", Object.class),
    /**
     * 获取当前用户有效登录设备
     */
    GET_MY_ONLINE_DEVICES("/api/v1/users/current/my_online_devices", Object.class),
    /**
     * 根据设备ID  反向踢下线
     */
    LOGOUT_ONLINE_DEVICES("/api/v1/users/logout_device?device_id=%s", Object.class),
    CLIENT_NETWORK_RESTRICTION("/mx_network_restriction/api/v1/client/rules/send_rules", Object.class),
    SEND_WPS_CLOUD_TO_CONVERSATION("/mx_wps_imadapter/api/v2/file/send", Object.class),
    GET_CLOUD_DOC_INFO_BY_SHARE_LINK("/mx_wps_imadapter/api/v2/getShareLinkFileInfo", Object.class),

    /**
     * 会话置顶消息接口
     */
    CONVERSAIONS_TOP_MESSAGES_ADD("/api/v1/conversations_top/messages/add", Object.class),
    CONVERSAIONS_TOP_MESSAGES_REMOVE("/api/v1/conversations_top/messages/remove", Object.class),
    CONVERSAIONS_TOP_MESSAGES_GET("/api/v1/conversations_top/messages", Object.class),
    CONVERSAIONS_TOP_MESSAGES_SET_ORDER("/api/v1/conversations_top/messages/set_order", Object.class),
    CONVERSAIONS_TOP_MESSAGES_CLOSE("/api/v1/conversations_top/messages/close", Object.class),
    /**
     * The semicolon closes the constant list. Everything below is per-constant state and behaviour
     * shared by all the constants above.
     */
    CONVERSAIONS_TOP_MESSAGES_PERMISSION("/api/v1/conversations_top/only_admin_top_message", Object.class);

    /**
     * The unfilled template. It is assigned only by the constructor, and insertParam always
     * formats from this value, never from a previous result.
     */
    private String mInterface;
    /**
     * The latest filled path from any thread, or the unfilled template until the first insertParam
     * on this constant. Every thread reads and overwrites this one field.
     */
    private String formatFace;
    /**
     * The last path formatted by insertParam on the current thread, read by getFormatFace.
     */
    private final ThreadLocal<String> localFace = new ThreadLocal<String>();
    /**
     * The class given at declaration. In the shown code it is only stored and returned by
     * getClazz.
     */
    private Class<?> mClazz;

    /**
     * Both template fields start as the same text, so a getFormatFace before any insertParam
     * returns placeholders still unfilled, for example "/api/v1/groups/%d".
     */
    MXInterface(String face, Class<?> clazz) {
        mInterface = face;
        formatFace = face;
        mClazz = clazz;
    }

    /**
     * Returns the declared class unchanged. It does not depend on any insertParam call.
     */
    public Class<?> getClazz() {
        return mClazz;
    }

    /**
     * Returns what the latest insertParam on the calling thread produced on this constant. If
     * this thread has run none, returns the latest result from any thread, or the raw template.
     */
    public String getFormatFace() {
        // The shown code never clears the per-thread value, so it persists for the thread's life.
        // A later getFormatFace on that thread, even one meant for a new request, returns the old
        // path until that thread calls insertParam on this constant again.
        String face = localFace.get();
        return face != null ? face : formatFace;
    }

    /**
     * Always the unfilled template, whatever insertParam has done, so it is the value to compare
     * against or to format again.
     */
    public String getInsType() {
        return mInterface;
    }

    /**
     * Fills the template with String.format and stores the result in this constant's formatFace
     * and in a per-thread copy, so getFormatFace on the same thread reads this call's result.
     * Placeholders are consumed left to right:
     * DELETE_THREAD_TOPIC.insertParam(5, 7) yields "/api/v1/threads/5/topics/7". A "%d" accepts
     * only integral values such as Integer or Long, and a String there throws
     * IllegalFormatConversionException. Too few arguments throw MissingFormatArgumentException,
     * and extra ones are ignored.
     */
    public MXInterface insertParam(Object... objects) {
        String face;
        // objects is null only when a null array is passed, as in insertParam((Object[]) null) or
        // insertParam(null). In that case the unfilled template is stored as is. Calling with no
        // arguments passes an empty array instead and still goes through String.format.
        if (objects != null)
            face = String.format(mInterface, objects);
        else
            face = mInterface;
        // Written unconditionally, so a call on any thread replaces the fallback that threads
        // without their own value will read.
        formatFace = face;
        // Records this thread's result so a concurrent insertParam on another thread cannot change
        // what this thread's getFormatFace returns.
        localFace.set(face);
        // Returning the constant allows chaining in one expression:
        // GROUP_MESSAGE_LIST.insertParam(7).getFormatFace() yields "/api/v1/messages/in_group/7".
        return this;
    }
}
