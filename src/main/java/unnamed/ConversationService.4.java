package unnamed;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConversationService {

    /**
     * 设置成员禁言
     * @param conversation
     * @param value
     * @param batchUids
     * @param cb
     */
    public void setProhibitedUsers(final Conversation conversation, final boolean value, final String batchUids, final WBViewCallBack cb) {
        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.POST);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The user id string is sent unchanged, so the caller supplies the batch format.
        params.add(new BasicNameValuePair("user_ids", batchUids));
        // The flag is sent as the text "true" or "false".
        params.add(new BasicNameValuePair("prohibited", String.valueOf(value)));
        reqBuilder.setParams(params);

        reqBuilder.setUrl(MXInterface.CONVERSATION_PROHIBITED_USERS.insertParam(conversation.getConversation_id()));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object data) {
                // Null data is still passed to success as null, not treated as a failure.
                if (data == null) {
                    mCallBack.success(null);
                    return;
                }
                mCallBack.success(data);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }

    /**
     * 查询聊天机器人
     * @param conversation_id
     */
    public void getRobotList(final int conversation_id, int current_user_id, final WBViewCallBack cb) {
        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.GET);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        reqBuilder.setNeedLogin(true);
        reqBuilder.setUrl(MXInterface.CONVERSATION_ROBOT_LIST);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The conversation filter is sent only for a positive id. Zero or a negative id queries
        // without it.
        if (conversation_id > 0) {
            params.add(new BasicNameValuePair("conversation_id", String.valueOf(conversation_id)));
        }
        reqBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            // caches the users listed under "references"
            private void cacheReferencedPersons(JSONObject joHashMap) {
                // Only references whose "type" is "user" are saved as persons.
                for (Object json : (JSONArray) joHashMap.get("references")) {
                    String str = ((JSONObject) json).getString("type");
                    if ("user".equals(str)) {
                        JSONObject jo = (JSONObject) json;
                        CachePerson cachePerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachePerson);
                    }
                }
            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    // Null data is reported as a failure with a null error.
                    mCallBack.failure(null);
                    return;
                }
                final JSONObject joHashMap = (JSONObject) data;
                JSONArray itemArr = joHashMap.getJSONArray("items");
                // A response without "items" returns without any callback and skips the person
                // caching.
                if (itemArr == null) {
                    return;
                }
                String jsonArray = itemArr.toJSONString();
                List<MXChatRobot> conversations = JSON.parseArray(jsonArray,
                        MXChatRobot.class);
                mCallBack.success(conversations);

                // Persons are cached on a worker thread after the callback has already received
                // the robot list. The cache may not yet hold them when the caller reacts.
                ThreadHelper.runOnWorker(() -> cacheReferencedPersons(joHashMap));
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }

    /**
     * 从本地删除一个session
     */
    public void removeConversation(Context context, final Conversation conversation, final WBViewCallBack cb) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        // A null conversation does nothing and never invokes the callback.
        if (conversation != null) {
            conversations.add(conversation);
            removeConversations(context, conversations, cb);
        }
    }

    /**
     * pause the uploads of the message's attachments.
     *
     * @param messages
     */
    public void pauseMessageUploads(ConversationMessage messages) {
        // Messages are read only when there are cached chunks, so a null message passes when
        // nothing is uploading.
        if (cacheList != null && !cacheList.isEmpty()) {
            List<UploadFile> uploadFiles = messages.getUploadFiles();
            if (uploadFiles != null && !uploadFiles.isEmpty()) {
                for (UploadFile uf : uploadFiles) {
                    for (UploadChunker chunk : cacheList) {
                        // Matches by reference, so only the same UploadFile instances that
                        // uploadAttachments queued are paused. An equal but separate copy is not.
                        if (chunk.getUploadFile() == uf) {
                            chunk.setState(UploadChunker.STATE_PAUSED);
                        }
                    }
                }
            }
        }
    }

    public void queryConversationByOcu(int ocuId, final WBViewCallBack cb) {
        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.GET);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        reqBuilder.setParams(null);
        reqBuilder.setUrl(MXInterface.CONVERSATION_QUERY_BY_OCU.insertParam(ocuId));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object data) {
                final JSONObject joHashMap = (JSONObject) data;
                // Null data returns without any callback.
                if (joHashMap == null) return;
                JSONArray itemArr = (JSONArray) joHashMap.get("items");
                Conversation conversation = null;
                // Only the first item is parsed. An empty or missing list yields success with a
                // null conversation.
                if (itemArr != null && itemArr.size() > 0) {
                    ConversationParser conversationParser = new ConversationParser();
                    conversation = conversationParser.parseConversation(mContext, itemArr.getJSONObject(0));
                }
                mCallBack.success(conversation);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }

    public void fetchConversationsForMessages(Context context, final Conversation conversation, String actionName, String cardConversationId, int current_user_id, final WBViewCallBack cb) {
        List<ConversationMessage> messages = ChatDatabase.getInstance(context).listCardMessages(cardConversationId, current_user_id);
        List<String> conversationIds = new ArrayList<String>();
        List<String> publicUserIds = new ArrayList<String>();

        // Conversations not found locally are skipped. Group chats are collected by conversation
        // id, and one-to-one chats by the other participant's user id. Each list keeps its ids
        // unique.
        for (ConversationMessage cm : messages) {
            Conversation c = ChatDatabase.getInstance(context).getConversation(cm.getConversation_id(), current_user_id);
            if (c == null) continue;
            if (c.isMultiUser()) {
                String conversationId = String.valueOf(c.getConversation_id());
                if (!conversationIds.contains(conversationId)) conversationIds.add(conversationId);
            } else {
                String otherUserId = ChatMessageUtils.getOtherUserId(c.getInterlocutor_user_ids(), current_user_id);
                if (!publicUserIds.contains(otherUserId)) publicUserIds.add(otherUserId);
            }
        }

        // The target conversation is always included and must not be null. It goes into the same
        // deduplicated lists as the card messages' conversations.
        if (conversation.isMultiUser()) {
            String conversationId = String.valueOf(conversation.getConversation_id());
            if (!conversationIds.contains(conversationId)) conversationIds.add(conversationId);
        } else {
            String otherUserId = ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), current_user_id);
            if (!publicUserIds.contains(otherUserId)) publicUserIds.add(otherUserId);
        }

        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.GET);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        reqBuilder.setNeedLogin(true);
        // The action name is appended to the request path, so it chooses the endpoint.
        reqBuilder.setPathSuffix(actionName);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Empty lists are left out as parameters instead of being sent as empty values. When
        // joined, the ids read like "5,9".
        if (!conversationIds.isEmpty()) {
            String conversationIdsStr = StringUtils2.joinWithComma(conversationIds);
            params.add(new BasicNameValuePair("conversation_ids", conversationIdsStr));
        }
        if (!publicUserIds.isEmpty()) {
            String otherUserIdsStr = StringUtils2.joinWithComma(publicUserIds);
            params.add(new BasicNameValuePair("user_ids", otherUserIdsStr));
        }

        reqBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }

    public void getRecoverMessageAuth(final WBViewCallBack cb) {
        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.GET);
        reqBuilder.setUrl(MXInterface.GET_RECOVER_MESSAGE_AUTH);
        reqBuilder.setParams(null);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }

    public void modifyGroupChatSetting(EscalateChatParams params, final WBViewCallBack cb) {
        // Null params return at once, and the callback is never called.
        if (params == null) return;
        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.POST);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        reqBuilder.setUrl(MXInterface.MODIFY_GROUP_CHAT_SETTING);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("conversation_id", String.valueOf(params.getConversationId())));
        // The flag is sent as the text "true" or "false".
        paramList.add(new BasicNameValuePair("is_enable_folder", String.valueOf(params.isIs_enable_folder())));
        reqBuilder.setParams(paramList);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }

    /**
     * If the stored copy of the message still has send state 0, that state is kept. In every other
     * case, including a message not found locally, the state becomes 2. The message row is then
     * saved, and it becomes the conversation's last message.
     */
    public void updateMessageSendState(Context context, ConversationMessage message){
        ConversationMessage msg = ChatDatabase.getInstance(context).getMessageByLocalId(String.valueOf(message.getLocal_id()), message.getCurrent_user_id());
        if(msg != null && msg.getMessageSendState() == 0){
            message.setMessageSendState(0);
        }else{
            message.setMessageSendState(2);
        }
        ChatDatabase.getInstance(context).updateMessageById(message);
        ChatDatabase.getInstance(context).updateConversationLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
    }

    /**
     * query OCU info by OCU ID
     *
     * @param ocuID
     * @param currentUserId
     * @param wbViewCallBack
     */
    public void getOcuDetailByOcuId(final String ocuID, final int currentUserId, final WBViewCallBack wbViewCallBack) {
        RequestBuilder2 busBuilder = new RequestBuilder2();
        busBuilder.setMethod(MXMethod.GET);
        busBuilder.setUrl(MXInterface.OCUS_DETAIL_BY_OCU_ID.insertParam(ocuID));
        busBuilder.setParams(null);
        busBuilder.setHeaders(null);
        busBuilder.setBodyData(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object result) {
                // A null result returns without calling the callback, so the caller gets neither
                // success nor failure.
                if (result == null) return;
                final JSONObject joHashMap = (JSONObject) result;
                ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                // Role code 3 is stamped on every owner built from this response.
                ocuOwner.setRole_code(3);
                ocuOwner.setPublic_person_id(joHashMap.getIntValue("id"));
                ocuOwner.setAvatar_url(joHashMap.getString("avatar_url"));
                ocuOwner.setPerson_name(joHashMap.getString("name"));
                ocuOwner.setCurrent_user_id(currentUserId);
                ocuOwner.setSignature(joHashMap.getString("signature"));
                ocuOwner.setFollowed_by_current(joHashMap.getBooleanValue("followed_by_current"));
                int value = joHashMap.getIntValue("sys_type");
                ocuOwner.setSys_type(value);

                CachePerson cachePerson = new CachePerson().parseJson(joHashMap);
                CacheEngine.getInstance(mContext).savePerson(cachePerson);


                JSONObject ocuJO = joHashMap.getJSONObject("ocu_info");
                if (ocuJO != null) {
                    ConversationOcuInfo ocu_info = new ConversationOcuInfo();
                    ocu_info.construct(ocuJO);
                    ocu_info.setOcuUserID(ocuOwner.getPublic_person_id());
                    ocu_info.setOcu_sys_type(ocuOwner.getSys_type());

                    MXCacheManager.getInstance().cacheOcu(ocu_info, currentUserId);
                    MXCacheManager.getInstance().cacheOcuinfo(ocu_info, currentUserId);

                    // The OCU ID and type are set only when "ocu_info" is present. Otherwise the
                    // callback receives an owner without them.
                    ocuOwner.setOcuID(String.valueOf(ocu_info.getId()));
                    ocuOwner.setOcuType(String.valueOf(ocu_info.getOcu_type()));

                    ChatDatabase.getInstance(mContext).saveOcuOwner(ocuOwner);

                    // refresh the first conversation that contains this OCU
                    List<Conversation> ocuConversations = ChatDatabase.getInstance(mContext).getOcuConversations(currentUserId);
                    for (Conversation conversation : ocuConversations) {
                        String otherUserIds = conversation.getInterlocutor_user_ids();
                        if (otherUserIds != null && !"".equals(otherUserIds)) {
                            // Interlocutor ids are a comma-separated list, for example "12,34".
                            // The owner's id must match one entry exactly as a string.
                            List<String> users = Arrays.asList(otherUserIds.split(","));
                            if (users.contains(String.valueOf(ocuOwner.getPublic_person_id()))) {
                                // The image cache key is the server host joined directly to the
                                // conversation's avatar path.
                                WBSysUtils.clearImageLoaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                                ChatSettings.getInstance().markDirty();
                                ChatController.getInstance().refreshChatList(mContext);
                                WBSysUtils.sendDispatchUnseen(mContext, false);
                                // Stops at the first matching conversation, so the refresh and the
                                // unseen dispatch run at most once.
                                break;
                            }
                        }
                    }
                }

                mCallBack.success(ocuOwner);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(busBuilder);
    }

    /**
     * query OCU info by OCU USER ID
     *
     * @param ocuUserId
     * @param currentUserId
     * @param wbViewCallBack
     */
    public void getOcuDetailByUserId(final int ocuUserId, final int currentUserId, final WBViewCallBack wbViewCallBack) {
        RequestBuilder2 busBuilder = new RequestBuilder2();
        busBuilder.setMethod(MXMethod.GET);
        busBuilder.setUrl(MXInterface.OCUS_DETAIL_BY_OCU_USER_ID.insertParam(ocuUserId));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Asks for the owner's details along with subscription data, which is why "following" is
        // read in the response.
        params.add(new BasicNameValuePair("with_subscripted", "true"));
        busBuilder.setParams(params);

        busBuilder.setHeaders(null);
        busBuilder.setBodyData(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object result) {
                if (result == null) return;
                final JSONObject joHashMap = (JSONObject) result;

                ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                ocuOwner.setRole_code(3);
                ocuOwner.setPublic_person_id(joHashMap.getIntValue("id"));
                ocuOwner.setAvatar_url(joHashMap.getString("avatar_url"));
                ocuOwner.setPerson_name(joHashMap.getString("name"));
                ocuOwner.setFollowing(joHashMap.getBooleanValue("following"));
                ocuOwner.setCurrent_user_id(currentUserId);
                ocuOwner.setSignature(joHashMap.getString("signature"));
                int value = joHashMap.getIntValue("sys_type");
                ocuOwner.setSys_type(value);

                CachePerson cachePerson = new CachePerson().parseJson(joHashMap);
                CacheEngine.getInstance(mContext).savePerson(cachePerson);


                JSONObject ocuJO = joHashMap.getJSONObject("ocu_info");
                if (ocuJO != null) {
                    ConversationOcuInfo ocu_info = new ConversationOcuInfo();
                    ocu_info.construct(ocuJO);
                    ocu_info.setOcuUserID(ocuOwner.getPublic_person_id());
                    ocu_info.setOcu_sys_type(ocuOwner.getSys_type());

                    MXCacheManager.getInstance().cacheOcu(ocu_info, currentUserId);
                    MXCacheManager.getInstance().cacheOcuinfo(ocu_info, currentUserId);

                    ocuOwner.setOcuID(String.valueOf(ocu_info.getId()));
                    ocuOwner.setOcuType(String.valueOf(ocu_info.getOcu_type()));

                    // Unlike the lookup by OCU ID, the owner is saved and the chat list refreshed
                    // only when hasMember is true. Caching of the person and OCU info still
                    // happens either way.
                    if (ConversationService.this.hasMember(mContext, currentUserId, ocuOwner.getPublic_person_id())) {
                        ChatDatabase.getInstance(mContext).saveOcuOwner(ocuOwner);

                        // refresh the first conversation that contains this OCU
                        List<Conversation> ocuConversations = ChatDatabase.getInstance(mContext).getOcuConversations(currentUserId);
                        for (Conversation conversation : ocuConversations) {
                            String otherUserIds = conversation.getInterlocutor_user_ids();
                            if (otherUserIds != null && !"".equals(otherUserIds)) {
                                List<String> users = Arrays.asList(otherUserIds.split(","));
                                if (users.contains(String.valueOf(ocuOwner.getPublic_person_id()))) {
                                    WBSysUtils.clearImageLoaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                                    ChatSettings.getInstance().markDirty();
                                    ChatController.getInstance().refreshChatList(mContext);
                                    WBSysUtils.sendDispatchUnseen(mContext, false);
                                    break;
                                }
                            }
                        }
                    }
                }
                mCallBack.success(ocuOwner);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(busBuilder);
    }


    /**
     * Holds only the chunks of the most recent uploadAttachments call, because each call replaces
     * the list. pauseMessageUploads can therefore pause uploads of that latest message only.
     */
    private List<UploadChunker> cacheList;


    public void uploadAttachments(Context context, ConversationMessage message, FileUploader2.UploadListener uploadListener){
        List<UploadFile> uploadFiles = message.getUploadFiles();
        if(uploadFiles == null || uploadFiles.isEmpty()){
            return;
        }

        cacheList = new ArrayList<UploadChunker>();
        // Only the first attachment is uploaded. Any further UploadFile entries in the message are
        // ignored here.
        UploadFile uf= uploadFiles.get(0);

        if(message.isImage() && uf.getImageThumbnailUris() != null) {
            MXLog.log("tus", "ConversationService#uploadAttachments image messageId={} imageUris={} imageThumbnailUris={}",
                    message.getMessage_id(),
                    uf.getImageUris(),
                    uf.getImageThumbnailUris());

            UploadChunker uc = new UploadChunker(uf);
            // Resumes from the offset saved by onProgress, so an interrupted upload does not
            // restart at zero.
            uc.setOffset(message.getFile_upload_start_index());
            uc.setUniqueSuffix("" + message.getConversation_id());
            // The expander's result replaces cacheList rather than being appended to it. For
            // images, the chunk list is whatever the expander returns for this single chunk.
            cacheList = UploadAttachmentExpander.expandImages(Collections.singletonList(uc), "" + message.getConversation_id());
        }
        else if(TextUtils.equals(message.getMessage_type(), "video") && uf.getImageThumbnailUris() != null) {

            String imageThumbnailUris = uf.getImageThumbnailUris();
            MXLog.log("tus", "ConversationService#uploadAttachments video messageId={} videoPath={} coverUri={} duration={}",
                    message.getMessage_id(),
                    uf.getFile() != null?
                            uf.getFile().getAbsolutePath() : "null",
                    imageThumbnailUris,
                    uf.getDuration());

            if (!TextUtils.isEmpty(imageThumbnailUris)) {
                if (imageThumbnailUris.startsWith("file://")) {
                    imageThumbnailUris = imageThumbnailUris.substring("file://".length());
                }
                File file = new File(imageThumbnailUris);

                MXLog.log("tus", "ConversationService#uploadAttachments video cover localPath={} exists={}",
                        file.getAbsolutePath(),
                        file.exists());

                // A cover that is missing on disk is skipped silently, and the video still uploads
                // without it.
                if (file.exists()) {
                    UploadFile coverUf = new UploadFile(file.getName(), file);
                    coverUf.setFileType(uf.getFileType());
                    coverUf.setFormId("video_cover");
                    // The cover chunk gets no offset, unlike the original, so it always starts
                    // from its beginning.
                    UploadChunker uc = new UploadChunker(coverUf);
                    uc.setUniqueSuffix("" + message.getConversation_id());
                    // The cover is added before the original video, so it is queued first.
                    cacheList.add(uc);
                }
            }

            UploadChunker originUc = new UploadChunker(uf);
            originUc.setOffset(message.getFile_upload_start_index());
            originUc.setUniqueSuffix("" + message.getConversation_id());
            cacheList.add(originUc);

            MXLog.log("tus", "ConversationService#uploadAttachments video origin localPath={} fileLength={}",
                    uf.getFile() != null ? uf.getFile().getAbsolutePath() : "null",
                            uf.getFile() != null ? uf.getFile().length() : 0L);
        }
        else {
            UploadChunker uc = new UploadChunker(uf);
            uc.setOffset(message.getFile_upload_start_index());
            uc.setUniqueSuffix("" + message.getConversation_id());
            cacheList.add(uc);
        }
        if (TextUtils.equals(message.getMessage_type(), "plugin_message")) {
            RequestBuilder2 requestBuilder = new RequestBuilder2();
            requestBuilder.setUrl(MXInterface.UPLOAD_FILE_TUS);
            FileUploader2 fileUploader = new FileUploader2();
            // Plugin messages go through uploadFiles with UploadCompletionListener. The progress,
            // emoji and file-id handling below applies to every other message type.
            fileUploader.uploadFiles(context, cacheList, requestBuilder, true, new UploadCompletionListener(this, uploadListener,message,context));
        }
        else{
            RequestBuilder2 requestBuilder = new RequestBuilder2();
            requestBuilder.setUrl(MXInterface.UPLOAD_FILE_TUS);
            List<UploadChunker> chunkList = cacheList;
            FileUploader2 fileUploader = new FileUploader2();
            fileUploader.upload(context, chunkList, requestBuilder, new FileUploader2.UploadListener() {
                @Override
                public void onProgress(UploadChunker uploadChunker) {
                    UploadChunker originChunk = uploadChunker;
                    // with several chunks, report the progress on the original file's chunk
                    if (chunkList != null && chunkList.size() > 1 && message.getUploadFiles() != null && !message.getUploadFiles().isEmpty()) {
                        int chunkPersent = fileUploader.getProgressPercent();
                        UploadFile originFile = message.getUploadFiles().get(0);
                        for (UploadChunker chunk : chunkList) {
                            if (chunk.getUploadFile() == originFile) {
                                chunk.setProgress(chunkPersent);
                                originChunk = chunk;
                                break;
                            }
                        }
                    }
                    if (null != uploadListener)uploadListener.onProgress(originChunk);
                    // The stored resume offset comes from the chunk that reported progress, which
                    // can be the cover rather than the original. The next uploadAttachments call
                    // feeds this value back into setOffset.
                    message.setFile_upload_start_index(uploadChunker.getOffset());
                    ChatDatabase.getInstance(context).updateMessageById(message);
                }

                @Override
                public void onComplete(final UploadChunker uploadChunker) {
                    boolean isEnabledCustomEmoji = MXFeatureEngine.getInstance(context).checkFeatureEnable("sticker");
                    final UploadChunker originChunk = uploadChunker;
                    if ("emoji_message".equals(message.getMessage_type())) {
                        // Emoji messages need the "sticker" feature. Without it the upload is
                        // failed with the license text, which also resets the send state through
                        // onFail.
                        if (!isEnabledCustomEmoji) {
                            MXError error = new MXError();
                            error.setMessage(context.getResources().getString(R.string.mx_license_content));
                            onFail(originChunk, error);
                            return;
                        }
                        // Uses the file id stored by onSingleComplete, so this step relies on
                        // onSingleComplete having run before onComplete.
                        new EmojiService().uploadEmoji("" + message.getFile_id(), false, new WBViewCallBack(context) {
                            @Override
                            public void success(Object emoji) {
                                // The listener's onComplete fires only for a WrappedEmoji result.
                                // Any other successful result ends without a completion or failure
                                // call.
                                if (emoji instanceof WrappedEmoji) {
                                    message.setEmojiUuid(((WrappedEmoji) emoji).mEmoji.getUuid());
                                    if (null != uploadListener) uploadListener.onComplete(originChunk);
                                }
                            }

                            @Override
                            public void failure(MXError error) {
                                onFail(originChunk, error);
                            }
                        });
                    } else {
                        if (null != uploadListener) uploadListener.onComplete(originChunk);
                    }
                }

                @Override
                public void onFail(UploadChunker uploadChunker, MXError error) {
                    // The stored send state is updated before the listener hears of the failure.
                    ConversationService.this.updateMessageSendState(context, message);
                    if (null != uploadListener) uploadListener.onFail(uploadChunker,error);
                }

                @Override
                public void onReupload(UploadChunker uploadChunker) {
                    if (null != uploadListener) uploadListener.onReupload(uploadChunker);
                }

                @Override
                public void onSingleComplete(UploadChunker uploadChunker, String rstJson) {
                    FilePO filePO;
                    // The server response is preferred, and only its first FilePO is used. With no
                    // response body, the FilePO already held by the chunker is used instead.
                    if (!TextUtils.isEmpty(rstJson)) {
                        Object json = JSON.parseObject(rstJson, Object.class);
                        ArrayList<FilePO> files = new FilePO().collectionConvert(json, FilePO.class);
                        filePO = files.get(0);
                    } else {
                        filePO = uploadChunker.getFilePo();
                    }

                    int fId;
                    // An id of 0 counts as absent, and file_id is used in its place.
                    if (filePO.getId() != 0) {
                        fId = filePO.getId();
                    } else {
                        fId = filePO.getFile_id();
                    }

                    message.setFile_id(fId);
                    if ("voice_file".equals(message.getMessage_type())) {
                        // The voice file is stored under "<fId>.amr", for example "42.amr" for
                        // file id 42.
                        StoragePaths.saveVoiceFile(filePO.getName(), fId + ".amr");
                        // Records the attachment as "<kind>:<id>", for example "voice_file:42",
                        // "original_image:42" or "uploaded_file:42".
                        message.setLocalAttach_json(String.format("voice_file:%d", fId));
                    } else if (message.isOriginal_image()) {
                        message.setLocalAttach_json(String.format("original_image:%d", fId));
                    } else {
                        message.setLocalAttach_json(String.format("uploaded_file:%d", fId));
                    }
                    // A message with id 0 is not written here. The new file id stays on the
                    // in-memory object only.
                    if (message.getId() != 0) {
                        ChatDatabase.getInstance(context).updateMessageById(message);
                    }
                }
            });
        }
    }
}
