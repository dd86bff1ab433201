/*
 * Turns server JSON for conversations, messages, catalogs, forwarded contents and errors into the
 * app's bean objects, filling missing or stale values from the local chat database and the current
 * user account. parseConversation fills a Conversation in a fixed order and delegates the id lists
 * and last-message fields to private helpers. parseMessage fills a ConversationMessage by message
 * type, writes any embedded thumbnail or voice data to disk and, for history messages, expands the
 * reply chain. mergeMessages then writes parsed messages back to the database. Every parse method
 * reads the cached current user.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.internal.im.bean.MessageForwardContents;
import com.welbefen.kit.internal.im.bean.MessageForwardSourceInfo;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 负责解析JSON -> bean
 */
public class ConversationParser {

	/**
	 * Server code that marks a message payload as unusable: parseMessage returns null for any
	 * object whose "code" equals it.
	 */
	public static final int ERROR_CODE = 10001;
	/**
	 * Copied onto every message built by parseMessage via setPushMessage; it is fixed per
	 * instance, so push and non-push parsing need separate parser objects.
	 */
	private final boolean pushMessage;
	public ConversationParser() {
		this(false);
	}

	/**
	 * The no-argument constructor delegates here with false.
	 */
	public ConversationParser(boolean pushMessage) {
		super();
		this.pushMessage = pushMessage;
	}

	/**
	 * Calculate a unique ID for thumbnail
	 */
	private String thumbnailFileName(ConversationMessage msg) {
		// Joins the message's file id, the current time in milliseconds and a ".thumbnail" suffix.
		// For example, file id 42 parsed at 1000 ms gives "42_1000.thumbnail", so repeated saves
		// for one file produce distinct names.
		StringBuffer thubmnailFile = new StringBuffer("");
		thubmnailFile.append(msg.getFile_id());
		thubmnailFile.append("_");
		thubmnailFile.append(System.currentTimeMillis());
		thubmnailFile.append(".thumbnail");
		return thubmnailFile.toString();
	}

