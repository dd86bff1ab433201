package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXReqBatchCallback;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.http.message.BasicNameValuePair;

/**
 * Client-side calls for conversation endpoints. Each public request method reports its outcome to
 * the WBViewCallBack it is given, through an ApiCallback wrapper, and not as a return value.
 */
public class ConversationService {

    /**
     * Joins the ids in the half-open range [indexStart, indexEnd) with commas and no trailing
     * separator. For example, indices 2..5 take the entries at 2, 3 and 4, giving "a,b,c". An
     * empty range returns "". An index outside the list throws from List.get.
     */
    private static String joinUserIds(int indexStart, int indexEnd, List<String> userIdS) {
        StringBuilder sb = new StringBuilder();
        for (int i = indexStart; i < indexEnd; i++) {
            String id = userIdS.get(i);
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(id);
        }

        MXLog.log("mxdebug",
                "[ConversationService][getUserIds](getPerInChat) query userId: " + sb.toString());

        return sb.toString();
    }

    /**
     * Sends one POST carrying a JSON array with one object per entry. Each map key is used as that
     * entry's conversation_id.
     */
    private void markMessagesSeen(Map<Integer, ConversationMessage> messagesMap, Map<Integer, Integer> messageSeenMap, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        List<BasicNameValuePair> pair = new ArrayList<>();
        JSONArray ids = new JSONArray();
        // A null or empty messagesMap sends nothing, and callBack is then never invoked.
        if (null != messagesMap && !messagesMap.isEmpty()) {
            for (Map.Entry<Integer, ConversationMessage> integerConversationMessageEntry : messagesMap.entrySet()) {
                JSONObject param = new JSONObject();
                param.put("conversation_id", integerConversationMessageEntry.getKey());
                param.put("message_id", integerConversationMessageEntry.getValue().getMessage_id());
                // user_id is looked up by message id, not by conversation id. A message with no
                // entry in messageSeenMap puts null here.
                param.put("user_id", messageSeenMap.get(integerConversationMessageEntry.getValue().getMessage_id()));
                ids.add(param);
            }
            pair.add(new BasicNameValuePair("data", ids.toJSONString()));
            requestBuilder.setHeaders(null);
            requestBuilder.setFiles(null);
            requestBuilder.setParams(pair);
            requestBuilder.setInterface(MXInterface.CONVERSATION_MARK_SEEN);
            RequestExecutor requestExecutor = new RequestExecutor(callBack);
            requestExecutor.execute(requestBuilder);
        }
    }

    /**
     * Call once per finished batch item. The callback fires only on the call that takes the
     * counter from 1 to 0. For example, starting at 3, the third call fires it. The decrement
     * still happens when callback is null. Extra calls drive the count negative and never fire it
     * again.
     */
    private static void onBatchItemDone(AtomicInteger remaining, MXReqBatchCallback callback) {
        if (remaining.decrementAndGet() == 0 && callback != null) {
            callback.onSuccess();
        }
    }

    public static void loadConversation(int conversationID, WBViewCallBack callBack) {
        // Passes null as the second argument, so only the conversation id narrows the search.
        searchCorporateChats(conversationID, null, callBack);
    }

