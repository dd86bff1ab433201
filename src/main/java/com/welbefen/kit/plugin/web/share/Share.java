/*
 * A Cordova plugin that turns JavaScript share calls from a web page into native actions. It can
 * post a link card to chat or the work circle, save a link to favorites, send custom, cloud-doc,
 * cloud-file and WPS messages to conversations, or share text, images and links through UMeng to
 * WeChat, WeChat Moments or Sina. execute reads the first JSON argument, dispatches on the action
 * name and answers through the given CallbackContext, mostly from asynchronous callbacks.
 * onMessage receives page events: it stores the title and product parameters in fields and, when a
 * page finishes, installs menu listeners. The UMeng path shares state across calls: execute sets
 * mPlatform, shareJson and mCallbackContext, and the share helpers and UMShareCallBack read them
 * later.
 */
package com.welbefen.kit.plugin.web.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.CustomMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.MXEventBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.api.chat.ChatApi;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.web.WebManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import com.welbefen.kit.plugin.web.MXCallbackContexts;
import com.welbefen.kit.plugin.web.MXWebActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.CloudDocHelper;
import unnamed.ChatDatabase;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.GraphMessageSender;
import unnamed.MessageCollectionApi;
import unnamed.SharePopupWindow2;
import unnamed.UserService;

public class Share extends CordovaPlugin {
	/**
	 * Only links whose source_type equals this value get the share event and forward report in
	 * addPersonalInteralTask.
	 */
	private static final String SHARE_TYPE_OCU = "ocu";
	/**
	 * Built by makeShareData just before the share board is shown, and shared by the pop-menu
	 * listener to the chosen platform. It stays null until the board has been shown once.
	 */
	private UMWeb uMweb;
	/**
	 * Platform code from the last link-type call: 1 WeChat, 2 Moments, 3 Sina. Any other value,
	 * including the 0 that optInt gives when the key is missing, makes getShareMedia return null,
	 * and the share board opens instead.
	 */
	private int mPlatform;
	/**
	 * Query-style string from the notice_product_action message. Whether it is empty decides if
	 * shareWPSCloudDoc sends directly or hands off to the picker flow.
	 */
	private String extraParams;

