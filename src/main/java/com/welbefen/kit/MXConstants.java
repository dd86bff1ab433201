/*
 * Collects the constants that the rest of the program shares as keys: Intent extra names,
 * broadcast actions, event-bus action names, preference keys, license module identifiers, web
 * route fragments and numeric mode codes. The connection-state enum is the only code with
 * behaviour, and it maps each state to a fixed integer. Each nested class is a namespace for one
 * family of values. A sender and a receiver agree on a value only by referring to the same
 * constant. Most fields are static final, but several integer and string fields are plain static
 * and can be reassigned at run time.
 */
package com.welbefen.kit;

/**
 * Outer holder with only static members and the implicit public constructor, so no caller needs an
 * instance to read any value.
 */
public class MXConstants {
	/**
	 * The array reference is final but its seven elements are not, so any code holding the array
	 * can overwrite an entry. The entries are simple class names stored as text, not Class
	 * objects, so renaming one of those classes does not update this list.
	 */
	public static final String[] tabMenuActivity = new String[] {
        "MXNewsActivity",
        "MXChatActivity",
        "MXWorkBenchActivity",
        "MXCircleActivity", "MXNewAppCenterActivity", "MXContactsActivity",
        "MineActivity" };
    /**
     * Mixed-case value, so a String.equals comparison must match the capital P exactly; androidpad
     * would not match.
     */
    public static final String ANDROID_PAD = "androidPad";
	
	/**
	 * Each state carries a fixed integer read through getValue: CONNECTING gives 0, UNAVAILABLE 1
	 * and AVAILABLE 2. These currently equal ordinal(), but only getValue stays fixed if constants
	 * are later reordered or a new one is inserted between them.
	 */
	public enum MXConnectState {
		CONNECTING(0),UNAVAILABLE(1),AVAILABLE(2);
		/**
		 * Not declared final, yet only the constructor assigns it and there is no setter, so each
		 * constant's integer never changes after the enum is initialised.
		 */
		private int status;
		MXConnectState(int status) {
			this.status = status;
		}
		/**
		 * Returns the stored integer rather than the ordinal. The enum offers no reverse lookup,
		 * so turning an int back into a state means scanning values() for a matching getValue.
		 */
		public int getValue(){
			return status;
		}
	}
	
	/**
	 * Three distinct status strings describing why a file could not be opened. The values repeat
	 * the field names in lowercase without the class prefix, for example
	 * file_open_status_user_empty.
	 */
	public static final class MXFile_OPEN_STATUS{
		public static final String MXFile_OPEN_STATUS_FILE_TYPE_NOT_SUPPORT = "file_open_status_type_not_support";
		public static final String MXFile_OPEN_STATUS_USER_EMPTY = "file_open_status_user_empty";
	
		/**
		 * Catch-all status for any failure that is neither an unsupported type nor an empty user.
		 */
		public static final String MXFile_OPEN_STATUS_OTHER_REASON = "file_open_status_other_reason";
	}
	
	/**
	 * Single-letter codes compared as case-sensitive strings, so a lowercase y or n matches none
	 * of them, and an unexpected letter falls outside all three.
	 */
	public static final class MXAppCenterAppUseType {
		public static final String COMMON_USE = "Y";// 常用
		public static final String NO_COMMON_USE = "N";//不是常用
		public static final String COMMON_USE_HELP = "H";//帮助蒙层
	}
	
	/**
	 * Each value is its field name in lowercase, for example WORKER_TAG_APP_START becomes
	 * worker_tag_app_start, so a tag seen at run time maps straight back to the constant that
	 * produced it.
	 */
	public static final class MXWorkerTag{
		// 消息推送工具
		public static final String WORKER_TAG_MESSAGE_PUSH_TOOL = "worker_tag_message_push_tool";
		// app启动
		public static final String WORKER_TAG_APP_START = "worker_tag_app_start";
		// 消息处理
		public static final String WORKER_TAG_MESSAGE_HANDLE_DATA = "worker_tag_message_handle_data";
		// 消息推送连接服务器
		public static final String WORKER_TAG_MESSAGE_PUSH_CONNECT = "worker_tag_message_push_connect";
	}

	// 修改密码方式
	public static final class MXChangePassword {
		//通过手机号修改
		public static int CHANGE_PASSWORD_FOR_PHONE = 1;
		//输入旧的密码修改
		public static int CHANGE_PASSWORD_FOR_OLD_PWD = 2;
	}
	
	/**
	 * Holds a single key. The class acts only as a namespace, so new card passing keys belong here
	 * rather than in the outer class.
	 */
	public static final class CARD_PASSING_KEY {
		// 名片入口来源
		public final static String MX_CARD_ENTRANCE_COLLECT = "mx_card_entrance_collect";
	}
	
	/**
	 * The three action values are distinct strings. Two of them end in trans_to_cloud and one in
	 * send_to_chat, so a handler can branch on the exact value to pick the destination.
	 */
	public static final class OPEN_WEB_PRODUCT_ACTION {
		//从聊天界面的云文件转存到云盘
		public static final String MX_CLOUD_FILE_TRANS_TO_CLOUD = "cloud_file_trans_to_cloud";
		//从聊天界面的云文件发送到其他聊天界面
		public static final String MX_CLOUD_FILE_SEND_TO_CHAT = "cloud_file_send_to_chat";
		//从聊天界面的本地文件转存到云盘
		public static final String MX_LOCAL_FILE_TRANS_TO_CLOUD = "local_file_trans_to_cloud";
	}
	/**
	 * The cloud document key has the text cloud_doc, which is also used by MXLicensedModules and
	 * MXChatPluginKey. A bare string therefore does not reveal which family it came from, and the
	 * caller has to know the context.
	 */
	public static final class MXCardPluginContentKey {
		// 云文档卡片内容主键
		public static final String MX_CLOUD_DOC_CARD_PLUGIN_CONTENT_KEY = "cloud_doc";
		// 链接文件卡片的内容主键
		public static final String MX_LINK_FILE_CARD_PLUGIN_CONTENT_KEY = "link_file";
	}
	
