package unnamed;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXReqBatchCallback;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConversationService {
    private List<UploadChunker> cacheList;

    private void handleDeletedInterlocutors(Context context, MXError mxError, int conversation_id, int current_user_id) {
        // Only a 400 with exactly this server message clears cached persons; any other error
        // leaves the cache alone.
        if (mxError == null || mxError.getErrorCode() != 400 || !"对方已被删除".equals(mxError.getMessage())) {
            return;
        }
        Conversation loc_conversation = ChatDatabase.getInstance(context).getConversation(conversation_id, current_user_id);
        if (loc_conversation == null) {
            return;
        }
        String interlocutor_user_ids = loc_conversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(interlocutor_user_ids)) {
            return;
        }
        String[] userIds = interlocutor_user_ids.split(",");
        // Every interlocutor id of the stored conversation is dropped from the person cache.
        MXPersonCacheHolder.getInstance().removePersons(context, Arrays.asList(userIds));
    }

    private static void saveUserSettings(Context context, Conversation loc_conversation, int conversation_id, Object res, MXError mxError) {
        if (loc_conversation == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // An error response is logged and nothing is synced.
        if (mxError != null) {
            MXLog.log("mxdebug",
                    "[ConversationService] user settings skipped: {}",
                    mxError);
            return;
        }
        if (ConversationHelper.needsRefresh(loc_conversation, res, conversation_id)) {
            ChatDatabase.getInstance(context).syncConversation(loc_conversation, false);
        }
    }



    public static void searchCorporateChats(int keywords_mode_type, String keyword, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        String requestUrl = MXInterface.CORPORATE_CHAT.insertParam(keywords_mode_type);
        requestBuilder2.setUrl(requestUrl);
        // The q parameter is sent only for a non-empty keyword.
        if (!TextUtils.isEmpty(keyword)) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("q", keyword));
            requestBuilder2.setParams(nvps);
        }

        ApiCallback cb = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object res) {
                // A response that isn't a JSON array is reported as a failure with a null error.
                if (res instanceof JSONArray) {
                    List<CorporateChat> corporateChats = JSON.parseArray(res.toString(), CorporateChat.class);
                    mCallBack.success(corporateChats);
                } else {
                    failure(null);
                }
            }
        };
        cb.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cb);
        executor.execute(requestBuilder2);
    }

    public static void syncCachePersons(Context context, final Conversation conversation, String oldUserIds, boolean syncAtEnd, final MXReqBatchCallback compeletion) {
        int limitSize = 200;
        try {
            // When syncAtEnd is false, nothing is fetched and compeletion is never called.
            if (!syncAtEnd) {
                return;
            }
            String resultUserIds = oldUserIds;
            if (conversation != null) {
                resultUserIds = conversation.getInterlocutor_user_ids();
            }
            MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) server userIds: " + resultUserIds);
            MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) old userIds: " + oldUserIds);
            // A HashSet drops duplicate ids, so each missing user is requested once. The order of
            // the server list is not kept in the request batches.
            Set<String> needGetUserCache = new HashSet<>();
            StringTokenizer resultUserTok = new StringTokenizer(resultUserIds, ",");
            StringTokenizer oldUserTok = null;

            //判断server送过来的用户在本地是否存在，没有的话就添加到needGetUserCache
            while (resultUserTok.hasMoreTokens()) {
                String userID = resultUserTok.nextToken();
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, userID);
                if (person != null) {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) already exist user id: " + person.getPersonID());
                    continue;
                }
                needGetUserCache.add(userID);
            }

            if (!TextUtils.isEmpty(oldUserIds)) {
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) old userIds is not empty");
                Set<String> cachePersonMinus = new HashSet<>();
                oldUserTok = new StringTokenizer(oldUserIds, ",");
                //判断oldusers是不是也在本地没有，如果在本地能找到，就删除needGetUserCache中的该ID这次不再提取
                while (oldUserTok.hasMoreTokens()) {
                    String userID = oldUserTok.nextToken();
                    CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, userID);
                    if (person != null) {
                        cachePersonMinus.add(userID);
                    }
                }
                needGetUserCache.removeAll(cachePersonMinus);
            }


            // When no user is missing locally, completion is reported straight away without a
            // request.
            if (needGetUserCache.size() == 0) {
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) difference set empty and return!");
                if (compeletion != null) {
                    compeletion.onSuccess();
                }
                return;
            }

            //计算一次请求多少,
            int times = (needGetUserCache.size() / limitSize);
            if (needGetUserCache.size() > limitSize) {
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) limit {} ", times);
            }


            // one more batch for the remainder
            if (needGetUserCache.size() % limitSize != 0) {
                // The remainder adds one more batch, so the batch count is the ceiling of ids over
                // limitSize. For example, 450 missing ids give 450 / 200 = 2 full batches plus one
                // for the last 50, with slices [0,200), [200,400) and [400,450).
                times++;
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) finally limit {} ", times);
            }


            int startIndex = 0;
            int endIndex = 0;
            final List<String> params = new ArrayList<>(needGetUserCache);
            // remaining starts at the batch count. Every batch runs finisher exactly once: on
            // failure, on an empty response, or after its persons are saved.
            final AtomicInteger remaining = new AtomicInteger(times);
            final Runnable finisher = () -> onBatchItemDone(remaining, compeletion);
            for (int i = 0; i < times; i++) {
                if (conversation != null) {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) pull from server start... {} ", conversation.getConversation_id());
                } else {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) pull from server start... {} ", "conversation is empty");
                }
                // The last slice is clipped to the list size. startIndex takes over the previous
                // end, so slices never overlap or skip an id.
                endIndex = Math.min(params.size(), limitSize * (i + 1));
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) start index {} and end index {} ", startIndex, endIndex);
                final String userIDs = joinUserIds(startIndex, endIndex, params);
                startIndex = endIndex;

                WBViewCallBack callBack = new WBViewCallBack(context) {

                    private void savePersons(JSONArray array, Runnable finisher) {
                        try {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                CachePerson person = null;
                                person = new CachePerson().parseJson(item);
                                CacheEngine.getInstance(context).savePerson(person);
                            }
                        } finally {
                            // finisher runs in finally, so a batch whose items fail to parse or
                            // save still counts as done.
                            finisher.run();
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        ThreadHelper.runOnWorker(finisher);
                    }

                    @Override
                    public void success(Object res) {
                        JSONArray array = (JSONArray) res;
                        if (array == null || array.size() == 0) {
                            // A null or empty response still counts its batch as done.
                            ThreadHelper.runOnWorker(finisher);
                            return;
                        }
                        // Saving is handed to a worker below, so finisher for a non-empty batch
                        // runs from that worker.
                        MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) response obj: " + res.toString());
                        //耗时操作先分发，然后进行耗时处理
                        ThreadHelper.runOnWorker(() -> savePersons(array, finisher));
                    }
                };
                fetchMembersByUserIds(userIDs, callBack);
            }
        } catch (Exception ex) {
            // An exception anywhere above, including a null id string passed to StringTokenizer,
            // is only printed, and compeletion is not called.
            ex.printStackTrace();
        }
    }

    public static void fetchMembersByUserIds(String userIDsParams, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setHeaders(null);
        requestBuilder2.setBody(null);
        requestBuilder2.setUrl(MXInterface.CONVERSATION_MEMBERS_BY_USER_IDS);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("user_ids", userIDsParams));
        requestBuilder2.setParams(nvps);
        ApiCallback callback = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object res) {
                JSONArray items = (JSONArray) res;
                if (items == null) {
                    mCallBack.success(null);
                } else {
                    mCallBack.success(items);
                }
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(requestBuilder2);
    }

    private void executeRequest(Context context,
                                RequestBuilder2 requestBuilder2,
                                final int conversationId,
                                Emitter emitter) throws Exception {
        MXHttpClient mxHttpClient = null;
        try {
            mxHttpClient = new MXHttpClient();
            Object temp = mxHttpClient.request2(context, requestBuilder2);
            // A null result, an MXError and any exception all reach the emitter as onError(null),
            // so no error details are passed on.
            if (temp == null) {
                emitter.onError(null);
            } else if (temp instanceof MXError) {
                emitter.onError(null);
            } else {
                // syncAtEnd is always true here, so persons missing from the cache are fetched
                // after parsing.
                emitter.onSuccess(parseConversationInfo(context, temp, conversationId, true));
            }
        } catch (Exception ex) {
            emitter.onError(null);
        }
    }

    /**
     * These static helpers forward to private members, so other classes in the package can reach
     * them with an instance.
     */
    static Conversation buildConversationInfo(ConversationService self, Context context,
                                              Object temp, int conversationId, boolean syncAtEnd) {
        return self.parseConversationInfo(context, temp, conversationId, syncAtEnd);
    }

    static Object sendLinkMessage(ConversationService self, Context context,
                                  ShareLink shareLink,
                                  JSONObject json,
                                  ConversationMessage conversationMessage,
                                  String originalMessageJson) {
        return self.handleSentMessage(context, shareLink, json, conversationMessage, originalMessageJson);
    }

    static void handleDeleteError(ConversationService self, Context context, MXError mxError,
                                  int conversationId, int currentUserId) {
        self.handleDeletedInterlocutors(context, mxError, conversationId, currentUserId);
    }

    static void handleUserSettingsResult(Context context, Conversation conversation,
                                         int conversationId, Object response, MXError error) {
        saveUserSettings(context, conversation, conversationId, response, error);
    }

    private Conversation parseConversationInfo(Context context, Object obj, final int conversation_id, boolean syncAtEnd) {
        JSONObject item = (JSONObject) obj;
        Conversation conversation = null;
        if (item == null) {
            return null;
        }

        // Initialize parser
        ConversationParser parser = new ConversationParser();

        JSONArray items = (JSONArray) item.get("items");
        // Only the first entry of items is parsed; a missing or empty list yields null.
        if (items == null || items.isEmpty()) {
            return null;
        }

        JSONObject temp = items.getJSONObject(0);
        conversation = parser.parseConversation(context, temp);
        MXLog.log("mxpush", "[ConversationService] getConversationInfo success， conversationID is {} ", conversation.getConversation_id());

        // references: users, graphs, OCUs and categories
        JSONArray reference_items = (JSONArray) item.get("references");

        List<ConversationOCUOwner> ocuOwners = new ArrayList<>();
        List<ConversationOcuInfo> cachedOcuList = new ArrayList<>();
        List<CachePerson> persons = new ArrayList<CachePerson>();

        if (reference_items != null) {
            for (JSONObject reference_item : (Iterable<JSONObject>) (Iterable) reference_items) {
                String reference_type = reference_item.getString("type");
                if ("user".equals(reference_type)) {
                    MXLog.log("mxdebug", "[ConversationService][getConversationInfo](getPerInChat) parse user!!");
                    CachePerson person = null;
                    person = new CachePerson().parseJson(reference_item);
                    persons.add(person);
                } else if ("graph".equals(reference_type)) {
                    // A graph reference is applied only when its id matches the conversation's
                    // non-empty graph_id. Other graphs are ignored.
                    if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id()) && conversation.getGraph_id().equals(reference_item.getString("id"))) {
                        conversation.setGraph_json(reference_item.toJSONString());
                        conversation.convertGraphInfo();
                    }
                } else if ("ocu".equals(reference_type)) {

                    ConversationOCUOwner conversationOCUOwner = new ConversationOCUOwner();
                    // Role code 3 marks an owner, as in copyOcuOwner.
                    conversationOCUOwner.setRole_code(3);
                    conversationOCUOwner.setPublic_person_id(reference_item.getIntValue("id"));
                    conversationOCUOwner.setAvatar_url(reference_item.getString("avatar_url"));
                    conversationOCUOwner.setPerson_name(reference_item.getString("name"));
                    conversationOCUOwner.setSys_type(reference_item.getIntValue("sys_type"));
                    conversationOCUOwner.setCurrent_user_id(conversation.getCurrent_user_id());

                    //the ocu_info is added ,may be need update the cache
                    JSONObject ocuInfoObject = reference_item.getJSONObject("ocu_info");
                    // An OCU owner is stored only when the reference carries ocu_info, but the OCU
                    // person below is saved either way.
                    if (ocuInfoObject != null) {
                        ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
                        ocuInfo.construct(ocuInfoObject);
                        ocuInfo.setOcuUserID(conversationOCUOwner.getPublic_person_id());
                        ocuInfo.setOcu_sys_type(conversationOCUOwner.getSys_type());
                        conversationOCUOwner.setOcuID(String.valueOf(ocuInfo.getId()));
                        conversationOCUOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
                        cachedOcuList.add(ocuInfo);
                        ocuOwners.add(conversationOCUOwner);
                    }

                    //需要缓存当前OCU到数据库中
                    CachePerson person = new CachePerson().parseJson(reference_item);
                    CacheEngine.getInstance(context).savePerson(person);


                } else if ("category".equals(reference_type)) {
                    int categoryID = reference_item.getIntValue("id");
                    ConversationCatalog ccb = null;
                    // Category ids of zero or below, and the id 1, are neither parsed nor cached.
                    if (categoryID > 0 && categoryID != 1) {
                        ccb = parser.parseCatalog(reference_item);
                    }
                    if (ccb != null) {
                        MXCacheManager.getInstance().cacheCatalog(ccb);
                    }
                }
            }
        }

        if (!ocuOwners.isEmpty()) {
            ChatDatabase.getInstance(context).saveOcuOwners(ocuOwners);
        }

        //cached person
        if (!persons.isEmpty()) {
            // Persons from the references are saved on a worker thread, one by one.
            ThreadHelper.runOnWorker(() -> cachePersons(persons, context));
        }

        String oldPersonUserIds = "";
        MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) sync cache person START {} ", conversation_id);
        Conversation current_loc_conversation = ChatController.getInstance().getConversationByID(context, conversation_id, conversation.getCurrent_user_id());
        // The old copy and oldPersonUserIds are taken before syncConversation writes the new
        // state. The later update notification therefore compares against what was stored before
        // this response.
        Conversation old_loc_conversation = null;
        if (current_loc_conversation != null) {
            oldPersonUserIds = current_loc_conversation.getInterlocutor_user_ids();
        }
        if (current_loc_conversation != null) {
            old_loc_conversation = GroupAvatarRefreshCoordinator.copyConversation(current_loc_conversation);
        }

        // syncConversation returns the unread count, which is then set on the parsed conversation.
        conversation.setUnread_messages_count(ChatDatabase.getInstance(context).syncConversation(conversation, true));
        final Conversation finalConv = conversation;
        final Conversation finalOldConv = old_loc_conversation;
        // syncCachePersons returns once its requests are started. The refresh in onSuccess runs
        // later, on a worker.
        syncCachePersons(context, conversation, oldPersonUserIds, syncAtEnd, new MXReqBatchCallback() {
            // reloads the stored conversation and notifies about the change against the old copy
            private void refreshConversation(Context appContext, int convId, int userId, Conversation oldConv) {
                Conversation stored = ChatDatabase.getInstance(appContext).getConversation(convId, userId);
                if (stored == null) {
                    return;
                }
                // No notification is sent if the conversation is no longer stored.
                ConversationUpdateNotifier.notifyConversationUpdate(appContext, stored, oldConv, convId, userId);
            }

            @Override
            public void onSuccess() {
                Context appContext = context.getApplicationContext();
                int convId = finalConv.getConversation_id();
                int userId = finalConv.getCurrent_user_id();

                ThreadHelper.runOnWorker(() ->
                        refreshConversation(appContext, convId, userId, finalOldConv));
            }
        });

        //cache all ocu info
        MXCacheManager.getInstance().cacheOcuList(cachedOcuList, conversation.getCurrent_user_id());
        MXCacheManager.getInstance().cacheOcuInfoList(cachedOcuList, conversation.getCurrent_user_id());
        return conversation;
    }

    /**
     * Starts from the first message of the list and moves on to any later message
     * of the specified conversation with a greater `message_id`.
     *
     * @param conversation_id the target conversation to filter by
     * @param messages the list of message objects to search
     * @return the message found, or `null` if the list is empty
     */
    private ConversationMessage findLatestMessage(int conversation_id, List<ConversationMessage> messages) {
        ConversationMessage latestMessage = null;
        // The first message is taken whatever its conversation id; only later ones must match
        // conversation_id.
        for (ConversationMessage msg : messages) {
            if (latestMessage == null || (msg.getConversation_id() == conversation_id &&
                    msg.getMessage_id() > latestMessage.getMessage_id())) {
                latestMessage = msg;
            }
        }
        return latestMessage;
    }

    private ConversationOCUOwner copyOcuOwner(ConversationOCUOwner originLoc_ocuOwner) {
        ConversationOCUOwner ocuOwnerCpy = new ConversationOCUOwner();
        // sys_type and current_user_id are not copied, unlike owners built in
        // parseConversationInfo.
        ocuOwnerCpy.setRole_code(3);//3是owner的意思
        ocuOwnerCpy.setPublic_person_id(originLoc_ocuOwner.getPublic_person_id());
        ocuOwnerCpy.setAvatar_url(originLoc_ocuOwner.getAvatar_urlForDB());
        ocuOwnerCpy.setPerson_name(originLoc_ocuOwner.getPerson_name());
        ocuOwnerCpy.setOcuID(originLoc_ocuOwner.getOcuID());
        ocuOwnerCpy.setOcuType(originLoc_ocuOwner.getOcuType());
        return ocuOwnerCpy;
    }

    private void markVoiceMessagesNew(List<ConversationMessage> myMessages) {
        for (ConversationMessage myMsg : myMessages) {
            if (myMsg.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {
                // new_flag holds the string "true", not a boolean.
                myMsg.setNew_flag("true");
            }
        }
    }

    /**
     * Returns null when there is no current user, or when the response parses into neither a
     * message nor an error. Returns an MXError when the response holds an error, and otherwise the
     * saved message.
     */
    private Object handleSentMessage(Context context, ShareLink shareLink, JSONObject json,
                                             ConversationMessage conversationMessage,
                                             String original_message_json) {
        // All sent-message handling here is serialized on the ConversationMessageHelper instance,
        // so two calls never interleave their database updates.
        synchronized (ConversationMessageHelper.getInstance()) {
            ConversationMessage cm = null;
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null) {
                return null;
            }
            ConversationParser parser = new ConversationParser();
            if (shareLink != null) {
                // This writes into the caller's json object.
                json.put("source_type", shareLink.getSource_type());
            }
            cm = parser.parseMessageWithReplies(json);
            if (conversationMessage != null && cm != null) {
                // The server file id flows back into the local message first; the fields below are
                // then copied the other way.
                if (cm.getFile_id() > 0) {
                    conversationMessage.setFile_id(cm.getFile_id());
                }
            }
            if (cm != null) {
                if (conversationMessage != null) {
                    // keep the local paths and URLs of the message that was sent
                    cm.setLocalThumbnail(conversationMessage.getLocalThumbnail());
                    cm.setLocalOriginal(conversationMessage.getLocalOriginal());
                    if (cm.getMessageMode() == ConversationMessage.Mode.SENDER_IMAGE) {
                        cm.setThumbnail_url(conversationMessage.getThumbnail_url());
                        cm.setOpen_preview_url(conversationMessage.getOpen_preview_url());
                        if (conversationMessage.getDownload_url() != null && !"".equals(conversationMessage.getDownload_url())) {
                            cm.setDownload_url(conversationMessage.getDownload_url());
                        }
                    }
                    if (ConversationMessage.Mode.SEND_EMOJI == cm.getMessageMode()) {
                        cm.setEmojiUuid(conversationMessage.getEmojiUuid());
                    }
                    if (cm.getMessageMode() == ConversationMessage.Mode.SENDER_VIDEO) {
                        cm.setThumbnail_url(conversationMessage.getThumbnail_url());
                        cm.setPreview_url(conversationMessage.getPreview_url());
                    }
                    if (cm.getMessageMode() == ConversationMessage.Mode.SENDER_FILE) {
                        cm.setDownload_url(conversationMessage.getDownload_url());
                    }
                    // A forwarded message with no original JSON keeps all URLs and the file id of
                    // the local message, overriding any server values set above.
                    if (TextUtils.isEmpty(original_message_json) && conversationMessage.isForward()) {
                        cm.setDownload_url(conversationMessage.getDownload_url());
                        cm.setFile_id(conversationMessage.getFile_id());
                        cm.setOpen_preview_url(conversationMessage.getOpen_preview_url());
                        cm.setThumbnail_url(conversationMessage.getThumbnail_url());
                        cm.setPreview_url(conversationMessage.getPreview_url());
                    }
                }
                try {
                    ChatController.getInstance().handleFileMessage(context, cm);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                ChatDatabase db = ChatDatabase.getInstance(context);

                // A message already recorded as read is stored as not unread.
                boolean exists = MessageReadStore.getInstance().isRead(cm.getMessage_id());

                // insertResult is set only in the update-by-id branch. The saved last sequence
                // below therefore moves only for messages that already had a local row id.
                int insertResult = 0;

                if (exists) {
                    cm.setUnread(false);
                }

                MXLog.log("mxdebug", "[mesage_send] receive http return result, message_id is " + cm.getMessage_id());

                if (conversationMessage != null && conversationMessage.getId() > 0) {
                    //update the message by id which is auto generate primarily
                    cm.setId(conversationMessage.getId());
                    insertResult = db.updateMessageById(cm);
                    int selectedIndex = ChatSettings.getInstance().getSelectedIndex();
                    if (selectedIndex != -999 && cm.getConversation_id() == selectedIndex) {
                        MXLog.log("mxdebug", "[ConversationService][sendReplyMessage](update_at) replace conversation message {} ", cm.getMessage_id());
                        MessageCache.getInstance().replaceMessage(conversationMessage, cm);
                    }
                } else {
                    if (db.isLocalMessageExists(cm.getLocal_id(), cm.getCurrent_user_id())) {
                        db.updateMessageByLocalId(cm, cm.getCurrent_user_id());
                    } else {
                        db.insertPushMessage(cm, userAccount.getAccount_id(), false);
                    }
                }

                if (!TextUtils.isEmpty(cm.getFullReplyMsgJson())) {
                    List<ConversationReplyMessage> replyMessages = new ArrayList<>();
                    JSONArray replyMsgJsonArray = JSON.parseArray(cm.getFullReplyMsgJson());
                    for (int j = 0; j < replyMsgJsonArray.size(); j++) {
                        JSONObject replyMsgJson = replyMsgJsonArray.getJSONObject(j);
                        ConversationReplyMessage replyMessage = JSON.parseObject(replyMsgJson.toString(), ConversationReplyMessage.class);
                        replyMessages.add(replyMessage);
                    }
                    ChatDatabase.getInstance(context).saveReplyMessages(replyMessages);
                }

                MessageDispatcher3.getInstance().dispatch(context, cm);


                // Update the conversation's last message.
                if (conversationMessage == null || db.hasLastMessage(cm.getConversation_id(),
                        cm.getCurrent_user_id(), conversationMessage.getMessage_id())) {
                    // Reached when there is no local message, or when db.hasLastMessage holds for
                    // the local message id.
                    MXLog.log("mxdebug", "[ConversationService][sendReplyMessage](update_at) update last message {} ", cm.getMessage_id());
                    db.updateConversationLastMessage(cm, cm.getConversation_id(), cm.getCurrent_user_id());
                }

                //缓存最后一条message seq
                if (insertResult > 0) {
                    int[] info = MXPreferenceEngine.getInstance(context).getConversationLastMessageInfo(userAccount);
                    int lastMessageSeq = info[1];
                    MXLog.log("mxdebug", "[ConversationService][sendReplyMessage] lastMessageSeq = " + lastMessageSeq);
                    // info[1] holds the last saved seq, and the stored value only moves forward.
                    if (cm.getSeq() > lastMessageSeq) {
                        MXPreferenceEngine.getInstance(context).saveConversationLastMessageInfo(cm.getMessage_id(), cm.getSeq(), userAccount.getAccount_id());
                    }
                }
                if ("card_message".equals(cm.getMessage_type())) {
                    JSONObject cardMsgObject = json.getJSONObject("card_msg_info");
                    AuthUpdater.getInstance().updateCardAuth(context, cm, cardMsgObject);
                }
                if (TextUtils.equals(cm.getMessage_type(), "composite_message")) {
                    AuthUpdater.getInstance().updateCompositeAuth(context, cm);
                }
                return cm;
            } else {
                MXError mxError = null;
                mxError = parser.parseError(json);
                if (conversationMessage != null) {
                    // A parse failure marks the locally sent message as failed before returning.
                    markMessageFailed(context, conversationMessage);
                }
                if (mxError == null) {
                    return null;
                } else {
                    return mxError;
                }
            }
        }
    }

    private static void cachePersons(List<CachePerson> persons, Context context){
        for(int i = 0; i < persons.size(); i++) {
            CachePerson person = persons.get(i);
            CacheEngine.getInstance(context).savePerson(person);
        }
    }

    /**
     * Returns either the raw response or an MXError built from the exception. Callers must tell
     * the two apart with instanceof.
     */
    public static Object fetchUserSettings(Context context, String conversationIds, int timeout) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setUrl(MXInterface.CONVERSATIONS_USER_SETTINGS_LIST);
        requestBuilder2.setNeedAuth(true);
        // A timeout of 0 leaves the builder's own timeout unchanged.
        if (timeout != 0) {
            requestBuilder2.setTimeout(timeout);
        }

        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("ids", conversationIds));
        requestBuilder2.setParams(nvps);
        try {
            MXHttpClient mxHttpClient = new MXHttpClient();
            return mxHttpClient.request2(context, requestBuilder2);
        } catch (Exception ex) {
            MXError error = ErrorHandler.handleException(context, requestBuilder2, ex);
            error.setSilent(requestBuilder2.isSilent());
            return error;
        }
    }
}
