/*
 * Resolves the chat scene configuration for a conversation and turns it into a quick-bar flag for
 * the UI. Group chats are first looked up in an in-memory map keyed "userId_conversationId". On a
 * miss they go to the server, whose first item is merged into the config stored on the
 * conversation, written to the database and cached. Single chats read per-user defaults that
 * subscribeAllNetWorkDefaultChatTplConfig fetches for each identity of the current user, so until
 * that fetch has run they get an empty config. Lookups run on the io scheduler and the Boolean
 * result arrives on the main thread.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.mx.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import unnamed.ChatDatabase;
import unnamed.ConversationService;

public class ChatTplConfigHelper {
    private static volatile ChatTplConfigHelper instance = null;

    // 单聊用缓存场景，默认读取逻辑： 这个场景只有在初始化的时候进行同步缓存
    private Map<String, ChatScenesConfig> defaultSingleChatTplConfigMap = new HashMap<>();
    // 群聊用的缓存场景配置
    private Map<String, ChatScenesConfig> chatTplConfigMap = Collections.synchronizedMap(new HashMap<>());

    private ChatTplConfigHelper() {

    }

    /**
     * Copies seven boolean flags and the robot id list from one server JSON item onto tplConfig.
     * fastjson's getBooleanValue returns false for an absent key, so a missing flag sets false
     * rather than keeping the old value.
     */
    private void covertConfig(JSONObject config, ChatScenesConfig tplConfig) {
        if (tplConfig == null) {
            tplConfig = new ChatScenesConfig();
        }
        //  1:是, 0 : 否 转boolean
        // 是否禁止使用应用
        boolean disQuickBar = config.getBooleanValue("is_dis_quickbar");

        //是否开启文件夹。
        boolean isEnableFolder = config.getBooleanValue("is_enable_folder");

        //文档是否加密
        boolean docEncrypt = config.getBooleanValue("doc_encrypt");

        //文档浏览是否禁止截屏
        boolean noScreenshot = config.getBooleanValue("no_screenshot");

        //文档浏览是否禁止下载
        boolean noDownload = config.getBooleanValue("no_download");

        //是否禁止文件转发
        boolean noFileForward = config.getBooleanValue("no_file_forward");

        //	文档预览是否禁止显示水印
        boolean isDisWatermark = config.getBooleanValue("is_dis_watermark");

        //  智能机器人集合
        JSONArray robotUserIds = config.getJSONArray("robot_user_ids");

        // The robot list is replaced only when the array is present and non-empty, otherwise the
        // existing list is kept; each element is read as an int and stored as text, so [15, 27]
        // becomes "15" and "27".
        if ((robotUserIds != null) && (!robotUserIds.isEmpty())) {
            List<String> rufIdList = new ArrayList<>();
            for (int i = 0; i < robotUserIds.size(); i++) {
                int ruId = robotUserIds.getIntValue(i);
                rufIdList.add(String.valueOf(ruId));
            }
            tplConfig.setRobot_user_ids(rufIdList);
        }

        tplConfig.setIs_dis_quickbar(disQuickBar);

        tplConfig.setIs_enable_folder(isEnableFolder);

        tplConfig.setDoc_encrypt(docEncrypt);

        tplConfig.setNo_screenshot(noScreenshot);

        tplConfig.setNo_download(noDownload);

        tplConfig.setNo_file_forward(noFileForward);

        tplConfig.setIs_dis_watermark(isDisWatermark);
    }

    /**
     * 获取当前用户所有网络下配置的默认场景
     */
    private Observable<Object> getAllNetWorkDefaultChatTplConfigObservable(
            Context context) {
        // For each non-null identity of the current user this requests that network's template
        // config and stores the parsed result under the identity's user id; a missing account or
        // identity map ends the work with nothing stored.
        return Observable.create(emitter -> {
            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
            if (account == null) {
                return;
            }
            Map<String, UserIdentity> identityMap = account.getIdentityMap();
            if (identityMap == null) {
                return;
            }

            Collection<UserIdentity> identityList = identityMap.values();
            int userId;
            int networkId;
            for (UserIdentity item : identityList) {
                if (item == null) {
                    continue;
                }
                networkId = item.getNetwork_id();
                userId = item.getId();
                ConversationService service = new ConversationService();
                // Any result other than null or an MXError is treated as a JSONObject; a failed
                // network leaves that user's earlier entry in place and the loop moves on to the
                // next identity.
                Object result = service.fetchTemplateConfig(context, true, networkId);
                if ((result != null) && (!(result instanceof MXError))) {
                    JSONObject config = (JSONObject) result;
                    // The whole response is mapped onto ChatScenesConfig, while the group path
                    // copies only selected fields through covertConfig.
                    ChatScenesConfig tplConfig = JSON.parseObject(config.toJSONString(), ChatScenesConfig.class);

                    defaultSingleChatTplConfigMap.put(String.valueOf(userId), tplConfig);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private Observable<ChatScenesConfig> getGroupChatObservable(Context context, Conversation conversation) {
        // Each branch emits one config and completes; a null or OCU conversation yields a new
        // empty config without touching cache, server or database, and an exception thrown by the
        // service or database reaches subscribers as onError.
        return Observable.create(new ObservableOnSubscribe<ChatScenesConfig>() {
            @Override
            public void subscribe(ObservableEmitter<ChatScenesConfig> emitter) throws Exception {
                if (conversation == null) {
                    emitter.onNext((new ChatScenesConfig()));
                    emitter.onComplete();
                    return;
                }
                // 单视图对话没有群场景配置信息
                if (conversation.isOCUConversation()) {
                    emitter.onNext((new ChatScenesConfig()));
                    emitter.onComplete();
                    return;
                }
                // 读取缓存
                int userId = conversation.getCurrent_user_id();
                int conversationId = conversation.getConversation_id();

                // 如果是单聊的情况，不在这里进行获取，在initize的时候，如果接口返回正常，缓存起来
                if (conversation.isMultiUser()) {
                    // 先尝试着转换
                    conversation.convertChatSceneConfig();
                    // 这个配置有可能已经存在于数据库，直接拿过来
                    ChatScenesConfig tplConfig = conversation.getConv_scene_config();

                    String key = String.valueOf(userId).concat("_").concat(String.valueOf(conversationId));
                    // The cache wins over both the database copy and the server.
                    ChatScenesConfig config = chatTplConfigMap.get(key);
                    if (config != null) {
                        emitter.onNext(config);
                        emitter.onComplete();
                        return;
                    }

                    ConversationService service = new ConversationService();
                    // This call runs synchronously on the io thread. Only the first element of
                    // "items" is used; an empty or missing list leaves database and cache
                    // untouched and the stored config is emitted as it is.
                    Object result = service.getConversationSceneConfigList(context, String.valueOf(conversationId));
                    if ((result != null) && (!(result instanceof MXError))) {
                        JSONObject resultJson = (JSONObject) result;
                        JSONArray items = resultJson.getJSONArray("items");
                        if ((items != null) && (!items.isEmpty())) {
                            JSONObject item = items.getJSONObject(0);
                            if (item != null && tplConfig == null) {
                                tplConfig = new ChatScenesConfig();
                            }
                            if (item != null) {
                                // The server flags are written into the object loaded from the
                                // database (a new one when it holds none), so the stored copy and
                                // the emitted value stay the same instance.
                                covertConfig(item, tplConfig);
                            }
                            // 保存到数据库
                            String configJSON = (new Gson()).toJson(tplConfig);
                            conversation.setConv_scene_configJSON(configJSON);
                            conversation.setConv_scene_config(tplConfig);

                            ChatDatabase.getInstance(context).updateSceneConfig(conversation);
                            // 保存到缓存
                            chatTplConfigMap.put(key, tplConfig);
                        }
                    }
                    // Ensures a non-null emission when neither the database nor the server
                    // supplied a config.
                    if (tplConfig == null) {
                        tplConfig = new ChatScenesConfig();
                    }

                    emitter.onNext(tplConfig);
                    emitter.onComplete();
                } else {
                    // 读取一次传过来的默认的缓存对象
                    ChatScenesConfig defaultConfig = defaultSingleChatTplConfigMap.get(String.valueOf(userId));
                    if (defaultConfig == null) {
                        defaultConfig = new ChatScenesConfig();
                    }
                    emitter.onNext(defaultConfig);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public static ChatTplConfigHelper getInstance() {
        if (instance == null) {
            synchronized (ChatTplConfigHelper.class) {
                if (instance == null) {
                    instance = new ChatTplConfigHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns only what a group fetch has cached, or null; it starts no fetch.
     */
    public ChatScenesConfig getChatConfigCache(int userId, int conversationId) {
        String key = String.valueOf(userId).concat("_").concat(String.valueOf(conversationId));
        return chatTplConfigMap.get(key);
    }

    /**
     * Null or OCU conversations give false, group chats give the config's is_dis_quickbar flag,
     * and single chats ignore the emitted config and pass on the locally stored quick-app switch
     * for the current user. Disposing the returned Disposable cancels the pending lookup.
     */
    public Disposable isIs_dis_quickbar(Context context, Conversation conversation, Consumer<Boolean> valueConsumer) {
        return getGroupChatObservable(context, conversation).<Boolean>lift(downstream -> new Observer<ChatScenesConfig>() {
            @Override
            public void onComplete() {
                downstream.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                downstream.onError(e);
            }

            @Override
            public void onSubscribe(Disposable d) {
                downstream.onSubscribe(d);
            }

            @Override
            public void onNext(ChatScenesConfig chatTplConfig) {
                if ((conversation == null) || (conversation.isOCUConversation())) {
                    downstream.onNext(false);
                    return;
                }

                if (conversation.isMultiUser()) {
                    boolean disQuickbarFlag;

                    if (chatTplConfig == null) {
                        downstream.onNext(false);
                        return;
                    } else {
                        disQuickbarFlag = chatTplConfig.isIs_dis_quickbar();
                        downstream.onNext(disQuickbarFlag);
                    }
                } else {
                    // 单聊读取本地的应用开关设置
                    boolean quickAppFlag = MXPreferenceEngine.getInstance(context).getSingleChatQuickAppOpen(conversation.getCurrent_user_id());
                    downstream.onNext(quickAppFlag);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(valueConsumer);
    }

    /**
     * Dropping the entry sends the next group lookup for this pair back to the server.
     */
    public void removeChatConfigCache(int userId, int conversationId) {
        String key = String.valueOf(userId).concat("_").concat(String.valueOf(conversationId));
        chatTplConfigMap.remove(key);
    }

    /**
     * The subscription has no observer, so the results land only in the default map, filled on the
     * io scheduler; with the scene-group feature off nothing is fetched and single chats keep
     * getting empty configs.
     */
    public void subscribeAllNetWorkDefaultChatTplConfig(Context context) {
        // 未开启场景群功能时直接return
        MXFeatureEngine featureEngine = MXFeatureEngine.getInstance(context);
        if(!featureEngine.isSceneGroupEnable()){
            return;
        }
        getAllNetWorkDefaultChatTplConfigObservable(context).subscribe();
    }
}