	/**
	 * The first five names carry an action_ prefix and the last four a sync_ prefix. Both sides of
	 * the event bus must use the same constant, since matching is by exact string.
	 */
	public static final class MXEventBusAction{
		public final static String ACTION_UPDATE_TOP_MESSAGE = "action_update_top_message";
		public final static String ACTION_RECEIVE_SYNC_MEETING_DATA = "action_receive_sync_meeting_data";
		public final static String ACTION_TUNNEL_CONNECT_STATE = "action_tunnel_connect_state";
		public final static String ACTION_CONNECTIVITY_CHANGE = "action_connectivity_change";
		public final static String ACTION_MONITORING_INCOMING_CALLS = "action_monitoring_incoming_calls";
        public final static String SYNC_DEVICES_ONLINE_STATUS = "sync_devices_online_status";
        public final static String SYNC_MUTE_IF_DESKTOP_LOGIN_STATUS = "sync_mute_if_desktop_login_status";
        public final static String SYNC_TAB_WEB_LOAD_COMPLETE_STATUS = "sync_tab_web_load_complete_status";
        public final static String SYNC_PC_LOCK_STATUS = "sync_pc_lock_status";
	}
	
	public static final class EVENTBUS_EVENT {
		// 聊天界面文档编辑器编辑完成标识
		public static final String MX_EVENTBUS_EVENT_ACT_IM_EDIT_CLOSE = "mx_eventbus_event_act_im_edit_close";
	}
	
	public static final class IM_EDIT_ACTION {
		// 聊天界面文档编辑保存标识
		public static final String MX_IM_EDIT_KEY_SAVE = "mx_im_edit_key_save";
		// 聊天界面文档编辑保存且发送到会话标识
		public static final String MX_IM_EDIT_KEY_SEND_TO_CHAT = "mx_im_edit_key_send_to_chat";
	}
	
	/**
	 * All three keys begin with product_cfg_, which marks them as named configuration entries
	 * looked up by exact text.
	 */
	public static final class MXNetworkCustomKey{
		//转发时不下载附件
		public static final String MX_KEY_MAIL_FORWARD_WITHOUT_DOWNLOAD = "product_cfg_mail_file_forward_without_download";
		//常用应用上限
		public static final String MX_KEY_APP_LIMIT = "product_cfg_frequent_app_limit";
		//会话不显示场景
		public static final String MX_KEY_CHAT_SCENE_WITHOUT_SCENE = "product_cfg_client_conversation_without_scene";
	}
	
	/**
	 * Hash-route fragments that start with /#/. Appending one to a base address that has no
	 * trailing slash, such as base plus /#/selectFile, gives exactly one slash before the hash.
	 */
	public static final class MXDOCS_PATH {
		//移动端部门空间选择根目录
		public static final String MDOCS_CHAT_GROUP_SPACE_FOLDER = "/#/shellDeptMobile";
		//移动端选择文件夹的界面根目录
		public static final String MDOCS_FOLDER_MOBILE = "/#/selectFolderMobile";
		//移动端选择文件的界面根目录
		public static final String MDOCS_SELECT_FILE = "/#/selectFile";
	}
	
	/**
	 * These use the same /#/ route form. Two entries already carry a query, mode=all and mode=dir,
	 * so further parameters must be joined with & rather than a second ?. The department-space
	 * route ends in a slash, so the next segment can be concatenated directly.
	 */
	public static final class CLOUD_DOC_ANCHOR_PATH {
		//首页分类
		public static final String CLOUD_DOC_CHAT_GROUP_FOLDER = "/#/main/classify";
		//部门空间
		public static final String CLOUD_DOC_CHAT_GROUP_SPACE_FOLDER = "/#/mobile/yx/file-list/";
		//申请权限
		public static final String CLOUD_DOC_APPLY_PERMISSION = "/#/apply-for-permission";
		//场景
		public static final String CLOUD_DOC_ESCALATE_GROUP_CHAT = "/#/scene";
		//选择文件列表，可选所有文件
		public static final String CLOUD_DOC_SELECT_FILE_LIST = "/#/mobile/yx/group-list?mode=all";
		//移动文件的目录列表
		public static final String CLOUD_DOC_MOVE_FILE = "/#/main/directory_list";
		//选择文件夹的界面根目录，只可以选择文件夹
		public static final String CLOUD_DOC_FOLDER = "/#/mobile/yx/group-list?mode=dir";
	}
	
	public static final class CHAT_AGENCY_MSG_TYPE {
		public static final String CHAT_AGENCY_MSG_TYPE_NOTICE = "agency_notice";
	}
	