	/**
	 * Appends one {current_user_id, node_message_id, parent_message_id} pair, linking jObj's id to
	 * the id of the message it replies to. It does nothing when jObj has no reply_to_msg key, and
	 * any exception is printed and swallowed, so a malformed reply adds no pair.
	 */
	private void addReplyPair(int currentUserId, JSONObject jObj,
			JSONArray replyMsgs) {
		try {
			if (!jObj.containsKey("reply_to_msg")) {
				return;
			}
			JSONObject item = new JSONObject();
			item.put("current_user_id", currentUserId);
			item.put("node_message_id", jObj.getIntValue("id"));
			item.put("parent_message_id",
					jObj.getJSONObject("reply_to_msg").getIntValue("id"));
			replyMsgs.add(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Message group: FillLast message
	 */
	private void fillLastMessage(Context context, int currentUserId,
			Conversation cvt, JSONObject last_message) {
		// A null last_message leaves every last-message field of the conversation unset.
		if (last_message == null)
			return;
		// keep the current last message when the stored copy has status 4
		int lastMessageId = last_message.getIntValue("id");
		if (lastMessageId > 0) {
			ConversationMessage message = ChatDatabase.getInstance(context)
					.getLatestMessage(String.valueOf(lastMessageId),
							currentUserId);
			if ((message != null)
					&& message.getStatus() == 4) {
				return;
			}
		}

		// From here the conversation's last-message fields are overwritten from the server object.
		// This point is only reached when the id is not positive or no stored status-4 copy
		// exists.
		cvt.setLast_msg_id(last_message.getIntValue("id"));
		cvt.setLast_msg_system(last_message.getString("system"));
		cvt.setLast_msg_type(last_message.getString("type"));
		cvt.setLast_msg_sender_id(last_message.getIntValue("sender_id"));
		cvt.setLast_msg_att_id(last_message.getIntValue("file_id"));
		cvt.setLast_msg_att_title(last_message.getString("name"));

		String message_type = last_message.getString("message_type");
		// For rich content and notifications the body is HTML, so it is flattened to plain text
		// for the article title; last_msg_text is left unset in that branch.
		if ("rich_content_message".equals(message_type)
				|| "notification".equals(message_type)) {
			cvt.setLast_msg_article_title(Html.fromHtml(
					last_message.getString("body")).toString());
		} else {
			String last_msg_text = last_message.getString("body");
			// 如果服务器传递过来的消息是空，则查看是否有defaultconversation的草稿
			if (TextUtils.isEmpty(last_msg_text)) {
				// Looks up the stored message using the id just set above and the conversation's
				// current user id. parseConversation sets that user id before calling this method,
				// so moving that setter later would query with the wrong user.
				ConversationMessage draftMessage = ChatDatabase
						.getInstance(context).getLatestMessage(
								String.valueOf(cvt.getLast_msg_id()),
								cvt.getCurrent_user_id());
				// Only a stored message with send state 0 supplies its text; a null or empty
				// stored body becomes "" rather than null.
				if (draftMessage != null
						&& draftMessage.getMessageSendState() == 0) {
					last_msg_text = TextUtils.isEmpty(draftMessage
							.getBody_text()) ? "" : draftMessage.getBody_text();
				}
			}
			cvt.setLast_msg_text(last_msg_text);
		}

		// The raw server message_type is stored as the attachment catalog in both branches.
		cvt.setLast_msg_att_catalog(message_type);

		if (last_message.containsKey("seq")) {
			cvt.setLast_msg_seq(last_message.getIntValue("seq"));
		}
	}

	/**
	 * Parses the replied-to object without chain expansion and stores it as JSON on msg. The
	 * stored copy is used instead when it exists and the helper reports it up to date, so newer
	 * local state is kept. The full reply JSON lists every reply pair found anywhere under
	 * message.
	 */
	private void fillReplyMessage(JSONObject message, JSONObject jObject,
			ConversationMessage msg) {
		ConversationMessage childMessage = parseMessage(jObject, false);
		ConversationMessage dbMsg = ChatDatabase
				.getInstance(ContextProvider.getContext()).getLatestMessage(
						String.valueOf(childMessage.getMessage_id()),
						childMessage.getCurrent_user_id());
		ConversationMessage dbClone = (dbMsg == null || !ConversationMessageHelper
				.getInstance().isMessageUpToDate(dbMsg, childMessage)) ? childMessage
				: dbMsg;
		String json = JSON.toJSONString(dbClone);
		msg.setReplyToMsgId(childMessage.getMessage_id());
		msg.setReplyToMsgJson(json);

		// 设置全部回复消息的json。包含回复消息的回复消息。
		JSONArray replyMsgs = new JSONArray();
		msg.setFullReplyMsgJson(collectReplyPairs(msg.getCurrent_user_id(),
				message, replyMsgs).toString());
	}

	/**
	 * Fills the parent's direct reply data like fillReplyMessage, then walks the reply_to_msg
	 * chain. It stops silently when no user is logged in, and any exception abandons the rest of
	 * the walk.
	 */
	private void fillReplyChain(JSONObject message, ConversationMessage parent,  int replyRootMessageId) {
		try {
			if (MXCacheManager.getInstance().getCurrentUser() == null) {
				return;
			}
			JSONObject child = message.getJSONObject("reply_to_msg");
			// Parsed with isOldMsg false, so the child does not expand its own reply chain; the
			// loop below covers deeper levels.
			ConversationMessage childMessage = parseMessage(child, false);
			ConversationMessage dbMsg = ChatDatabase.getInstance(ContextProvider.getContext()).getLatestMessage(String.valueOf(childMessage.getMessage_id()), childMessage.getCurrent_user_id());
			ConversationMessage dbClone = (dbMsg == null || !ConversationMessageHelper.getInstance().isMessageUpToDate(dbMsg, childMessage)) ? childMessage : dbMsg;
			String json = JSON.toJSONString(dbClone);

			parent.setReplyToMsgId(childMessage.getMessage_id());
			parent.setReplyToMsgJson(json);

			// 设置全部回复消息的json。包含回复消息的回复消息。
			JSONArray replyMsgs = new JSONArray();
			parent.setFullReplyMsgJson(collectReplyPairs(parent.getCurrent_user_id(), message, replyMsgs).toString());

			List<ConversationMessage> chainReplyMessages = new ArrayList<>();
			// Walks down one level per pass. For A replying to B replying to C: message A is not
			// an end, so B is added; message B is not an end, so C is added; message C is an end.
			// The list is [B, C], each flagged reply-only and tagged with the root id.
			while (true) {
				if (isReplyChainEnd(message)) break;

				ConversationMessage replayMessage = parseMessage(child, false);
				replayMessage.setOnlyReplyMessage(true);
				replayMessage.setRootMessageId(replyRootMessageId);

				chainReplyMessages.add(replayMessage);
				message = child;
				child = child.getJSONObject("reply_to_msg");
			}
			parent.setReplyMsgList(chainReplyMessages);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a comma-joined id string only for multi-user conversations; a single-user
	 * conversation gets an empty string, and a missing array leaves the field untouched.
	 */
	private void fillAdminUserIds(Conversation conversation, JSONObject jObject) {
		JSONArray array = jObject.getJSONArray("group_chat_admin_ids");
		if(array == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.size(); i++) {
			if (conversation.isMultiUser()) {
				sb.append(array.getIntValue(i));
				sb.append(",");
			}
		}
		String admin_user_ids = sb.toString();
		// Drops the trailing comma: [3, 8] becomes "3,8," and then "3,8".
		if (admin_user_ids.contains(",")) {
			admin_user_ids = admin_user_ids.substring(0, sb.length() - 1);
		}
		conversation.setAdmin_user_ids(admin_user_ids);
	}

	/**
	 * Conversation: fill user ids
	 */
	private void fillInterlocutorIds(Conversation cvt, JSONObject user_ids,
			int currentUserId) {
		// Needs cvt's multi-user flag already set, since it decides which ids are kept;
		// parseConversation sets it before calling.
		StringBuffer sb = null;
		if (user_ids == null)
			return;

		if (user_ids.containsKey("large_conv")) {
			cvt.setLarge_conv(user_ids.getBooleanValue("large_conv"));
		}

		if (user_ids.containsKey("users_changed_at")) {
			cvt.setUsers_changed_at(String.valueOf(user_ids
					.getLongValue("users_changed_at")));
		}

		JSONArray array = user_ids.getJSONArray("ids");
		// For a large conversation with an empty id array and an existing stored row, the stored
		// interlocutor ids are kept instead of being cleared.
		if (cvt.isLarge_conv()) {
			Conversation dbCov = ChatDatabase
					.getInstance(ContextProvider.getContext())
					.queryConversation(cvt.getConversation_id());
			if (dbCov != null && array.isEmpty()) {
				cvt.setInterlocutor_user_ids(dbCov.getInterlocutor_user_ids());
				return;
			}
		}
		sb = new StringBuffer();
		// Multi-user conversations keep every id. One-to-one conversations drop the current user:
		// ids [5, 9] with current user 5 give "9".
		for (int i = 0; i < array.size(); i++) {
			if (cvt.isMultiUser()) {
				sb.append(array.getIntValue(i));
				sb.append(",");
			} else {
				if (currentUserId != array.getIntValue(i)) {
					sb.append(array.getIntValue(i));
					sb.append(",");
				}
			}
		}
		String interlocutor_user_ids = sb.toString();
		if (interlocutor_user_ids.indexOf(",") != -1) {
			interlocutor_user_ids = interlocutor_user_ids.substring(0,
					sb.length() - 1);
		}
		// When nothing is left, for example a conversation with oneself where ids are [5] and the
		// current user is 5, the current user's id is stored so the field is never empty.
		if ("".equals(interlocutor_user_ids)) {
			interlocutor_user_ids = String.valueOf(currentUserId);
		}
		cvt.setInterlocutor_user_ids(interlocutor_user_ids);
	}

	/**
	 * Conversation: fill vip ids
	 */
	private void fillVipIds(Conversation cvt, JSONObject jObject) {
		// As with admin ids, only multi-user conversations collect entries, and an absent
		// close_friends array leaves vip_ids unchanged.
		StringBuffer sb;
		JSONArray array;
		array = jObject.getJSONArray("close_friends");
		if (array == null)
			return;
		sb = new StringBuffer();
		for (int i = 0; i < array.size(); i++) {
			if (cvt.isMultiUser()) {
				sb.append(array.getIntValue(i));
				sb.append(",");
			}
		}
		String vip_ids = sb.toString();
		if (vip_ids.indexOf(",") != -1) {
			vip_ids = vip_ids.substring(0, sb.length() - 1);
		}
		cvt.setVip_ids(vip_ids);
	}

	/**
	 * Write to disk for voice message
	 */
	private void saveVoiceFile(ConversationMessage msg, String voice_base64) {
		// Uses the message's file id for the file name, so parseMessage must set file_id before
		// calling this. Write failures are only logged, and the message is not changed either way.
		if (voice_base64 == null || "".equals(voice_base64))
			return;

		// Saved as "<file_id>.amr", the name the chat's voice playback looks for.
		String ext = ".amr";
		// Decoding happens outside the try block, so malformed base64 is not caught by the logging
		// handler below.
		byte[] bytes = Base64.decode(voice_base64, Base64.DEFAULT);
		try {
			File f = new File(StoragePaths.getVoiceDir() + File.separator
					+ msg.getFile_id() + ext);
			FileOutputStream stream = new FileOutputStream(f);
			try {
				stream.write(bytes);
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (Exception ex) {
			MXLog.e("mx_app_warning", ex);
		}
	}

	/**
	 * Calculate the rootMessageId about reply message.
	 */
	private int findRootMessageId(JSONObject jObj) {
		// Follows reply_to_msg links to the deepest message and returns its id. For A replying to
		// B replying to C it returns C's id. The caller must check that jObj has a non-null
		// reply_to_msg first.
		JSONObject child = jObj.getJSONObject("reply_to_msg");
		while (true) {
			if (isReplyChainEnd(child)) break;
			child = child.getJSONObject("reply_to_msg");
		}
		return child.getIntValue("id");
	}

	/**
	 * A chain ends when the key is absent or maps to JSON null; both cases return true.
	 */
	private boolean isReplyChainEnd(JSONObject jObj) {
		if (!jObj.containsKey("reply_to_msg")) return true;
		return jObj.getJSONObject("reply_to_msg") == null;
	}

	/**
	 * Parse JSON to Conversation
	 */
	public Conversation parseConversation(Context context, JSONObject jObject) {
		// Returns null for a null object or when no user is logged in. The current user id is the
		// account's identity id, replaced by the id mapped to the conversation's network_id when
		// the account has one.
		Conversation cvt;
		if (jObject == null)
			return null;
		cvt = new Conversation();
		int network_id = jObject.getIntValue("network_id");

		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account == null)
			return null;
		Map<String, String> networkIdentifyMap = account
				.getNetworkIdentifyMap();
		int user_id = account.getCurrentIdentity().getId();
		if (networkIdentifyMap.containsKey(String.valueOf(network_id))) {
			user_id = Integer.parseInt(account.getNetworkIdentifyMap().get(
					String.valueOf(network_id)));
		}
		cvt.setConversation_id(jObject.getIntValue("id"));
		String convName = jObject.getString("name");
		cvt.setConversation_name(convName);
		// When the server name is empty but default_name is present, default_name becomes the
		// interlocutor name; otherwise the conversation derives that name itself.
		if (TextUtils.isEmpty(convName)
				&& !TextUtils.isEmpty(jObject.getString("default_name"))) {
			cvt.setInterlocutor_user_name(jObject.getString("default_name"));
		} else {
			cvt.convertInterlocutor_user_name(context);
		}
		cvt.setCreator_id(jObject.getIntValue("creator_id"));
		cvt.setCurrent_user_id(user_id);
		// Must run before the id helpers below, because they all branch on isMultiUser.
		cvt.setMulti_user(jObject.getString("is_multi_user"));
		cvt.setNotify(jObject.getString("remind"));

		// Fill user_ids， Weare assumed that user_ids must have content.
		fillInterlocutorIds(cvt, jObject.getJSONObject("user_ids"), user_id);

		// 密接（重点会话）
		fillVipIds(cvt, jObject);

		JSONObject last_message = jObject.getJSONObject("last_message");
		fillLastMessage(context, user_id, cvt, last_message);

		fillAdminUserIds(cvt, jObject);

		JSONObject stats = jObject.getJSONObject("stats");
		// The effective unread count is the smaller of the server and stored values. Server 7 with
		// local 3 stores 3, and with no stored row the server value is kept.
		int server_unread_messages_count = stats
				.getIntValue("unread_messages_count");
		Conversation localConversation = ChatDatabase.getInstance(context)
				.getConversation(cvt.getConversation_id(), user_id);
		if (localConversation != null) {
			// 取服务器与本地未读数中较小的一个
			if (server_unread_messages_count > localConversation
					.getUnread_messages_count()) {
				server_unread_messages_count = localConversation
						.getUnread_messages_count();
			}
		}
		cvt.setUnread_messages_count(server_unread_messages_count);
		// The effective last-read id is the larger of the two. Server 120 with local 150 stores
		// 150.
		int last_read_message_id = stats.getIntValue("last_read_message_id");
		if (localConversation != null) {
			// 取服务器与本地最后已读消息ID中较大的一个
			if (last_read_message_id < localConversation
					.getLast_read_message_id()) {
				last_read_message_id = localConversation
						.getLast_read_message_id();
			}
		}
		cvt.setLast_read_message_id(last_read_message_id);
		cvt.setOcu_id(jObject.getIntValue("ocu_id"));
		cvt.setUpdate_at(DateUtils2.reformatIsoString(
				jObject.getString("updated_at"), null));
		cvt.setType(jObject.getString("type"));
		cvt.setWeb_url(jObject.getString("web_url"));
		cvt.setApi_url(jObject.getString("api_url"));
		cvt.setAvatar_url(jObject.getString("avatar_url"));

		cvt.setOrnament_url(jObject.getString("ornament_url"));

		cvt.setFeed_id(jObject.getIntValue("feed_id"));
		cvt.setGraph_id(jObject.getString("graph_id"));

		cvt.setDisplay_order(jObject.getIntValue("display_order"));
		cvt.setVersion(jObject.getIntValue("version"));

		// The sticky flag comes from local state keyed by network and conversation id, not from
		// the server JSON; top_at is "top" or an empty string.
		if (StickyConversationManager.getInstance().isSticky(
				network_id, cvt.getConversation_id())) {
			cvt.setTop_at("top");
		} else {
			cvt.setTop_at("");
		}

		cvt.setInvite_confirm(jObject.getString("invite_confirm"));
		cvt.setOnly_admin_change_name(jObject
				.getString("only_admin_change_name"));
		cvt.setForbid_exit(jObject.getBooleanValue("forbid_exit"));
		cvt.setIs_secret_chat(String.valueOf(jObject
				.getBooleanValue("is_secret_chat")));

		// category_id如果为空字符串的话，也不能设置上去
		if (jObject.getString("category_id") != null
				&& !"".equals(jObject.getString("category_id"))) {
			cvt.setCategory_id(jObject.getString("category_id"));
		}
		// 对应的会话排序规则
		String message_order = jObject.getString("message_order");
		// A missing or empty order defaults to "asc".
		if (message_order == null || "".equals(message_order)) {
			message_order = "asc";
		}
		cvt.setMessage_order(message_order);

		if (jObject.containsKey("fixed")) {
			cvt.setFixed(String.valueOf(jObject.getBooleanValue("fixed")));
		}

		// These optional blocks each swallow their own exceptions, so a malformed field is simply
		// left unset without aborting the rest of the parse.
		try {
			if (jObject.containsKey("conv_scene_config")) {
				JSONObject convSceneConfigJson = jObject
						.getJSONObject("conv_scene_config");
				if (convSceneConfigJson != null) {
					cvt.setConv_scene_configJSON(convSceneConfigJson
							.toJSONString());
				}

			}
		} catch (Exception ee) {
		}

		try {
			if (jObject.containsKey("is_dept_conv")) {
				cvt.setIs_dept_conv(jObject.getBooleanValue("is_dept_conv"));
			}
		} catch (Exception e) {
		}

		try {
			// 以“，”分隔的访客用户ID
			if (jObject.containsKey("dept_guest_user_ids")) {
				JSONArray idsArr = jObject.getJSONArray("dept_guest_user_ids");

				if (idsArr != null && !idsArr.isEmpty()) {
					StringBuilder guestUserCodes = new StringBuilder();
					for (int j = 0; j < idsArr.size(); j++) {
						int code = idsArr.getIntValue(j);
						// Joins with commas only between entries, so [11, 12] gives "11,12"; an
						// empty or missing array leaves the field unset.
						if (j != 0)
							guestUserCodes.append(",");
						guestUserCodes.append(code);
					}
					cvt.setDept_guest_user_ids(guestUserCodes.toString());
				}
			}
		} catch (Exception e) {
		}

		try {
			if (jObject.containsKey("conv_department")) {
				JSONObject convDeptJson = jObject
						.getJSONObject("conv_department");
				if (convDeptJson != null) {
					cvt.setConv_departmentJSON(convDeptJson.toJSONString());
				}
			}
		} catch (Exception e) {
		}
		if (jObject.containsKey("conversation_openid")) {
			String conversationOpenid = jObject.getString("conversation_openid");
			cvt.setConversation_openid(conversationOpenid);
		}

		JSONObject notice = jObject.getJSONObject("notice");
		if (notice != null) {
			int message_id = notice.getIntValue("message_id");
			// 会话中有未读消息，并且没有读到公告消息
			if (server_unread_messages_count != 0 && last_read_message_id < message_id) {
				cvt.setNoticeUnRead(true);
			}
			cvt.setNoticeJson(notice.toJSONString());
		}

		try {
			if (jObject.containsKey("prohibited")) {
				cvt.setProhibited(jObject.getBooleanValue("prohibited"));
			}
			if (jObject.containsKey("prohibited_user_ids")) {
				JSONArray idsArr = jObject.getJSONArray("prohibited_user_ids");
				if (idsArr != null && !idsArr.isEmpty()) {
					StringBuilder prohibitedUserCodes = new StringBuilder();
					for (int j = 0; j < idsArr.size(); j++) {
						int code = idsArr.getIntValue(j);
						if (j != 0) {
							prohibitedUserCodes.append(",");
						}
						prohibitedUserCodes.append(code);
					}
					cvt.setProhibitedUserIds(prohibitedUserCodes.toString());
				}
			}
		} catch (Exception e) {

		}

		if (jObject.containsKey("conv_space")) {
			cvt.setConv_space(jObject.getBooleanValue("conv_space"));
		}

		if (jObject.containsKey("auto_sync")) {
			cvt.setAuto_sync(jObject.getBooleanValue("auto_sync"));
		}

		if (jObject.containsKey("relate_dept_space")) {
			cvt.setRelate_dept_space(jObject.getBooleanValue("relate_dept_space"));
		}

		if (jObject.containsKey("only_admin_top_message")) {
			cvt.setOnly_admin_top_message(jObject.getBooleanValue("only_admin_top_message"));
		}

		return cvt;
	}

	/**
	 * Parse JSON to ConversationMessage
	 */
	public ConversationMessage parseMessage(JSONObject jObject, boolean isOldMsg) {
		// Returns null when there is no user or identity, when jObject is null, or when it carries
		// the error code. isOldMsg true also fills the reply chain at the end.
		ConversationMessage msg;
		JSONObject body = null;

		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (account == null || account.getCurrentIdentity() == null)
			return null;

		if (jObject == null)
			return null;

		if (jObject.containsKey("code")
				&& jObject.getIntValue("code") == ERROR_CODE)
			return null;

		msg = new ConversationMessage();
		msg.setPushMessage(pushMessage);
		// The network comes from the message when present, otherwise from the current identity. A
		// mapped non-empty user id for that network overrides the identity's id as the current
		// user.
		int networkID = 0;
		if (jObject.containsKey("network_id")) {
			networkID = jObject.getIntValue("network_id");
		} else {
			networkID = account.getCurrentIdentity().getNetwork_id();
		}
		msg.setNetwork_id(networkID);
		Map<String, String> networkIdentifyMap = account
				.getNetworkIdentifyMap();
		int current_user_id = account.getCurrentIdentity().getId();
		if (networkIdentifyMap != null
				&& networkIdentifyMap.containsKey(String.valueOf(networkID))) {
			String user_idStr = networkIdentifyMap.get(String
					.valueOf(networkID));
			if (!TextUtils.isEmpty(user_idStr)) {
				current_user_id = Integer.parseInt(user_idStr);
			} else {
				current_user_id = account.getCurrentIdentity().getId();
			}
		}
		msg.setAccount_id(account.getAccount_id());
		msg.setMessage_id(jObject.getIntValue("id"));
		msg.setConversation_id(jObject.getIntValue("conversation_id"));
		msg.setCurrent_user_id(current_user_id);
		msg.setType(jObject.getString("type"));
		String rawCreatedAt = DateUtils2.reformatIsoString(jObject.getString("created_at"), null);
		msg.setCreated_at(rawCreatedAt);
		// created_time is set only when the reformatted creation time parses as a long; otherwise
		// the failure is ignored and created_time stays unset.
		if (!TextUtils.isEmpty(rawCreatedAt)){
			try {
				msg.setCreated_time(Long.valueOf(rawCreatedAt));
			} catch (Exception e){
			}
		}
		msg.setOriginal_image(jObject.getBooleanValue("original_image"));
		String message_type = jObject.getString("message_type");
		if ("rich_content_message".equals(message_type)
				|| "notification".equals(message_type)) {
			try {
				body = jObject.getJSONObject("body");
			} catch (Exception ex) {
				MXLog.e("mx_app_warning", ex);
			}
			// Every article object is given the body's secret flag before the array is stored as
			// JSON. A missing body instead keeps the raw body text and downgrades the type to
			// text_message.
			if (body != null) {
				msg.setArticle_count(body.getIntValue("article_count"));
				msg.setInvalid_time(body.getString("invalid_time"));
				// group message
				boolean secret = body.getBooleanValue("secret");
				JSONArray articles_json = body.getJSONArray("articles");
				for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable<?>) articles_json) {
					jsonObject.put("secret", secret);
				}
				msg.setArticles_json(articles_json.toJSONString());
				msg.setPopup_pic_url(body.getString("popup_pic_url"));
				msg.convertArticleList();
			} else {
				msg.setBody_text(jObject.getString("body"));
				message_type = "text_message";
			}
		} else if ("share_link".equals(message_type)) {
			ShareLink shareLink = new ShareLink();
			shareLink.setDesc(jObject.getString("description"));
			shareLink.setTitle(jObject.getString("title"));
			shareLink.setUrl(jObject.getString("url"));
			shareLink.setThumbnail(jObject.getString("thumbnail_url"));
			shareLink.setAppUrl(jObject.getString("app_url"));
			shareLink.setSource_id(jObject.getString("source_id"));
			shareLink.setSource_type(jObject.getString("source_type"));
			msg.setShareLink(shareLink);
			msg.convertShareGraphJson();
		} else if ("graph_message".equals(message_type)) {
			// Merges the graph into a chat graph and sets its body parsed separately from the
			// graph's "body" string. Any failure is swallowed, leaving the graph fields unset.
			if (jObject.containsKey("graph")) {
				try {
					JSONObject json = jObject.getJSONObject("graph");
					if (json != null) {
						String src_body = json.getString("body");
						String msg_graph_json = json.toJSONString();
						MXChatMessageGraphRuby rubyGraph = JSON.parseObject(
								msg_graph_json, MXChatMessageGraphRuby.class);
						MXChatMessageGraph chatMessageGraph = rubyGraph
								.mergeToGraph();
						chatMessageGraph.setBody(JSON.parseObject(src_body,
								MXChatMessageGraphBody.class));
						msg.setGraphMessageJson(msg_graph_json);
						msg.setMessageGraph(chatMessageGraph);
					}
				} catch (Exception ee) {
				}
			}
		} else if ("app_message".equals(message_type)
				|| "plugin_message".equals(message_type)
				|| "forward_message".equals(message_type)) {
			try {
				body = jObject.getJSONObject("body");
				// 去掉转发消息包体中的图片数据
				if ("forward_message".equals(message_type)) {
					stripForwardImages(body);
				}
			} catch (Exception ex) {
				MXLog.e("mx_app_warning", ex);
			}
			if (body != null) {
				msg.setBody_text(body.toString());
			}
		} else if ("interact_message".equals(message_type)) {
			// The interaction fields are repacked into a fixed "create_a_topic" envelope, with the
			// data held as a nested JSON string.
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("key", "create_a_topic");
			JSONObject dataMap = new JSONObject();
			dataMap.put("body", jObject.getString("description"));
			dataMap.put("title", jObject.getString("title"));
			dataMap.put("thumbnail_url", jObject.getString("thumbnail_url"));
			dataMap.put("app_url", jObject.getString("app_url"));
			dataMap.put("web_url", jObject.getString("web_url"));
			jsonBody.put("data", dataMap.toJSONString());
			msg.setBody_text(jsonBody.toJSONString());
		} else if ("card_message".equals(message_type)) {
			JSONObject body_text = jObject.getJSONObject("card_msg_info");
			if (body_text != null) {
				msg.setCardId(body_text.getString("id"));
				msg.setBody_text(body_text.toJSONString());
			}
		} else if ("composite_message".equals(message_type)) {
			// An empty body becomes "[]". A body that is not a JSON array is printed and kept as
			// the raw string.
			String body_text = jObject.getString("body");
			if (TextUtils.isEmpty(body_text)) {
				body_text = "[]";
			}
			try {
				body_text = JSON.parseArray(body_text).toJSONString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			msg.setBody_text(body_text);
			JSON references = jObject.getJSONArray("references");
			if (references != null) {
				msg.setReferences(references.toJSONString());
			}
		} else {
			msg.setScreenShot(true);
			msg.setBody_text(jObject.getString("body"));
			// unknown类型的消息如果文件名带有已知扩展名，则按file类型处理
			if ("unknown".equals(message_type)) {
				String filename = jObject.getString("name");
				if (hasKnownExtension(filename)) {
					message_type = "file";
				}
			}
		}

		msg.setBrief(jObject.getString("brief"));
		if (jObject.containsKey("message_info")) {
			msg.setMessage_info(jObject.getString("message_info"));
		}
		if (jObject.containsKey("version")) {
			msg.setVersion(jObject.getIntValue("version"));
		}
		msg.setSender_id(jObject.getIntValue("sender_id"));
		msg.setMessage_type(message_type);
		msg.setContent_type(jObject.getString("content_type"));
		msg.setFile_id(jObject.getIntValue("file_id"));
		msg.setOwa_url(jObject.getString("owa_url"));
		msg.setIcon(jObject.getString("icon"));
		msg.setName(jObject.getString("name"));
		msg.setSize(jObject.getLongValue("size"));
		double duration = jObject.getDoubleValue("duration");
		// Fractional durations round up: 2.1 seconds is stored as 3.
		msg.setDuration((int) Math.ceil(duration));
		msg.setDownload_url(jObject.getString("download_url"));
		msg.setPreview(jObject.getString("preview"));
		msg.setPreview_url(jObject.getString("preview_url"));
		msg.setThumbnail_url(jObject.getString("thumbnail_url"));
		// The larger preview URL is the thumbnail URL with a "/1280x1280" suffix appended.
		msg.setOpen_preview_url(jObject.getString("thumbnail_url") + "/1280x1280");
		msg.setSystem(jObject.getString("system"));
		msg.setDirect_to_user_id(jObject.getIntValue("direct_to_user_id"));

		msg.setGraph_id(jObject.getString("graph_id"));

		// 标记本条消息已读时间
		if (jObject.containsKey("mark_read_time")) {
			msg.setMarkReadTime(jObject.getLongValue("mark_read_time"));
		}

		// 该消息是否是private is_secret_chat
		if (jObject.containsKey("is_secret_chat")) {
			msg.setIs_secret_chat(jObject.getString("is_secret_chat"));
		}

		if (jObject.containsKey("local_id")) {
			msg.setLocal_id(jObject.getString("local_id"));
		}

		// Write to disk for thumbnail
		saveThumbnail(msg, jObject.getString("image_base64"));

		// Write to disk for audio
		saveVoiceFile(msg, jObject.getString("voice_base64"));

		msg.setSeq(jObject.getIntValue("seq"));

		if (jObject.containsKey("unread")) {
			msg.setUnread(jObject.getBoolean("unread"));
		}

		// resolution
		msg.setResolution(jObject.getString("resolution"));

		if (jObject.containsKey("groupMessageAllRead")) {
			msg.setGroupMessageAllRead(jObject
				.getBooleanValue("groupMessageAllRead"));
		}

		msg.setReplyMessagesCount(jObject.getIntValue("reply_messages_count"));

		try {
			// Joins ids with commas, so [3, 7] gives "3,7". If reading the array throws, the raw
			// field string is stored instead.
			JSONArray array = jObject.getJSONArray("at_user_ids");
			if (array != null && !array.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < array.size(); i++) {
					Integer code = array.getInteger(i);
					sb.append(code);
					if (i != array.size() - 1) {
						sb.append(",");
					}
				}
				msg.setAt_user_ids(sb.toString());
			}
		} catch (Exception ee) {
			msg.setAt_user_ids(jObject.getString("at_user_ids"));
		}

		if (jObject.containsKey("original_file_id")) {
			msg.setOriginal_file_id(jObject.getIntValue("original_file_id"));
		}

		if(jObject.containsKey("inform")) {
			msg.setInform(jObject.getBooleanValue("inform"));
		}

		// Mention detection and the search key are computed last because they read fields set
		// above, such as the body and at-user ids.
		boolean someoneAtMe = ConversationMessageHelper.getInstance()
				.isSomeoneAtMe(ContextProvider.getContext(), msg, false);
		msg.setSomeoneAtMe(someoneAtMe);

		String msgSearchKey = MessageTextResolver.getInstance()
			.toDisplayText(msg);
		msg.setSearchKey(msgSearchKey);
		// Only history messages expand their reply chain. The root id is computed first so that
		// every chain entry can be tagged with it.
		if (isOldMsg) {
			if (jObject.containsKey("reply_to_msg")) {
				if (jObject.getJSONObject("reply_to_msg") != null) {
					int rootMessageId = this.findRootMessageId(jObject);
					msg.setRootMessageId(rootMessageId);
					fillReplyChain(jObject, msg, rootMessageId);
				}
			}
		}

		return msg;
	}

	/**
	 * Inserts each message missing from the database. For stored messages it clears the reply-only
	 * flag and propagates a larger reply count to the cache and database, followed by a refresh
	 * broadcast. A stored root id is only filled when it is still 0.
	 */
	public void mergeMessages(Context context, UserAccount account, List<ConversationMessage> targetMessages){
		if (targetMessages== null || targetMessages.isEmpty()) return;

		for (ConversationMessage message : targetMessages){
			ConversationMessage dbMsg = ChatDatabase.getInstance(context).getLatestMessage(String.valueOf(message.getMessage_id()), message.getCurrent_user_id());
			if (dbMsg == null) {
				//调用会话列表接口及查看消息列表接口，未读数及消息列表均无此消息
				ChatDatabase.getInstance(context).insertPushMessage(message, account.getAccount_id(), false);
			} else {
				message.setOnlyReplyMessage(false);
				// broadcast quick refresh for: current message
				if (message.getReplyMessagesCount() > dbMsg.getReplyMessagesCount() && message.getReplyMessagesCount() > 0) {
					MessageCache.getInstance().updateMessage(message);
					ChatDatabase.getInstance(context).updateReplyCount(dbMsg.getMessage_id(), message.getReplyMessagesCount(), account.getAccount_id());
					Intent refreshIntent = new Intent("com.welbefen.action.message.refresh");
					context.sendBroadcast(refreshIntent, MXKit.getInstance().getAppSignaturePermission());
				}
				if (dbMsg.getRootMessageId() == 0 && message.getRootMessageId() != 0) {
					ChatDatabase.getInstance(context).updateRootMessageId(dbMsg.getMessage_id(), message.getRootMessageId(), account.getAccount_id());
				}
			}
		}
	}

	/**
	 * 去除转发消息里面的图片数据, 不要随便调用本方法, 因为会修改jObj的结构
	 */
	public void stripForwardImages(JSONObject jObj) {
		// Removes image_base64 from every entry of body_text and recurses into bodies that are
		// themselves forward messages, so nested forwards lose their images at every depth.
		if (jObj != null && jObj.containsKey("body_text")) {
			JSONArray bodyTextArray = jObj.getJSONArray("body_text");
			int len = bodyTextArray.size();
			for (int i = 0; i < len; ++i) {
				JSONObject textObject = bodyTextArray.getJSONObject(i);
				textObject.remove("image_base64");
				if (textObject.containsKey("body")) {
					JSONObject bodyObj = null;
					try {
						// A body that is not a JSON object throws here; it is treated as absent
						// and skipped.
						bodyObj = textObject.getJSONObject("body");
					} catch (Exception e) {
						bodyObj = null;
					}
					if (bodyObj != null
							&& "forward_message"
									.equals(bodyObj
											.getString("message_type"))) {
						stripForwardImages(bodyObj);
					}

				}
			}
		}
	}

	/**
	 * Write to disk for thumbnail
	 */
	public void saveThumbnail(ConversationMessage message,
			String thumbnail_base64) {
		// Decodes outside the try. The thumbnail URL is only replaced when a non-empty file exists
		// afterwards, so a failed write keeps the server URL.
		if (thumbnail_base64 == null || "".equals(thumbnail_base64))
			return;
		File file = null;
		byte[] bytes = Base64.decode(thumbnail_base64, Base64.DEFAULT);
		try {
			file = new File(StoragePaths.getThumbnailDir(),
					thumbnailFileName(message));
			FileOutputStream stream = new FileOutputStream(file);
			try {
				stream.write(bytes);
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (Exception ex) {
			MXLog.e("mx_app_warning", ex);
		}
		if (file != null && file.length() > 0) {
			message.setThumbnail_url("file://" + file.getAbsolutePath());
		}
	}

	/**
	 * Returns null for a null object and copies four fields otherwise.
	 */
	public ConversationCatalog parseCatalog(JSONObject jObject) {
		ConversationCatalog cata;
		if (jObject == null)
			return null;
		cata = new ConversationCatalog();
		cata.setId(jObject.getIntValue("id"));
		cata.setName(jObject.getString("name"));
		cata.setDisplay_type(jObject.getIntValue("display_type"));
		cata.setAvatar_url(jObject.getString("avatar_url"));
		return cata;
	}

	/**
	 * 解析转发的内容的JSON字符串化
	 * 
	 * @param contents
	 *            待填充的内容对象
	 * @param jsonStr
	 *            json字符串
	 */
	public void parseForwardContents(MessageForwardContents contents,
			String jsonStr) {
		// Fills the contents in place and leaves them untouched for empty or unparsable input.
		// Source info and senders are set only when present, while body text is always set,
		// possibly as an empty list.
		if (TextUtils.isEmpty(jsonStr))
			return;
		JSONObject jobj = JSONObject.parseObject(jsonStr);
		if (jobj == null)
			return;
		JSON forwardSource = jobj.getJSONObject("forward_from_conv_info");
		// 转发来源信息，这个里面比较容易掉字段
		if (forwardSource != null) {
			MessageForwardSourceInfo sourceInfo = JSON.parseObject(
					forwardSource.toJSONString(), MessageForwardSourceInfo.class);
			contents.setSourceInfo(sourceInfo);
		}

		// 解析转发聊天记录的发言人
		JSON jsonUsers = jobj.getJSONArray("forward_senders");
		if (jsonUsers != null) {
			List<MessageForwardUserInfo> userInfos = JSON.parseArray(
					jsonUsers.toJSONString(),
					MessageForwardUserInfo.class);
			contents.setUserInfo(userInfos);
		}

		JSONArray jsonArray = jobj.getJSONArray("body_text");
		List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				if (json != null) {
					// Entries are parsed as history messages, so their reply chains are expanded
					// too.
					ConversationMessage msg = parseMessageWithReplies(json);
					try {
						// Share links are rebuilt from the entry's "shareLink" object rather than
						// the top-level fields used by parseMessage.
						if ("share_link".equals(msg.getMessage_type())) {
							msg.setShareLink(JSON.parseObject(
									json.getJSONObject("shareLink")
											.toString(), ShareLink.class));
						}
						// 消息本身没有创建时间时，才使用json中的created_at
						if (json.containsKey("created_at")) {
							String createdAt = json.getString("created_at");
							if(!TextUtils.isEmpty(createdAt) && TextUtils.isEmpty(msg.getCreated_at())) {
								msg.setCreated_at(createdAt);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					messageList.add(msg);
				}
			}
		}
		contents.setBodyText(messageList);
	}

	/**
	 * Message group: Parsing error returned by the server
	 */
	public MXError parseError(JSONObject jObject) {
		// Returns null unless the object has status 200. In that case a code key yields an MXError
		// carrying that code and the "desc" message.
		MXError error = new MXError();
		if (jObject == null)
			return null;
		if (!(jObject.containsKey("status") && jObject.getIntValue("status") == 200))
			return null;
		if (jObject.containsKey("code")
				|| jObject.getIntValue("code") == ERROR_CODE) {
			error.setErrorCode(jObject.getIntValue("code"));
			error.setMessage(jObject.getString("desc"));
			return error;
		}
		return null;
	}

	/**
	 * Parses with isOldMsg true, which adds the reply chain and root message id.
	 */
	public ConversationMessage parseMessageWithReplies(JSONObject jObject) {
		return parseMessage(jObject, true);
	}

	/**
	 * Returns the card brief, or null when the text is empty or does not parse.
	 */
	public String parseCardBrief(String body_text) {
		if (!TextUtils.isEmpty(body_text)) {
			CardMessageBody message = null;
			try {
				message = JSON.parseObject(body_text, CardMessageBody.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (message != null) {
				return message.getBrief();
			}
		}
		return null;
	}

	/**
	 * Unlike parseCardBrief, text that fails to parse is returned unchanged as the title; only
	 * empty input gives null.
	 */
	public String parseCardTitle(String body_text) {
		if (!TextUtils.isEmpty(body_text)) {
			CardMessageBody message = null;
			try {
				message = JSON.parseObject(body_text, CardMessageBody.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message != null ? message.getTitle() : body_text;
		}
		return null;
	}
	/**
	 * Compares the end of the name with the first column of every MIME table row and returns true
	 * on the first match; an empty name returns false.
	 */
	public boolean hasKnownExtension(String filename) {
		if (TextUtils.isEmpty(filename)) {
			return false;
		}
		String ext;
		for (String[] mimeType : MimeUtils.EXTENSION_MIME_TYPES) {
			ext = mimeType[0];
			if (!TextUtils.isEmpty(ext) && filename.endsWith(ext))
				return true;
		}
		return false;
	}
	/**
	 * Recursively visits every nested JSON object. Whenever an object holds a reply_to_msg object,
	 * it records that object's pair. A replying to B replying to C gives the pairs (A, B) and (B,
	 * C). The list is appended to the caller's array and also returned.
	 */
	public synchronized JSONArray collectReplyPairs(int currentUserId,
			JSONObject jObj, JSONArray replyMsgs) {
		Collection<String> keys = jObj.keySet();
		for (String key : keys) {
			Object jVal = jObj.get(key);
			if (jVal instanceof JSONObject) {
				JSONObject value = (JSONObject) jVal;
				if ("reply_to_msg".equals(key)) {
					addReplyPair(currentUserId, jObj, replyMsgs);
				}
				collectReplyPairs(currentUserId, value, replyMsgs);
			}
		}
		return replyMsgs;
	}

	/**
	 * 复制obj中除reply_to_msg以外的字段
	 *
	 * @return json字符串
	 */
	public synchronized String toJsonWithoutReply(JSONObject obj) {
		// Shallow copy: only the top-level reply_to_msg key is left out, and nested values are
		// shared with obj.
		JSONObject resultJsonObj = new JSONObject();
		Collection<String> keys = obj.keySet();
		for (String key : keys) {
			if (!"reply_to_msg".equals(key)) {
				resultJsonObj.put(key,obj.get(key));
			}
		}
		return resultJsonObj.toString();
	}

}
