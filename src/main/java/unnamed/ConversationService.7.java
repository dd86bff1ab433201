package unnamed;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ConversationService {

    private List<UploadChunker> cacheList;

    public void saveFileToFolder(String file_id, String folder_id, final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setAuthRequired(true);
        // The endpoint is taken from CloudDocHelper at call time rather than from an MXInterface
        // constant.
        requestBuilder2.setPath(CloudDocHelper.getInstance().getLocalTransferInterface());
        requestBuilder2.setContentType("application/json");
        // The body is a JSON object with fileId and folderId; the raw response is forwarded
        // unchanged.
        JSONObject jb = new JSONObject();
        jb.put("fileId", file_id);
        jb.put("folderId", folder_id);
        requestBuilder2.setBodyText(jb.toJSONString());
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);
    }

    /**
     * setAuthRequired is not called, so the RequestBuilder2 default applies. The body JSON is sent
     * as given.
     */
    public void sendWpsCloudToConversation(String bodyJson, final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setBodyText(bodyJson);
        requestBuilder2.setContentType("application/json");

        requestBuilder2.setPath(MXInterface.SEND_WPS_CLOUD_TO_CONVERSATION);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                // Casting null is legal in Java, so a null response still reaches the null check
                // below.
                JSONObject jsonObject = (JSONObject) raw;
                Conversation conversation_switch = null;
                if (raw == null) {
                    mCallBack.success(null);
                    return;
                }
                // getIntValue reads a missing code as 0, so a response without "code" takes the
                // failure branch with error code 0.
                int code = jsonObject.getIntValue("code");
                if (code == 200) {
                    // Both a missing and a null "data" report success(null), not an empty list, so
                    // callers must handle null as well as a list.
                    if (!jsonObject.containsKey("data")) {
                        mCallBack.success(null);
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data == null) {
                        mCallBack.success(null);
                        return;
                    }
                    JSONArray conv_messages = data.getJSONArray("conv_messages");
                    List<ConversationMessage> conversationMessages = new ArrayList<ConversationMessage>();
                    for (int i = 0, len = conv_messages.size(); i < len; i++) {
                        JSONObject raw_item = conv_messages.getJSONObject(i);
                        JSONObject item = raw_item;
                        ConversationMessage conversationMessage = (ConversationMessage) hanleSendLinkMessage(mContext, null, item, null, null);
                        int selected_conversation_id = ChatSettings.getInstance().getSelectedIndex();
                        boolean isSecretChatPage = false;
                        // A positive direct-to-user id marks a one-to-one message. The open page
                        // counts as matching if it belongs to either the recipient or the sender.
                        if (conversationMessage.getDirect_to_user_id() > 0) {
                            if (ChatSettings.getInstance().matchesPageId(String.valueOf(conversationMessage.getDirect_to_user_id())) ||
                                    ChatSettings.getInstance().matchesPageId(String.valueOf(conversationMessage.getSender_id()))) {
                                isSecretChatPage = true;
                            }
                        }
                        // -999 means no conversation is selected
                        if (selected_conversation_id != -999 && conversationMessage.getConversation_id() == selected_conversation_id || isSecretChatPage) {
                            Conversation current_conversation = ChatDatabase.getInstance(mContext).getConversation(conversationMessage.getConversation_id(), conversationMessage.getCurrent_user_id());
                            // The message goes to the end the conversation is shown from: the head
                            // for DESC order, the tail otherwise. The tail is also used when the
                            // conversation is not in the local database.
                            if (current_conversation != null && "DESC".equalsIgnoreCase(current_conversation.getMessage_order())) {
                                MessageCache.getInstance().addToHead(conversationMessage);
                            } else {
                                MessageCache.getInstance().addToTail(conversationMessage);
                            }
                            Intent intent = new Intent("com.welbefen.action.message.refresh");
                            // The refresh broadcast is limited to receivers holding the app
                            // signature permission.
                            mContext.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                        }
                        // Every parsed message is returned, whether or not it was pushed into the
                        // open page's cache.
                        conversationMessages.add(conversationMessage);
                    }
                    // Only references of type "conversation" are parsed. If several are present,
                    // the last one wins, and its unread count is forced to 0 before it is synced.
                    JSONArray refReferences = data.getJSONArray("references");
                    if (refReferences != null && !refReferences.isEmpty()) {
                        for (int i = 0; i < refReferences.size(); i++) {
                            JSONObject jsonData = refReferences.getJSONObject(i);
                            if (jsonData != null && "conversation".equals(jsonData.getString("type"))) {
                                ConversationParser parser = new ConversationParser();
                                conversation_switch = parser.parseConversation(mContext, jsonData);
                                conversation_switch.setUnread_messages_count(0);
                            }
                        }
                    }
                    // The conversation is stored locally before the forced refresh broadcast
                    // carries it. ChatSettings is marked dirty only after the broadcast.
                    if (conversation_switch != null) {
                        ChatDatabase.getInstance(mContext).syncConversation(conversation_switch, false);
                        Intent intent = new Intent("com.welbefen.action.message.refresh");
                        intent.putExtra("updatedConversation", conversation_switch);
                        intent.putExtra("com.welbefen.action.message.refresh.force", true);
                        mContext.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                        ChatSettings.getInstance().markDirty();
                    }
                    mCallBack.success(conversationMessages);
                } else {
                    // A non-200 code is reported as an MXError carrying that code and the server's
                    // "msg" text.
                    String exception = jsonObject.getString("msg");
                    MXError mxerror = new MXError();
                    mxerror.setErrorCode(code);
                    mxerror.setMessage(exception);
                    mCallBack.failure(mxerror);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);


    }

    public void markMessagesReceipt(String messageIds, String fileIds, boolean isMarkFIle, boolean isSecret, final WBViewCallBack callBack) {

        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("message_ids", messageIds));
        // file_ids is sent only for secret chats with isMarkFIle set. For ordinary chats, fileIds
        // and isMarkFIle have no effect.
        if (isSecret) {
            params.add(new BasicNameValuePair("is_secret_chat", "true"));
            if (isMarkFIle) {
                params.add(new BasicNameValuePair("file_ids", fileIds));
            }
        }
        requestBuilder2.setPath(MXInterface.CONVERSATION_MESSAGE_RECEIPT);
        requestBuilder2.setParams(params);
        requestBuilder2.setAuthRequired(true);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {

                // The response is read as an array of id strings, each parsed with
                // Integer.valueOf. For example, ["12","7"] gives [12, 7]. A non-numeric entry
                // throws NumberFormatException inside the callback. A null response reports
                // success(null).
                JSONArray rawobj = (JSONArray) raw;
                if (rawobj != null) {
                    List<Integer> list = new ArrayList<Integer>();
                    for (String id : (Iterable<String>) (Iterable) rawobj) {
                        Integer integerId = Integer.valueOf(id);
                        list.add(integerId);
                    }
                    mCallBack.success(list);
                } else {
                    mCallBack.success(null);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }

    /**
     * Subscribing is a POST with an empty parameter list and unsubscribing is a DELETE with no
     * parameters, both on the same conversation path.
     */
    public void setOcuSubscribed(boolean ocuSubscribed, int conversationId, final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        if (ocuSubscribed) {
            requestBuilder.setMethod(MXMethod.POST);
            requestBuilder.setParams(new ArrayList<BasicNameValuePair>());
        } else {
            requestBuilder.setMethod(MXMethod.DELETE);
            requestBuilder.setParams(null);
        }
        requestBuilder.setPath(MXInterface.OCUS_SUBSCRIBED_SYNC.insertParam(conversationId));
        requestBuilder.setQueryParams(null);
        requestBuilder.setFormParams(null);

        ApiCallback mApiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        mApiCallback.setViewCallBack(callBack);
        RequestExecutor mHttpClient = new RequestExecutor(mApiCallback);
        mHttpClient.execute(requestBuilder);
    }

    /**
     * Send message
     */
    public void sendMessage(String directRequestUrl, boolean isTextMessage, boolean isInteract, boolean is_secret, ConversationMessage mParams, final WBViewCallBack callBack) {
        // Sends as a non-system message with authRequired false and no forwarded ids.
        sendReplyMessage(directRequestUrl, isTextMessage, isInteract, is_secret, false, false, mParams, null, callBack);
    }


    /**
     * Returns null when the OCU owner row, the current user or the cached OCU entry is missing.
     * The cache is keyed by the current identity id as a string.
     */
    public ConversationOcuInfo getConversationOcuInfo(Context ctx, int conversationId, int currentUserId) {
        ConversationOCUOwner owner = ChatDatabase.getInstance(ctx).queryOcuOwner(conversationId, currentUserId);
        if (owner == null) {
            return null;
        }
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        int identityId = user.getCurrentIdentity().getId();
        ConversationOcuInfo ocuInfo = MXCacheManager.getInstance().cachedOcu(String.valueOf(identityId), owner.getOcuID());
        if (ocuInfo == null) {
            return null;
        }
        return ocuInfo;
    }

    public ConversationMessage getConversationMessage(Context ctx, int conversationId) {

        // Reads only the local database; no request is made.
        ConversationMessage lastMessage = ChatDatabase.getInstance(ctx).getLocalLastMessage(conversationId);

        return lastMessage;
    }

    /**
     * Exactly one body kind is chosen, in this priority: share link (non-text only), interactive,
     * text, system, forward, then emoji, card, graph or plain attachment. Some branches return
     * before any request is built, and then the callback is never invoked.
     */
    public void sendReplyMessage(final String directRequestUrl, boolean isTextMessage, boolean isInteract, boolean is_secret, boolean isSystemMessage, boolean authRequired, final ConversationMessage replyMessage, final String localIdsFromForward, final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setAuthRequired(authRequired);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        final ShareLink mShareLink = replyMessage.getShareLink();
        // A share link takes precedence for non-text messages. Only non-empty fields are copied,
        // and the whole object travels as a single share_link JSON string.
        if (mShareLink != null && !isTextMessage) {
            JSONObject shareLinkJson = new JSONObject();
            if (mShareLink.getUrl() != null && !"".equals(mShareLink.getUrl())) {
                shareLinkJson.put("url", mShareLink.getUrl());
            }
            if (mShareLink.getTitle() != null && !"".equals(mShareLink.getTitle())) {
                shareLinkJson.put("title", mShareLink.getTitle());
            }
            if (mShareLink.getThumbnail() != null && !"".equals(mShareLink.getThumbnail())) {
                shareLinkJson.put("image_url", mShareLink.getThumbnail());
            }
            if (mShareLink.getDesc() != null && !"".equals(mShareLink.getDesc())) {
                shareLinkJson.put("description", mShareLink.getDesc());
            }

            if (mShareLink.getAppUrl() != null && !"".equals(mShareLink.getAppUrl())) {
                shareLinkJson.put("app_url", mShareLink.getAppUrl());
            }

            if (mShareLink.getSource_id() != null && !"".equals(mShareLink.getSource_id())) {
                shareLinkJson.put("source_id", mShareLink.getSource_id());
            }

            if (mShareLink.getSource_type() != null && !"".equals(mShareLink.getSource_type())) {
                shareLinkJson.put("source_type", mShareLink.getSource_type());
            }

            params.add(new BasicNameValuePair("share_link", shareLinkJson.toJSONString()));
        } else {
            // The body text must itself be JSON; only its "data" string is sent as interact_body.
            // message_type is sent even when data is absent.
            if (isInteract) {// interactive message type
                if (!TextUtils.isEmpty(replyMessage.getBody_text())) {
                    JSONObject body_text_json = JSON.parseObject(replyMessage.getBody_text());
                    if (body_text_json != null && !TextUtils.isEmpty(body_text_json.getString("data"))) {
                        params.add(new BasicNameValuePair("interact_body", body_text_json.getString("data")));
                    }
                }
                params.add(new BasicNameValuePair("message_type", "interact_message"));
            } else {
                if (isTextMessage) {
                    if (TextUtils.isEmpty(replyMessage.getBody_text())) {
                        // An empty text body sends nothing and leaves the callback uncalled, so
                        // the caller gets no success or failure.
                        return;
                    }
                    params.add(new BasicNameValuePair("body", replyMessage.getBody_text()));
                    // Plugin messages also send their type, with each attachment id as a repeated
                    // attached[] param.
                    if ("plugin_message".equals(replyMessage.getMessage_type())) {
                        params.add(new BasicNameValuePair("message_type", replyMessage.getMessage_type()));
                        ArrayList<String> attachIds = replyMessage.getAttachIds();
                        if (attachIds != null && !attachIds.isEmpty()) {
                            for (String attachId : attachIds) {
                                params.add(new BasicNameValuePair("attached[]", attachId));
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(replyMessage.getAt_user_ids())) {
                        params.add(new BasicNameValuePair("at_user_ids", replyMessage.getAt_user_ids()));
                    }
                } else {
                    if (isSystemMessage) {
                        // A system message with an empty body adds neither body nor message_type.
                        if (replyMessage.getBody_text() != null && !TextUtils.isEmpty(replyMessage.getBody_text())) {
                            params.add(new BasicNameValuePair("body", replyMessage.getBody_text()));
                            params.add(new BasicNameValuePair("message_type", "system"));
                        }
                    } else {
                        // Forwarded ids are sent as given, together with the reply message's own
                        // type.
                        if (!TextUtils.isEmpty(localIdsFromForward)) {
                            params.add(new BasicNameValuePair("forward_msg_ids", localIdsFromForward));
                            params.add(new BasicNameValuePair("message_type", replyMessage.getMessage_type()));
                        } else {
                            if ("emoji_message".equals(replyMessage.getMessage_type())) {
                                params.add(new BasicNameValuePair("message_type", "emoji_message"));
                                params.add(new BasicNameValuePair("body", EmojiUtils.toEmojiBody(replyMessage)));
                            } else if ("card_message".equals(replyMessage.getMessage_type())) {
                                if (!TextUtils.isEmpty(replyMessage.getCardJson())) {
                                    CardMessageBody body = JSON.parseObject(replyMessage.getCardJson(), CardMessageBody.class);
                                    params.add(new BasicNameValuePair("client_id", body.getClientId()));
                                    params.add(new BasicNameValuePair("callback_url", body.getCallback_url()));
                                }
                            } else if ("graph_message".equals(replyMessage.getMessage_type())) {
                                params.add(new BasicNameValuePair("message_type", "graph_message"));
                                params.add(new BasicNameValuePair("graph", replyMessage.getGraphMessageJson()));
                            } else {
                                if (replyMessage.getLocalAttach_json() != null && !"".equals(replyMessage.getLocalAttach_json())) {
                                    params.add(new BasicNameValuePair("attached[]", replyMessage.getLocalAttach_json()));
                                } else {
                                    // A non-special message without local attachment JSON also
                                    // returns silently, with no request and no callback.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        // local_id is sent as a param and is also recorded, with message_type, in the builder's
        // extra JSON.
        params.add(new BasicNameValuePair("local_id", replyMessage.getLocal_id()));

        JSONObject extra = new JSONObject();
        extra.put("local_id", replyMessage.getLocal_id());
        extra.put("message_type", replyMessage.getMessage_type());
        requestBuilder2.setExtraJson(extra.toString());

        // A reply id of 0 means the message is not a reply, so the param is omitted.
        if (replyMessage.getReplyToMsgId() != 0) {
            params.add(new BasicNameValuePair("reply_to_msg_id", String.valueOf(replyMessage.getReplyToMsgId())));
        }
        if (!TextUtils.isEmpty(replyMessage.getBrief())) {
            params.add(new BasicNameValuePair("brief", replyMessage.getBrief()));
        }
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);

        // Card messages go as a JSON body rather than form params. The body text is parsed into
        // CardMessageBody and re-serialized, so only fields that class maps reach the server. A
        // direct URL overrides the card path.
        if ("card_message".equals(replyMessage.getMessage_type())) {
            if (!TextUtils.isEmpty(directRequestUrl)) {
                requestBuilder2.setRemoteUrl(directRequestUrl);
            } else {
                requestBuilder2.setPath(MXInterface.CARD_MESSAGE_SEND.insertParam(replyMessage.getConversation_id()));
            }
            requestBuilder2.setContentType("application/json");
            CardMessageBody body = JSON.parseObject(replyMessage.getBody_text(), CardMessageBody.class);
            String json = JSON.toJSONString(body);
            requestBuilder2.setBodyText(json);
        } else {
            requestBuilder2.setParams(params);
            // For other types the secret route wins over directRequestUrl; the default reply path
            // is used only when both are absent.
            if (is_secret) {
                requestBuilder2.setPath(MXInterface.CONVERSATION_SECRET_REPLY.insertParam(replyMessage.getConversation_id()));
            } else if (!TextUtils.isEmpty(directRequestUrl)) {
                requestBuilder2.setRemoteUrl(directRequestUrl);
            } else {
                requestBuilder2.setPath(MXInterface.CONVERSATION_REPLY.insertParam(replyMessage.getConversation_id()));
            }
        }

        // A negative conversation id is only logged; the request is still sent.
        if (replyMessage.getConversation_id() < 0) {
            MXLog.log("mxdebug", "[ConversationService][sendReplyMessage]Conversation_id  < 0  replyMessage is {}", replyMessage);
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                JSONObject response = (JSONObject) object;

                // A null response removes the local placeholder and still reports success(null).
                if (response == null) {
                    removeLocalMessage(mContext, replyMessage);
                    mCallBack.success(null);
                    return;
                }
                // When no user is logged in, the response is not processed and success(null) is
                // reported.
                if (MXCacheManager.getInstance().getCurrentUser() == null)
                    mCallBack.success(null);
                else {
                    if ("card_message".equals(replyMessage.getMessage_type())) {
                        // For cards, the server wraps the message in "conv_message"; only that
                        // inner object is handled.
                        response = response.getJSONObject("conv_message");
                    }
                    // A "yozo_msg" text is shown as a toast before the message is processed.
                    if (response.containsKey("yozo_msg")) {
                        String yzsCloud = response.getString("yozo_msg");
                        WBSysUtils.toast(mContext, yzsCloud, Toast.LENGTH_SHORT);
                    }
                    Object obj = hanleSendLinkMessage(mContext, mShareLink, response, replyMessage, localIdsFromForward);
                    mCallBack.success(obj);
                }
            }

            @Override
            public void failure(MXError error) {
                // The local placeholder is removed before the callback fires. A failed
                // "system_message" is recorded as "conversationId&messageId", for example
                // "15&302".
                removeLocalMessage(mContext, replyMessage);
                if (replyMessage.getMessage_type().equals("system_message")) {
                    MXSharePreferenceEngine.setFailScreenShotMsg(mContext, replyMessage.getConversation_id() + "&" + replyMessage.getMessage_id());
                }
                mCallBack.failure(error);

                // Delete-error handling runs after the callback and only while a user is logged
                // in, using the current identity id.
                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                if (user == null) {
                    return;
                }
                int currentIdentityId = user.getCurrentIdentity().getId();
                handleDeleteError(mContext, error, replyMessage.getConversation_id(), currentIdentityId);
            }
        };
        apiCallback.setViewCallBack(callBack);
        MXLog.log("mxdebug", "[mesage_send]before  MXHttpClientAsync execute");
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);
    }


    public void updateConversationFlag(int conv_id, int flag, final WBViewCallBack callBack) {

        // Delegates to getConversationInfo with the flag and true as the third argument.
        getConversationInfo(conv_id, flag, true, callBack);
    }


    public void getConversationAnnounce(int conv_id, final WBViewCallBack mCallBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setParams(null);
        requestBuilder2.setAuthRequired(true);
        requestBuilder2.setPath(MXInterface.CONVERSATION_ANNOUNCE.insertParam(conv_id));
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {

                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {

                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(mCallBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);
    }

    /**
     * 删除群成员
     */
    public void removeConversationUsers(int conversationId, String userId, final WBViewCallBack mCallBack) {

        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.DELETE);
        requestBuilder2.setPath(MXInterface.CONVERSATION_DELETE_USERS.insertParam(conversationId, userId));
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setParams(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(mCallBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }

    /**
     * Synchronous: the request runs on the calling thread. The return value is either the raw
     * response or an MXError, so the caller must check the type.
     */
    public Object getConversationSceneConfigList(Context context, String conversationIds) {

        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setAuthRequired(true);
        requestBuilder2.setPath(MXInterface.CONVERSATION_SCENE_CONFIG_LIST);
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        paramsList.add(new BasicNameValuePair("conversation_ids", conversationIds));
        requestBuilder2.setParams(paramsList);
        try {
            MXHttpClient MXHttpClient = new MXHttpClient();
            Object response = MXHttpClient.request2(context, requestBuilder2);
            return response;

        } catch (Exception e) {
            // The returned error keeps the request's silent flag, so callers can decide whether to
            // surface it.
            MXError error = ErrorHandler.handleException(context, requestBuilder2, e);
            error.setSilent(requestBuilder2.isSilent());
            return error;
        }
    }

    /**
     * Requests the chat graph objects with the given ids.
     */
    public void getChatGraphObjects(List<String> cgs,final WBViewCallBack callBack) {
        // A null or empty id list returns without a request and without calling the callback.
        if(cgs == null || cgs.isEmpty()) {
            return;
        }
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setPath(MXInterface.REQUEST_CHAT_GRAPH_OBJECT);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // All ids travel as one comma-joined value under "ids".
        params.add(new BasicNameValuePair("ids", StringUtils2.joinWithComma(cgs)));
        requestBuilder2.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }

    public void setRelateDeptSpaceOpen(int conversationId, boolean open, WBViewCallBack callBack) {

        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.PUT);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setPath(MXInterface.CONVERSATION_RELATE_DEPT_SPACE_OPEN.insertParam(conversationId));
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // String.valueOf sends the flag as the literal "true" or "false".
        params.add(new BasicNameValuePair("relate_dept_space", String.valueOf(open)));
        requestBuilder2.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }


    /**
     * The caller's messages list is mutated. Matched messages are removed from it, so afterwards
     * it holds only the ones the server did not echo.
     */
    public void forwardMessageToConversation(final List<ConversationMessage> messages, String body, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        // Unlike most calls here, this request is explicitly marked as not requiring auth; the
        // JSON body is passed through unchanged.
        requestBuilder2.setAuthRequired(false);
        requestBuilder2.setContentType("application/json");
        requestBuilder2.setBodyText(body);
        requestBuilder2.setPath(MXInterface.CONVERSATION_FORWARD_MESSAGE);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);

        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void success(Object obj) {
                JSONObject response = (JSONObject) obj;
                if (response == null) {
                    for (ConversationMessage replyMessage : messages) {
                        removeLocalMessage(mContext, replyMessage);
                    }
                    mCallBack.success(null);
                    return;
                }
                if (MXCacheManager.getInstance().getCurrentUser() == null)
                    mCallBack.success(null);
                else {
                    // Response items are matched to outgoing messages by local_id. Matched
                    // messages are processed and returned, unmatched ones are removed locally, and
                    // an empty or missing items array removes all of them and reports
                    // success(null).
                    JSONArray array = response.getJSONArray("items");

                    if (array != null && !array.isEmpty()) {
                        List<ConversationMessage> saveSucList = new ArrayList<ConversationMessage>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);
                            String localId = jsonObj.getString("local_id");
                            for (ConversationMessage replyMessage : messages) {
                                if (TextUtils.equals(replyMessage.getLocal_id(), localId)) {
                                    saveSucList.add(replyMessage);
                                    hanleSendLinkMessage(mContext, null, jsonObj, replyMessage, null);
                                }
                            }
                        }
                        messages.removeAll(saveSucList);

                        if (!messages.isEmpty()) {
                            for (ConversationMessage replyMessage : messages) {
                                removeLocalMessage(mContext, replyMessage);
                            }
                        }
                        mCallBack.success(saveSucList);
                    } else {
                        for (ConversationMessage replyMessage : messages) {
                            removeLocalMessage(mContext, replyMessage);
                        }
                        mCallBack.success(null);
                    }
                }
            }


            @Override
            public void failure(MXError error) {
                // With no current user this returns without removing local messages and without
                // calling the callback.
                if (MXCacheManager.getInstance().getCurrentUser() == null)
                    return;
                for (ConversationMessage replyMessage : messages) {
                    removeLocalMessage(mContext, replyMessage);
                    if (replyMessage.getMessage_type().equals("system_message")) {
                        MXSharePreferenceEngine.setFailScreenShotMsg(mContext, replyMessage.getConversation_id() + "&" + replyMessage.getMessage_id());
                    }
                }
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        MXLog.log("mxdebug", "[forwardMessageToConversation]before  MXHttpClientAsync execute");
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);
    }

    public void getTemplateChatList(final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setPath(MXInterface.REQUEST_TEMPLATE_CHAT_LIST);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // An empty list, not null, is set as params, so the request carries a parameter list with
        // no entries.
        requestBuilder2.setParams(params);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }

}