	/**
	 * Three distinct source tags for system messages: fetched from the interface, fetched as
	 * history, or already received. The value agency here is shorter than the message type
	 * agency_notice above, so the two never compare equal.
	 */
	public static final class CHAT_SYS_MSG_SOURCE {
		/**
		 * 接口返回的系统消息
		 */
		public static final String CHAT_SYS_MSG_SOURCE_AGENCY = "agency";
		/**
		 * 接口返回的历史消息
		 */
		public static final String CHAT_SYS_MSG_SOURCE_HISTORY_MESSAGE = "history_message";
		/**
		 * 已收到的系统消息
		 */
		public static final String CHAT_SYS_MSG_SOURCE_NOTICE = "notice_message";
	}
	
	/**
	 * Stack identifiers stored as plain strings. The switch-account flag holds CUSTOM_STACK_FLAG
	 * rather than text that echoes its field name, so any search or comparison by text must look
	 * for that value.
	 */
	public static final class MXActivityStackFlag {
		// 忘记密码ActivityStack的ID
		public static final String FORGET_PASSWORD_STACK_FLAG = "FORGET_PASSWORD_STACK_FLAG";
		// 重设密码ActivityStack的ID
		public static final String RESET_PASSWORD_STACK_FLAG = "RESET_PASSWORD_STACK_FLAG";
		// 切换账号ActivityStack的ID
		public static final String SWITCH_ACCOUNT_STACK_FLAG = "CUSTOM_STACK_FLAG";
	}
	
	/**
	 * Extensions include the leading dot, so a match is a test like
	 * name.endsWith(SKIN_SOURCE_TYPE). Adding another dot when building a name would give
	 * something like skin..zip.
	 */
	public static final class FileType {
		// 皮肤包类型
		public static final String SKIN_SOURCE_TYPE = ".zip";
		// 加载动画文件的文件扩展名
		public static final String ANIMATION_SOURCE_TYPE = ".json";
	}
	
	public static final class AES {
		/************************************AES加解密key start*****************************************/
		/**
		 * AES加密iv（登录&js&android 公用）
		 */
		public static final String COMMON_IV = "COMMON_IV_PLCHLD";
		/************************************AES加解密key end*****************************************/
		
		/**
		 * AES加密iv（JS&android 公用）
		 */
		public final static String COMMON_ENCRYPT_IV = "AES_IV_PLACEHOLD";
		/**
		 * AES加密key（JS&android 公用）
		 */
		public final static String COMMON_ENCRYPT_JS_KEY = "AES_KEY_PLACEHLD";
	}
	
	//MXActivity启动界面的动画种类
	public static final class MXActivityStartAnim {
		//默认动画
		public static int ACTIVITY_START_DEFAULT = 100;
		//从底部向顶部滑动
		public static int ACTIVITY_START_BOTTOM_TO_TOP = 101;
		//渐隐渐现动画
		public static int ACTIVITY_START_ALPHA = 102;
		//无动画
		public static int ACTIVITY_START_NONE = 103;
	}
	
    /**
     * Mode codes 0 to 3 and related extra keys. None of these fields are final, so any code can
     * reassign them. Because they are not compile-time constants, they also cannot serve as switch
     * case labels, and callers read their current values at run time.
     */
    public static final class MXScreenlock {
        public static int PWD_SCREEN_MODE_FREE = 0;  //手势密码免输
        public static int PWD_SCREEN_MODE_FORCE = 1; //强制输入手势密码
        public static int PWD_SCREEN_MODE_BACKGROUND = 2; //后台锁屏
        public static int PWD_SCREEN_MODE_CANCEL_ONLY = 3; //只能取消
        public static String PWD_SCREEN_MODE_KEY = "PWD_SCREEN_MODE_KEY";
        public static String AUTO_ENTER_CHAT_ID = "auto_chat_id";
        public static String SHOW_CHAT_LIST_FLAG = "show_chat_list";
        public static String AUTO_OPEN_APP_URL = "auto_open_app_url";
    }

    public static final class ShareAction {
        public static final String SYSTEM_SHARE_ACTION_MAIL = "share_action_mail";
    }

    /**
     * Two separate keys for app-to-app launches: one carries the start type and the other the type
     * of the data passed along.
     */
    public static final class MXAPP2APP {
        public static final String SYSTEM_START_TYPE_APP2APP = "start_type_app2app";
        public static final String SYSTEM_APP2APP_TYPE = "app2app_data_type";
    }

