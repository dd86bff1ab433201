package unnamed;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds and sends conversation-related API requests. Most methods wrap an ApiCallback that
 * forwards results to the given view callback. removeConversations works only on the local
 * database, and getComeInTime reports through a ValueConsumer.
 */
public class ConversationService {

    public void searchUnsubscribedOcus(final int userId, String search, int level,
                                       WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setInterface(MXInterface.SEARCH_OCUS_UNSUBSCRIBED.insertParam(search));
        List<NameValuePair> params = new ArrayList<>();
        // -1 means no category filter. Any other value is sent as category_id.
        if (level != -1) {
            NameValuePair page = new BasicNameValuePair("category_id", String.valueOf(level));
            params.add(page);
        }
        rb.setParams(params);
        rb.setHeaders(null);
        rb.setFiles(null);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                if (mCallBack != null) {
                    mCallBack.failure(error);
                }
            }

            @Override
            public void success(Object obj) {

                // A null response reports success with null and skips the background work.
                if (obj == null) {
                    if (mCallBack != null) {
                        mCallBack.success(null);
                    }
                    return;
                }

                // Parsing and the database and cache writes run on the global thread pool, so
                // mCallBack.success(owners) is invoked from that worker thread, not the thread
                // that received the response.
                ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray array = (JSONArray) obj;
                        List<ConversationOCUOwner> owners = new ArrayList<>();
                        List<WBPersonPO> personPOS = new ArrayList<>();
                        List<ConversationOcuInfo> ocuInfos = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject json = (JSONObject) array.get(i);
                            ConversationOCUOwner owner = new ConversationOCUOwner();
                            WBPersonPO person = new WBPersonPO();
                            owner.setRole_code(3);
                            person.setRole_code(3);
                            owner.setPublic_person_id(json.getIntValue("id"));
                            person.setId(json.getIntValue("id"));
                            owner.setAvatar_url(json.getString("avatar_url"));
                            person.setAvatar_url(json.getString("avatar_url"));
                            owner.setPerson_name(json.getString("name"));
                            person.setName(json.getString("name"));
                            owner.setCurrent_user_id(userId);
                            owner.setSys_type(json.getIntValue("sys_type"));
                            JSONObject ocuJson = json.getJSONObject("ocu_info");
                            ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
                            // Without ocu_info the owner gets no ocuID or ocuType, and nothing is
                            // cached for it.
                            if (ocuJson != null) {
                                ocuInfo.construct(ocuJson);
                                // These copy values from owner, so they must stay after
                                // setPublic_person_id and setSys_type above.
                                ocuInfo.setOcuUserID(owner.getPublic_person_id());
                                ocuInfo.setOcu_sys_type(owner.getSys_type());
                                owner.setOcuID(String.valueOf(ocuInfo.getId()));
                                owner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
                                ocuInfos.add(ocuInfo);
                            }

                            // 包含应用信息的公众号不存储在APP DB里
                            if (TextUtils.isEmpty(ocuInfo.getLaunch_app_id())) {
                                owners.add(owner);
                            }
                            personPOS.add(person);
                        }
                        if (!owners.isEmpty()) {
                            ChatDatabase.getInstance(mContext).updateOcuOwners(owners);
                        }
                        // Both cache calls receive the same ocuInfos list for this user, and they
                        // are skipped when it is empty.
                        if (!ocuInfos.isEmpty()) {
                            MXCacheManager.getInstance().cacheOcuList(ocuInfos, userId);
                            MXCacheManager.getInstance().cacheOcuInfoList(ocuInfos, userId);
                        }
                        mCallBack.success(owners);
                    }
                });

            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void updateSyncNotify(String enable, int mConversationId, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setMethod(MXMethod.PUT);
        List<NameValuePair> params = new ArrayList<>();
        // enable is passed through unchanged as remind, so the caller chooses the exact string.
        NameValuePair remind = new BasicNameValuePair("remind", enable);
        params.add(remind);
        rb.setParams(params);
        rb.setInterface(MXInterface.CONVERSATION_SYNC_NOTIFY.insertParam(mConversationId));
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void createGraph(Activity activity, ConversationGraph graph, String[] imgUrlTmpList, WBViewCallBack callBack) {

        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);

        List<NameValuePair> params = new ArrayList<>();
        NameValuePair url = new BasicNameValuePair("url", graph.getUrl());
        NameValuePair appurl = new BasicNameValuePair("app_url", graph.getApp_url());
        NameValuePair title = new BasicNameValuePair("title", graph.getTitle());
        NameValuePair description = new BasicNameValuePair("description", graph.getDescription());
        NameValuePair image = new BasicNameValuePair("image", graph.getImage());
        params.add(url);
        params.add(appurl);
        params.add(title);
        params.add(description);
        params.add(image);

        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setParams(params);
        rb.setInterface(MXInterface.CONVERSATION_GRAPH_CREATE);
        // This callback calls the callBack parameter directly. All five graph fields are always
        // added to the request.
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                callBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                callBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void changePluginStatus(int conversation_id, String plugin_id, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setInterface(MXInterface.CONVERSATION_PLUGIN_CHANGE_STATUS);
        List<NameValuePair> params = new ArrayList();
        // conversation_id is sent only when positive and plugin_ids only when non-empty. With
        // neither, the POST goes out with no parameters.
        if (conversation_id > 0) {
            NameValuePair cid = new BasicNameValuePair("conversation_id", String.valueOf(conversation_id));
            params.add(cid);
        }
        if (!TextUtils.isEmpty(plugin_id)) {
            NameValuePair pid = new BasicNameValuePair("plugin_ids", plugin_id);
            params.add(pid);
        }

        rb.setParams(params);
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    /**
     * 按id请求单个会话，若返回的是分类则缓存该分类。
     */
    public void loadNewConversation(final String id, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        List<NameValuePair> params = new ArrayList<>();
        // A null or empty id sends nothing and never calls the callback. A non-numeric id makes
        // Integer.parseInt throw on the calling thread.
        if (id != null && !"".equals(id)) {
            rb.setInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(id)));
            ApiCallback cback = new ApiCallback() {
                @Override
                public void failure(MXError error) {
                    mCallBack.failure(error);
                }

                @Override
                public void success(Object obj) {
                    JSONObject json = (JSONObject) obj;
                    ConversationCatalog catalog = null;
                    if (json == null) {
                        mCallBack.success(null);
                    } else {
                        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        // With no current user the response is dropped and the callback is never
                        // invoked.
                        if (userAccount == null) {
                            return;
                        }
                        ConversationParser parser = new ConversationParser();

                        // Code 10001 is delivered through success, not failure. The callback gets
                        // the parsed MXError, or null when parsing yields none.
                        if (json.containsKey("code") && json.getIntValue("code") == 10001) {
                            MXError error = parser.parseError(json);
                            if (error == null) {
                                mCallBack.success(null);
                            } else {
                                mCallBack.success(error);
                            }
                            return;
                        }

                        String type = json.getString("type");
                        if ("conversation".equals(type)) {
                            Conversation c = parser.parseConversation(mContext, json);
                            // The unread count is reset to 0 before the conversation is handed on.
                            c.setUnread_messages_count(0);
                            mCallBack.success(c);
                        } else if ("category".equals(type)) {
                            int categroy = json.getIntValue("id");

                            if (categroy > 0 && categroy != 1) {
                                catalog = parser.parseCatalog(json);
                            }
                        }
                        if (catalog != null) {
                            MXCacheManager.getInstance().cacheCatalog(catalog);
                        }
                    }

                }
            };
            cback.setViewCallBack(callBack);
            RequestExecutor executor = new RequestExecutor(cback);
            executor.execute(rb);
        }

    }

    /**
     * Syncs the mute and contact state of every local conversation of the current identity from
     * the server's base settings. There is no caller callback, so the view callback is built from
     * ctx.
     */
    public void syncBaseSettings(final Context ctx) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        List<NameValuePair> params = new ArrayList<>();
        rb.setParams(params);
        rb.setInterface(MXInterface.CONVERSATION_BASE_SETTING);
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                // An empty response changes nothing locally and is not reported.
                if (obj == null) {
                    return;
                }
                // Database updates run on the global thread pool rather than the response thread.
                ThreadPoolManager.getGlobalThreadPool().execute(() -> applyUserSettings(obj, ctx));
            }

            /**
             * 根据服务端设置同步本地会话的提醒状态和联系人状态
             */
            private void applyUserSettings(Object obj, Context ctx) {
                final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                // Without a current identity there is no conversation list to update, so the whole
                // sync is skipped.
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                int identityId = userAccount.getCurrentIdentity().getId();
                JSONObject json = (JSONObject) obj;
                JSON jsonNotifyIds = json.getJSONArray("unremind_ids");
                JSON jsonContacts = json.getJSONArray("contact_ids");

                List<String> notifyIds = null;
                List<String> contactsStates = null;
                // Entries are read as strings so they compare with String.valueOf of the
                // conversation id. A JSON number 42 becomes "42".
                if (jsonNotifyIds != null) {
                    notifyIds = JSON.parseArray(jsonNotifyIds.toJSONString(), String.class);
                }
                if (jsonContacts != null) {
                    contactsStates = JSON.parseArray(jsonContacts.toJSONString(), String.class);
                }

                List<Conversation> conversations =
                        ChatDatabase.getInstance(ctx).getConversationList(identityId);
                for (Conversation conversation : conversations) {
                    // A conversation is muted only when its id, in string form, appears in
                    // unremind_ids. Every other conversation is set to notify "true", and so is
                    // every conversation when the key is missing.
                    if (notifyIds != null
                            && notifyIds.contains(String.valueOf(conversation.getConversation_id()))) {
                        conversation.setNotify(String.valueOf(false));
                    } else {
                        conversation.setNotify(String.valueOf(true));
                    }
                    ChatDatabase.getInstance(mContext).updateConversationNotify(conversation);

                    // 同步联系人状态
                    if (contactsStates != null && contactsStates.contains(String.valueOf(conversation.getConversation_id()))) {
                        conversation.setState(3);
                    } else {
                        conversation.setState(1);
                    }
                    ChatDatabase.getInstance(mContext).updateConversationState(conversation);
                }
                // The chat list is refreshed once, after all rows are written.
                ChatController.getInstance().refreshChatList(ctx);
            }
        };
        cback.setViewCallBack(new WBViewCallBack(ctx));
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void removeTopMessages(int conversationId, Set<Integer> messageIds, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setParams(null);
        rb.setContentType("application/json");

        JSONObject body = new JSONObject();
        body.put("conversation_id", conversationId);
        // The ids are first joined with commas so the stream below can turn them back into an int
        // array for the JSON body.
        StringBuilder topMessagesStr = new StringBuilder();
        if (!messageIds.isEmpty()) {
            Iterator it = messageIds.iterator();
            while (it.hasNext()) {
                if (topMessagesStr.length() > 0) {
                    topMessagesStr.append(",");
                }
                topMessagesStr.append(it.next());

            }
        }
        // messageIds must be non-null and non-empty. An empty set joins to "", which splits into
        // [""] and makes Integer.parseInt throw NumberFormatException. For {5, 9} the string is
        // "5,9" and top_ids becomes [5, 9], in the set's iteration order.
        body.put("top_ids", Stream.of(
                topMessagesStr.toString().split(",")).mapToInt(Integer::parseInt).toArray()
        );
        rb.setBody(body.toJSONString());
        rb.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_REMOVE);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    mCallBack.success(null);
                } else {
                    JSONObject json = (JSONObject) obj;
                    // A response whose status is not "200" ends here without calling the view
                    // callback, so the caller gets neither success nor failure.
                    if (!"200".equals(json.getString("status"))) {
                        return;
                    }
                    TopMessageInfo response = JSON.parseObject(json.toJSONString(), TopMessageInfo.class);
                    mCallBack.success(response);
                }
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void uploadYozoFile(String secretUrl, String md5, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setInterface(MXInterface.UPLOAD_YOZO_FILE_BY_FOLDER);
        List<NameValuePair> params = new ArrayList<>();
        // folderId is always 0. secretUrl is sent as fileSourceType and md5 as fileSign.
        params.add(new BasicNameValuePair("folderId",String.valueOf(0)));
        params.add(new BasicNameValuePair("fileSourceType", secretUrl));
        params.add(new BasicNameValuePair("fileSign", md5));
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void loadOcuOwners(final Context ctx, final int userId, final int identityId, String ocuIds) {
        // Delegates to loadSubscribedOcus with -1 as the level, using a new WBViewCallBack built
        // on ctx.
        loadSubscribedOcus(userId, identityId, -1, getOcuOwners2(ctx, userId), new WBViewCallBack(ctx));
    }

    public void setCloudSpaceAutoSync(int cloudSpaceId, boolean autoSync, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.PUT);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setInterface(MXInterface.CONVERSATION_CLOUD_SPACE_AUTO_SYNC.insertParam(cloudSpaceId));
        List<NameValuePair> params = new ArrayList<>();
        // The boolean is sent as the string "true" or "false".
        NameValuePair autoSyncNVP = new BasicNameValuePair("auto_sync", String.valueOf(autoSync));
        params.add(autoSyncNVP);
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    /**
     * 拉取未读消息
     */
    public void pullUnreadMessages(int fromMessageId, int toMessageId, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setSilent(true);
        List<NameValuePair> params = new ArrayList<>();
        // A bound of 0 or less is left out, so that side of the range is not sent.
        if (fromMessageId > 0) {
            NameValuePair fromMsgId = new BasicNameValuePair("from_message_id", String.valueOf(fromMessageId));
            params.add(fromMsgId);
        }
        if (toMessageId > 0) {
            NameValuePair toMsgId = new BasicNameValuePair("to_message_id", String.valueOf(toMessageId));
            params.add(toMsgId);
        }

        // This flag is sent on every call, whatever the bounds are.
        NameValuePair useServerMsgId = new BasicNameValuePair("use_server_msg_id", "true");
        params.add(useServerMsgId);

        MXLog.log("mxmessage", "[pullUnredMessage] [GET] param fromMessageId is " + fromMessageId + " toMessageId is " + toMessageId);
        rb.setParams(params);
        rb.setInterface(MXInterface.CONVERSATION_MESSAGE_RECEIPT);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void getComeInTime(Context ctx, int conversationId, String queueId, ValueConsumer<Object> callback) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setScheduler(RequestSchedulers.defaultScheduler());
        rb.setSilent(true);
        rb.setConversationId(conversationId);
        rb.setInterface(MXInterface.CONVERSATION_COME_IN_TIME);
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair appurl = new BasicNameValuePair("ids", queueId);
        params.add(appurl);
        rb.setParams(params);
        // This call goes through AsyncRequestSender with the default scheduler and a ValueConsumer
        // instead of the ApiCallback path used elsewhere. queueId is sent unchanged as the ids
        // parameter.
        AsyncRequestSender requestSender = new AsyncRequestSender();
        requestSender.send(ctx, rb, callback);
    }

    /**
     * 获取会话设置列表
     */
    public void getUserSettingsList(long waterLine, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setInterface(MXInterface.CONVERSATIONS_USER_SETTINGS_LIST);
        rb.setSilent(true);
        List<NameValuePair> params = new ArrayList<>();

        // waterline is sent on every call, including 0.
        NameValuePair waterLineNVP = new BasicNameValuePair("waterline", String.valueOf(waterLine));
        params.add(waterLineNVP);

        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void transferLocalFileToCloud(int fileMessageId, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setInterface(MXInterface.LOCAL_CHAT_FILE_TRANS_CLOUD);
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair fileId = new BasicNameValuePair("fileId", String.valueOf(fileMessageId));
        params.add(fileId);
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void updateCardMessage(Context context, int id, String objectStr, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.PUT);
        rb.setInterface(MXInterface.CARD_MESSAGE_UPDATE.insertParam(id));
        rb.setContentType("application/json");
        rb.setBody(objectStr);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setParams(null);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                MXLog.log("mxmessage", "[ConversationService] [updateCardMessage] failure error:{}", error);
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                MXLog.log("mxmessage", "[ConversationService] [updateCardMessage] success obj:{}", obj);
                JSONObject json = (JSONObject) obj;
                if (json == null) {
                    mCallBack.success(null);
                } else {
                    JSONObject messageJson = json.getJSONObject("conv_message");
                    ConversationParser parser = new ConversationParser();
                    // The parsed message is not kept. The callback receives the raw response JSON,
                    // and a null response is reported as success with null.
                    parser.parseMessageWithReplies(messageJson);
                    mCallBack.success(obj);
                }
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void getYozoFilePreviewUrl(Context context, String fileId, WBViewCallBack callBack) {

        String host = CloudDocHelper.getInstance().getDocHost();
        HashMap<String, String> headers = MXKit.getInstance().getCustomHeaders("");
        // With no custom headers the token is "". When headers exist without cloud-doc-token, get
        // returns null, and that null is what goes into the interface.
        String cloudDocToken = headers != null ? headers.get("cloud-doc-token") : "";

        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setInterface(MXInterface.REQUEST_YOZO_FILE_PREVIEW_URL.insertParam(
                host,
                cloudDocToken));
        rb.setContentType("application/json");
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair fileIdPair = new BasicNameValuePair("fileId", fileId);
        NameValuePair mobile = new BasicNameValuePair("mobile", "true");
        params.add(fileIdPair);
        params.add(mobile);
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }

    public void sendQuickReply(int messageId, String body, WBViewCallBack callBack) {

        MXLog.log("mxmessage", "[ConversationService](quickReply) request messageId {} and body {} ", messageId, body);

        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setInterface(MXInterface.QUICK_REPLY);
        rb.setHeaders(null);
        rb.setFiles(null);
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair messageIdPair = new BasicNameValuePair("message_id", String.valueOf(messageId));
        NameValuePair bodyPair = new BasicNameValuePair("body", body);
        params.add(messageIdPair);
        params.add(bodyPair);
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                MXLog.log("mxmessage", "[ConversationService](quickReply) request error {}", error.getMessage());
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONObject json = (JSONObject) obj;
                if (json == null) {
                    mCallBack.success(null);
                } else {
                    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                    // With no current user the reply is dropped and the callback is never called.
                    if (userAccount == null) {
                        return;
                    }

                    ConversationParser parser = new ConversationParser();
                    // Here the whole response is parsed as the message, and the parsed object is
                    // what the callback receives.
                    ConversationMessage messageObj = parser.parseMessageWithReplies(json);
                    mCallBack.success(messageObj);
                }
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);

    }

    /**
     * Removes conversations from the local database only; no request is sent. Success is reported
     * with null once all rows are deleted.
     */
    public void removeConversations(Context context, List<Conversation> conversations, WBViewCallBack callBack) {
        ChatDatabase chatDB = ChatDatabase.getInstance(context);
        if (conversations != null && !conversations.isEmpty()) {
            for (Conversation conversation : conversations) {
                // Only OCU conversations are checked. An OCU conversation with no stored owner
                // counts as removable.
                if (conversation.isOCUConversation()) {
                    ConversationOCUOwner owner = chatDB.queryOcuOwner(conversation.getOcu_id(), conversation.getCurrent_user_id());
                    if (owner != null) {
                        ConversationOcuInfo info = MXCacheManager.getInstance().cachedOcu(String.valueOf(conversation.getCurrent_user_id()), owner.getOcuID());
                        if (!info.isRemovable()) {
                            if (callBack != null) {
                                // Failure is reported with a null error, and nothing has been
                                // deleted at this point.
                                callBack.failure(null);
                            }
                            return;
                        }
                    }
                }
            }
        }

        // Deletion starts only after every OCU conversation in the list has passed the removable
        // check, so one non-removable conversation leaves the whole list untouched.
        for (Conversation conversation : conversations) {
            chatDB.deleteConversation(conversation);
        }
        if (callBack != null) {
            callBack.success(null);
        }
    }

    public void getSingleConversation(final String id, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        // There is no id check here. A null or non-numeric id throws NumberFormatException before
        // any request is sent.
        rb.setInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(id)));
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONObject json = (JSONObject) obj;
                if (json == null) {
                    mCallBack.success(null);
                } else {
                    ConversationParser parser = new ConversationParser();
                    // The type field is not inspected, so every non-null response is parsed as a
                    // conversation. Its unread count is reset to 0 before delivery.
                    Conversation c = parser.parseConversation(mContext, json);
                    c.setUnread_messages_count(0);
                    mCallBack.success(c);
                }
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }
}
