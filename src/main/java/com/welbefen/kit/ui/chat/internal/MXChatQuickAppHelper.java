/*
 * Loads the quick-app plugins shown in a chat and decides whether they come from the server or
 * from the local database. A conversation is read from the server until a non-empty server load
 * adds its "userId_conversationId" mark to loadFromServerCompleteList; after that it is read from
 * the database. Server results are built by matching each plugin entry of the first returned item
 * against the response's reference list, then passed to ChatController and marked as loaded.
 * addLoadDataFromServer removes marks so that later loads go back to the server, and the class
 * lock guards the mark list.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ConversationService;

public class MXChatQuickAppHelper {
    private static final int LOAD_DATA_ORIGIN_FROM_SERVER = 1;
    private static final int LOAD_DATA_ORIGIN_FROM_DB = 0;
    private static volatile MXChatQuickAppHelper instance = null;

    // 已经通过服务端实现加载过的的对话应用管理

    private List<String> loadFromServerCompleteList = new ArrayList<>();


    /**
     * Null and OCU conversations read from the database; otherwise a key made of the user id and
     * the group's conversation id, or -2 for a single chat, is tested, and an absent mark means
     * the server is asked.
     */
    private int checkLoadDataOrigin(Conversation conversation) {
        if (conversation == null) {
            return LOAD_DATA_ORIGIN_FROM_DB;
        }
        if (conversation.isOCUConversation()) {
            return LOAD_DATA_ORIGIN_FROM_DB;
        }
        int userId = conversation.getCurrent_user_id();
        int conversationId = -2;
        if (conversation.isMultiUser()) {
            conversationId = conversation.getConversation_id();
        }


        String mark_key = String.valueOf(userId).concat("_").concat(String.valueOf(conversationId));
        boolean loaded;
        synchronized (MXChatQuickAppHelper.class) {
            loaded = loadFromServerCompleteList.contains(mark_key);
        }
        if (!loaded) {
            return LOAD_DATA_ORIGIN_FROM_SERVER;
        } else {

            return LOAD_DATA_ORIGIN_FROM_DB;
        }
    }

    /**
     * Scans references for the object whose "id" equals pluginId, skipping null entries; it
     * returns null when nothing matches or the array is null or empty.
     */
    private JSONObject getPluginJoFromReference(int pluginId, JSONArray references) {
        if ((references == null) || (references.isEmpty())) {
            return null;
        }
        int id;
        JSONObject reference;
        for (int i = 0; i < references.size(); i++) {
            reference = references.getJSONObject(i);
            if (reference == null) {
                continue;
            }
            id = reference.getIntValue("id");
            if (id == pluginId) {
                return reference;
            }
        }
        return null;
    }

    private MXChatQuickAppHelper() {

    }

    public static MXChatQuickAppHelper getInstance() {
        if (instance == null) {
            synchronized (MXChatQuickAppHelper.class) {
                if (instance == null) {
                    instance = new MXChatQuickAppHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 清除从服务端加载插件数据的过程标记
     *
     * @param userId
     * @param conversationId
     */
    public void addLoadDataFromServer(Context context, int userId, int conversationId) {
        // Removes marks: a specific conversationId clears only that pair's mark, while -1 clears
        // every mark whose conversation is not a scene conversation.
        synchronized (MXChatQuickAppHelper.class) {
            // 只清除有效的对话
            if (conversationId != -1) {
                String mark_key = String.valueOf(userId).concat("_").concat(String.valueOf(conversationId));

                loadFromServerCompleteList.remove(mark_key);
            } else {
                //  只清除不是场景的对话配置
                // 遍历操作，意味着要读数据库
                List<String> removeKeyList = new ArrayList<>();
                // Each key is split on "_" and must give exactly two parts, so "12_345" gives user
                // 12 and conversation 345; the conversation is queried from the database while the
                // lock is held, and marks whose conversation is missing or has is_scene set are
                // kept.
                for (String key : loadFromServerCompleteList) {

                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String[] keyArr = key.split("_");

                    if (keyArr.length != 2) {
                        continue;
                    }
                    Conversation conversation = ChatDatabase.getInstance(context).queryConversation(keyArr[1], keyArr[0]);
                    if (conversation == null) {
                        continue;
                    }
                    conversation.convertChatSceneConfig();
                    ChatScenesConfig config = conversation.getConv_scene_config();
                    if (config != null && config.isIs_scene()) {
                        continue;
                    }
                    removeKeyList.add(key);
                }
                // Removals are collected and applied after the loop, because removing from the
                // list while iterating it would throw ConcurrentModificationException.
                loadFromServerCompleteList.removeAll(removeKeyList);
            }
        }
    }

    /**
     * Results reach callBack.onSuccess on the main thread; a null conversation returns without a
     * callback, and a server failure reaches only the parent failure handler, not callBack.
     */
    public void loadChatPluginData(Context context, Conversation conversation, MXCommonCallBack callBack) {
        if (conversation == null) {
            return;
        }

        int userId = conversation.getCurrent_user_id();
        int loadDataOrigin = checkLoadDataOrigin(conversation);
        if (loadDataOrigin == LOAD_DATA_ORIGIN_FROM_DB) {
            // 从数据库中加载
            // 异步加载
            ThreadHelper.runOnWorker(() -> {
                int _userId = conversation.getCurrent_user_id();
                int _conversationId = -2;
                if (conversation.isMultiUser()) {
                    _conversationId = conversation.getConversation_id();
                }

                List<MXChatQuickApp> items = ChatDatabase.getInstance(context).queryQuickApps(_userId, _conversationId);
                ThreadHelper.runOnMain(() -> {
                    if (callBack != null) {
                        callBack.onSuccess(items);
                    }
                });
            });

        } else if (loadDataOrigin == LOAD_DATA_ORIGIN_FROM_SERVER) {
            // 通过接口加载数据
            int conversationId = -2;
            if (conversation.isMultiUser()) {
                conversationId = conversation.getConversation_id();
            }
            ConversationService conversationService = new ConversationService();
            conversationService.getScenePluginList(String.valueOf(conversationId), new WBViewCallBack(context) {
                @Override
                public void failure(MXError error) {

                    super.failure(error);
                }

                @Override
                public void success(Object object) {
                    super.success(object);
                    JSONObject result = (JSONObject) object;
                    if (result == null) {
                        return;
                    }
                    // Parsing and syncing run on a worker thread; each early exit below reports an
                    // empty list on the main thread but adds no mark, so the next load asks the
                    // server again.
                    ThreadHelper.runOnWorker(() -> {
                        // 存储这个对话插件引用的所有插件
                        JSONArray references = result.getJSONArray("references");

                        // 对话的插件配置列表
                        JSONArray items = result.getJSONArray("items");
                        // 当前对话在服务端的插件应用信息
                        List<MXChatQuickApp> serverQuickAppList = new ArrayList<>();
                        if ((items == null) || (items.isEmpty())) {
                            ThreadHelper.runOnMain(() -> {
                                if (callBack != null) {
                                    callBack.onSuccess(serverQuickAppList);
                                }
                            });
                            return;
                        } else {
                            // 在这里，默认选中第一个
                            JSONObject currentItem = items.getJSONObject(0);
                            if (currentItem == null) {
                                ThreadHelper.runOnMain(() -> {
                                    if (callBack != null) {
                                        callBack.onSuccess(serverQuickAppList);
                                    }
                                });
                                return;
                            }
                            JSONArray currentCPluginInfo = currentItem.getJSONArray("items");
                            int selConversationId = currentItem.getIntValue("conversation_id");

                            if ((currentCPluginInfo == null) || (currentCPluginInfo.isEmpty())) {
                                ThreadHelper.runOnMain(() -> {
                                    if (callBack != null) {
                                        callBack.onSuccess(serverQuickAppList);
                                    }
                                });
                                return;
                            }
                            int pluginId;
                            int addWay;
                            int sortNum;
                            String place;
                            JSONObject o;
                            JSONObject pluginJo;
                            // Each entry needs a matching reference, which is parsed as
                            // MXChatQuickApp before the entry's add_way, sort_number and place are
                            // set on it. Entries with no reference or that fail to parse are
                            // skipped, so the list can be shorter than the entry array, or empty.
                            for (int i = 0; i < currentCPluginInfo.size(); i++) {
                                o = currentCPluginInfo.getJSONObject(i);
                                if (o == null) {
                                    continue;
                                }
                                pluginId = o.getIntValue("plugin_id");
                                addWay = o.getIntValue("add_way");
                                sortNum = o.getIntValue("sort_number");
                                place = o.getString("place");
                                pluginJo = getPluginJoFromReference(pluginId, references);
                                if (pluginJo == null) {
                                    continue;
                                }
                                // 获取到轻应用信息，构造返回值
                                MXChatQuickApp app = JSON.parseObject(pluginJo.toJSONString(), MXChatQuickApp.class);
                                if (app == null) {
                                    continue;
                                }
                                app.setAdd_way(addWay);
                                app.setSort_num(sortNum);
                                app.setPlace(place);
                                serverQuickAppList.add(app);
                            }

                            // 同步数据到数据库中
                            ChatController.getInstance().syncQuickPluginData(mContext, serverQuickAppList, selConversationId);

                            // The mark is added after the sync call, so once a load reaches this
                            // point later loads of this key read from the database.
                            String mark_key = String.valueOf(userId).concat("_").concat(String.valueOf(selConversationId));
                            // 将这个对话的编号存储为加载完成列表
                            synchronized (MXChatQuickAppHelper.class) {
                                loadFromServerCompleteList.add(mark_key);
                            }

                        }

                        ThreadHelper.runOnMain(() -> {
                            if (callBack != null) {
                                callBack.onSuccess(serverQuickAppList);
                            }
                        });
                    });

                }
            });
        }
    }
}