    // licensed 添加默认校验的modules key
    public static final class MXLicensedModules {
        /**
         * Module keys are checked by exact, case-sensitive string comparison. Nearly every value
         * is lowercase with underscores.
         */
        public static final String MX_LICENSED_MODULES_IM = "im";
        public static final String MX_LICENSED_MODULES_MAIL = "mail";
        public static final String MX_LICENSED_MODULES_CALENDAR = "calendar_schedule";
        public static final String MX_LICENSED_MODULES_ATTENDANCE = "attendance";
        public static final String MX_LICENSED_MODULES_STRONGBOX = "strongbox";
        public static final String MX_LICENSED_MODULES_SKIN = "skincolor";
        public static final String MX_LICENSED_MODULES_MDM = "mdm";
        public static final String MX_LICENSED_MODULES_APPSTORE = "appstore";
        public static final String MX_LICENSED_MODULES_FEEDBACK = "feedback";
        public static final String MX_LICENSED_MODULES_NEWS = "news";
        public static final String MX_LICENSED_MODULES_FENCE = "fence";
        public static final String MX_LICENSED_MODULES_RUNNING_MAN = "running_man";
        public static final String MX_LICENSED_MODULES_CAFE = "cafe";
        public static final String MX_LICENSED_MODULES_MXPP = "mxpp";
        public static final String MX_LICENSED_MODULES_CLOUD_DOC = "cloud_doc";
        public static final String MX_LICENSED_MODULES_CLOUD_DRIVE = "cloud_drive";
        public static final String MX_LICENSED_MODULES_VIDEO_CHAT = "video_chat";
        public static final String MX_LICENSED_MODULES_STICKER = "sticker";
        public static final String MX_LICENSED_MODULES_TUNNEL = "tunnel";
        public static final String MX_LICENSED_MODULES_SCENE_GROUP = "scene_group";
        public static final String MX_LICENSED_MODULES_RED_ENVELOPE = "red_envelope";
        public static final String MX_LICENSED_MODULES_WORK_CIRCLE = "work_circle";
        public static final String MX_LICENSED_MODULES_GROUP_SOLITAIRE = "group_solitaire";
        /**
         * This is the one uppercase value in the group, so quotation in lowercase would not match
         * it.
         */
        public static final String MX_LICENSED_MODULES_QUOTATION = "QUOTATION";
        public static final String MX_LICENSED_MODULES_SECURITY_GROUP = "security_group";
        public static final String MX_LICENSED_MODULES_GTASKS = "gtasks";
        public static final String MX_LICENSED_MODULES_FILE_SHARE = "file_share";
        public static final String MX_LICENSED_MODULES_GROUP_AGENT = "group_agent";
        public static final String MX_LICENSED_TODO_LIST = "todolist";
        /**
         * Has the same value as MX_LICENSED_FILE_PREVIEW declared just below, so either constant
         * matches the same module key and a comparison cannot tell which one was used.
         */
        public static final String MX_LICENSED_MODULES_FILE_PREVIEW = "file_preview";
        /* 文件预览       file_preview */
        public static final String MX_LICENSED_FILE_PREVIEW = "file_preview";
    }

    // 通知消息中license校验的共用信息
    public static final class MXLicensedMeta {
        // 校验信息体
        public static final String MX_LICENSED_META_PREFIX = "countAlertRoomPrefix";
        /**
         * Together with the prefix key above, these name the three entries read from a license
         * notice: a room prefix, the alert message text and a count threshold.
         */
        public static final String MX_LICENSED_META_MESSAGE = "countAlertMessage";
        public static final String MX_LICENSED_META_THRESHOLD = "countAlertThreshold";
    }

	/**
	 * Holds the name of the shared preference file and the keys stored in it. When the default
	 * below is supplied as the fallback for a read, getting NO_UNIQUE_IDENTIFIER back means no
	 * identifier was stored.
	 */
	public static final class MXSharePreferenceKey {
		// pref name
		public static final String MXKIT_SHARE_PREFERENCE_NAME = "MX_SHARE_PREFERENCE_COMMON";
		
		// 设备的唯一标识
		public static final String MXKIT_SHARE_PREFERENCE_UNIQUE_IDENTIFIER_KEY = "UNIQUE_IDENTIFIER";
		// 设备唯一标识的默认值
		public static final String MXKIT_SHARE_PREFERENCE_UNIQUE_IDENTIFIER_DEFAULT = "NO_UNIQUE_IDENTIFIER";
		// 同步服务器时间
		public static final String MXKIT_SYNC_SERVER_TIME = "SYNC_SERVER_TIME";
	}
    
    //聊天可用的插件列表
	public static final class MXChatPluginKey {
		//分享自定义消息
		public static final String MXKIT_CHAT_PLUGIN_KEY_SHARE_CUSTOM_MESSAGE = "share_custom_message";
		
		//名片
		public static final String MXKIT_CHAT_PLUGIN_KEY_CONTACT_CARD = "contact_card";
		
		//公众号卡片
		public static final String MXKIT_CHAT_PLUGIN_KEY_OCU_CARD = "ocu_card";
		
		/**
		 * Plugin keys in this group are all distinct from each other. Some carry an mx_ prefix and
		 * others do not, so a lookup must use the exact value, for example mx_location rather than
		 * location.
		 */
		public static final String MXKIT_CHAT_PLUGIN_KEY_APP_SHAKE = "app_shake";
		
		//创建一个Topic
		public static final String MXKIT_CHAT_PLUGIN_KEY_CREATE_A_TOPIC = "create_a_topic";
		
		//健康走
		public static final String MXKIT_CHAT_PLUGIN_KEY_HEALTH_WALK = "walking";
		
        //视频会议
        public static final String MXKIT_CHAT_PLUGIN_KEY_VIDEO_STATUS = "meeting";
		
		//分享云文档
		public static final String MXKIT_CHAT_PLUGIN_KEY_CLOUD_DOC = "cloud_doc";
		
        //分享地理信息
        public static final String MXKIT_CHAT_PLUGIN_KEY_LOCATION = "mx_location";
        
        //分享文档
        public static final String MXKIT_CHAT_PLUGIN_KEY_SHARE_DOCS = "mx_doc_view";
        
        //加密聊天
        public static final String MXKIT_CHAT_SECRET = "mx_chat_secret";
        
        //转账
        public static final String MXKIT_CHAT_PLUGIN_KEY_TRANSFER = "mx_finance_transfer";
        
        //红包    
        public static final String MXKIT_CHAT_PLUGIN_KEY_RED_PACKET = "red_packet";
        
