package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.StickyConversation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Wraps conversation-related server calls. Each method builds a RequestBuilder2, attaches an
 * ApiCallback that forwards to the given view callback, and runs it through RequestExecutor.
 */
public class ConversationService {

	private List<ConversationObserver> observers;

	public void getTopMessages(int conversationId,WBViewCallBack callBack) {
		RequestBuilder2 requestBuilder = new RequestBuilder2();
		requestBuilder.setMethod(MXMethod.GET);
		requestBuilder.setHeaders(null);
		requestBuilder.setFiles(null);
		requestBuilder.setContentType("application/json");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("conversation_id",String.valueOf(conversationId)));
		requestBuilder.setParams(nameValuePair);
		// Raw mode is set here, and the response body is cast to JSONObject below.
		requestBuilder.setRawMode(true);
		requestBuilder.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_GET);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				if (data == null) {
					mCallBack.success(null);
					
					return;
				}
				
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();

				// Without a current user or identity, nothing is delivered to the callback.
				if (account == null || account.getCurrentIdentity() == null ) {
					return;
				}
				JSONObject jsonData = (JSONObject) data;
				MXLog.i("nick", "initTopMessagesList success: " + jsonData.toJSONString());
				TopMessageInfo info = JSON.parseObject(jsonData.toJSONString(), TopMessageInfo.class);
				
				// A missing or empty top-message list is reported as success(null), not as an
				// error.
				if (info == null || info.getTopMessages() == null || info.getTopMessages().isEmpty()) {
					mCallBack.success(null);
					
					return;
				}
				info.setTopMessages(info.getTopMessages());
				info.setConversationId(info.getConversationId());
				info.setVersion(info.getVersion());
				mCallBack.success(info);
			}

			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(requestBuilder);
	}
	
	public void addTopMessage(int conversationId, int messageId, boolean force, WBViewCallBack callBack) {
		RequestBuilder2 requestBuilder = new RequestBuilder2();
		requestBuilder.setMethod(MXMethod.POST);
		requestBuilder.setHeaders(null);
		requestBuilder.setFiles(null);
		requestBuilder.setParams(null);
		requestBuilder.setContentType("application/json");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("conversation_id",conversationId);
		jsonObject.put("message_id",messageId);
		// The force flag is sent as a JSON boolean in the request body. No form parameters are
		// used for this call.
		jsonObject.put("force",force);
		requestBuilder.setBody(jsonObject.toJSONString());
		requestBuilder.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_ADD);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				if(data == null){
					mCallBack.success(null);
					return;
				}
				mCallBack.success(data);
			}
			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(requestBuilder);
	}
	
	public void createNewConversation(boolean textMode, boolean systemMode, ConversationMessage message ,String direct_to_user_ids,String direct_to_dept_ids, WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setHeaders(null);
		builder.setFiles(null);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		ShareLink shareLink = message.getShareLink();
		// Branch order matters. A share link is used only outside text mode, text mode takes
		// precedence over system mode, and the message type is checked only after both flags are
		// false. In system mode with an empty body, the request still goes out, but without body
		// or message_type.
		if (shareLink != null && !textMode) {
			JSONObject shareLinkJSONObject = new JSONObject();
			// Null or empty link fields are left out of the JSON instead of being sent as empty
			// values.
			if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
				shareLinkJSONObject.put("url", shareLink.getUrl());
			}
			if (shareLink.getTitle() != null && !"".equals(shareLink.getTitle())) {
				shareLinkJSONObject.put("title", shareLink.getTitle());
			}
			if (shareLink.getThumbnail() != null && !"".equals(shareLink.getThumbnail())) {
				shareLinkJSONObject.put("image_url", shareLink.getThumbnail());
			}
			if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
				shareLinkJSONObject.put("description", shareLink.getDesc());
			}
			if (shareLink.getAppUrl() != null && !"".equals(shareLink.getAppUrl())) {
				shareLinkJSONObject.put("app_url", shareLink.getAppUrl());
			}
			if (shareLink.getSource_id() != null && !"".equals(shareLink.getSource_id())) {
				shareLinkJSONObject.put("source_id", shareLink.getSource_id());
			}
			if (shareLink.getSource_type() != null && !"".equals(shareLink.getSource_type())) {
				shareLinkJSONObject.put("source_type", shareLink.getSource_type());
			}
			nameValuePair.add(new BasicNameValuePair("share_link", shareLinkJSONObject.toJSONString()));
		} else if (textMode) {
			if (message.getBody_text() != null && !"".equals(message.getBody_text())) {
				nameValuePair.add(new BasicNameValuePair("body", message.getBody_text()));
				if ("plugin_message".equals(message.getMessage_type())) {
					nameValuePair.add(new BasicNameValuePair("message_type", message.getMessage_type()));
				}
				if(!TextUtils.isEmpty(message.getAt_user_ids())){
					nameValuePair.add(new BasicNameValuePair("at_user_ids", message.getAt_user_ids()));
				}
			} else {
				// Text mode with an empty body returns before any request is sent, and the
				// callback is never invoked.
				return;
			}
		} else if (systemMode) {
			if (message.getBody_text() != null && !TextUtils.isEmpty(message.getBody_text())) {
				nameValuePair.add(new BasicNameValuePair("body", message.getBody_text()));
				nameValuePair.add(new BasicNameValuePair("message_type", "system"));
			}
		} else if("emoji_message".equals(message.getMessage_type())){
			nameValuePair.add(new BasicNameValuePair("message_type", "emoji_message"));
			nameValuePair.add(new BasicNameValuePair("body", EmojiUtils.buildEmojiBody(message)));
		}else if("graph_message".equals(message.getMessage_type())){
			nameValuePair.add(new BasicNameValuePair("message_type", "graph_message"));
			nameValuePair.add(new BasicNameValuePair("graph", message.getGraphMessageJson()));
		}else if("card_message".equals(message.getMessage_type())){
			if(!TextUtils.isEmpty(message.getCardJson())){
				CardMessageBody cardBody= JSON.parseObject(message.getCardJson(), CardMessageBody.class);
				nameValuePair.add(new BasicNameValuePair("client_id", cardBody.getClientId()));
				nameValuePair.add(new BasicNameValuePair("callback_url", cardBody.getCallback_url()));
			}
		}
		else {
			if (message.getLocalAttach_json() != null && !"".equals(message.getLocalAttach_json())) {
				nameValuePair.add(new BasicNameValuePair("attached[]", message.getLocalAttach_json()));
			} else {
				// With no local attachment JSON, nothing is sent and the callback is never called.
				return;
			}

		}
		// Routing depends on which recipient lists are non-empty. Users and departments together,
		// several users, or departments alone all go to the multi endpoint with the ids as
		// parameters. A single user id goes into the single-conversation path instead, so it must
		// parse as an int or Integer.parseInt throws. For example, "12,34" is sent as a parameter,
		// while "12" becomes the path argument 12.
		if (direct_to_user_ids != null && !"".equals(direct_to_user_ids) && direct_to_dept_ids != null && !"".equals(direct_to_dept_ids)) {
			nameValuePair.add(new BasicNameValuePair("direct_to_user_ids", direct_to_user_ids));
			nameValuePair.add(new BasicNameValuePair("direct_to_dept_ids", direct_to_dept_ids));
			builder.setInterface(MXInterface.CONVERSATION_NEW_MULTI);
		} else if (direct_to_user_ids != null && !"".equals(direct_to_user_ids)) {
			String[] user_ids = direct_to_user_ids.split(",");
			if (user_ids.length > 1) {
				nameValuePair.add(new BasicNameValuePair("direct_to_user_ids", direct_to_user_ids));
				builder.setInterface(MXInterface.CONVERSATION_NEW_MULTI);
			} else {
				builder.setInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(user_ids[0])));
			}
		} else if (direct_to_dept_ids != null && !"".equals(direct_to_dept_ids)) {
			nameValuePair.add(new BasicNameValuePair("direct_to_dept_ids", direct_to_dept_ids));
			builder.setInterface(MXInterface.CONVERSATION_NEW_MULTI);
		} else {
			// With no recipients at all, nothing is sent and the callback is never called.
			return;
		}

		if (direct_to_user_ids != null && !"".equals(direct_to_user_ids)) {
			String[] user_ids = direct_to_user_ids.split(",");
			if (user_ids.length > 1) {
				nameValuePair.add(new BasicNameValuePair("direct_to_user_ids", direct_to_user_ids));
			} else {
				builder.setInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(user_ids[0])));
			}
		}
		nameValuePair.add(new BasicNameValuePair("local_id", message.getLocal_id()));
		//扩展字段//
		JSONObject jsobj = new JSONObject();
		jsobj.put("local_id", message.getLocal_id());
		jsobj.put("message_type", message.getMessage_type());
		// local_id and message_type also travel in the builder extension alongside the form
		// parameters.
		builder.setExtension(jsobj.toString());
		
		// A reply id of 0 means the message is not a reply, so no parameter is sent.
		if (message.getReplyToMsgId() != 0) {
			nameValuePair.add(new BasicNameValuePair("reply_to_msg_id", String.valueOf(message.getReplyToMsgId())));
		}
		if(!TextUtils.isEmpty(message.getBrief())){
			nameValuePair.add(new BasicNameValuePair("brief", message.getBrief()));
		}
		builder.setParams(nameValuePair);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			@SuppressLint("CheckResult")
			public void success(Object data) {

				JSONObject jsonData = (JSONObject) data;
				if (jsonData == null) {
					markMessageFailed(mContext, message);
					mCallBack.success(null);
					
					return;
				}
				
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();
				
				// Without a current user, this returns without calling the callback.
				if(account == null){
					return;
				}
				
				List<ConversationMessage> newMessageList = new ArrayList<ConversationMessage>();
				ConversationParser parse = new ConversationParser();
				if (jsonData.containsKey("code")) {
					if (jsonData.getIntValue("code") == 10001) {
						MXError chatExceedMXError = parse.parseError(jsonData);
						markMessageFailed(mContext, message);
						if (chatExceedMXError == null) {
							mCallBack.success(null);
						} else {
							// A code of 10001 is reported through success, not failure, with the
							// parsed MXError (or null). Callers must check the result type. The
							// outgoing message is marked failed first.
							mCallBack.success(chatExceedMXError);
						}
						
						return;
					}
				}
				Conversation conversation = null;
				ConversationCatalog catalog = null;
				JSONArray referencesJsonArray = (JSONArray) jsonData.get("references");
				for (JSONObject jsonObject : (List<JSONObject>) (List) referencesJsonArray) {
					String jsonType = jsonObject.getString("type");
					if (jsonType != null && "conversation".equals(jsonType)) {
						conversation = parse.parseConversation(mContext, jsonObject);
						// The conversation just created by this send starts with zero unread
						// messages. If several references match, the last one wins.
						conversation.setUnread_messages_count(0);
					} else if (jsonType != null && "category".equals(jsonType)) {
						int catalogId = jsonObject.getIntValue("id");
						// Catalog ids of zero or below, and id 1, are never parsed or cached.
						if (catalogId > 0 && catalogId != 1) {
							catalog = parse.parseCatalog(jsonObject);
						}
					}
				}
				if (catalog != null) {
					MXCacheManager.getInstance().cacheCatalog(catalog);//本地缓存
				}
				JSONArray listnessJsonArray = (JSONArray) jsonData.get("items");
				for (JSONObject jsonObject : (List<JSONObject>) (List) listnessJsonArray) {
					ConversationMessage listnessMessage = parse.parseMessageWithReplies(jsonObject);
					if (listnessMessage != null) {
						newMessageList.add(listnessMessage);
					}
				}
				if (!newMessageList.isEmpty()) {
					// Only the first returned item is treated as the sent message. Local file
					// paths and URLs come from the outgoing message, so they are copied onto the
					// parsed copy before it is stored.
					ConversationMessage listnessMessage = newMessageList.get(0);
					listnessMessage.setLocalThumbnail(message.getLocalThumbnail());
					listnessMessage.setLocalOriginal(message.getLocalOriginal());
					if (listnessMessage.getMessageMode() == ConversationMessage.Mode.SENDER_IMAGE) {
						listnessMessage.setThumbnail_url(message.getThumbnail_url());
						listnessMessage.setOpen_preview_url(message.getOpen_preview_url());
						if(message.getDownload_url()!=null&&!"".equals(message.getDownload_url())){
							listnessMessage.setDownload_url(message.getDownload_url());
						}
					}
					if (listnessMessage.getMessageMode() == ConversationMessage.Mode.SENDER_VIDEO) {
						listnessMessage.setThumbnail_url(message.getThumbnail_url());
						listnessMessage.setPreview_url(message.getPreview_url());
					}
					if (message.isForward()) {
						listnessMessage.setDownload_url(message.getDownload_url());
						listnessMessage.setFile_id(message.getFile_id());

						//MessageMode.SENDER_IMAGE
						listnessMessage.setOpen_preview_url(message.getOpen_preview_url());
						listnessMessage.setThumbnail_url(message.getThumbnail_url());

						//Video
						listnessMessage.setPreview_url(message.getPreview_url());
					}
					ChatDatabase db=ChatDatabase.getInstance( mContext);
					int executeResult=0;
					// A non-zero local id means the message already has a row, which is updated in
					// place under that id. Otherwise a new row is inserted for the current
					// account.
					if(message.getId()!=0){
						listnessMessage.setId(message.getId());
						executeResult=db.updateMessageById(listnessMessage);
					}else {
						executeResult=db.insertPushMessage(listnessMessage, account.getAccount_id(), false);
					}
					//判断是否本地最后一条消息体
					if (executeResult > 0) {
						int[] messageIdAndSeq = MXPreferenceEngine.getInstance(mContext).getConversationLastMessageInfo(account);
						MXLog.log("mxdebug", "[ConversationService][createNewConversation] lastMessageSeq = " + messageIdAndSeq[1]);
						int lastSeq = messageIdAndSeq[1];
						// Index 1 holds the sequence, matching the save call below. The stored
						// last-message info only moves forward: seq 57 replaces a stored 55, but
						// seq 50 leaves it unchanged.
						if (listnessMessage.getSeq() > lastSeq) {
							MXPreferenceEngine.getInstance(mContext).saveConversationLastMessageInfo(listnessMessage.getMessage_id(), listnessMessage.getSeq(), account.getAccount_id());
						}
					}

					// Large conversations deliver the fetched member result instead of the
					// conversation. If that fetch errors, success is called with null rather than
					// failure. A null conversation is passed through as null.
					if (null != conversation && conversation.isLarge_conv()) {
						int networkId = account.getCurrentIdentity().getNetwork_id();
						getConversationMembers(mContext, conversation.getConversation_id(), networkId)
								.subscribe(o7 -> mCallBack.success(o7), e -> mCallBack.success(null));
					} else {
						mCallBack.success(conversation);
					}
				} else {
					markMessageFailed(mContext, message);
					mCallBack.success(null);
				}
			}

			@Override
			public void failure(MXError exception) {
				markMessageFailed(mContext, message);
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	public void getMessagesByIds(int conversationId, String ids, WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setHeaders(null);
		builder.setFiles(null);
		builder.setInterface(MXInterface.REQUEST_MESSAGES_BY_ID.insertParam(conversationId));
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("message_ids", ids));
		builder.setParams(nameValuePair);
		builder.setParams(nameValuePair);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				if (data == null) {
					mCallBack.success(null);
					
					return;
				}
				
				JSONObject jsonData = (JSONObject) data;
				JSONObject listness = jsonData.getJSONObject("messages");
				
				if (listness == null) {
					mCallBack.success(null);
					
					return;
				}
				
				JSONArray items = listness.getJSONArray("items");
				
				if (items == null || items.isEmpty()) {
					mCallBack.success(null);
					
					return;
				}
				List<ConversationMessage> datas = new ArrayList<ConversationMessage>();
				// Every item produces one entry, null parse results included, so positions match
				// the server order.
				for (int i = 0; i < items.size(); i++) {
					JSONObject jobject = items.getJSONObject(i);
					ConversationParser parse = new ConversationParser();
					ConversationMessage conversationMessage = parse.parseMessageWithReplies(jobject);
					datas.add(conversationMessage);
				}
				
				mCallBack.success(datas);
			}

			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	public void getChatAgencyList(int conversationId, long joinTime, WBViewCallBack callBack) {
		RequestBuilder2 requestBuilder = new RequestBuilder2();
		requestBuilder.setMethod(MXMethod.GET);
		requestBuilder.setHeaders(null);
		requestBuilder.setFiles(null);
		requestBuilder.setRawMode(true);
		requestBuilder.setInterface(MXInterface.CHAT_AGENCY_LIST);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
		if (joinTime == 0) {
			nameValuePair.add(new BasicNameValuePair("joinTime", String.valueOf(joinTime)));
		} else {
			// Non-zero join times get three zeros appended as text, turning seconds into
			// milliseconds: 1234 becomes "1234000". Zero is sent as "0".
			nameValuePair.add(new BasicNameValuePair("joinTime", String.valueOf(joinTime) + "000"));
		}
		requestBuilder.setParams(nameValuePair);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				
				JSONObject jsobj = (JSONObject) data;
				
				if (jsobj == null) {
					mCallBack.success(null);
					
					return;
				}
				
				int code = jsobj.getIntValue("code");
				// Success is decided by the "code" field in the body, not by the HTTP result. Any
				// other code reaches failure with an empty MXError.
				if (code == 200) {
					JSONArray jsArr = jsobj.getJSONArray("data");
					List<ChatUpComing> chatUpComings = JSON.parseArray(jsArr.toJSONString(), ChatUpComing.class);
					mCallBack.success(chatUpComings);
				} else {
					MXError error = new MXError();
					mCallBack.failure(error);
				}
			}

			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(requestBuilder);
	}

	public void sendConversationMessage(boolean textMode, boolean systemMode, boolean emojiMode, boolean graphMode, ConversationMessage message, WBViewCallBack callBack) {
		sendReplyMessage(null, textMode, systemMode, emojiMode, true, graphMode, message, null, callBack);
	}

	public void updateStickyConversation(int conversationId, boolean stickyOn, WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.CONVERSATION_UPDATE_STICKY);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("conversation_id", Integer.toString(conversationId)));
		parameters.add(new BasicNameValuePair("flag", Boolean.toString(stickyOn)));
		builder.setParams(parameters);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				
				HttpLogger.log("updateStickyConversation", String.valueOf(data));
				
				if (data instanceof JSONObject) {
					JSONObject jsobj = ((JSONObject) data).getJSONObject("sticky_conversation");
					
					if (null != jsobj) {
						UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

						if (currentUser == null || currentUser.getCurrentIdentity() == null) {
							// Without a current user or identity, the callback is never called,
							// even though the request succeeded.
							return;
						}
						
						int networkId = currentUser.getCurrentIdentity().getNetwork_id();
						long version = jsobj.getLongValue("version");
						JSONArray jsData = jsobj.getJSONArray("data");
						final List<Integer> ids = new ArrayList<Integer>();
						
						if (null != jsData && !jsData.isEmpty()) {
							
							for (int i = 0; i < jsData.size(); ++i) {
								ids.add(jsData.getIntValue(i));
							}
						}
						
						// The cache write runs on the global pool, so the callback below can fire
						// before it finishes. An absent or empty data array still stores the
						// version with an empty id list.
						ThreadPoolManager.getGlobalThreadPool().execute(() -> cacheSticky(networkId, version, ids));
					}
				}
				
				mCallBack.success(data);
			}

			@Override
			public void failure(MXError exception) {
				HttpLogger.log("updateStickyConversation", String.valueOf(exception));
				mCallBack.failure(exception);
			}
			
			private void cacheSticky(int networkId, long version, List<Integer> ids) {
				StickyConversationManager.getInstance().saveStickyConversation(this.getContext(), networkId, new StickyConversation(version, ids));
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	public boolean hasMember(Context context, int ocuId, int userId) {
		return ChatDatabase.getInstance(context).existsOcuInfo(ocuId, userId);
	}

	public void syncConversations(WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setHeaders(null);
		builder.setFiles(null);
		builder.setParams(null);
		builder.setInterface(MXInterface.CONVERSATION_SYNC_MULTI);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				JSONObject jsonData = (JSONObject) data;
				
				if (jsonData == null) {
					mCallBack.success(null);
					
					return;
				}
				
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();
				
				if(account == null){
					return;
				}
				
				ConversationParser parse = new ConversationParser();
				JSONArray referencesJsonArray = (JSONArray) jsonData.get("references");
				
				for (JSONObject jsonObject : (List<JSONObject>) (List) referencesJsonArray) {
					String jsonType = jsonObject.getString("type");
					
					// Only references of type "user" are used here. Each one is saved to the
					// person cache before the conversations are parsed.
					if (jsonType != null && "user".equals(jsonType)) {
						CachePerson cachePerson = new CachePerson().parseJson(jsonObject);
						CachePersonManager.getInstance(mContext).savePerson(cachePerson);
					}
				}
				
				ChatDatabase databaseManager = ChatDatabase.getInstance(mContext);
				int userId = account.getCurrentIdentity().getId();
				List<Conversation> multiUserConversations = databaseManager.getMultiUserConversations(userId);
				List<Conversation> newConversations = new ArrayList<Conversation>();
				JSONArray referencesJsonArray2 = (JSONArray) jsonData.get("items");
				
				for (JSONObject jsonObject : (List<JSONObject>) (List) referencesJsonArray2) {
					Conversation conversation = parse.parseConversation(mContext, jsonObject);
					
					if (conversation != null) {
						newConversations.add(conversation);
					}
				}
				
				List<Conversation> updateConversationStateList = new ArrayList<Conversation>();
				
				if (!newConversations.isEmpty()) {
					
					for (Conversation conversation : newConversations) {
						
						// remove returns true when the server conversation already exists locally
						// (matched by equals), so only unknown ones reach the branch below.
						// Whatever is left in multiUserConversations afterwards was not in the
						// server list.
						if (!multiUserConversations.remove(conversation)) {
							// Conversations already stored for this user get state 3 and are
							// written immediately. Truly new ones get state 2 and are written
							// together in one batch below.
							if (databaseManager.hasConversation(conversation.getConversation_id(), userId)) {
								conversation.setState(3);
								databaseManager.updateConversationState(conversation);
								continue;
							}
							
							conversation.setState(2);
							updateConversationStateList.add(conversation);
						}
					}
					
					if (!multiUserConversations.isEmpty()) {
						
						for (Conversation conversation : multiUserConversations) {
							// Local conversations missing from the server response have their
							// state reset.
							databaseManager.resetConversationState(conversation);
						}
					}
					
					databaseManager.updateConversations(updateConversationStateList);
					// markDirty comes after all database writes so that settings read afterwards
					// see the new states.
					ChatSettings.getInstance().markDirty();
					mCallBack.success(newConversations);
				} else {
					mCallBack.success(null);
				}
			}

			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}
	
		public void changeRobotStatus(int conversationId, String robotId, int operate,WBViewCallBack callBack) {
			RequestBuilder2 builder = new RequestBuilder2();
			builder.setMethod(MXMethod.POST);
			builder.setHeaders(null);
			builder.setFiles(null);
			builder.setInterface(MXInterface.CONVERSATION_ROBOT_CHANGE_STATUS);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// Non-positive conversation ids and empty robot ids are left out of the request.
			if (conversationId > 0) {
				nameValuePair.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
			}
			
			if (!TextUtils.isEmpty(robotId)) {
				nameValuePair.add(new BasicNameValuePair("robot_id", robotId));
			}
			
			// Only 0 and 1 map to an operation. Any other value sends no "operate" parameter.
			if (operate == 0) {
				nameValuePair.add(new BasicNameValuePair("operate", "disable"));
			} else if (operate == 1) {
				nameValuePair.add(new BasicNameValuePair("operate", "active"));
			}
			builder.setParams(nameValuePair);
			ApiCallback apiCallback = new ApiCallback() {
				@Override
				public void success(Object data) {
					mCallBack.success(data);
				}

				@Override
				public void failure(MXError exception) {
					mCallBack.failure(exception);
				}
			};
			apiCallback.setViewCallBack(callBack);
			RequestExecutor executor = new RequestExecutor(apiCallback);
			executor.execute(builder);
		}

	protected boolean hasTitle(Context context, Conversation conversation) {
		// True only when a launch app id exists for the conversation's ocu id and current user.
		return !TextUtils.isEmpty(this.getLaunchAppId(context, conversation.getOcu_id(), conversation.getCurrent_user_id()));
	}

}
