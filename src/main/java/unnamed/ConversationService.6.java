package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each method builds one request with RequestBuilder2 and runs it through RequestExecutor. The
 * ApiCallback passes results and errors on through its mCallBack, after the view callback is set
 * on it.
 */
public class ConversationService {

    private List<ListEntry> entries;

    /**
     * 注销桌面版登录
     */
    public void logoutDesktop(WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(null);
        builder.setUrl(MXInterface.DESKTOP_LOGOUT);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 开启/关闭 云空间
     */
    public void setCloudSpaceOpen(int conversationId, boolean open, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.PUT);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.CONVERSATION_CLOUD_SPACE_OPEN.insertParam(conversationId));
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // The flag is sent as the text "true" or "false".
        nameValuePairs.add(new BasicNameValuePair("conv_space", String.valueOf(open)));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 更新聊天备注
     */
    public void updateConversationRemark(int conversationId, String remark, WBViewCallBack viewCallBack) {
        // A null remark sends nothing and invokes no callback; an empty string is still sent.
        if (remark == null) return;
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setMethod(MXMethod.PUT);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("conversation_remark", remark));
        builder.setParams(nameValuePairs);
        builder.setUrl(MXInterface.CONVERSATION_USER_SETTINGS.insertParam(conversationId));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 获取聊天列表
     */
    public void getConversationGraphMulti(WBViewCallBack viewCallBack, int networkId) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(null);
        builder.setUrl(MXInterface.CONVERSATION_GRAPH_MULTI.insertParam(networkId));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                ConversationParser conversationParser = new ConversationParser();
                // References are read before items so that graphMap is complete when conversations
                // are matched to their graph. Users found here are saved to CacheEngine as a side
                // effect of listing.
                JSONArray jsonArray = (JSONArray) jsonObject.get("references");
                Map<String, JSONObject> graphMap = new HashMap<>();
                // fastjson's JSONArray is a List of Object, so it is cast through List<?> to
                // iterate as JSONObject. Any element that is not a JSONObject throws
                // ClassCastException here.
                for (JSONObject obj : (List<JSONObject>) (List<?>) jsonArray) {
                    String type = obj.getString("type");
                    if ("user".equals(type)) {
                        CachePerson person = new CachePerson().parseJson(obj);
                        CacheEngine.getInstance(mContext).savePerson(person);
                    } else if ("graph".equals(type)) {
                        // If two graph references share an id, the later one replaces the earlier
                        // in the map.
                        graphMap.put(obj.getString("id"), obj);
                    }
                }
                JSONArray jsonItems = (JSONArray) jsonObject.get("items");
                List<Conversation> conversationList = new ArrayList<>();
                for (JSONObject obj : (List<JSONObject>) (List<?>) jsonItems) {
                    Conversation conversation = conversationParser.parseConversation(mContext, obj);
                    if (conversation != null) {
                        conversationList.add(conversation);
                    }
                }
                List<Conversation> list = new ArrayList<>();
                // An empty result is reported as success(null), not as an empty list, so callers
                // must handle null.
                if (!conversationList.isEmpty()) {
                    for (Conversation conversation : conversationList) {
                        // A conversation with no graph_id, or one not present in graphMap, is
                        // still returned, just without graph info.
                        if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
                            JSONObject obj = graphMap.get(conversation.getGraph_id());
                            if (obj != null) {
                                conversation.setGraph_json(obj.toJSONString());
                                conversation.convertGraphInfo();
                            }
                        }
                        list.add(conversation);
                    }
                    mCallBack.success(list);
                } else {
                    mCallBack.success(null);
                }
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 撤销代理人授权
     */
    public void revokeAgency(long ChatId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.CHAT_REVOKE_AGENCY);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // ChatId is sent under the groupAgencyId key.
        nameValuePairs.add(new BasicNameValuePair("groupAgencyId", String.valueOf(ChatId)));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 根据scene模板id获取模板
     */
    public void getSceneTemplates(String ids, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setAuthRequired(true);
        builder.setUrl(MXInterface.CONVERSATION_SCENE_TEMPLATE);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("tpl_ids", ids));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 按模板升级群聊
     */
    public void escalateGroupChat(EscalateChatParams chatParam, WBViewCallBack viewCallBack) {
        // A null chatParam sends nothing and invokes no callback.
        if (chatParam == null) return;
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.CHAT_GROUP_ESCALATE);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("conversation_id", String.valueOf(chatParam.getConversationId())));
        nameValuePairs.add(new BasicNameValuePair("template_id", String.valueOf(chatParam.getConv_scene_template_id())));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 按URL发起GET请求
     */
    public void fetchByUrl(Context context, String fileUrl, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        // The address is given through setLocalFileUrl instead of setUrl, and no parameters are
        // set.
        builder.setLocalFileUrl(fileUrl);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 使用yozoFileIds复制文件
     */
    public void copyYozoFiles(int conversationId, String fileIds, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.YOZO_FILE_COPY);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // conversation_id is sent only for positive ids; 0 or negative sends the copy request
        // without it.
        if (conversationId > 0) {
            nameValuePairs.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
        }
        // fileIds is sent as a single value under the array-style key, so any joining of several
        // ids must already be done by the caller.
        nameValuePairs.add(new BasicNameValuePair("fileIds[]", fileIds));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 批量获取聊天的用户设置，可指定网络
     */
    public void getUserSettingsList(String ids, int networkId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setUrl(MXInterface.CONVERSATIONS_USER_SETTINGS_LIST);
        builder.setAuthRequired(true);
        // 0 表示不指定网络
        if (networkId != 0) {
            builder.setNetworkId(networkId);
        }

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // String.valueOf turns a null ids into the text "null".
        nameValuePairs.add(new BasicNameValuePair("ids", String.valueOf(ids)));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 获取当前置顶的聊天
     */
    public void getCurrentSticky(@NonNull WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setUrl(MXInterface.CONVERSATION_CURRENT_STICKY);
        builder.setAuthRequired(true);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 批量获取聊天的用户设置，不指定网络
     */
    public void getUserSettings(String ids, WBViewCallBack viewCallBack) {
        // Passing 0 leaves the network id unset on the request.
        getUserSettingsList(ids, 0, viewCallBack);
    }

    /**
     * 给聊天图谱发送 no-operation 请求
     */
    public void sendNoOperation(String graphId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setUrl(MXInterface.NO_OPERATION.insertParam(graphId));
        builder.setHeaders(null);
        builder.setQueryParams(null);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 修改群聊设置
     */
    public void modifyGroupChatSetting(EscalateChatParams chatParam, WBViewCallBack viewCallBack) {
        // A null chatParam sends nothing and invokes no callback.
        if (chatParam == null) return;
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.MODIFY_GROUP_CHAT_SETTING);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("conversation_id", String.valueOf(chatParam.getConversationId())));
        // The boolean is sent as the text "true" or "false".
        nameValuePairs.add(new BasicNameValuePair("is_dis_quickbar", String.valueOf(chatParam.isIs_dis_quickbar())));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 当前机器人的技能列表
     */
    public void getRobotSkills(String partnerCode, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setAuthRequired(true);
        builder.setUrl(MXInterface.CONVERSATION_ROBOT_SKILL.insertParam(partnerCode));
        // An empty parameter list is set here where most other requests pass null.
        builder.setParams(new ArrayList<>());
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 同步卡片消息按钮点击回调
     */
    public void reportCardMessageClick(String cardInfoId, String buttonId, WBViewCallBack viewCallBack) {
        MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] cardId:{},buttonId:{}", cardInfoId, buttonId);
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setUrl(MXInterface.CARD_MESSAGE_CLICK_CALLBACK);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // String.valueOf on a null String yields "null", so a null id is sent as that literal text
        // rather than omitted.
        nameValuePairs.add(new BasicNameValuePair("card_info_id", String.valueOf(cardInfoId)));
        nameValuePairs.add(new BasicNameValuePair("button_id", String.valueOf(buttonId)));
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] success obj:{}", object);
                if (object == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject jsonObject = (JSONObject) object;
                boolean success = jsonObject.getBooleanValue("success");
                String message = jsonObject.getString("message");
                // A response counts as failure only when success is false and message is
                // non-empty. getBooleanValue yields false for a missing key, so a response without
                // "success" but with a message also fails. success false with an empty message
                // falls through to the card_msg_info check.
                if (!success && !TextUtils.isEmpty(message)) {
                    mCallBack.failure(new MXError(message));
                    return;
                }
                // Without card_msg_info the click is still reported as success, with null.
                if (!jsonObject.containsKey("card_msg_info")) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject object2 = jsonObject.getJSONObject("card_msg_info");
                mCallBack.success(object2);
            }

            @Override
            public void failure(MXError mxError) {
                MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] failure error:{}", mxError);
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 签名消息
     */
    public void signMessageData(String json, int conversationId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("data", json));
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(nameValuePairs);
        builder.setUrl(MXInterface.CONVERSATION_MESSAGE_SIGN_DATA.insertParam(conversationId));
        ApiCallback callback = new ApiCallback() {

            @Override
            public void success(Object object) {
                if (object != null) {
                    mCallBack.success(object);
                }
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 批量获取聊天的场景配置
     */
    public void getSceneConfigs(String ids, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setAuthRequired(true);
        builder.setUrl(MXInterface.CONVERSATION_SCENE_CONFIG_LIST);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("conversation_ids", ids));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 修改聊天图谱的自定义存储权限。graphId：聊天图谱id，userId：被授权人员id，conversationId：被授权chatId，auth：授权级别
     */
    public void updateChatGraphAuth(String graphId, String userId, String conversationId, int auth, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.PUT);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.UPDATE_CHAT_GRAPH_AUTH.insertParam(graphId));
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // userId and conversationId are each omitted when null or empty, while auth is always
        // sent, including 0.
        if (!TextUtils.isEmpty(userId)) nameValuePairs.add(new BasicNameValuePair("userId", userId));
        if (!TextUtils.isEmpty(conversationId))
            nameValuePairs.add(new BasicNameValuePair("conversationId", conversationId));
        nameValuePairs.add(new BasicNameValuePair("auth", String.valueOf(auth)));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 回传稍后执行的状态
     */
    public void postDelayInteract(String paramsMap, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setUrl(MXInterface.CARD_PLUGIN_DELAY_INTERACT_POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        // paramsMap is sent verbatim as the JSON request body rather than as form parameters, so
        // it must already be serialized JSON text.
        builder.setBody(paramsMap);
        builder.setContentType("application/json");
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

    /**
     * 保存云文件到我的空间
     */
    public void saveCloudFileToMySpace(String cloudFileId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.SAVE_CLOUD_FILE_TO_MINE_SPACE);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("cloudFileId", cloudFileId));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);

    }

    /**
     * 创建聊天
     */
    public void createConversation(String sopApiId, String userIdsStr, String deptIdsStr, String scene_name, String conv_scene_template_id, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("direct_to_user_ids", userIdsStr));
        nameValuePairs.add(new BasicNameValuePair("direct_to_dept_ids", deptIdsStr));
        // Scene name and template id are omitted when null or empty; user and department ids are
        // always sent.
        if (!TextUtils.isEmpty(scene_name))
            nameValuePairs.add(new BasicNameValuePair("conv_scene_name", scene_name));
        if (!TextUtils.isEmpty(conv_scene_template_id))
            nameValuePairs.add(new BasicNameValuePair("conv_scene_template_id", conv_scene_template_id));
        // attached[] is added whenever sopApiId is non-null, unlike the isEmpty checks above. For
        // example "42" is sent as "graph:42", and an empty string still sends "graph:".
        if (sopApiId != null)
            nameValuePairs.add(new BasicNameValuePair("attached[]", "graph:" + sopApiId));
        builder.setUrl(MXInterface.CONVERSATION_NEW_MULTI);
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            @SuppressLint("CheckResult")
            public void success(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                UserAccount user1 = MXCacheManager.getInstance().getCurrentUser();
                if (user1 == null) return;
                List<ConversationMessage> messages = new ArrayList<>();
                ConversationParser conversationParser = new ConversationParser();
                JSONArray jsonArray = (JSONArray) jsonObject.get("references");
                Conversation conversation = null;
                JSONObject json = null;
                ConversationCatalog catalog = null;
                List<CachePerson> list = new ArrayList<>();
                // Several references can share one type. If the array holds more than one
                // "conversation" or "graph" entry, the last one wins. Users are collected and
                // saved after the loop rather than one by one.
                for (JSONObject obj1 : (List<JSONObject>) (List<?>) jsonArray) {
                    String type = obj1.getString("type");
                    if ("conversation".equals(type)) {
                        conversation = conversationParser.parseConversation(mContext, obj1);
                    } else if ("graph".equals(type)) {
                        json = obj1;
                    } else if ("category".equals(type)) {
                        int id = obj1.getIntValue("id");
                        // Only category ids above 1 are cached as a catalog. Ids 0, negative and
                        // exactly 1 are ignored, so only a catalog with id 2 or higher reaches
                        // cacheCatalog.
                        if (id > 0 && id != 1) {
                            catalog = conversationParser.parseCatalog(obj1);
                        }
                    } else if ("user".equals(type)) {
                        CachePerson cachePerson = new CachePerson().parseJson(obj1);
                        list.add(cachePerson);
                    }
                }
                if (catalog != null) {
                    MXCacheManager.getInstance().cacheCatalog(catalog);
                }
                if (conversation != null) {
                    // Graph info is attached only when the graph reference's id equals the
                    // conversation's non-empty graph_id. An unrelated graph reference in the same
                    // response is left unused.
                    if (json != null && conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id()) && conversation.getGraph_id().equals(json.getString("id"))) {
                        conversation.setGraph_json(json.toJSONString());
                        conversation.convertGraphInfo();
                    }
                }
                JSONArray items = (JSONArray) jsonObject.get("items");
                // Messages that MessageReadStore already marks as read are dropped before
                // insertion. So messages can be empty even when items is not, and then nothing is
                // written to ChatDatabase.
                for (JSONObject obj1 : (List<JSONObject>) (List<?>) items) {
                    ConversationMessage message = conversationParser.parseMessageWithReplies(obj1);
                    if (message != null) {//跳过已读消息
                        if (!MessageReadStore.getInstance().isRead(message)) {
                            messages.add(message);
                        }
                    }
                }
                if (!messages.isEmpty()) {
                    boolean isOpenSync = false;
                    ChatDatabase.getInstance(mContext).insertMessages(messages, user1.getAccount_id(), isOpenSync);
                    // The first unread message in response order fills the conversation's
                    // last-message fields. It is used only when the conversation has no
                    // last_msg_att_catalog yet, so an existing value is never overwritten here.
                    ConversationMessage message = messages.get(0);
                    if (conversation != null) {
                        if (TextUtils.isEmpty(conversation.getLast_msg_att_catalog())) {
                            conversation.setLast_msg_att_catalog(message.getMessage_type());
                            conversation.setLast_msg_text(message.getBody_text());
                        }
                        // syncConversation runs only inside the non-empty messages branch. A new
                        // conversation whose items are all read or unparsable is returned to the
                        // callback but not synced to the database here.
                        ChatDatabase.getInstance(mContext).syncConversation(conversation, true);
                    }
                }
                if (!list.isEmpty()) {
                    // Saving persons is moved to a worker thread so the callback does not wait on
                    // CacheEngine. The list is not touched again after this hand-off.
                    ThreadHelper.runOnWorker(() -> cachePersons(list));
                }
                // For large conversations the callback receives the result of
                // getConversationMembers instead of the Conversation. Every other path delivers
                // the conversation, which is null when the response held no "conversation"
                // reference.
                if (conversation != null && conversation.isLarge_conv()) {
                    int networkId = user1.getCurrentIdentity().getNetwork_id();
                    ConversationService.this.getConversationMembers(mContext, conversation.getConversation_id(), networkId).subscribe(
                            res -> onResult(res), err -> onError(err));
                } else {
                    mCallBack.success(conversation);
                }
            }

            private void cachePersons(List<CachePerson> list) {
                for (int i = 0; i < list.size(); i++) {
                    CachePerson person = list.get(i);
                    CacheEngine.getInstance(mContext).savePerson(person);
                }
            }

            private void onResult(Object res) throws Exception {
                mCallBack.success(res);
            }

            private void onError(Throwable err) throws Exception {
                mCallBack.success(null);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }

}