        //富媒体
        public static final String MXKIT_CHAT_PLUGIN_KEY_RICH_MSG = "rich_message";
	}
    
    /**
     * Android matches intent actions by exact string. A receiver registered only for the general
     * share action therefore does not receive the chat or circle variants, which are separate
     * values.
     */
    public static final class Share {
        // ------- Intent action ---------
        public static final String MXKIT_INTENT_ACTION_SHARE = "com.welbefen.intent.action.SHARE";
        public static final String MXKIT_INTENT_ACTION_SHARE_CHAT = "com.welbefen.intent.action.share.CHAT";
        public static final String MXKIT_INTENT_ACTION_SHARE_CIRCLE = "com.welbefen.intent.action.share.CIRCLE";

        /**
         * The content extra keys are full reverse-domain strings, which keeps them from colliding
         * with short extra names such as tip_title used elsewhere.
         */
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_TITLE = "com.welbefen.intent.action.data.share.TITLE";
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_DESCRIPTION = "com.welbefen.intent.action.data.share.DESCRIPTION";
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_THUMBNAIL_URL = "com.welbefen.intent.action.data.share.THUMBNAIL_URL";
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_URL = "com.welbefen.intent.action.data.share.URL";

        public static final String MXKIT_INTENT_SHARE_APP_ID = "com.welbefen.intent.share.APP_ID";
        public static final String MXKIT_INTENT_SHARE_APP_NAME = "com.welbefen.intent.share.APP_NAME";
        public static final String MXKIT_INTENT_SHARE_FILE_ID = "com.welbefen.intent.share.FILE_ID";
        public static final String MXKIT_INTENT_SHARE_CONVERSATION_ID = "com.welbefen.intent.share.CONVERSATION_ID";
    }

    /**
     * Origin values are plain lowercase words. The word email also appears as a chat type below,
     * so the family must be known from context.
     */
    public static final class FileOrigin {
        // ------- 文件来源 ---------
        public static final String MXKIT_FILE_ORIGIN_CONVERSATION = "conversation";
        public static final String MXKIT_FILE_ORIGIN_CIRCLE = "circle";
        public static final String MXKIT_FILE_ORIGIN_EMAIL = "email";
    }

    /**
     * The multi-user value is spelled multi, although the field name reads MUTI, so any comparison
     * must go through the constant or the value multi.
     */
    public static final class ChatType {
        public final static String MXKIT_CHAT_TYPE_SINGLE = "single";
        public final static String MXKIT_CHAT_TYPE_MUTI = "multi";
        public final static String MXKIT_CHAT_TYPE_NOTIFICATION = "notification";
        public final static String MXKIT_CHAT_TYPE_APP = "app";
        public final static String MXKIT_CHAT_TYPE_OCU = "ocu";
        public final static String MXKIT_CHAT_TYPE_EMAIL = "email";

        // 自定义类型
        public final static String MXKIT_CHAT_TYPE_CUSTOM = "custom";
    }

    /**
     * The field suffixes pair each folder with a type in PluginType: native to android, local web
     * to www, APICloud to widget and weex to bundlejs.
     */
    public static final class PluginFolder {
        // 应用中心插件的文件夹名
        public final static String MXKIT_APPSTORE_PLUGIN_FOLDER_NATIVE = "android";
        public final static String MXKIT_APPSTORE_PLUGIN_FOLDER_LOCAL_WEB = "www";
        public final static String MXKIT_APPSTORE_PLUGIN_FOLDER_APICLOUD = "widget";
        public final static String MXKIT_APPSTORE_PLUGIN_FOLDER_WEEX = "bundlejs";// 自定义文件夹名
    }

    /**
     * Types are compared as exact strings, and APICloud is mixed case, so apicloud or APICLOUD
     * would not match.
     */
    public static final class PluginType {
        public final static String MXKIT_APPSTORE_PLUGIN_TYPE_LOCAL_WEB = "html5";
        public final static String MXKIT_APPSTORE_PLUGIN_TYPE_NATIVE = "native";
        public final static String MXKIT_APPSTORE_PLUGIN_TYPE_APICLOUD = "APICloud";
        public final static String MXKIT_APPSTORE_PLUGIN_TYPE_WEEX = "weex";// 自定义插件类型
    }

    // app开头公用
    public static final class APP {
        /**
         * Application identifier matched as an exact, mixed-case string, so points_store with a
         * lowercase s differs.
         */
        public final static String MXKIT_APP_ID_INTEGRAL = "points_Store";

        public final static String MXKIT_LAUNCH_APP_HEADER = "launchApp://";

        // 应用中心相关路径
        public final static String MXKIT_APPCENTER_FOLDER_NAME = "appstore";
        /**
         * Single path segments with no separators. Callers add the separator when joining them, as
         * in appstore plus / plus plugin.
         */
        public final static String MXKIT_APPCENTER_PLUGIN_FOLDER_NAME = "plugin";
        public final static String MXKIT_APPCENTER_DOWNLOAD_TEMP_FOLDER_NAME = "tmp";
    }

    // app 不同类型
    public static final class APPType {
        /**
         * App type codes 1 to 4. Unlike the screen-lock codes, these are final compile-time
         * constants, so they can be used as switch case labels and are inlined into callers.
         */
        public final static int MXKIT_APP_TYPE_ANDROID = 1;
        public final static int MXKIT_APP_TYPE_REMOTE_WEB = 2;
        public final static int MXKIT_APP_TYPE_PLUGIN = 3;
        public final static int MXKIT_APP_TYPE_PLATFORM = 4;
    }

