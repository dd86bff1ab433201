package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 基于 SQLCipher 的加密数据库操作。
 */
public class ChatDatabase {
	
	/**
	 * 卡片消息表名。
	 */
	private static final String cardMessageListTable = "card_message_list";
	
	private static final String chatGraphTable = "chat_graph_list";
	
	private static final String appStoreAppListTable = "appstore_app_list";
	
	private static final String missingCardMessageListTable = "missing_card_message_list";
	
	/**消息回复列表表**/
	private static final String messageReplyListTable = "message_reply_list";
	
	private static SQLiteDatabase database;

	/**
	 * 同步互斥锁。
	 */
	private static final Object lock = new Object();

	/**
	 * 获取表情。
	 * */
	public Emoji queryEmojiByUuid2(String groupUuid, String uuid, int ocuId) {
		Cursor c = null;
		Emoji emoji = null;
		synchronized (lock) {
			try {
				c = rawQuery("SELECT * FROM emoji_list where account_id = ? and pack_uuid = ? and uuid = ?",
						new String[] { String.valueOf(ocuId), groupUuid, uuid });
				if (c != null && c.moveToFirst()) {
					emoji = new Emoji();
					readEmoji(emoji, c);
				}
			} catch (Exception e) {
				MXLog.log("emoji", "queryEmojiByUuid() error {}", e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return emoji;
	}

	public void fillGraphValues(MXChatMessageGraph graph, ContentValues values) {
		values.put("id", graph.getId());
		values.put("creator_id", graph.getCreator_id());
		values.put("source_id", graph.getSource_id());
		values.put("source_type", graph.getSource_type());
		values.put("title", graph.getTitle());
		values.put("url", graph.getUrl());
		values.put("app_url", graph.getApp_url());
		values.put("image_url", graph.getImage_url());
		values.put("graph_type", graph.getGraph_type());
		values.put("description", graph.getDescription());
		values.put("md5sum", graph.getMd5sum());
		values.put("name", graph.getName());
		values.put("thumbnail_url", graph.getThumbnail_url());
		values.put("web_url", graph.getWeb_url());
		values.put("message_type", graph.getMessage_type());
		values.put("type", graph.getType());
		MXChatMessageGraphBody body = graph.getBody();
		// body and user_auth_list are put only when present. A null leaves the column unchanged on
		// update, or at its default on insert.
		if (body != null) {
			values.put("body", body.toJson());
		}
		List<MXChatGraphUserAuth> chatGraphUserAuths = graph.getUserAuths();
		if (chatGraphUserAuths != null) {
			values.put("user_auth_list", JSON.toJSONString(chatGraphUserAuths));
		}
	}

	/**
	 * 查询指定账号最新一条卡片消息的id，没有时返回-1。
	 * @param userId 查询的条数上限。
	 * @param messageId 账号用户的id。
	 * */
	public int queryLastCardMessageId(int userId,String messageId) {
		Cursor c = null;
		List<CardMessageBody> messages = new ArrayList<CardMessageBody>();
		try {
			// userId is bound to LIMIT and messageId to account_user_id. Rows come newest first by
			// _id, so element 0 is the latest card.
			c = rawQuery("SELECT * FROM "+ cardMessageListTable +" WHERE account_user_id = ? ORDER BY _id DESC LIMIT ?",
					new String[]{messageId,String.valueOf(userId)});

			// A null cursor yields -1, the same value as an empty result.
			if (c == null) {
				return -1;
			}
			while (c.moveToNext()) {
				CardMessageBody cardMessageBody = new CardMessageBody();
				readCard(cardMessageBody, c);
				messages.add(cardMessageBody);
			}
			
		} finally {
			if (c != null) {
				c.close();
			}
		}
		int lastCardMessageId = -1;
		if(!messages.isEmpty()){
			lastCardMessageId = messages.get(0).getId();
		}
		return lastCardMessageId;
	}

	/**
	 * 更新消息的内容信息。
	 * */
	public int updateMessageInfo(int messageId, String messageInfo, int currentUserId) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("message_info", messageInfo);
			return updateRows("message_list", values, "message_id = ? and current_user_id = ?",
					new String[] { String.valueOf(messageId), String.valueOf(currentUserId) });
		}
	}
		
	/**
	 * 获取表情组。
	 * */
	public EmojiGroup queryEmojiGroup(String uuid, int ocuId) {
		Cursor cursor = null;
		EmojiGroup group = null;
		synchronized (lock) {
			try {
				cursor = rawQuery("SELECT * FROM emoji_group_list where account_id = ? and uuid = ?",
						new String[] { String.valueOf(ocuId), uuid });
				if (cursor != null && cursor.moveToFirst()) {
					group = new EmojiGroup();
					readEmojiGroup(group, cursor);
				}
			} catch (Exception e) {
				// As with emoji lookups, null covers both a missing group and a failed query.
				MXLog.log("emoji", "query#get group error {}", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return group;
	}
	
	/**
	 * 查询指定会话id的对话。
	 * */
	public Conversation queryConversation(int conversation_id) {
		Conversation conversation = null;
		Cursor c = null;
		synchronized (lock) {
			try {
				c = rawQuery("SELECT * FROM conversation_list where conversation_id = ? ORDER BY update_at DESC",
						new String[] { String.valueOf(conversation_id) });
				// Several rows can share a conversation_id under different current_user_id values.
				// The newest by update_at is returned.
				if (c != null && c.moveToFirst()) {
					conversation = new Conversation();
					readConversation(conversation, c);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return conversation;
	}
	
	/**
	 * 查询 role_code 为 1 的VIP联系人，不含当前用户。
	 */
	public List<ContactPeople> queryVipContacts(int ocuId) {
		Cursor cursor = null;
		List<ContactPeople> vips = new ArrayList<ContactPeople>();
		synchronized (lock) {
			try {
				cursor = rawQuery("SELECT * FROM vip_contact_list where role_code = 1 and current_user_id = ?",
						new String[] { String.valueOf(ocuId) });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ContactPeople vip = new ContactPeople(IContact.ContactType.PEOPLE);
						readContactBasic(vip, cursor);
						// The current user is dropped by comparing person_id with ocuId, which is
						// also the value bound to current_user_id.
						if (ocuId != vip.getPerson_id()) {
							vips.add(vip);
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return vips;
	}
	
	public ChatFileWrap queryChatFile(int currentUserId, int cardId, String componentId) {
		ChatFileWrap chatFileWrap = new ChatFileWrap();
		Cursor c = null;
		try {
			c = rawQuery(
					"SELECT * FROM chat_file_record_list where current_user_id = ? and message_status = ? and card_id = ? and card_component_id = ? ORDER BY message_local_sort_id DESC",
					new String[] { String.valueOf(currentUserId), String.valueOf(0), String.valueOf(cardId),
							componentId });
			// The wrapper is returned even with no matching row, so callers never get null. Only
			// rows with message_status 0 are considered, newest by message_local_sort_id.
			if (c != null && c.moveToFirst()) {
				readChatFile(chatFileWrap, c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return chatFileWrap;
	}	
	
	/**插入已读消息标记。**/
	public int insertMarkReadMessages(int currentId,List<Integer> mMarkReadMessageLists){
		synchronized (lock) {
			int result = -1;
			ContentValues values = new ContentValues();	
			// The same ContentValues is reused, and each pass overwrites message_id and
			// current_user_id. Elements must not be null.
			for(Integer messgeId:mMarkReadMessageLists){
				messgeId.intValue();
				
				values.put("message_id", messgeId);
				values.put("current_user_id", currentId);
				
				// A failed insert is logged and skipped. result ends as the value of the last
				// successful insert, or -1 for an empty list or when every insert fails.
				try {
					result = (int) insertRow("message_marker_list", null, values);
					MXLog.log("mxpush","[DB] inserted MarkReadMessage list message_id{}", messgeId);
				} catch (Exception e) {
					MXLog.log("mxpush", "[DB] inserted MarkReadMessage list fail message_id is {}", messgeId);
					MXLog.e("mx_app_warning", e);
					continue;
				}
			}
			
			return result;
		}
	}
	
	public int deleteMarkReadMessages(int mCurrentId , List<Integer> mMarkReadMessageLists){
		synchronized (lock) {
			int result = 0;
			// Each delete overwrites result, so the return is the count from the last delete only,
			// and 0 for an empty list.
			for(int i = 0;i < mMarkReadMessageLists.size();i++){
				int mesId = mMarkReadMessageLists.get(i).intValue();
				result = deleteRows("message_marker_list",
						"current_user_id = ? and message_id = ?", new String[] {
								String.valueOf(mCurrentId),
								String.valueOf(mesId) });
			}
			
			return result;
		}
	}
	
	/**
	 * 查询当前对话第一次发消息时间。
	 * @param conversationId 对话的id。
	 * @param currentUserId 当前用户的id。
	 * */
	public Calendar queryFirstMessageTime(int conversationId,int currentUserId) {
		Cursor c = null;
		Calendar calendar = null;
		try {
			c = rawQuery(
					"SELECT * FROM message_list WHERE conversation_id = ? and current_user_id = ? ORDER BY created_at ASC",
					new String[]{String.valueOf(conversationId),String.valueOf(currentUserId)});
			// Returns null when the conversation has no messages.
			if (c != null && c.moveToFirst()) {
				int index = c.getColumnIndex("created_at");
				String time = c.getString(index);
				// created_at is read as text holding epoch milliseconds. A non-numeric value
				// throws NumberFormatException, which is not caught here.
				Date date = new Date(Long.parseLong(time));
				calendar = Calendar.getInstance();
				calendar.setTime(date);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return calendar;
	}

	/**
	 * 得到当前登录用户的一个对话.
	 */
	public Conversation queryConversationByOcuId(int ocuId, int currentUserId) {
		Conversation conversation = null;
		Cursor c = null;
		synchronized (lock) {
			try {
				c = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC",
						new String[] { String.valueOf(currentUserId), String.valueOf(ocuId) });
				if (c != null && c.moveToFirst()) {
					conversation = new Conversation();
					readConversation(conversation, c);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return conversation;
	}
	
	/**
	 * 查询未读消息。
	 * @param currentUserId 当前用户的id。
	 * @param limit 数量。
	 * */
	public List<ConversationMessage> queryUnreadMessages(int currentUserId, int limit) {
		Cursor c = null;
		ConversationMessage message = null;
		List<ConversationMessage> conversationMessages = new ArrayList<ConversationMessage>();
		synchronized (lock) {
			try {
				// The inner select keeps the newest limit ids where the user is both owner and
				// sender, and the outer select reloads the full rows in the same order. The unread
				// flag is compared with the text "true".
				c = rawQuery("SELECT * FROM message_list where id in( SELECT id FROM message_list "
						+ "where current_user_id = ? and sender_id = ? and unread = ? ORDER BY local_sort_id DESC LIMIT ? ) ORDER BY local_sort_id DESC",
						new String[] { String.valueOf(currentUserId), String.valueOf(currentUserId),String.valueOf(true), String.valueOf(limit) });
				if (c != null) {
					while (c.moveToNext()) {
						message = new ConversationMessage();
						readMessage(message, c);
						conversationMessages.add(message);
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return conversationMessages;
	}
	
	/**
	 * 按参与者、图谱id和是否多人查询未删除的对话。
	 * @param interlocutorUserIds 参与者的id。
	 * @param currentUserId 当前用户的id
	 * @param graphId 图谱id，为空时查询无图谱的对话。
	 * @param multiUser 是否为多用户对话。
	 */
	public Conversation queryConversationByGraph(int interlocutorUserIds, int currentUserId,String graphId, boolean multiUser) {
		synchronized (lock) {
			String multiUserString = Boolean.toString(multiUser);
			StringBuffer sb = new StringBuffer();
			sb.append("and graph_id");
			String[] args;
			// An empty graphId is treated like null and matched with "is null", so the argument
			// array has five entries. Otherwise graphId goes last to line up with the trailing
			// placeholder.
			if (graphId == null || "".equals(graphId)) {
				sb.append(" is null");
				args = new String[] { String.valueOf(currentUserId), String.valueOf(interlocutorUserIds),
						String.valueOf(2), "-9991", multiUserString };
			} else {
				sb.append(" = ?");
				args = new String[] { String.valueOf(currentUserId), String.valueOf(interlocutorUserIds),
						String.valueOf(2), "-9991", multiUserString, graphId };
			}
			Conversation conversation = null;
			Cursor c = null;
			try {

				// The fixed conditions exclude state 2 and conversation id -9991. When several
				// rows match, the newest by update_at is returned.
				c = rawQuery(
						"SELECT * FROM conversation_list where current_user_id = ? and interlocutor_user_ids = ? and state <> ? and conversation_id <> ? and multi_user == ?"
								+ sb.toString() + " ORDER BY update_at DESC",
						args);

				if (c != null && c.moveToFirst()) {
					conversation = new Conversation();
					readConversation(conversation, c);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return conversation;
		}
	}
	
	
	/**
	 * 删除一个对话。
	 * @param conversation 需要删除的Conversation。
	 * */
	public int deleteConversation(Conversation conversation) {
		synchronized (lock) {
			// A conversation already in state 2 is left alone, and the method returns -1 without
			// touching any table. State 2 is the value the other queries exclude as deleted.
			if (conversation.getState() != 2) {
				// SYNC_SERVER_TIME must hold an Integer. It is scaled by 1000 and added to the
				// local clock, so a stored 5 gives currentTimeMillis() + 5000.
				long deleteAt = ((Integer) MXAPI.readObj("SYNC_SERVER_TIME")).intValue() * 1000
						+ System.currentTimeMillis();
				// Only state 3 is moved to state 2. Any other state keeps its value and is marked
				// only through delete_type, deleteAt and a zeroed unread count.
				if (conversation.getState() == 3) {
					ContentValues valuesUpdate = new ContentValues();
					valuesUpdate.put("state", 2);
					valuesUpdate.put("delete_type", String.valueOf(true));
					valuesUpdate.put("deleteAt", deleteAt);
					valuesUpdate.put("unread_msg_count", 0);
					updateRows(
							"conversation_list",
							valuesUpdate,
							"conversation_id = ? and current_user_id = ?",
							new String[] {
									String.valueOf(conversation.getConversation_id()),
									String.valueOf(conversation.getCurrent_user_id()) });
				} else {
					ContentValues valuesUpdate = new ContentValues();
					valuesUpdate.put("delete_type", String.valueOf(true));
					valuesUpdate.put("deleteAt", deleteAt);
					valuesUpdate.put("unread_msg_count", 0);
					updateRows(
							"conversation_list",
							valuesUpdate,
							"conversation_id = ? and current_user_id = ?",
							new String[] {
									String.valueOf(conversation.getConversation_id()),
									String.valueOf(conversation.getCurrent_user_id()) });
					
				}
				// Messages are removed after the conversation row is marked. Only this message
				// count is returned; the card FAQ delete result is not reported.
				int result = deleteRows("message_list",
						"conversation_id = ? and current_user_id = ?", new String[] {
								String.valueOf(conversation.getConversation_id()),
								String.valueOf(conversation.getCurrent_user_id()) });
				deleteRows("card_faq_last_message_by_conversation_list", "conversation_id = ? and current_user_id = ?",
						new String[] { String.valueOf(conversation.getConversation_id()),
								String.valueOf(conversation.getCurrent_user_id()) });
				MXLog.log("mxmessage", "[DBStoreHelper] [deleteConversationInChat] conversationId:{},result:{}",
						conversation.getConversation_id(), result);
				return result;
			}
		}
		return -1;
	}

	/**
	 * 根据对话id更新对话的管理员。
	 * 
	 * @param conversation 对话
	 */
	public int updateAdminUserIds(Conversation conversation) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("admin_user_ids", conversation.getAdmin_user_ids());
			return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
					new String[] { String.valueOf(conversation.getConversation_id()),
							String.valueOf(conversation.getCurrent_user_id()) });
		}
	}
		
	/***
	 * 查询指定分类下的所有未删除对话。
	 * @param catalogId 分类的id
	 * */
	public List<Conversation> queryConversationsByCatalog(int ocuId,String catalogId){
		Cursor c = null;
		synchronized (lock) {
			List<Conversation> conversations = new ArrayList<Conversation>();
			try {
				c = rawQuery(
						"SELECT * FROM conversation_list where current_user_id = ? and state <> ? and catalog_id = ? ORDER BY display_order DESC, top_at DESC, update_at DESC",
						new String[] { String.valueOf(ocuId), String.valueOf(2), catalogId });
				if (c != null) {
					while (c.moveToNext()) {
						Conversation conversation = new Conversation();
						readConversation(conversation, c);
						conversations.add(conversation);
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return conversations;
		}
	}
	/**
	 * 更新群是否是只能管理员置顶的状态.
	 * 
	 * @param conversation
	 *            对话
	 */
	public int updateOnlyAdminTopMessage(Conversation conversation) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			// The flag is stored as the text "true" or "false".
			values.put("only_admin_top_message", String.valueOf(conversation.isOnly_admin_top_message()));
			return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?",
					new String[] { String.valueOf(conversation.getConversation_id()),
							String.valueOf(conversation.getCurrent_user_id()) });
		}
	}
		
	
	/**
	 * 加载最新的消息的本地排序id。
	 * @param currentUserId 用户的id。
	 * */
	public void loadLastLocalSortId(int currentUserId) {
		synchronized (lock) {
			// The lookup runs only while the cached id is empty, so later calls keep the first
			// loaded value.
			if (TextUtils.isEmpty(ConversationUtils.lastLocalSortId)) {
				Cursor c = null;
				String localSortId = null;
				try {
					c = rawQuery("SELECT * FROM message_list where current_user_id = ? order by local_sort_id DESC limit 1",
									new String[] {String.valueOf(currentUserId)});
					if (c != null && c.moveToFirst()) {
						int index = c.getColumnIndex("local_sort_id");
						localSortId = c.getString(index);
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
				// With no stored message for this user, a fresh id from IdGenerator seeds the
				// cache.
				if (TextUtils.isEmpty(localSortId)) {
					ConversationUtils.lastLocalSortId = IdGenerator.getInstance().nextId(0);
				} else {
					ConversationUtils.lastLocalSortId = localSortId;
				}
			}
		}
	}
		
	
	/**
	 * 查询指定邮箱的头像地址。
	 * 
	 * @param currentUserId
	 *            当前用户的id。
	 * @param email
	 *            邮箱地址。
	 * @param networkId
	 *            网络的id。
	 */
	public String queryMailAddressAvatar(int currentUserId, String email, int networkId) {
		synchronized (lock) {
			// A null or empty email returns null without querying.
			if (!TextUtils.isEmpty(email)) {
				String avatarUrl = null;
				Cursor c = null;
				try {
					c = rawQuery(
							"SELECT * FROM mail_address_contact_avatar_table where current_user_id = ? and mail_address = ? and network_id = ?",
							new String[] { String.valueOf(currentUserId), email, String.valueOf(networkId) });
					if (c != null && c.moveToFirst()) {
						avatarUrl = c.getString(c.getColumnIndex("avatar_url"));
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
				return avatarUrl;
			} else {
				return null;
			}
		}
	}
		
	/**
	 * 删除表情「组」。
	 * */
	public synchronized void deleteEmojiGroup2(String uuid) {
		try {
			// Deletes the group for the account id from AccountManager. Any Throwable is logged
			// and not rethrown.
			deleteRows("emoji_group_list", "account_id=? AND uuid=?",
					new String[] {
							Integer.toString(AccountManager.getAccountId()),
							uuid });
		} catch (Throwable t) {
			MXLog.log("emoji", "sync#deleteEmojiGroup() error {}", t);
		}
	}
	
	/**
	 * 更新消息的预览优化地址。
	 * */
	public int updateMessagePreviewUrl(ConversationMessage conversationMessage){
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("preview_url", conversationMessage.getPreview_url());
			// The match is on message_id alone, so every current_user_id holding that message is
			// updated.
			return updateRows("message_list", values, "message_id = ?", new String[]{String.valueOf(conversationMessage.getMessage_id())});
		}
	}
	
	/**
	 * 清除消息的新消息标记。
	 * */
	public int clearNewFlag(ConversationMessage conversationMessage){
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("new_flag", "false");
			// Like the preview update, this matches on message_id alone. The flag is stored as the
			// text "false".
			return updateRows("message_list", values, "message_id = ?", new String[]{String.valueOf(conversationMessage.getMessage_id())});
		}
	}
	

}
