package unnamed;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.mdocs.GetShareLinkFileInfoVo;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each request method follows one order: build a RequestBuilder2, create an ApiCallback whose
 * handlers report through mCallBack, attach the caller's WBViewCallBack with setViewCallBack, then
 * execute. Handlers that write to ChatDatabase or MXCacheManager do so before reporting success.
 */
public class ConversationService {
	private List<MessageExtra> cacheList;

	public void reportDeviceUuid(String request_json, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		// request_json goes into the URL template, not into a body.
		request.setUrl(MXInterface.NO_OPERATION.insertParam(request_json));
		request.setHeaders(null);
		request.setCookies(null);

		// back must not be null, since its context supplies the identifier sent as deviceUUID.
		String uuid = WBSysUtils.getUniqueIdentifierByPre(back.getContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceUUID", uuid));
		request.setParams(params);
		ApiCallback callback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	public void getSingleSceneTplConfig(int id, final WBViewCallBack back) {

		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		// id travels as the request's app id, and the URL takes no parameter.
		request.setAppId(id);
		request.setUrl(MXInterface.CONVERSATION_SCENE_SINGLE_TPL_CONFIG);
		request.setParams(new ArrayList<NameValuePair>());
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	public void getSecretInfo(final Context context, String uuid,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uuid));
		request.setParams(params);
		request.setUrl(MXInterface.CONVERSATION_SECRET_INFO);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

			@Override
			public void success(Object content) {
				JSONObject rd = (JSONObject) content;
				// A null body is reported as success(null) without touching the database.
				if (rd == null) {
					mCallBack.success(null);
					return;
				}
				// When no user is logged in, the response is dropped. Nothing is parsed or stored,
				// and the caller receives neither success nor failure.
				if (MXCacheManager.getInstance().getCurrentUser() == null) {
					return;
				}
				ConversationParser conversationParser = new ConversationParser();

				Conversation conversation = conversationParser
						.parseConversation(context, rd);

				// The conversation is stored before the caller is told, so it is already in the
				// database when success fires.
				ChatDatabase.getInstance(context).insertConversation(
						conversation);

				mCallBack.success(conversation);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	public void queryConversation(String uuid, String title,
			final WBViewCallBack back) {
		// Delegates to createConversation with only uuid and title; the other three arguments are
		// null.
		createConversation(null, uuid, title, null, null, back);
	}

	/**
	 * 会话公告
	 * 
	 * @param id
	 *            会话id
	 * @param content
	 *            公告内容
	 * @param back
	 */
	public void updateAnnounce(final int id, String content,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.PUT);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("notice_text", content));
		request.setParams(params);
		request.setUrl(MXInterface.CONVERSATION_ANNOUNCE.insertParam(id));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 向分享链接提交目标文件夹
	 *
	 * @param context
	 * @param shareLink
	 * @param folderId
	 * @param back
	 */
	public void shareToFolder(Context context, String shareLink,
							  String folderId, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		// No URL is set here. The share link is given as a path suffix, and the JSON body is
		// {"folder_id": folderId}.
		request.setPathSuffix(shareLink);
		request.setContentType("application/json");
		JSONObject obj = new JSONObject();
		obj.put("folder_id", folderId);
		request.setBody(obj.toJSONString());
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 添加或移除多人会话
	 *
	 * @param is_watch
	 * @param id
	 * @param back
	 */
	public void updateMultiConversation(final boolean is_watch, int id,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setHeaders(null);
		request.setCookies(null);

		// When is_watch is true, the conversation is added with POST and the id as a parameter.
		// When false, it is removed with DELETE and the id in the URL, sending no parameters.
		if (is_watch) {
			request.setMethod(MXMethod.POST);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", String.valueOf(id)));
			request.setParams(params);
			request.setUrl(MXInterface.CONVERSATION_ADD_MULTI);
		} else {
			request.setMethod(MXMethod.DELETE);
			request.setParams(null);
			request.setUrl(MXInterface.CONVERSATION_DELETE_MULTI.insertParam(id));
		}
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 群成员管理任命管理员
	 * 
	 * @param id
	 * @param user_id
	 * @param back
	 */
	public void setNewAdmin(int id, String user_id, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setHeaders(null);
		request.setCookies(null);
		request.setMethod(MXMethod.POST);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", user_id));
		request.setParams(list);
		request.setUrl(MXInterface.CONVERSATION_SET_NEW_ADMIN.insertParam(id));

		ApiCallback callback = new ApiCallback() {

			@Override
			public void failure(MXError error) {

				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {

				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 获取远端的云文档详情
	 * @param links
	 * @param back
	 */
	public void getCloudDocInfoByShareLink(JSONArray links, final WBViewCallBack back) {
		final JSONObject data = new JSONObject();
		data.put("shareLinks", links);
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		request.setContentType("application/json");
		request.setBody(data.toJSONString());
		request.setUrl(MXInterface.GET_CLOUD_DOC_INFO_BY_SHARE_LINK);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				// code stays -1 when parsing throws, so the caller sees -1 with the fixed message.
				// Otherwise it carries the code taken from the response body.
				int code = -1;
				String msg;
				try {
					String string = ((JSONObject) content).toString();
					GetShareLinkFileInfoVo vo = JSON.parseObject(string, GetShareLinkFileInfoVo.class);
					// This checks the code field inside the response body, not the HTTP status.
					// Any body code other than 200 ends in failure with that code and message.
					if (vo.getCode() == HttpURLConnection.HTTP_OK) {
						// The map is keyed by share link, so if two files report the same link,
						// the later one replaces the earlier. A missing data list throws inside
						// the try and ends as the -1 failure.
						Map<String, GetShareLinkFileInfoVo.ShareLinkFile> result = new HashMap<>();
						for (GetShareLinkFileInfoVo.ShareLinkFile file : vo.getData()) {
							result.put(file.getLink(), file);
						}
						mCallBack.success(result);
						return;
					}
					code = vo.getCode();
					msg = vo.getMsg();
				} catch(Exception e){
					e.printStackTrace();
					msg = "请求错误";
				}
				MXError error = new MXError();
				error.setErrorCode(code);
				error.setMessage(msg);
				error.setSilent(true);
				mCallBack.failure(error);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 删除群组组员
	 * 
	 * @param conversation_id
	 * @param user_id
	 * @param back
	 */
	public void deleteConversationPeople(int conversation_id, int user_id,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.DELETE);
		request.setHeaders(null);
		request.setCookies(null);
		request.setParams(null);
		// Both ids go into the URL, conversation id first, then user id. No parameters are sent.
		request.setUrl(MXInterface.CONVERSATION_DELETE_PEOPLE
				.insertParam(conversation_id, user_id));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 撤消消息
	 * 
	 * @param conversation_id
	 * @param message_id
	 * @param back
	 */
	public void revokeMessage(int conversation_id, int message_id,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.DELETE);
		request.setHeaders(null);
		request.setCookies(null);
		request.setParams(null);
		// Conversation id comes first, then message id, both in the URL with no parameters.
		request.setUrl(MXInterface.CONVERSATION_REVOKE_MESSAGE.insertParam(
				conversation_id, message_id));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 删除会话
	 * 
	 * @param conversation
	 * @param back
	 */
	public void deleteConversation(final Conversation conversation,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.DELETE);
		request.setHeaders(null);
		request.setCookies(null);
		request.setParams(null);
		request.setUrl(MXInterface.CONVERSATION_DELETE
				.insertParam(conversation.getConversation_id()));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				// Local data is removed only after the server confirms the delete, so on failure
				// the stored conversation stays. The value from deleteConversationData is what the
				// caller receives.
				ChatDatabase chatdb = ChatDatabase.getInstance(mContext);
				Object result = chatdb.deleteConversationData(conversation);

				mCallBack.success(result);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 请求本地文件预览地址
	 * 
	 * @param id
	 * @param back
	 */
	public void getLocalFilePreviewUrl(int id, final WBViewCallBack back) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setHeaders(null);
		builder.setCookies(null);
		// The id is turned into a string before it fills the URL template.
		builder.setUrl(MXInterface.REQUEST_LOCAL_FILE_PREVIEW_URL
				.insertParam(String.valueOf(id)));
		builder.setParams(new ArrayList<NameValuePair>());

		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}

	/**
	 * 置顶消息排序
	 * 
	 * @param id
	 * @param top_ids
	 * @param back
	 */
	public void setTopMessagesOrder(int id, String top_ids,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		request.setParams(null);
		request.setContentType("application/json");
		JSONObject obj = new JSONObject();
		obj.put("conversation_id", id);
		// top_ids must be comma-separated integers with no spaces. For example, "12,7,30" becomes
		// [12, 7, 30]. An empty string or " 7" makes Integer.parseInt throw before the body is
		// built, and the exception leaves this method without any request being sent.
		int[] topids = Stream.of(top_ids.split(",")).mapToInt(Integer::parseInt)
				.toArray();
		obj.put("top_ids", topids);
		request.setBody(obj.toJSONString());
		request.setUrl(MXInterface.CONVERSAIONS_TOP_MESSAGES_SET_ORDER);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				if (content == null) {
					mCallBack.success(null);
					return;
				}
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 添加或移除群管理员
	 * 
	 * @param conversation
	 * @param add
	 * @param user_ids
	 * @param back
	 */
	public void updateGroupAdmins(Conversation conversation, boolean add,
			String user_ids, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		// add picks POST, otherwise DELETE. Both send the same user_ids parameter to the same URL.
		request.setMethod(add ? MXMethod.POST : MXMethod.DELETE);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_ids", user_ids));
		request.setParams(params);
		request.setUrl(MXInterface.GROUP_CHAT_ADMINS.insertParam(conversation
				.getConversation_id()));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				if (content == null) {
					mCallBack.success(null);
					return;
				}
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 修改群名称
	 * 
	 * @param id
	 * @param name
	 * @param back
	 */
	public void changeConversationName(int id, String name,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.PUT);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		request.setParams(params);
		request.setUrl(MXInterface.CONVERSATION_CHANGE_NAME.insertParam(id));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 获取会话中配置信息
	 * 
	 * @param ids
	 * @param back
	 */
	public void getScenePluginList(String ids, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		request.setUrl(MXInterface.CONVERSATION_SCENE_PLUGIN_LIST);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("conversation_ids", ids));
		request.setParams(params);

		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 获取会话中配置信息
	 *
	 * @param scenePluginIds
	 * @param back
	 */
	public void getScenePluginInfo(String scenePluginIds, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		request.setUrl(MXInterface.CONVERSATION_SCENE_PLUGIN_INFO);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("plugin_ids", scenePluginIds));
		request.setParams(params);

		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 消息回执
	 * 
	 * @param ids
	 * @param back
	 */
	public void sendMessageReceipt(String ids, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("message_ids", ids));
		request.setParams(params);
		request.setUrl(MXInterface.MESSAGE_RECEIPT);
		request.setRequireLogin(true);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {

				if (content == null) {
					if (mCallBack != null) {
						mCallBack.success(null);
					}
					return;
				}
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 发送云文档消息到会话并刷新消息列表
	 * 
	 * @param context
	 * @param json
	 * @param bool
	 * @param previousCallback
	 */
	public void sendMessageAndRefresh(final Context context, final String json,
			final boolean bool, final WBViewCallBack previousCallback) {
		// The cloud-doc host fills the send-to-chat URL template. bool decides whether the request
		// requires login.
		Object[] hostParams = {CloudDocHelper.getInstance().getDocHost()};
		RequestBuilder2 build = new RequestBuilder2();
		build.setMethod(MXMethod.POST);
		build.setHeaders(null);
		build.setCookies(null);
		build.setRequireLogin(bool);
		build.setUrl(CloudDocHelper.getInstance().getSendToChatInterface()
				.insertParam(hostParams));
		build.setContentType("application/json");
		build.setBody(json);

		ApiCallback callback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object objects) {

				JSONObject resultJson = (JSONObject) objects;
				// resultJson was cast before this check, and casting null is allowed, so a null
				// body still reaches here.
				if (objects == null) {
					mCallBack.success(null);
					return;
				}
				// A response without conv_message ends with success(null). No message is cached
				// and no broadcast is sent.
				if (!resultJson.containsKey("conv_message")) {
					mCallBack.success(null);
					return;
				}

				JSONObject rd = resultJson.getJSONObject("conv_message");

				Object result = sendLinkMessage(mContext, null, rd, null, null);
				ConversationMessage message = (ConversationMessage) result;

				int selectedIndex = ChatSettings.getInstance()
						.getSelectedIndex();
				// A message is put into MessageCache, with a refresh broadcast, only when its
				// conversation id equals the selected index. A null message or any other
				// conversation skips this step.
				if (selectedIndex != -999 && message != null
						&& message.getConversation_id() == selectedIndex) {
					ChatDatabase db = ChatDatabase.getInstance(mContext);
					Conversation ocon = db.getConversation(
							message.getConversation_id(),
							message.getCurrent_user_id());
					// If the stored conversation's message order is "DESC" (compared ignoring
					// case), the message is prepended. Any other order, or no stored conversation,
					// appends it, so the cache follows the stored order.
					if (ocon != null
							&& "DESC".equalsIgnoreCase(ocon
									.getMessage_order())) {
						MessageCache.getInstance().prependMessage(message);
					} else {
						MessageCache.getInstance().appendMessage(message);
					}

					Intent msgintent = new Intent(
							"com.welbefen.action.message.refresh");
					// The broadcast carries the app signature permission, so only receivers
					// holding that permission get it.
					mContext.sendBroadcast(msgintent, MXKit.getInstance()
							.getAppSignaturePermission());
				}

				JSONArray references = resultJson.getJSONArray("references");
				Conversation conversation = null;
				if (references != null && !references.isEmpty()) {
					// Every reference of type "conversation" is parsed. When several appear, only
					// the last one is synced and broadcast.
					for (int i = 0; i < references.size(); i++) {
						JSONObject refrence = references.getJSONObject(i);
						if (refrence != null) {
							if ("conversation".equals(refrence
									.getString("type"))) {
								ConversationParser conversationParser = new ConversationParser();
								conversation = conversationParser
										.parseConversation(mContext, refrence);
								// The conversation is synced with zero unread messages, whatever
								// count the reference carried.
								conversation.setUnread_messages_count(0);
							}
						}
					}
				}

				if (conversation != null) {
					ChatDatabase db = ChatDatabase.getInstance(mContext);
					db.syncConversation(conversation, false);

					Intent msgintent = new Intent(
							"com.welbefen.action.message.refresh");
					msgintent.putExtra("updatedConversation", conversation);
					// This refresh carries the updated conversation and the force flag, unlike the
					// plain refresh sent for the selected conversation above.
					msgintent.putExtra(
							"com.welbefen.action.message.refresh.force", true);
					mContext.sendBroadcast(msgintent, MXKit.getInstance()
							.getAppSignaturePermission());
					ChatSettings.getInstance().markDirty();
				}

				// The caller gets the result of sendLinkMessage even when no cache update, sync or
				// broadcast happened.
				mCallBack.success(result);
			}
		};
		callback.setViewCallBack(previousCallback);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(build);
	}

	/**
	 * 设置桌面端登录时是否免打扰
	 * 
	 * @param bool
	 * @param back
	 */
	public void setMuteIfDesktopLogin(boolean bool, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The flag is sent as the literal string "true" or "false".
		if (bool) {
			params.add(new BasicNameValuePair("mute_if_desktop_login", "true"));
		} else {
			params.add(new BasicNameValuePair("mute_if_desktop_login", "false"));
		}
		request.setParams(params);
		request.setUrl(MXInterface.CURRENT_PREFERENCE);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * 获取未订阅的公众号列表
	 * 
	 * @param user_id
	 * @param tenant_id
	 * @param back
	 */
	public void getUnsubscribedOcus(final int user_id, int tenant_id,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setUrl(MXInterface.OCUS_UNSUBSCRIBED);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A tenant_id of -1 leaves the with_subscripted parameter out. Any other value is sent
		// under that name.
		if (tenant_id != -1) {
			params.add(new BasicNameValuePair("with_subscripted", String
					.valueOf(tenant_id)));
		}
		request.setParams(params);
		request.setHeaders(null);
		request.setCookies(null);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {

				JSONArray content_json = (JSONArray) content;

				List<ConversationOCUOwner> list = new ArrayList<ConversationOCUOwner>();
				List wbPersonPOs = new ArrayList();
				List<ConversationOcuInfo> ocuInfos = new ArrayList<ConversationOcuInfo>();
				for (int i = 0; i < content_json.size(); i++) {
					JSONObject json_type = (JSONObject) content_json.get(i);
					ConversationOCUOwner owner = new ConversationOCUOwner();
					WBPersonPO wbPerson = new WBPersonPO();
					// Owner and person get the same role code, and the same id, avatar and name
					// from each entry.
					owner.setRole_code(3);
					wbPerson.setRole_code(3);
					owner.setPublic_person_id(json_type.getIntValue("id"));
					wbPerson.setId(json_type.getIntValue("id"));
					owner.setAvatar_url(json_type.getString("avatar_url"));
					wbPerson.setAvatar_url(json_type.getString("avatar_url"));
					owner.setPerson_name(json_type.getString("name"));
					wbPerson.setName(json_type.getString("name"));
					owner.setCurrent_user_id(user_id);
					owner.setSys_type(json_type.getIntValue("sys_type"));

					JSONObject wb_ocu_json = json_type.getJSONObject("ocu_info");
					// ocu is created even when ocu_info is absent, so the launch app id check
					// below always has an object to read.
					ConversationOcuInfo ocu = new ConversationOcuInfo();
					if (wb_ocu_json != null) {
						ocu.construct(wb_ocu_json);
						ocu.setOcuUserID(owner.getPublic_person_id());
						ocu.setOcu_sys_type(owner.getSys_type());

						owner.setOcuID(String.valueOf(ocu.getId()));
						owner.setOcuType(String.valueOf(ocu.getOcu_type()));
						ocuInfos.add(ocu);
					}
					// Only owners whose OCU info has an empty launch app id are stored and
					// returned. An entry without ocu_info is checked against the blank
					// ConversationOcuInfo created above.
					if (TextUtils.isEmpty(ocu.getLaunch_app_id())) {
						list.add(owner);
					}
					wbPersonPOs.add(wbPerson);
				}
				// Database and cache writes are skipped for empty lists, but the caller still
				// receives the list, which may be empty.
				if (!list.isEmpty()) {
					ChatDatabase chatdb = ChatDatabase.getInstance(mContext);
					chatdb.updateOcuOwners(list);
				}
				if (!ocuInfos.isEmpty()) {
					MXCacheManager.getInstance().cacheOcuList(ocuInfos, user_id);
					MXCacheManager.getInstance().cacheOcuInfoList(ocuInfos, user_id);
				}
				mCallBack.success(list);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}

	/**
	 * @param context
	 * @param conversations
	 * @param back
	 */
	public void saveConversations(Context context,
			List<Conversation> conversations, WBViewCallBack back) {

		// A null or empty list finishes at once with success(null). back may be null, in which
		// case nothing is reported.
		if (conversations == null || conversations.isEmpty()) {
			if (back != null)
				back.success(null);
			return;
		}
		ChatDatabase chatdb = ChatDatabase.getInstance(context);
		for (Conversation con : conversations) {
			// Each conversation is handed to ChatDatabase.deleteConversation. After that, back, if
			// present, gets success(null).
			chatdb.deleteConversation(con);
		}

		if (back != null)
			back.success(null);
		return;

	}

	public String getLaunchAppId(Context context, int conversationId,
			int ocuId) {

		ConversationOcuInfo ocuInfo = getConversationOcuInfo(context,
				conversationId, ocuId);

		// Returns null when no OCU info is found for this conversation and OCU id.
		if (ocuInfo == null) {
			return null;
		} else {
			return ocuInfo.getLaunch_app_id();
		}
	}

	/**
	 * Reads owners from the local database only; no request is made.
	 */
	public List<ConversationOCUOwner> getOcuOwners2(Context context,
			int conversationId) {
		ChatDatabase chatdb = ChatDatabase.getInstance(context);
		List<ConversationOCUOwner> results = chatdb
				.queryOcuOwners(conversationId);

		return results;
	}

}