    /**
     * Broadcast action strings that Android matches exactly, so each receiver must register the
     * same constant the sender uses. Most are reverse-domain strings, but a few are short
     * lowercase words.
     */
    public static final class BroadcastAction {
        // 应用连接完成广播
        public final static String MXKIT_APP_CONNECT_COMPLETE = "com.welbefen.kit.app.connect.state.complete";
        // 应用连接失败广播
        public final static String MXKIT_APP_CONNECT_FAILED = "com.welbefen.kit.app.connect.state.failed";

        public final static String MXKIT_APPSTORE_REFRESH = "com.welbefen.appstore.refresh";
        /**
         * The value's spelling differs from the field name. Refer to this constant rather than
         * retyping the literal.
         */
        public final static String MXKIT_APPSTORE_REFRESH_ISNEED_RELOAD = "com.welbefen.appstore.refresh.isNeedReoload";

        // 外部推送消息广播
        public final static String MXKIT_OUTSIDE_PUSH_MESSAGE = "com.welbefen.kit.outside.push.message";

        /**
         * The value ends in unread while the field name says UNSEEN, so a text search must use the
         * value.
         */
        public final static String MXKIT_REVOKE_DISPATCH_UNSEEN = "com.welbefen.kit.dispatch.unread";

        // APP中心常用应用编辑完成
        public final static String MXKIT_COMMON_APPS_FINISHED_EDITING = "com.welbefen.action.APPCENTER_COMMON_APPS_FINISH_EDITING";
        // APP中心常用应用服务器刷新
        public final static String MXKIT_COMMON_APPS_SERVER_REFRESH = "com.welbefen.action.APPCENTER_COMMON_APPS_SERVER_REFRESH";
        // APP中心常用应用本地刷新
        public final static String MXKIT_COMMON_APPS_LOCAL_REFRESH = "com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH";
        // APP中心分类列表服务器刷新
        public final static String MXKIT_TAB_APPS_SERVER_REFRESH = "com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH";

        // contacts me 页面的数据刷新
        public final static String MXKIT_CONTACT_ME_REFRESH_STATE = "mxkit_contact_me_refresh_sate";

        // 会话列表点击@发出的广播
        public final static String MXKIT_CONVERSATION_AT_USER = "mxkit_conversation_at_user";

        public final static String MXKIT_MOVE_TASK_FORGROUND = "com.welbefen.task.forground";

        // 对外发布渠道的广播地址
        public final static String MXKIT_PUBLISH_CHANNEL_NOTIFICATION = "com.welbefen.common.publishChannelNotification";

        // 圈子主页点赞/评论/浏览数量改变发出的广播
        public final static String MXKIT_CIRCLE_PART_REFRESH = "com.welbefen.action.CIRCLE_PART_REFRESH";

        // 邮件warning dialog
        public final static String MXKIT_ACTION_MAIL_DISMISS_DIALOG = "mxkit_action_mail_dismiss_dialog";

        // 关闭认证界面的广播
        public final static String MXKIT_ACTION_FINISH_AUTH_ACTIVITY = "com.welbefen.action.FINISH_AUTH_ACTIVITY";

        // 聊天工具栏状态更新广播
        public final static String MXKIT_ACTION_CHAT_TOOLBAR_STATUS = "com.welbefen.action.chat.toolbar.status";

        // 选择联系人界面（暂时用于多聊搜索时）
        public final static String MXKIT_ACTION_CONVERSATION_SELECT_SEARCH_MULTI = "com.welbefen.action.conversation.select.search.mulit";

        public final static String MXKIT_ACTION_EMOJI_SYNC = "com.welbefen.action.emoji.sync";

        // 装扮更新广播
        public final static String MXKIT_ACTION_CURRENT_USER_ORNAMENT_UPDATE = "com.welbefen.action.current.user.ornament.update";

        // 登录完成广播
        public final static String MXCLIENT_LOGIN_FINISH = "com.welbefen.client.login.finish";

        // 聊天设置页面的开关广播
        public final static String MXCLIENT_ALLOWED_SCREENSHOT = "com.welbefen.conversation.allowed.screenshot";
        /**
         * Opening and closing use two separate actions rather than one action with a flag. A
         * receiver that cares about both must register for both.
         */
        public final static String MXCLIENT_DRAWER_OPENED = "com.welbefen.conversation.drawer.opened";
        public final static String MXCLIENT_DRAWER_CLOSED = "com.welbefen.conversation.drawer.closed";
        public final static String MXKIT_AUTO_ENTER_CHAT = "com.welbefen.conversation.autoenter";
    }

    /**
     * Intent extra keys. All keys in one Intent share a single namespace, so two keys with equal
     * text would overwrite each other; the values within this class are distinct. Unlike its
     * siblings this class is not final, and one of its fields is not final either.
     */
    public static class IntentKey {
        public final static String MXKIT_CURRENT_USER = "intent_current_user";

        public final static String INTENT_TAB_MENU_INFO = "INTENT_TAB_MENU_INFO";