	/**
	 * Empty override; the fields are filled later by execute and onMessage, not here.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
	}

	/**
	 * Platform list given to SharePopupWindow2. A call without platform_json leaves the previous
	 * value in place, so this holds the last one received.
	 */
	private String shareJson;
	private int currentUserID;

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// Taken from the engine singleton. It is used only by shareToChat and shareToCircle, to
		// register the result listener and to look up the current app id.
		WebManager webManager = MXUIEngine.getInstance().getWebManager();
		// Returning false tells Cordova the action is not handled.
		if (TextUtils.isEmpty(action))
			return false;
		// The UMeng share callbacks report to this field, not to a parameter. Only the "share"
		// action sets it, so a share result goes to the most recent share caller.
		if ("share".equals(action)) {
			mCallbackContext = callbackContext;
		}
		// The five link actions share one parsing step that fills a ShareLink; only the branch
		// further down decides where the link goes.
		if (action.equals("shareToChat") || action.equals("shareToCircle") || action.equals("shareToChatAuto") || action.equals("saveToFavorite") || action.equals("share")) {
			// getJSONObject throws JSONException when the first argument is not an object, and the
			// exception leaves execute.
			org.json.JSONObject jsonObject = args.getJSONObject(0);
			mPlatform = jsonObject.optInt("platform");
			JSONArray json=jsonObject.optJSONArray("platform_json");
			if (json!=null){
				shareJson=json.toString();
			}
			// For the share action, type picks the UMeng content: 1 text, 2 image, 3 link; any
			// other value shares nothing.
			final int type = jsonObject.optInt("type");
			// optString gives an empty string for a missing key, so none of these strings is null.
			final String text = jsonObject.optString("text");
			final String title = jsonObject.optString("title");
			final String image_url = jsonObject.optString("image_url");
			final String url = jsonObject.optString("url");
			final String thumb = jsonObject.optString("thumb");
			final String app_url = jsonObject.optString("app_url");
			final String description = jsonObject.optString("description");
			final String source_id = jsonObject.optString("source_id");
			final String source_type = jsonObject.optString("source_type");
			String item_id = null;
			// The article id comes from the url. It is split on &, and the first piece containing
			// id= that splits into exactly two parts is used. For example, ...?a=1&id=42 gives 42;
			// a piece such as uid=7 also matches and gives 7.
			if (!TextUtils.isEmpty(url)) {
				String[] searchPairs = url.split("&");
				for (String pair : searchPairs) {
					if (pair.contains("id=")) {
						String[] ids = pair.split("id=");
						// A piece like id=1id=2 splits into three parts and a bare id= into one,
						// so both are skipped and the search goes on.
						if (ids != null && ids.length == 2) {
							item_id = ids[1];
							break;
						}
					}
				}
			}

			final String extra = jsonObject.optString("extra");
			final String articleId = item_id;
			// extra is stored on the link and is also passed later as the appId argument of
			// addPersonalInteralTask.
			final ShareLink link = new ShareLink();
			link.setArticleId(articleId);
			link.setTitle(title);
			link.setThumbnail(image_url);
			link.setUrl(url);
			link.setAppUrl(app_url);
			link.setDesc(description);
			link.setSource_id(source_id);
			link.setSource_type(source_type);
			link.setExtra(extra);
			if (action.equals("shareToChat") || action.equals("shareToCircle")) {
				// The listener is set before the share screen opens. onFail and onResult clear it
				// again so a later share cannot answer this callback; onSuccess leaves it in
				// place.
				webManager.setShareJSListener(new MXJsonCallBack() {
					@Override
					public void onLoading() {

					}

					@Override
					public void onSuccess() {
						callbackContext.success();
					}

					@Override
					public void onFail(MXError error) {
						MXCallbackContexts.mxError(callbackContext, error.getMessage());
						MXUIEngine.getInstance().getWebManager().setShareJSListener(null);
					}

					@Override
					public void onResult(String result) {
						// Records the share event before answering; addPersonalInteralTask returns
						// at once unless source_type is ocu.
						addPersonalInteralTask(cordova.getActivity(), action, source_type, source_id, title, extra);
						callbackContext.success(result);
						MXUIEngine.getInstance().getWebManager().setShareJSListener(null);
					}
				});

				// A non-OCU link with a url, no app_url and a url not starting with http (for
				// example index.html#/a) is taken as a page of the current app. The app is found
				// by the id that WebManager keeps for this activity's hash code.
				if (!link.isOcu() && !TextUtils.isEmpty(link.getUrl()) && TextUtils.isEmpty(link.getAppUrl()) && !link.getUrl().toLowerCase().startsWith("http")) {
					//appId
					String appId=webManager.getCurrentAppId(String.valueOf(cordova.getActivity().hashCode()));
					AppInfo appInfo=MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(webView.getContext(),
							appId);

					// If no app matches, the link is sent unchanged.
					if (appInfo!=null){
						// source_type app 表示普通应用，需要发送卡片账号 app_url 需要传递launchApp://appID
						link.setSource_type("app");
						link.setAppUrl("launchApp://" + appInfo.getApp_id());
						link.setTitle(appInfo.getName());
						link.setThumbnail(appInfo.getAvatar_url());
						// The url field is set to the app description, or to its name when the
						// description is empty.
						link.setUrl(TextUtils.isEmpty(appInfo.getDescription())?appInfo.getName():appInfo.getDescription());
					}
				}
			}

			if (action.equals("shareToChat")) {
				MXAPI.getInstance(cordova.getActivity()).shareToChat(cordova.getActivity(), link);
			} else if (action.equals("shareToCircle")) {
				MXAPI.getInstance(cordova.getActivity()).shareToCircle(cordova.getActivity(), link);
			} else if (action.equals("shareToChatAuto")) {
				// -1 marks a missing conversation_id; in that case nothing is shared.
				int conversationId = jsonObject.optInt("conversation_id", -1);
				if (conversationId != -1) {
					MXAPI.getInstance(cordova.getActivity()).shareToChatAuto(cordova.getActivity(), link, conversationId, new MXJsonCallBack() {
						@Override
						public void onLoading() {

						}

						@Override
						public void onSuccess() {
							callbackContext.success();
						}

						@Override
						public void onFail(MXError error) {
							MXCallbackContexts.mxError(callbackContext, error.getMessage());
						}

						@Override
						public void onResult(String result) {

						}
					});
				}
			} else if (action.equals("saveToFavorite")) {
				// On success the favorite toast is shown and the call is answered. On failure the
				// base failure handling runs first, then the page gets the error message.
				new MessageCollectionApi().collectLink(link, new WBViewCallBack(cordova.getActivity(), true, cordova.getActivity().getString(R.string.mx_warning_dialog_title), cordova.getActivity().getString(R.string.mx_warning_dialog_in_progress)) {
					@Override
					public void success(Object object) {
						WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
						callbackContext.success();
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
						callbackContext.error(error.getMessage());
					}
				});
			} else if ("share".equals(action)) {
				// UMeng sharing runs on Cordova's thread pool. Each helper moves to the UI thread
				// itself when it has to show the share board.
				cordova.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						if (type == 1) {
							shareText(text, callbackContext);
						} else if (type == 2) {
							shareImage(image_url, callbackContext);
						} else if (type == 3) {
							shareLink(title, url, thumb, description, callbackContext);
						}
					}
				});
			}
			// Returns at once; the page is answered later by the listeners above, or by
			// UMShareCallBack for share.
			return true;
		} else if (action.equals("shareCustomMessage")) {

			// Id of the current identity, passed as the sender when a known conversation is
			// targeted.
			int currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

			org.json.JSONObject jsonObject = args.getJSONObject(0);
			CustomMessage customMessage = new CustomMessage();
			customMessage.setTitle(jsonObject.optString("title"));
			customMessage.setUrl(jsonObject.optString("url"));
			// Tags missing a value or color get empty strings. An absent or empty tags array gives
			// an empty list, not null.
			List<CustomMessage.Tag> tags = new ArrayList<CustomMessage.Tag>();
			JSONArray tagArray = jsonObject.optJSONArray("tags");
			if (tagArray != null && tagArray.length() > 0) {
				for (int i = 0; i < tagArray.length(); i++) {
					org.json.JSONObject tagObject = tagArray.getJSONObject(i);
					tags.add(new CustomMessage.Tag(tagObject.optString("value"), tagObject.optString("color")));
				}
			}
			customMessage.setTags(tags);
			customMessage.setSubtitle(jsonObject.optString("subtitle"));
			customMessage.setDescription(jsonObject.optString("description"));
			customMessage.setImg(jsonObject.optString("img"));
			customMessage.setOrigin(jsonObject.optString("origin"));
			customMessage.setConversationId(jsonObject.optInt("conversationId"));
			customMessage.setStay(jsonObject.optBoolean("stay"));


			// The message is copied field by field into a fastjson object, whose JSON text becomes
			// the payload of the plugin message.
			com.alibaba.fastjson.JSONObject customWindowJsonObject = new com.alibaba.fastjson.JSONObject();

			customWindowJsonObject.put("title", customMessage.getTitle());
			customWindowJsonObject.put("url", customMessage.getUrl());
			customWindowJsonObject.put("tags", customMessage.getTags());
			customWindowJsonObject.put("subtitle", customMessage.getSubtitle());
			customWindowJsonObject.put("description", customMessage.getDescription());
			customWindowJsonObject.put("img", customMessage.getImg());
			customWindowJsonObject.put("origin", customMessage.getOrigin());
			customWindowJsonObject.put("conversationId", customMessage.getConversationId());
			customWindowJsonObject.put("stay", customMessage.isStay());
			// A conversationId of 0, which optInt also gives when the key is missing, sends
			// through shareCustomMessageToChat without the callback. Any other id sends straight
			// to that conversation, and callbackContext gets the answer.
			if (customMessage.getConversationId() == 0) {
				MXAPI.getInstance(cordova.getActivity()).shareCustomMessageToChat(cordova.getActivity(), customMessage);
			} else {
				MXUIEngine.getInstance().getChatManager().sendChatPluginCustomMessage(cordova.getActivity(), currentUserId, customMessage.getConversationId(), customWindowJsonObject.toJSONString(), "share_custom_message", customMessage.isStay(), callbackContext);
			}
			return true;
		} else if (action.equals("shareCloudDocMessage")) {
			org.json.JSONObject jsonObject = args.getJSONObject(0);
			// getJSONObject throws when cloud_doc is missing.
			org.json.JSONObject cloudDocJsonObject = jsonObject.getJSONObject("cloud_doc");
			ChatApi.getInstance().sendPluginMessage(cordova.getActivity(), 0, "cloud_doc", cloudDocJsonObject, callbackContext);
			return true;
		} else if (action.equals("shareCloudFileMessage")) {
			org.json.JSONObject jsonObject = (org.json.JSONObject) args.get(0);
			// Recipients go into two lists: conversationIds for group or unknown conversations,
			// and userIds for single people. userIds is kept free of duplicates by contains
			// checks.
			ArrayList<String> cloudFileIds = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.optJSONArray("cloudFileIds");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					cloudFileIds.add(jsonArray.optString(i));
				}
			}

			List<String> conversationIds = new ArrayList<String>();
			List<String> userIds = new ArrayList<String>();
			jsonArray = jsonObject.optJSONArray("userIds");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					String userId = jsonArray.optString(i);
					if (!TextUtils.isEmpty(userId)) {
						if (!userIds.contains(userId)) {
							userIds.add(userId);
						}
					}
				}
			}

			jsonArray = jsonObject.optJSONArray("loginNames");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Login names are turned into person ids through the person cache; names not
					// found there are dropped.
					String loginName = jsonArray.getString(i);
					CachePerson c = MXPersonCacheHolder.getInstance().getCachePersonByLoginName(cordova.getActivity(), loginName);
					if (c != null && !userIds.contains(String.valueOf(c.getPersonID()))) {
						userIds.add(String.valueOf(c.getPersonID()));
					}
				}
			}

			jsonArray = jsonObject.optJSONArray("conversationIds");
			if (jsonArray != null) {
				// Conversation ids are resolved only when a current identity exists; otherwise
				// they are all ignored.
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();
				if (account != null && account.getCurrentIdentity() != null) {
					int currentUserId = account.getCurrentIdentity().getId();
					for (int i = 0; i < jsonArray.length(); i++) {
						String conversationId = jsonArray.optString(i);
						if (!TextUtils.isEmpty(conversationId)) {
							Conversation conversation = ChatDatabase.getInstance(cordova.getActivity()).queryConversation(conversationId, String.valueOf(currentUserId));
							// An id not found in the local database is passed on as a conversation
							// id.
							if (conversation == null) {
								//会话不存在
								conversationIds.add(conversationId);
							} else {
								if (conversation.isMultiUser()) {//多人单聊、群聊
									conversationIds.add(conversationId);
								} else if (!conversation.isOCUConversation()) {//单聊
									String[] userIdArray = conversation.getInterlocutor_user_ids().split(",");
									// A single chat stores its partner either as one id or as two
									// comma-joined ids. A digits-only value is taken as is;
									// otherwise the id that is not the current user is chosen.
									// With current user 7, both 7,12 and 12,7 give 12.
									if (TextUtils.isDigitsOnly(conversation.getInterlocutor_user_ids()) && !userIds.contains(conversation.getInterlocutor_user_ids())) {
										userIds.add(conversation.getInterlocutor_user_ids());
									} else if (TextUtils.equals(String.valueOf(currentUserId), userIdArray[0])) {
										if (!userIds.contains(userIdArray[1])) {
											userIds.add(userIdArray[1]);
										}
									} else {
										if (!userIds.contains(userIdArray[0])) {
											userIds.add(userIdArray[0]);
										}
									}
								}
							}
						}
					}
				}
			}
			// Without cloud file ids nothing is sent.
			if (!cloudFileIds.isEmpty()) {
				// Only when no recipient was resolved does the picker flow run. The callback is
				// registered first so that flow can answer this call by its callback id. Resolved
				// recipients get the files as graph messages, and a sent one answers the call.
				if (conversationIds.isEmpty() && userIds.isEmpty()) {//需要选择的人或者会话为空
					MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callbackContext);
					ChatController.getInstance().sendCloudDocCardMessage(cloudFileIds, cordova.getActivity(), callbackContext.getCallbackId());
				} else {
					// The page is answered with the conversation info from onMessageReplySuccess,
					// or with the error message.
					GraphMessageSender.getInstance().sendGraphsToConversations(cordova.getActivity(), cloudFileIds, conversationIds, userIds, true, new ConversationMessageSender.MessageSendListener() {
						@Override
						public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
							ChatController.getInstance().jsCallBackConversationInfo(cordova.getActivity(), Collections.singletonList(conversation), callbackContext);
						}

						@Override
						public void onMessageSendFail(MXError error) {
							MXCallbackContexts.mxError(callbackContext, error.getMessage());
						}

						@Override
						public void onNewConversationSuccess(Conversation conversation) {

						}
					});
				}
			}
			return true;
		} else if (action.equals("shareWPSCloudDoc")) {
			org.json.JSONObject jsonObject = (org.json.JSONObject) args.get(0);
			JSONArray jsonArray = null;
			// getJSONArray throws when files is missing. An empty files array ends the call
			// without sending.
			jsonArray = jsonObject.getJSONArray("files");
			if ((jsonArray == null || jsonArray.length() == 0)) {
				return true;
			}
			if (!TextUtils.isEmpty(extraParams)) {
				Map<String, String> paramsMaps = new HashMap<String, String>();
				// extraParams is split like a query string, and pairs that do not split into
				// exactly two parts on = are dropped. For example,
				// is_multi=true&conversation_id=55 sends to conversation 55 with userId 0, while
				// user_id=9 alone sends to user 9 with conversationId 0.
				String[] values = extraParams.split("&");
				if (values.length != 0) {
					for (int i = 0; i < values.length; i++) {
						String v = values[i];
						if (v != null) {
							String[] pair = v.split("=");
							if (pair.length == 2) {
								paramsMaps.put(pair[0], pair[1]);
							}
						}
					}
				}
				String isMulti = paramsMaps.get("is_multi");
				int conversationId = 0;
				int userId = 0;
				// Boolean.valueOf is true only for true in any letter case, so any other is_multi
				// value counts as a single chat.
				if (TextUtils.isEmpty(isMulti) || !Boolean.valueOf(isMulti)) {
					String userIdStr = paramsMaps.get("user_id");
					if (!TextUtils.isEmpty(userIdStr)) {
						// A non-numeric id makes Integer.valueOf throw NumberFormatException,
						// which leaves execute.
						userId = Integer.valueOf(userIdStr);
					}
				} else if (Boolean.valueOf(isMulti)) {
					String conversationIdStr = paramsMaps.get("conversation_id");
					if (!TextUtils.isEmpty(conversationIdStr)) {
						conversationId = Integer.valueOf(conversationIdStr);
					}
				}
				String params = CloudDocHelper.getInstance().buildTransferParams(!TextUtils.isEmpty(isMulti) && Boolean.valueOf(isMulti), conversationId, userId, jsonArray);
				// The progress dialog is shown before the request and dismissed in both callbacks.
				showOnFileSelectDialog();
				new ConversationService().sendWpsCloudToConversation(params, new WBViewCallBack(cordova.getActivity()) {
					@Override
					public void success(Object object) {
						if (callbackContext != null) {
							callbackContext.success();
						}
						dismissOnFileSelectDialog();
					}

					@Override
					public void failure(MXError error) {
						if (callbackContext != null) {
							callbackContext.error(error.getMessage());
						}
						dismissOnFileSelectDialog();
					}
				});
			} else {
				// The picker flow answers this call later by its callback id, so the context is
				// registered with WebManager before the flow starts.
				MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callbackContext);
				ChatController.getInstance().sendWPSCloudDocMessage(jsonArray.toString(), cordova.getActivity(), callbackContext.getCallbackId());
			}
			return true;
		}

		return false;
	}

	/**
	 * Null means no fixed platform, and each caller then opens the share board instead of sharing
	 * directly.
	 */
	private SHARE_MEDIA getShareMedia() {
		SHARE_MEDIA share_mediaDefault = null;
		if (mPlatform == 1) {
			share_mediaDefault = SHARE_MEDIA.WEIXIN;
		} else if (mPlatform == 2) {
			share_mediaDefault = SHARE_MEDIA.WEIXIN_CIRCLE;
		} else if (mPlatform == 3) {
			share_mediaDefault = SHARE_MEDIA.SINA;
		}
		return share_mediaDefault;
	}

	private void shareText(String shareText, CallbackContext callbackContext) {
		final ShareAction shareAction = new ShareAction(cordova.getActivity());
		// With no platform the text is not shared. The board shares the current page, built by
		// makeShareData.
		if (getShareMedia() == null) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showShareBoard();
				}
			});
		} else {
			shareAction.withText(shareText);
			shareAction.setCallback(new UMShareCallBack());
			shareAction.setPlatform(getShareMedia());
			shareAction.share();
		}


	}

	/**
	 * Shows a popup, so callers post it to the UI thread. It first rebuilds uMweb from the current
	 * page so the pop-menu listener has data. The popup sits at the bottom, lifted by the
	 * soft-button bar height.
	 */
	private void showShareBoard() {
		makeShareData();
		SharePopupWindow2 sharePopupWindow2 = new SharePopupWindow2(cordova.getActivity(), shareJson);
		if (!sharePopupWindow2.isShowing()) {
			sharePopupWindow2.showAtLocation(webView.getView(), Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(cordova.getActivity()));
		}
	}

	private void shareImage(String imageURL, CallbackContext callbackContext) {
		// UMImage loads the picture from the given URL; it is used only when a platform is fixed.
		UMImage umImage = new UMImage(cordova.getActivity(), imageURL);
		if (getShareMedia() == null) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showShareBoard();
				}
			});
		} else {
			ShareAction shareAction = new ShareAction(cordova.getActivity());
			shareAction.withMedia(umImage);
			shareAction.setCallback(new UMShareCallBack());
			shareAction.setPlatform(getShareMedia());
			shareAction.share();
		}
	}

	/**
	 * Used by direct shares and by the pop-menu listener. Every result goes to mCallbackContext,
	 * the context of the latest share action, not of the call that started this share.
	 */
	private class UMShareCallBack implements UMShareListener {

		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			// The toast shows the platform name followed by the success text.
			Toast.makeText(cordova.getActivity(), share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
			mCallbackContext.success();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			// An error that carries no throwable is not reported to the page.
			if (throwable != null) {
				mCallbackContext.error(throwable.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			// Cancel reaches the page as an error with an empty message.
			mCallbackContext.error("");
		}
	}


	private CallbackContext mCallbackContext;

	private void shareLink(String title, String url, String thumb, String description, CallbackContext callbackContext) {
		// The title, description and thumbnail URL from the page are used only when a platform is
		// fixed; the board shares uMweb instead.
		UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setDescription(description);
		web.setThumb(new UMImage(cordova.getActivity(), thumb));
		if (getShareMedia() == null) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showShareBoard();
				}
			});
		} else {
			ShareAction shareAction = new ShareAction(cordova.getActivity());
			shareAction.withMedia(web);
			shareAction.setCallback(new UMShareCallBack());
			shareAction.setPlatform(getShareMedia());
			shareAction.share();
		}
	}

	/**
	 * Created, shown and cleared only on the UI thread. Null means no dialog is up, so
	 * showOnFileSelectDialog never stacks a second one.
	 */
	private ProgressDialog onFileSelectDialog;


	private void dismissOnFileSelectDialog() {
		// Does nothing once the activity is finishing.
		if (cordova.getActivity().isFinishing())
			return;
		cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (onFileSelectDialog != null && onFileSelectDialog.isShowing()) {
					onFileSelectDialog.dismiss();
					// Set to null so the next show creates a fresh dialog.
					onFileSelectDialog = null;
				}
			}
		});

	}

	private void showOnFileSelectDialog() {
		if (cordova.getActivity().isFinishing())
			return;
		cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (onFileSelectDialog == null) {
					onFileSelectDialog = new ProgressDialog(cordova.getActivity());
					// Not cancelable, so the back key cannot close it; only a send callback
					// dismisses it.
					onFileSelectDialog.setCancelable(false);
					onFileSelectDialog.show();
				}
			}
		});
	}


	/**
	 * Page title from onReceivedTitle, used as the title of the board's link.
	 */
	private String mTitle;

	private void makeShareData() {
		// The page's current url serves as both the link and the description; the thumbnail is a
		// bundled drawable.
		uMweb = new UMWeb(webView.getUrl());
		uMweb.setTitle(mTitle);
		Bitmap bitmap = BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.mx_bg_link_avatar);
		UMImage umImage = new UMImage(cordova.getActivity(), bitmap);
		uMweb.setThumb(umImage);
		uMweb.setDescription(webView.getUrl());
	}

	/**
	 * Works only for ocu links. It takes the open-article event held by EventRecordHelper, renames
	 * it officialAccount_share, fills a missing scenario id and event source, adds the share
	 * channel to its data and records it. It then reports the forward using appId, which the
	 * caller fills from extra.
	 */
	private void addPersonalInteralTask(final Context mContext, final String action, final String source_type, String source_id, String title, String appId) {
		if (!TextUtils.equals(SHARE_TYPE_OCU, source_type)) {
			return;
		}
		MXEventBean mxEventBean = EventRecordHelper.getInstance().getOpenArticleEvent();
		if (mxEventBean != null) {
			mxEventBean.setEvent_id("officialAccount_share");
			String event_data = mxEventBean.getEvent_data();
			JSONObject jsonObject = null;
			// Event data that cannot be parsed is dropped, and the null check below replaces it
			// with an empty object.
			try {
				if (!TextUtils.isEmpty(event_data)) {
					jsonObject = JSON.parseObject(event_data);
				} else {
					jsonObject = new JSONObject();
				}
			} catch (Exception e) {
			}
			if (TextUtils.isEmpty(mxEventBean.getScenario_id())) {
				// Joining with an empty string turns the numeric scenario id into text.
				mxEventBean.setScenario_id("" + MXUIEngine.getInstance().getWebManager().getScenarioId());
			}
			if (TextUtils.isEmpty(mxEventBean.getEvent_source())) {
				// The event source is a small object holding the link's source_id and title.
				JSONObject appObject = new JSONObject();
				appObject.put("id", source_id);
				appObject.put("name", title);
				mxEventBean.setEvent_source(appObject.toString());
			}
			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
			// A channel label is added only for shareToChat and shareToCircle; other actions leave
			// the data as it is.
			if (TextUtils.equals("shareToChat", action)) {
				jsonObject.put("share_channel", "聊天");
			} else if (TextUtils.equals("shareToCircle", action)) {
				jsonObject.put("share_channel", "工作圈");
			}
			mxEventBean.setEvent_data(jsonObject.toString());
			EventRecordHelper.getInstance().addOcuEvent(cordova.getActivity(), mxEventBean);
		}

		// The forward report runs even when no open-article event exists, and its result is
		// ignored.
		UserService service = new UserService();
		service.reportArticleForward(appId, new WBViewCallBack(mContext) {

			@Override
			public void success(Object object) {

			}

			@Override
			public void failure(MXError error) {

			}
		});
	}

	/**
	 * Runs on every page finish and works only when the host activity is an MXWebActivity.
	 */
	private void initShareClickListener() {
		WebManager webManager = null;
		if (cordova.getActivity() instanceof MXWebActivity) {
			webManager = ((MXWebActivity) cordova.getActivity()).getWebManager();
		}
		if (webManager == null) {
			return;
		}
		// Menu clicks are handed to the page by calling MXShare functions in its JavaScript.
		webManager.setOnShareClickListener(new WebManager.OnShareClickListener() {

			@Override
			public void onShareToChatClick() {
				webView.sendJavascript("MXShare.shareToChat()");
			}

			@Override
			public void onShareToCircleClick() {
				webView.sendJavascript("MXShare.shareToCircle()");
			}
		});

		// Listeners are added, not replaced. onPageStarted clears the list, so listeners do not
		// pile up across page loads.
		webManager.addPopListenerList(new WebManager.WebViewPopListener() {
			@Override
			public void onPopItemClickListener(String text) {
				// Shares uMweb as last built by makeShareData when the board was shown.
				if ("wechat".equals(text)) {
					new ShareAction(cordova.getActivity()).withMedia(uMweb).setCallback(new UMShareCallBack()).setPlatform(SHARE_MEDIA.WEIXIN).share();
				} else if ("wxcircle".equals(text)) {
					new ShareAction(cordova.getActivity()).withMedia(uMweb).setCallback(new UMShareCallBack()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
				} else if ("sina".equals(text)) {
					new ShareAction(cordova.getActivity()).withMedia(uMweb).setCallback(new UMShareCallBack()).setPlatform(SHARE_MEDIA.SINA).share();
				}
			}
		});

	}


	/**
	 * Called on every page finish. Like the share listener, it does nothing unless the host
	 * activity is an MXWebActivity with a WebManager.
	 */
	private void initCollectionClickListener() {

		WebManager webManager = null;
		if (cordova.getActivity() instanceof MXWebActivity) {
			webManager = ((MXWebActivity) cordova.getActivity()).getWebManager();
		}
		if (webManager == null) {
			return;
		}

		webManager.setOnCollectionClickListener(new WebManager.OnCollectionClickListener() {
			@Override
			public void onLinkCollection() {
				webView.sendJavascript("MXShare.saveToFavorite()");
			}
		});
	}


	/**
	 * Receives web view events. An onPageStarted in a host that is not an MXWebActivity returns
	 * null early; every other case returns the base result after handling.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageStarted".equals(id)) {
			WebManager webManager = null;
			if (cordova.getActivity() instanceof MXWebActivity) {
				webManager = ((MXWebActivity) cordova.getActivity()).getWebManager();
			}
			if (webManager == null) {
				return null;
			}
			webManager.clearPopListener();
		} else if ("onPageFinished".equals(id)) {
			initShareClickListener();
			initCollectionClickListener();
		} else if ("onReceivedTitle".equals(id)) {
			// The casts here expect the sender to pass String data for these two ids.
			mTitle = (String) data;
		} else if ("notice_product_action".equals(id)) {
			extraParams = (String) data;
		}
		return super.onMessage(id, data);
	}
}
