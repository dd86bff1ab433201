/*
 * Holds process-wide constants and a few shared mutable settings: Intent extra keys and action
 * strings, request codes, size and type numbers, preconfigured Glide RequestOptions, and nested
 * groups for MQTT connection states, web parameters, share targets and sizes. The only behaviour
 * is static initialisation: field initialisers run from top to bottom, then the static block fills
 * DEVICE_ID. Literal String and int finals are compile-time constants copied into the code that
 * reads them. The RequestOptions, the non-final ints and DEVICE_ID are read through the class, so
 * the first such read initialises Constant.
 */
package com.welbefen.kit.internal;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import unnamed.StoragePaths;

public class Constant
{
    public static final int BUFFER_SIZE_4096 = 4096;
    /**
     * Like every literal static final String here, these are inlined into each class that uses
     * them, so a changed value reaches only code recompiled against it, and two names holding the
     * same string cannot be told apart by whoever receives it.
     */
    public static final String MESSAGE_RECEIPT_ACTION = "com.welbefen.action.message.receipt";
    public static final String MESSAGE_UPDATE_ACTION = "com.welbefen.action.message.update";
    public static final String MESSAGE_REFRESH_ACTION = "com.welbefen.action.message.refresh";
    public static final String NOTICE_MESSAGE_REFRESH_ACTION = "com.welbefen.action.notice.message.refresh";
    public static final String MESSAGE_GRAPH_REFRESH_ACTION = "com.welbefen.action.message.graph_refresh";
    public static final String NETWORK_STATUS_ACTION = "com.welbefen.action.network.status";
    public static final String RESET_TOKEN_KEY = "reset_token";
    public static final String MESSAGE_LOCATION_ACTION = "com.welbefen.kit.message.location";
    public static final String MESSAGE_TPL_CONFIG_ACTION = "com.welbefen.action.message.tpl.config";
    public static final String REFRESH_CONTACT_ACTION = "com.welbefen.refresh.contact";
    public static final String REFRESH_APPINFOS_ACTION = "com.welbefen.refresh.appinfos";
    public static final String REFRESH_OCUINFOS_ACTION = "com.welbefen.refresh.ocuinfos";
    public static final String CONVERSATION_UPDATE_ACTION = "com.welbefen.action.conversation.update";
    public static final String CONVERSATION_FINISH_ACTION = "com.welbefen.action.conversation.finish";
    public static final String MAILTHREAD_REFRESH_ACTION = "com.welbefen.action.mailthread.refresh";
    public static final String MAILTHREAD_LIST_REFRESH_ACTION = "com.welbefen.action.mailthread.list.refresh";
    public static final String CREATE_CONVERSATION_MESSAGE_REFRESH_ACTION = "com.welbefen.action.create.conversation.message.refresh";
    public static final String MESSAGE_PLUGIN_APP_ACTION = "com.welbefen.action.message.plugin.app";
    public static final String WEAKUP_ALARM_ACTION = "com.welbefen.kit.weakup.alarm";
    public static final String PUSH_SERVICE_LAUNCH_ACTION = "com.welbefen.kit.push.c.service.launch";
    public static final String PUSH_SERVICE_LAUNCH_ALARM_ACTION = "com.welbefen.kit.push.service.launch.alarm";
    public static final String ACTION_KEY = "action";
    public static final String AMAP_LOCATION_LATITUDE_KEY = "amap_location_latitude";
    public static final String AMAP_LOCATION_LONGITUDE_KEY = "amap_location_longitude";
    public static final String AMAP_LOCATION_TITLE_KEY = "amap_location_title";
    public static final String AMAP_LOCATION_SMALL_TITLE_KEY = "amap_location_small_title";
    public static final String AMAP_LOCATION_IMAGE_KEY = "amap_location_image";
    public static final String CALL_RING_OFF_ACTION = "call_ring_off";
    public static final int REQUEST_CODE_9 = 9;
    public static final int REQUEST_CODE_16 = 16;
    public static final int REQUEST_CODE_17 = 17;
    public static final int REQUEST_CODE_18 = 18;
    public static final int REQUEST_CODE_19 = 19;
    public static final int REQUEST_CODE_20 = 20;
    public static final int REQUEST_CODE_20B = 20;
    public static final int REQUEST_CODE_21 = 21;
    public static final int REQUEST_CODE_22 = 22;
    public static final int REQUEST_CODE_18881 = 18881;
    public static final int REQUEST_CODE_18882 = 18882;
    public static final int REQUEST_CODE_18883 = 18883;
    public static final int REQUEST_CODE_18884 = 18884;
    public static final int REQUEST_CODE_18885 = 18885;
    public static final int REQUEST_CODE_18886 = 18886;
    public static final int REQUEST_CODE_18887 = 18887;
    public static final int REQUEST_CODE_18888 = 18888;
    /**
     * STATE_1, STATE_1B, FLAG_1, VALUE_1 and TYPE_1 all hold 1, and COUNT_2B and COUNT_3B repeat
     * COUNT_2 and COUNT_3; code comparing these ints sees only the number, not which name was
     * used.
     */
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int PAGE_SIZE_20 = 20;
    public static final int ERROR_CODE_9991 = -9991;
    public static final int FLAG_1 = 1;
    public static final int FLAG_0 = 0;
    public static final int STATE_1B = 1;
    public static final int STATE_4 = 4;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int COUNT_2 = 2;
    public static final int COUNT_3 = 3;
    public static final int COUNT_2B = 2;
    public static final int COUNT_3B = 3;
    public static final int COUNT_4 = 4;
    public static final int COUNT_5 = 5;
    public static final int COUNT_6 = 6;
    public static final int COUNT_7 = 7;
    public static final int COUNT_8 = 8;
    public static final int COUNT_9 = 9;
    public static final int COUNT_10 = 10;
    public static final int COUNT_11 = 11;
    public static final int COUNT_12 = 12;
    public static final int COUNT_13 = 13;
    public static final int COUNT_14 = 14;
    public static final int COUNT_15 = 15;
    /**
     * Mutable and shared by the whole process; it starts at 0 because Java zero-fills static ints,
     * and nothing in this class changes it.
     */
    public static int pendingCount;
    public static final String IS_MULTI_SELECT_KEY = "is_multi_select";
    public static final String SELECT_VIDEO_ITEM_ID_KEY = "select_video_item_id";
    public static final String GROUP_KEY = "group";
    /**
     * 2 * (1024 * 1024) evaluates to 2,097,152; the field is not final, so any code can replace
     * the limit at run time and every later reader sees the new value.
     */
    public static int MAX_FILE_SIZE = 2 * (1024 * 1024); //2MB
    public static final String SELECT_PASS_EXTRA_KEY = "select_pass_extra";
    public static final String CONVERSATION_SCENE_PLUGIN_KEY = "conversation_scene_plugin";
    public static final String CONVERSATION_SCENE_TEMPLATE_KEY = "conversation_scene_template";
    public static final String CONVERSATION_SCENE_INSTANCE_KEY = "conversation_scene_instance";
    public static final String PHOTOEDIT_PATH_KEY = "photoedit_path";
    public static final String RESPONSE_KEY = "response";
    public static final String CHK_KEY = "chk_key";
    public static final String DELAY_MESSAGE_JOBS_KEY = "delay_message_jobs";
    public static final String
        APP2APP_CONFIRM_AFTER_SHARE_KEY =
        "app2app_confirm_after_share";
    public static final String IMAGE_EDIT_KEY = "image_edit";
    public static final String IMAGE_EDIT_ID_KEY = "image_edit_id";
    public static final String RANDOM_CODE_KEY = "randomcode";
    public static final String PHOTO_ADDTEXT_ITEM_KEY = "photo_addtext_item";
    public static final String ENCRYPTION_KEY_SEED = "REPLACE_WITH_KEY";
    public static final String UA_TRACKING_ID = "UA-00000000-0";
    public static final String CAMERA_CACHE_DIR = "CameraCache";
    public static final String CONV_TOP_MESSAGE_KEY = "conv_top_message";
    public static final String CONV_TOP_CLOSED_MESSAGE_KEY = "conv_top_closed_message";
    public static final String STICKY_CONVERSATION_KEY = "sticky_conversation";
    public static final String HELP_HTML_PATH = "/html/help.html";
    public static final String CLOUD_FILE_KEY = "cloud_file";
    public static final String APP_SYNC_SIGNAL_KEY = "app_sync_signal";
    public static final String OCU_SYNC_SIGNAL_KEY = "ocu_sync_signal";
    public static final String TUNNEL_WHITE_LIST_SYNC_SIGNAL_KEY = "tunnel_white_list_sync_signal";
    public static final String ADD_FRIEND_SIGNAL_KEY = "add_friend_signal";
    public static final String NETWORK_SYNC_SIGNAL_KEY = "network_sync_signal";
    public static final String EDITTEMP_KEY = "edittemp";
    /**
     * Like MAX_FILE_SIZE, this and THUMBNAIL_SIZE are not final, so they are read through the
     * class at run time rather than inlined, and a reassignment is seen everywhere.
     */
    public static int LIST_PAGE_SIZE = 5;
    public static int THUMBNAIL_SIZE = 100;
    public static final String SYNC_KEY = "sync";
    public static final String RECEIPT_KEY = "receipt";
    public static final String DEVICE_KEY = "device";
    public static final String ONLINE_KEY = "online";
    public static final String OFFLINE_KEY = "offline";
    public static final String PC_STATUS_KEY = "pc_status";
    public static final String CLOSE_FORWARD_EDIT_STATUS_INTENT_KEY = "INTENT_KEY_CLOSE_FORWARD_EDIT_STATUS";
    public static final String
        IS_FIRST_OPEN_CIRCLE_KEY =
        "is_first_open_circle";
    /**
     * Ends with an underscore, so a suffix appended to it yields a separate key for each suffix.
     */
    public static final String
        IS_FIRST_OPEN_VIP_CONTACT_PREFIX =
        "is_first_open_vip_contact_";
    public static final String CONVERSATION_ID_KEY = "conversation_id";
    public static final String CURRENT_USER_KEY = "current_user";
    public static final String ISORIGIN_KEY = "isorigin";
    public static final String CLIENT_MIN_VERSION_KEY = "client_min_version";
    public static final int
        MAGIC_39321 =
        39321;
    public static final int
        MAGIC_998876 =
        998876;
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    public static final int TYPE_15 = 15;
    public static final int TYPE_16 = 16;
    public static final int TIMEOUT_30000 = 30000;
    public static final String USER_KEY = "user";
    public static final String SYNC_OBJECT_KEY = "sync_object";
    public static final String MESSAGE_KEY = "message";
    public static final String REVOKE_MESSAGE_KEY = "revoke_message";
    public static final String PUSH_KEY = "push";
    public static final String CONVERSATION_KEY = "conversation";
    /**
     * Holds the same string as CONVERSATION_KEY, so either name reads or writes the same entry.
     */
    public static final String CONVERSATION_KEY_2 = "conversation";
    public static final String CONVERSATION_USER_SETTING_KEY = "conversation_user_setting";
    public static final String CONTACT_PEOPLES_KEY = "contact_peoples";
    public static final String PRIVATE_MESSAGE_KEY = "private_message";
    public static final String NOTIFICATION_KEY = "notification";
    public static final String MC_MESSAGE_KEY = "mc_message";
    public static final String MEETING_KEY = "meeting";
    public static final String MAIL_KEY = "mail";
    public static final String ONLINE_STATUS_KEY = "online_status";
    /**
     * Blank final assigned exactly once in the static block below, after every field initialiser
     * above has run; because it is set at run time it is not inlined, and reading it initialises
     * the class.
     */
    public static final String DEVICE_ID;
    public static final String IS_START_TYPE_APP2APP_KEY = "is_start_type_app2app";
    public static final String APP2APP_DATA_TYPE_KEY = "app2app_data_type";
    public static final String MASTER_CLEAR_KEY = "master_clear";
    public static final String APP_STORE_KEY = "app_store";
    public static final String RECENT_IMAGE_KEY = "recent_image";
    public static final String STRING_ONE = "1";
    public static final String STRING_ZERO = "0";
    /**
     * Shared Glide option sets, built once at class initialisation and handed to every request
     * that names them. skipMemoryCache(false) allows Glide's in-memory cache.
     * DiskCacheStrategy.RESOURCE keeps the decoded, transformed result on disk, while DATA, used
     * further down, keeps the original source bytes. error and placeholder give the drawable shown
     * on failure and while loading. In Glide 4 the builder methods change and return the same
     * object unless it auto-clones, so chaining more options onto one of these fields affects
     * every caller; clone() gives a separate copy.
     */
    public static RequestOptions
        IMAGE_OPTIONS_DEFAULT_AVATAR =
        new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar);
    public static RequestOptions
        IMAGE_OPTIONS_LINK_AVATAR =
        new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.drawable.mx_bg_link_avatar).placeholder(R.drawable.mx_bg_link_avatar);
    public static RequestOptions
        IMAGE_OPTIONS_MEMORY_CACHE =
        new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    public static RequestOptions
        IMAGE_OPTIONS_MEMORY_CACHE_2 =
        new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * skipMemoryCache(true) keeps these loads out of Glide's memory cache, so each one comes from
     * disk or the source; this field and the next are built identically but are separate objects.
     */
    public static RequestOptions
        IMAGE_OPTIONS_MEMORY_CACHE_SKIP =
        new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    public static RequestOptions
        IMAGE_OPTIONS_MEMORY_CACHE_SKIP_2 =
        new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * PREFER_RGB_565 asks Glide for 2 bytes per pixel instead of 4, e.g. a 100 x 100 bitmap takes
     * 20,000 bytes rather than 40,000.
     */
    public static RequestOptions IMAGE_OPTIONS_PREFER_RGB565 = new RequestOptions().placeholder(R.drawable.mx_image_placeholder).skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.DATA).format(DecodeFormat.PREFER_RGB_565);
    /**
     * Configured the same way as IMAGE_OPTIONS_PREFER_RGB565, but as a separate instance.
     */
    public static RequestOptions IMAGE_OPTIONS_PLACEHOLDER_DATA = new RequestOptions().placeholder(R.drawable.mx_image_placeholder).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA)
        .format(DecodeFormat.PREFER_RGB_565);
    public static RequestOptions IMAGE_OPTIONS_RGB565_ERROR = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_RGB_565)
        .error(R.drawable.mx_image_placeholder).placeholder(R.drawable.mx_image_placeholder);
    public static RequestOptions
        IMAGE_OPTIONS_ERROR =
        new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .error(R.drawable.mx_image_placeholder).placeholder(R.drawable.mx_image_placeholder);
    public static RequestOptions IMAGE_OPTIONS_ATTACH_ERROR = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA).format(DecodeFormat.PREFER_RGB_565)
        .error(R.drawable.mx_default_icon_attach).placeholder(R.drawable.mx_default_icon_attach);
    public static RequestOptions noCacheLoaderOption = ImageLoader.CACHE_NONE;

    /** The avatar of a shared link card: the link-avatar options. */
    public static RequestOptions SHARE_LINK_DISPLAY_OPTIONS = IMAGE_OPTIONS_LINK_AVATAR;
    /**
     * Starts false, Java's default for a static boolean, and nothing in this class sets it.
     */
    public static boolean flagEnabled;

    static {
        // Runs after every field initialiser above, once per class loader, when Constant is first
        // initialised.
        DEVICE_ID = StoragePaths.getDeviceId();
    }

    /**
     * Each constant's ordinal follows this order, so anything stored or compared by ordinal stays
     * valid only if new entries are added at the end.
     */
    public enum ShareAppInfo_Type {
        SHARETO_FRIENDS, SHARETO_CIRCLE, SHARETO_WX, SHARETO_WXCIRCLE, SHARETO_WB, SHARETO_QQ, SHARETO_QQZONE, COPY_LINK, COLLECTION_LINK, OPEN_IN_BROWSER, ADJUST_FONTSIZE, CUSTOM_TYPE, ADDCOMMON, REMOVECOMMON, RELOADAPP
    }

    /**
     * Non-final sizes, so a reassignment changes the value for every later reader in the process.
     */
    public static final class ImageSize {
        public static int SIZE_80 = 80;
        public static int SIZE_100 = 100;
        public static int SIZE_130 = 130;
        public static int SIZE_150 = 150;
    }

    /**
     * Every field here is a mutable int, and numbers from different groups overlap, e.g. TYPE_1
     * and CONNECTED are both 1, so a stored value alone does not show which group it came from.
     */
    public static final class ItemType {
        public static int TYPE_1 = 1;
        public static int TYPE_9 = 9;
        public static int TYPE_2 = 2;
        public static int TYPE_5 = 5;
        public static int TYPE_6 = 6;
        public static int TYPE_7 = 7;
        public static int TYPE_8 = 8;
        public static int TYPE_10 = 10;

        // MQTT connection states saved through MXPreferenceEngine.saveMqttConnectStatus: the
        // letter names are the same states as MqttConnectType's.
        public static int CONNECTED = MqttConnectType.MQTT_CONNECT_TYPE_A;
        public static int TYPE_B = MqttConnectType.MQTT_CONNECT_TYPE_B;
        public static int CONNECTION_LOST = MqttConnectType.MQTT_CONNECT_TYPE_C;
        public static int SUBSCRIBED = MqttConnectType.MQTT_CONNECT_TYPE_D;
        public static int TYPE_E = MqttConnectType.MQTT_CONNECT_TYPE_E;
        public static int CONNECT_FAILED = MqttConnectType.MQTT_CONNECT_TYPE_E;
        public static int TYPE_F = MqttConnectType.MQTT_CONNECT_TYPE_F;
        public static int TYPE_G = MqttConnectType.MQTT_CONNECT_TYPE_G;
        public static int SUBSCRIBE_FAILED = MqttConnectType.MQTT_CONNECT_TYPE_I;
    }

    /**
     * MQTT connection states: A connected, B not ready or offline, C connection lost (the client
     * reconnects by itself), D subscribed, E connect failed, F stopped, G stop failed, H cleared
     * for a fresh connect, I subscribe failed.
     */
    public static final class MqttConnectType {
        /**
         * Numbered 1 through 9 in letter order with no gaps; as static final ints they are inlined
         * wherever they are read, ItemType's initialisers included.
         */
        public static final int MQTT_CONNECT_TYPE_A = 1;
        public static final int MQTT_CONNECT_TYPE_B = 2;
        public static final int MQTT_CONNECT_TYPE_C = 3;
        public static final int MQTT_CONNECT_TYPE_D = 4;
        public static final int MQTT_CONNECT_TYPE_E = 5;
        public static final int MQTT_CONNECT_TYPE_F = 6;
        public static final int MQTT_CONNECT_TYPE_G = 7;
        public static final int MQTT_CONNECT_TYPE_H = 8;
        public static final int MQTT_CONNECT_TYPE_I = 9;
    }

    /**
     * MODE_0 and MODE_0B are both 0, so either name matches the same stored mode.
     */
    public static final class Flags {
        public static final int MODE_0 = 0;
        public static final int MODE_0B = 0;
        public static final int MODE_1 = 1;
    }

    /**
     * Mutable like ImageSize; the numbers carry no unit in this class.
     */
    public static final class TextSize {
        public static int SIZE_38 = 38;
        public static int SIZE_48 = 48;
        public static int SIZE_52 = 52;
        public static int SIZE_57 = 57;
        public static int SIZE_62 = 62;
        public static int SIZE_67 = 67;
    }

    /**
     * The String keys here are case-sensitive, so a lookup must use the exact spelling, e.g.
     * "mxLayout", not "mxlayout".
     */
    public static final class WebParams {

        public static final String LAYOUT_KEY = "mxLayout";

        public static final String BACK_CLOSE_KEY = "mxBackClose";

        public static final String CONTROL_KEY = "mxControl";

        public static final String INJECTED_KEY = "mxInjected";

        public static final String INJECTED_VALUE = "injected";

        public static final String ENABLE_ZOOM_KEY = "enableZoom";

        /**
         * Each flag is a distinct power of two, so flags combine with | and are tested with &:
         * FLAG_1 | FLAG_4 is 5, and 5 & FLAG_2 is 0. CONTROL_FLAG_1 holds the same bit as FLAG_1.
         */
        public static final int CONTROL_FLAG_1 = 0x1;

        public static final int FLAG_1 = 0x1;

        public static final int FLAG_2 = 0x2;

        public static final int FLAG_4 = 0x4;

        public static final String NAV_BAR_COLOR_KEY = "navBarColor";

        public static final String AUTO_SCREEN_ORIENTATION_KEY = "autoScreenOrientation";
        public static final String WATERMARK_KEY = "watermark";

        public static final double SCALE_04 = 0.4;

        public static final double SCALE_08 = 0.8;
    }

}