        public final static String MXKIT_CONTACT_NEED_SEARCH = "mxkit_contact_need_search";
        public final static String MXKIT_CONTACT_PARAMS = "mxkit_contact_params";
        // 选择联系人，是否判断权限
        public final static String MXKIT_CONTACT_JUDGE_PERMISSION = "mxkit_contact_judge_permission";
        public final static String MXKIT_CONTACT_DEPART_ID = "mxkit_contact_depart_id";
        public final static String MXKIT_CONTACT_PERSON_INFO = "mxkit_contact_person_info";
        public final static String MXKIT_CONTACT_DEPART_SELECTABLE = "mxkit_contact_depart_selectable";
        // 联系人自定义选择的响应界面
        public final static String MXKIT_CONTACT_MODEL = "mxkit_contact_model";
        public final static String MXKIT_CONTACT_USER_ID = "contact_user_id";
        public final static String MXKIT_CONTACT_CUSTOM_DEPAET = "mxkit_contact_custom_depart";
        public final static String MXKIT_CONTACT_CUSTOM_DEPART_ID = "mxkit_contact_custom_depart_id";
        public final static String MXKIT_CONTACT_CUSTOM_CONTAIN_COMMON = "mxkit_contact_custom_cotain_common";
        public final static String MXKIT_CONTACT_HAD_SELECTED = "mxkit_contact_had_selected";
        public final static String MXKIT_CONTACT_ISALLDEPT = "mxkit_contact_isAllDept";

        // 图片编辑
        public final static String MXKIT_IMAGE_EDIT = "mxkit_image_edit";

        // JS录音的质量
        public final static String MXKIT_JS_RECOARD_QUALIY = "js_record_quality";
        /**
         * Shares the js_record_quality prefix with the key above, so a prefix match on
         * js_record_quality picks up both keys.
         */
        public final static String MXKIT_JS_RECOARD_USE_SAME_NAME = "js_record_quality_user_same_name";
        // 外部推送消息body参数
        public final static String MXKIT_OUTSIDE_PUSH_MESSAGE_BODY_KEY = "outside_push_message_body_key";
        // 外部推送消息参数
        public final static String MXKIT_OUTSIDE_PUSH_MESSAGE_KEY = "outside_push_message_key";

        // 会话Id
        public final static String MX_CONVERSATION_ID = "conversation_id";
        public final static String MX_CONVERSAION_SHOW_DETAIL_MSG = "mx_conversation_show_detail_msg";
        public final static String MX_CONVERSAION_SHOW_LEFT_UNREAD_COUNT = "conversation_show_left_unread_count";

        // 显示应用传递的消息
        public final static String MX_OPEN_CONVERSATION_MESSAGE = "mx_open_conversation_message";

        public final static String MX_CONVERSATION_USE_EMOJI = "conversation_use_emoji";
        // 系统发送动作，打开文件模块
        public final static String MX_INTENT_ACTION_SAVE_TO_PAN = "save_to_pan";
        // 系统发送动作，打开文件页面的文件ID
        public final static String MX_PAN_CONVERSATION_FILE_ID = "pan_file_id";

        // 打开会话并发送一组消息
        public final static String MX_MESSAGE_ADD_CONVERSATION_MESSAGES = "message_add_conversation_messages";
        // 上一个activity传来的消息体，通过会话发出
        public final static String MX_OPEN_CONVERSATION_WITH_MESSAGE = "mx_open_conversation_with_message";

        // sdk对第三方留出的对外接口
        // 添加附件
        public final static String MX_MESSAGE_ADD_ATTACHMENT = "message_add_attachment";
        // 添加文字
        public final static String MX_CONVERSATION_MESSAGE_ADD_BODYTEXT = "conversation_message_add_body_text";
        public final static String MX_CONVERSATION_ID_START_PAN = "conversation_id_to_start_pan";
        // 标识进入聊天界面来自文件列表打开
        public final static String MX_CONVERSATION_FROM_DOCVIEW = "from_docview";

        // js对应的id保存
        // openPan id
        public final static String MX_JS_OPEN_PAN = "js_open_pan";
        public final static String MX_JS_START_LOCATION = "start_location_from_js";

        // 简单的提示信息页面
        public static final String MX_COMMON_TIP_TITLE_KEY = "tip_title";
        public static final String MX_COMMON_TIP_CONTENT_KEY = "tip_content";

        public static final String SELECT_USER_TITLE = "select_user_title";
        public static final String USER_NAME = "user_name";
        public static final String USER_AVATAR_URL = "user_avatar";

        // 群空间ID
        public static final String SHOW_CURRENT_GROUP_WORK_CIRCLE = "group_id";
        // current chat id
        public static final String SHOW_CURRENT_CHAT_ID = "chat_id";
        // current message id
        public static final String SHOW_CURRENT_MESSAGE_ID = "message_id";

        // activity 启动动画
        public static final String MX_ACTIVITY_START_ANIM = "activity_start_anim";

        public final static String MXKIT_PLUGIN_MESSAGE = "MXKIT_PLUGIN_MESSAGE";

        public final static String MXKIT_WEB_LAUNCH_TYPE = "MXKIT_WEB_LAUNCH_TYPE";