    /**
     * Returns true only for text or notice messages from someone other than the current user whose
     * body contains "@" followed by the current identity's name.
     */
    private boolean isCurrentUserMentioned(ConversationMessage message) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null)
            return false;
        if (message == null || message.getSender_id() == message.getCurrent_user_id()) {
            return false;
        }

        if (!"text_message".equals(message.getMessage_type()) && !"notice_message".equals(message.getMessage_type())) {
            return false;
        }

        String body_text = message.getBody_text();
        // This is a plain substring test, so "@Ann" is also found inside "@Anna".
        return body_text != null && !"".equals(body_text)
                && body_text.indexOf("@" + userAccount.getCurrentIdentity().getName()) != -1;
    }

    /**
     * inviteUserIDS and inviteDepIDS must be non-null, though either may be empty.
     * recentInteractiveCurMsgIds may be null. An empty filterName or mode is left out of the
     * request.
     */
    public void inviteMembers(int conversationID, List<String> inviteUserIDS, List<String> inviteDepIDS, String[] recentInteractiveCurMsgIds, String filterName, final String mode, WBViewCallBack viewCallBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        List<BasicNameValuePair> params = new ArrayList<>();

        for (String userID : inviteUserIDS) {
            // The "[]" suffix on repeated keys sends each list as an array parameter, one pair per
            // element.
            params.add(new BasicNameValuePair("user_id[]", userID));
        }
        for (String depID : inviteDepIDS) {
            params.add(new BasicNameValuePair("dept_id[]", depID));
        }
        if (recentInteractiveCurMsgIds != null) {
            for (String id : recentInteractiveCurMsgIds) {
                params.add(new BasicNameValuePair("message_id[]", id));
            }
        }
        if (!TextUtils.isEmpty(filterName)) {
            params.add(new BasicNameValuePair("conv_scene_name", filterName));
        }
        if (!TextUtils.isEmpty(mode)) {
            params.add(new BasicNameValuePair("conv_scene_template_id", mode));
        }
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        requestBuilder.setParams(params);
        requestBuilder.setInterface(MXInterface.CONVERSATION_INVITE.insertParam(conversationID));
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject data = (JSONObject) response;
                // A null body, or one with no items, returns without calling mCallBack, so the
                // view callback gets neither success nor failure.
                if (data == null) {
                    return;
                }
                JSONArray items = (JSONArray) data.get("items");
                if (items == null || items.size() == 0) {
                    return;
                }
                ConversationParser conversationParser = new ConversationParser();
                // Only the first item is parsed. Any further items are ignored.
                Conversation conversationInfo = conversationParser.parseConversation(mContext, items.getJSONObject(0));
                if (conversationInfo != null) {
                    JSONArray references = (JSONArray) data.get("references");

                    List<ConversationOCUOwner> cacheConOcu = new ArrayList<>();
                    List<ConversationOcuInfo> cacheOcuInfo = new ArrayList<>();
                    ArrayList<Integer> personIDs = new ArrayList<>();
                    // The raw cast lets the JSONArray be iterated as JSONObjects. Every element is
                    // assumed to be an object with a "type" field. Unknown types are skipped.
                    for (JSONObject jObj : (Iterable<JSONObject>) (Iterable) references) {
                        String type = jObj.getString("type");
                        if ("user".equals(type)) {
                            CachePerson person = new CachePerson().parseJson(jObj);
                            // Collected ids are used only when merging members for a large
                            // conversation below.
                            personIDs.add(person.getPersonID());

                            CachePersonManager.getInstance(mContext).savePerson(person);
                        } else if ("graph".equals(type)) {
                            // Graph JSON is applied only to the reference whose id matches this
                            // conversation's non-empty graph id. convertGraphInfo must run after
                            // setGraph_json, because it reads that JSON.
                            if (conversationInfo.getGraph_id() != null && !"".equals(conversationInfo.getGraph_id()) && conversationInfo.getGraph_id().equals(jObj.getString("id"))) {
                                conversationInfo.setGraph_json(jObj.toJSONString());
                                conversationInfo.convertGraphInfo();
                            }
                        } else if ("ocu".equals(type)) {
                            ConversationOCUOwner owner = new ConversationOCUOwner();
                            owner.setRole_code(3);
                            owner.setPublic_person_id(jObj.getIntValue("id"));
                            owner.setAvatar_url(jObj.getString("avatar_url"));
                            owner.setPerson_name(jObj.getString("name"));
                            owner.setSys_type(jObj.getIntValue("sys_type"));
                            owner.setCurrent_user_id(conversationInfo.getCurrent_user_id());
                            JSONObject ocuInfo = jObj.getJSONObject("ocu_info");
                            // The owner and its ocu info are cached only when ocu_info is present.
                            // The person record below is saved either way.
                            if (ocuInfo != null) {
                                ConversationOcuInfo cInfo = new ConversationOcuInfo();
                                cInfo.construct(ocuInfo);
                                cInfo.setOcuUserID(owner.getPublic_person_id());
                                cInfo.setOcu_sys_type(owner.getSys_type());
                                owner.setOcuID(String.valueOf(cInfo.getId()));
                                owner.setOcuType(String.valueOf(cInfo.getOcu_type()));
                                cacheOcuInfo.add(cInfo);
                                cacheConOcu.add(owner);
                            }
                            CachePerson person = new CachePerson().parseJson(jObj);
                            CachePersonManager.getInstance(mContext).savePerson(person);

                        } else if ("category".equals(type)) {
                            ConversationCatalog catalog = null;
                            int catalogId = jObj.getIntValue("id");
                            // Catalog ids of 0 or less and the id 1 are never parsed or cached.
                            if (catalogId > 0 && catalogId != 1) {
                                catalog = conversationParser.parseCatalog(jObj);
                            }

                            if (catalog != null) {
                                MXCacheManager.getInstance().cacheCatalog(catalog);
                            }
                        }
                    }
                    if (conversationInfo.isLarge_conv() && !personIDs.isEmpty()) {
                        // 大群需要把新增的人员ID组添加在会话对应的interlocutorUserIDS中
                        String oldUserIDS = conversationInfo.getInterlocutor_user_ids();
                        // Existing ids keep their order and come first. New ids are appended, and
                        // distinct keeps the first occurrence. For example, "1,2" plus [2,3] gives
                        // "1,2,3".
                        String[] personId = oldUserIDS.split(",");
                        String userIds = Stream.concat(Stream.of(personId), personIDs.stream().map(Object::toString))
                                .distinct()
                                .collect(Collectors.joining(","));
                        conversationInfo.setInterlocutor_user_ids(userIds);
                    }

                    if (!cacheConOcu.isEmpty()) {
                        ChatDatabase.getInstance(mContext).saveOcuOwners(cacheConOcu);
                    }
                    // Runs even when cacheOcuInfo is empty, as does the in-memory cache call
                    // below.
                    MXCacheManager.getInstance().cacheOcuList(cacheOcuInfo, conversationInfo.getCurrent_user_id());

                    // 将ocu信息缓存到内存中
                    MXCacheManager.getInstance().cacheOcuInfoList(cacheOcuInfo, conversationInfo.getCurrent_user_id());
                }
                // conversationInfo is null here when parsing the first item failed. Callers
                // receive that null as a success.
                mCallBack.success(conversationInfo);
            }
        };
        apiCallBack.setViewCallBack(viewCallBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallBack);
        requestExecutor.execute(requestBuilder);


    }

    /**
     * Reads only the local database. No request is made.
     */
    public List<ConversationOCUOwner> getOcuOwners(Context mContext, int conversationID) {
        return ChatDatabase.getInstance(mContext).queryOcuOwners2(conversationID);
    }

    public void getConversationEvents(int conversationId, int networkId, WBViewCallBack viewCallBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        // Both ids are substituted into the endpoint path, and no body is sent.
        requestBuilder.setInterface(MXInterface.CONVERSATION_API_EVENT.insertParam(conversationId, networkId));
        requestBuilder.setParams(null);
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        apiCallBack.setViewCallBack(viewCallBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallBack);
        requestExecutor.execute(requestBuilder);
    }

    public void setTopMessages(int conversationID, Set<Integer> topMessageIds, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setHeaders(null);
        requestBuilder2.setFiles(null);
        requestBuilder2.setParams(null);
        // The body is JSON, so setParams(null) leaves no form fields to send.
        requestBuilder2.setContentType("application/json");
        JSONObject parms = new JSONObject();
        parms.put("conversation_id", conversationID);
        StringBuilder builder = new StringBuilder();
        if (!topMessageIds.isEmpty()) {
            for (Integer id : topMessageIds) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(id);
            }
        }
        // top_ids goes out as a JSON int array. Its order follows the Set's iteration order.
        parms.put("top_ids", Stream.of(builder.toString().split(",")).mapToInt(Integer::parseInt).toArray());
        requestBuilder2.setBody(parms.toJSONString());
        requestBuilder2.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_CLOSE);

        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(null);
                } else {
                    JSONObject jObj = (JSONObject) data;
                    // The JSONObject is reserialised and bound to TopMessageInfo. A null body is
                    // passed on as a null success rather than a failure.
                    TopMessageInfo topMessageInfo = JSON.parseObject(jObj.toJSONString(), TopMessageInfo.class);
                    mCallBack.success(topMessageInfo);
                }
            }
        };
        apiCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallBack);
        executor.execute(requestBuilder2);
    }

    public void deleteVip(int conversationId, int userId, WBViewCallBack callBack) {
        RequestBuilder2 builder2 = new RequestBuilder2();
        builder2.setMethod(MXMethod.DELETE);
        builder2.setHeaders(null);
        builder2.setFiles(null);
        builder2.setParams(null);
        // Both the conversation id and the user id go in the path. DELETE carries no params.
        builder2.setInterface(MXInterface.CONVERSATION_DELETE_VIP.insertParam(conversationId, userId));
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder2);
    }

    public void markRead(int conversationID, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        // An empty parameter list is given here instead of null.
        builder.setParams(new ArrayList<BasicNameValuePair>());
        // Marked silent, like the FAQ welcome card request.
        builder.setSilent(true);
        builder.setInterface(MXInterface.CONVERSATION_MARK_READ.insertParam(conversationID));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        callback.setViewCallBack(callBack);
        new RequestExecutor(callback).execute(builder);
    }

    public void setTopMessagePermission(int conversationID, boolean onlyAdminTop, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setHeaders(null);
        requestBuilder2.setFiles(null);
        requestBuilder2.setParams(null);
        requestBuilder2.setContentType("application/json");
        JSONObject parms = new JSONObject();
        parms.put("conversation_id", conversationID);
        parms.put("only_admin_top_message", onlyAdminTop);
        requestBuilder2.setBody(parms.toJSONString());
        requestBuilder2.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_PERMISSION);
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(null);
                } else {
                    mCallBack.success(data);
                }

            }
        };
        apiCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallBack);
        executor.execute(requestBuilder2);
    }

    /**
     * Two requests start at once: user settings and the conversation itself. Both report into the
     * same holder, through setResult and setConversation, so the holder sees both outcomes
     * whatever order they arrive in.
     */
    public void getConversationInfo(int conversationID, int networkID, boolean isDetail, WBViewCallBack callBack) {
        MXLog.log("mxpush", "[ConversationService] getConversationInfo conversationID is {} and network_id is {}", conversationID, networkID);
        Context context = null;
        if (callBack != null) {
            context = callBack.getContext();
        }
        ConversationCallbackHolder holder = new ConversationCallbackHolder(callBack, context, conversationID);
        getUserSettingsList(String.valueOf(conversationID), networkID, new WBViewCallBack(context) {
            @Override
            public void failure(MXError mxError) {
                holder.setResult(null, mxError);
            }

            @Override
            public void success(Object o) {
                holder.setResult(o, null);
            }
        });

        String url = "/api/v1/conversations/" + conversationID;

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setNetworkId(networkID);
        List<BasicNameValuePair> urlParam = new ArrayList<>();
        // isDetail is sent as user_ids_only, and no_user_ids_flag is always true.
        urlParam.add(new BasicNameValuePair("user_ids_only", String.valueOf(isDetail)));

        urlParam.add(new BasicNameValuePair("no_user_ids_flag", String.valueOf(true)));

        requestBuilder.setParams(urlParam);
        requestBuilder.setUrl(url);

        ApiCallback callbackModel = new ApiCallback() {

            // Hands the freshly fetched member-complete conversation to the holder.
            private static void handleLoaded(ConversationCallbackHolder holder, Object obj) throws Exception {
                Conversation conversationInfo = (Conversation) obj;
                holder.setConversation(conversationInfo, null, false);
            }

            private static void handleFailed(ConversationCallbackHolder holder, Throwable error) throws Exception {
                // The error itself is dropped. Only the true flag tells the holder that loading
                // members failed.
                holder.setConversation(null, null, true);
            }

            @SuppressLint("CheckResult")
            @Override
            public void success(Object o) {
                MXLog.log("mxpush", "[ConversationService] getConversationInfo success");
                MXLog.log("mxdebug", "[ConversationService](getPerInChat)  getConversationInfo success");
                Conversation c = buildConversationInfo(ConversationService.this, mContext, o, conversationID, isDetail);
                if (c == null) {
                    MXError error = new MXError();
                    // -1000 marks a response that could not be built into a Conversation. The same
                    // code is formatted into the server error message.
                    error.setErrorCode(-1000);
                    error.setMessage(mContext.getString(R.string.mx_error_server, String.valueOf(error.getErrorCode())));
                    holder.setConversation(null, error, false);
                    return;
                }

                if (c.isLarge_conv()) {
                    Conversation cached = ChatDatabase.getInstance(mContext).queryConversation(conversationID);
                    // 检查「用户集合」的版本号是否一致，不一致的情况下需要重新获取Conversation对象，
                    // 一致的情况下可以复用本地缓存的Conversation对象的用户集合。
                    String remoteUVersion = c.getUsers_changed_at();
                    // Members are refetched when there is no cached copy, or when the server
                    // reports a non-empty users_changed_at that differs from the cache. For
                    // example, cached "A" and remote "B" trigger a fetch. An empty remote version
                    // with a cached copy reuses c as is.
                    if (cached == null || (!TextUtils.isEmpty(remoteUVersion) && !remoteUVersion.equals(cached.getUsers_changed_at()))) {
                        getConversationMembers(mContext, conversationID, networkID)
                                .subscribe(obj -> handleLoaded(holder, obj), error -> handleFailed(holder, error));
                        // Returning here leaves the holder to be completed by the member fetch
                        // instead of the line below.
                        return;
                    }
                }

                holder.setConversation(c, null, false);
            }

            @Override
            public void failure(MXError mxError) {
                MXLog.log("mxpush", "[ConversationService] failure error is {}", mxError);
                holder.setConversation(null, mxError, false);
            }
        };

        callbackModel.setViewCallBack(callBack);

        RequestExecutor requestExecutor = new RequestExecutor(callbackModel);

        requestExecutor.execute(requestBuilder);
    }

    public void getFaqWelcomeCard(int conversationId, String ocuId, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        requestBuilder.setSilent(true);
        requestBuilder.setInterface(MXInterface.CARD_DATA_FAQ_WELCOME);
        requestBuilder.setContentType("application/json");
        JSONObject parms = new JSONObject();
        // ocuId takes precedence. conversationId is sent only when ocuId is empty and the id is
        // positive. Otherwise the body is "{}".
        if (!TextUtils.isEmpty(ocuId)) {
            parms.put("ocuId", ocuId);
        } else if (conversationId > 0) {
            parms.put("conversationId", conversationId);
        }
        requestBuilder.setBody(parms.toJSONString());
        ApiCallback requestCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        requestCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(requestCallback);
        requestExecutor.execute(requestBuilder);
    }

    public void replyAgency(long agencyId, int replyType, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setInterface(MXInterface.CHAT_REPLY_AGENCY);
        List<BasicNameValuePair> params = new ArrayList<>();
        // agencyId and replyType are sent as decimal strings under groupAgencyId and opType.
        params.add(new BasicNameValuePair("groupAgencyId", String.valueOf(agencyId)));
        params.add(new BasicNameValuePair("opType", String.valueOf(replyType)));
        builder.setParams(params);
        ApiCallback requestCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        requestCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(requestCallback);
        requestExecutor.execute(builder);
    }

    public void breakUpConversation(int conversationID, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.DELETE);
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setParams(null);
        // The conversation id is in the path. DELETE carries no params.
        builder.setInterface(MXInterface.BREAK_UP_CONV.insertParam(conversationID));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(callback);
        requestExecutor.execute(builder);
    }

    public void reportLogUploadDone(WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setInterface(MXInterface.MOBILE_LOG_UPLOAD_DONE);
        builder.setParams(null);
        builder.setHeaders(null);
        builder.setFiles(null);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                // Any response that is not a JSONObject, including null, is reported as a null
                // success.
                JSONObject params = data instanceof JSONObject ? (JSONObject) data : null;
                mCallBack.success(params);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(callback);
        requestExecutor.execute(builder);
    }

    public void deleteAgency(long agencyId, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setInterface(MXInterface.CHAT_DELETE_AGENCY);
        List<BasicNameValuePair> params = new ArrayList<>();
        // Only the agency id is sent. Unlike replyAgency, there is no opType.
        params.add(new BasicNameValuePair("groupAgencyId", String.valueOf(agencyId)));
        builder.setParams(params);
        ApiCallback requestCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        requestCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(requestCallback);
        requestExecutor.execute(builder);
    }

}