        public final static String MXKIT_WEB_LAUNCH_URL = "MXKIT_WEB_LAUNCH_URL";
        public final static String MXKIT_WEB_APP_LAUNCH_NAME = "MXKIT_WEB_APP_LAUNCH_NAME";
        public final static String MXKIT_WEB_APP_LAUNCH_HOME_PATH = "MXKIT_WEB_APP_LAUNCH_HOME_PATH";
        public final static String MXKIT_WEB_LAUNCH_APP_URL = "MXKIT_WEB_LAUNCH_APP_URL";
        public final static String MXKIT_WEB_LAUNCH_TITLE = "MXKIT_WEB_LAUNCH_TITLE";
        public final static String MXKIT_WEB_LAUNCH_EXT_PARAMS = "MXKIT_WEB_LAUNCH_EXT_PARAMS";
        public final static String MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS = "MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS";
        public final static String MXKIT_WEB_LAUNCH_PLUGIN_NAME = "MXKIT_WEB_LAUNCH_PLUGIN_NAME";
        public final static String MXKIT_WEB_LAUNCH_PLUGIN_CONFIG = "MXKIT_WEB_LAUNCH_PLUGIN_CONFIG";
        public final static String MXKIT_WEB_LAUNCH_OWA_FLAG = "/mx_owa_url";

        /**
         * Not final, so any code can reassign it. Because it is then not a compile-time constant,
         * callers read its current value at run time instead of having it inlined.
         */
        public static String MXKIT_WEB_HAS_EXTRA_OPERATE = "has_extra_operate";
        public final static String MXKIT_WEB_IS_POPUP = "MXKIT_WEB_IS_POPUP";
        public final static String MXKIT_WEB_DISABLE_BACK = "mxkit_web_disable_back";
        // is showCacheIfNetError config switch
        public final static String MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR = "MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR";
        /**
         * 微应用header自定义背景色值
         */
        public final static String MXKIT_WEB_LAUNCH_HEADER_BG_COLOR = "mx_web_launch_header_bg_color";
        public final static String MXKIT_LAUNCH_REMOTE_WEB_APP = "launch_remote_web_app";

        public final static String MXKIT_PC_LOGIN_STATUS = "mxkit_pc_login_status";

        /**
         * The value reads LAUNCH_CUSTOM_TITLE_FLAG while the field name reads
         * VIEW_CUSTOM_TITLE_FLAG, so a search by text must use the value.
         */
        public final static String MXKIT_WEB_VIEW_CUSTOM_TITLE_FLAG = "MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG";

        public final static String MXKIT_EVENT_SCENARIO_ID = "mxkit_event_scenario_id";

        public final static String MXKIT_WEB_PREVIEW = "MXKIT_WEB_PREVIEW";

        public final static String MXKIT_WEB_FLOATING_APP_ICON = "mxkit_web_floating_app_icon";

        public final static String MXKIT_WEB_FLOATING_APP_ID = "mxkit_web_floating_app_id";

        // 云文档卡片插件拆分
        public final static String MXKIT_CLOUD_DOC_CARD_MESSAGE = "MXKIT_CLOUD_DOC_CARD_MESSAGE";

        /**
         * The three cloud-document message keys differ only in their middle word: CARD, GRAPH or
         * WPS.
         */
        public final static String MXKIT_CLOUD_DOC_GRAPH_MESSAGE = "MXKIT_CLOUD_DOC_GRAPH_MESSAGE";

        public final static String MXKIT_CLOUD_DOC_WPS_MESSAGE = "MXKIT_CLOUD_DOC_WPS_MESSAGE";

        // 会话成员数量
        public final static String MXKIT_CONVERSATION_MEMBERS_COUNT = "mxkit_conversation_members_count";

        // 分享图谱
        public static final String MXKIT_SHARE_GRAPH = "MXKIT_WEB_SHARE_GRAPH";

        /**
         * Six meeting keys share the mxkit_intent_ prefix. Three of them continue with data_,
         * while forward, extra-param and person-select do not.
         */
        public static final String MXKIT_INTENT_DATA_MEETING = "mxkit_intent_data_meeting";
        public static final String MXKIT_INTENT_MEETING_FORWARD = "mxkit_intent_meeting_forward";

        public static final String MXKIT_INTENT_DATA_MEETING_NOTIFICATION_CLICK = "mxkit_intent_data_meeting_notification_click";
        public static final String MXKIT_INTENT_MEETING_EXTRA_PARAM = "mxkit_intent_meeting_extra_param";
        public static final String MXKIT_INTENT_DATA_PIP_MODE_NOTIFICATION_CLICK = "mxkit_intent_data_pip_mode_notification_click";
        public static final String MXKIT_INTENT_MEETING_PERSON_SELECT = "mxkit_intent_meeting_person_select";

        // 从我的加密消息跳转到聊天界面的标记
        public final static String MXKIT_FROM_SECRET_CHAT = "mxkit_from_secret_chat";
        
        // licensed广播通用通知类型
        public final static String MXKIT_PUBLISH_CHANNEL_NOTIFICATION_ID = "mxkit_publish_channel_notification_id";
        /**
         * The notification id and its data travel as two separate extras, so a receiver reads each
         * under its own key.
         */
        public final static String MXKIT_PUBLISH_CHANNEL_NOTIFICATION_DATA = "mxkit_publish_channel_notification_data";

        public final static String MXKIT_WEB_IDENTIFY_APP_ID = "mxkit_web_identify_app_id";
        public final static String MXKIT_WEB_LAUNCH_SECRET = "mxkit_web_launch_secret";

        /**
         * The value names mail while the field name says MESSAGE. Use the constant rather than
         * typing the text.
         */
        public final static String EXTRA_SEND_MESSAGE_FROM_CONVERSATION = "extra_send_mail_from_conversation";

        public final static String EXTRA_NEW_MESSAGE_ADDRESS_FROM = "extra_new_message_from";
    }
}
