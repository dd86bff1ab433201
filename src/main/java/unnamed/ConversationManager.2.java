package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.CardSSEBean;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ConversationManager {
	private static SQLiteDatabase database;
	private static final String emojiGroupTable = "emoji_group_list";
	private static final String chatGraphTable  = "chat_graph_list";
	// 聊天文件记录表
	private static final String chatFileRecordTable        = "chat_file_record_list";
	private static final String cardDataSseRecordTable     = "card_data_sse_record_list";
	private static final String cardFaqLastMessageTable    = "card_faq_last_message_by_conversation_list";
	private static final Object lock                       = new Object();
	/**
	 * 获取当前账号所有未删除的会话信息
	 */
	public List<Conversation> listConversations(int current_user_id) {
		// The lock is static, so every instance shares it with all other database calls in this
		// class.
		synchronized (lock) {
			List<Conversation> conversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
				// State 2 rows are hidden. A delete_type stored as the text 'false', or NULL,
				// counts as not deleted.
				cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and state <> ? and (delete_type = 'false' or delete_type is NULL)", new String[]{String.valueOf(current_user_id), String.valueOf(2)});
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Conversation conversation = new Conversation();
						readConversation(conversation, cursor);
						conversations.add(conversation);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return conversations;
		}
	}
	
	/**
	 * 批量删除人员
	 */
	public int countPersonalContactsByIds(List<String> list, int current_user_id) {
		int count = 0;
		synchronized (lock) {
			if (list != null && !list.isEmpty()) {
				StringBuilder in = new StringBuilder();
				List<String> args = new ArrayList<String>();
				args.add(String.valueOf(current_user_id));
				for(String id : list){
					if(TextUtils.isEmpty(id)){
						continue;
					}
					// Each kept id adds "?," and the last comma is trimmed below. For example, ids
					// ["a", "", "b"] give "?,?" with args [user id, "a", "b"].
					in.append("?").append(",");
					args.add(id);
				}
				// Skipping the delete when no id survives avoids an empty "in()" clause.
				if(in.length() > 0){
					in.deleteCharAt(in.length() - 1);
					count = deleteRows("personal_contact_list", "current_user_id = ? and person_id in("+in+""+")", args.toArray(new String[0]));
				}
			}
		}
		return count;
	}

	/**
	 * 按 local_sort_id 加载消息
	 *
	 */
	public void loadMessagesBySortId(List<ConversationMessage> messages, String local_sort_id, int size){
		synchronized (lock) {
			Cursor cursor = null;
			try {
				// Unlike the other queries, this one does not filter by user. Results are appended
				// to the caller's list.
				cursor = rawQuery("SELECT * FROM message_list where local_sort_id = ? limit ?", new String[] { local_sort_id, String.valueOf(size) });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage message = new ConversationMessage();

						readMessage(message, cursor);
						messages.add(message);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	/**
	 * 设置会话未读数(总数)
	 */
	public int updateUnreadCount(String customKey, int unreadCount, int current_user_id) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("unread_msg_count", unreadCount);
			return updateRows("conversation_list", values, "custom_key = ? and current_user_id = ?", new String[] { customKey, String.valueOf(current_user_id) });
		}
	}

	/**
	 * 更新消息
	 */
	public int updateMessage(ConversationMessage message, int current_user_id) {
		// Returns -1 without taking the lock when no user is cached. The stored values use the
		// cached account id, while the row is matched by the current_user_id argument.
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if(account == null){
			return -1;
		}
		synchronized (lock) {
			int effect = -1;
			ContentValues values = new ContentValues();
			fillMessageValues(account.getAccount_id(), message, values);
			try {
				effect = updateRows("message_list", values, "message_id = ? and current_user_id = ?", new String[] { String.valueOf(message.getMessage_id()), String.valueOf(current_user_id) });
			}
			catch (Exception e) {
				// Any failure also yields -1. A result of 0 means no row matched.
				return -1;
			}
			return effect;
		}
	}

	/**
	 * 获取最新一条 state 为 0 的消息ID，没有时返回 -1
	 * 
	 */
	public int findUnsentMessageId(int limit, int current_user_id) {
		List<ConversationMessage> sendMessages = new ArrayList<ConversationMessage>();
		Cursor cursor = null;
		try {
			// Sorting by local_sort_id descending puts the newest unsent message at index 0.
			// `limit` only caps how many rows are read, since just the first one is used. This
			// method does not take the lock.
			cursor = rawQuery("SELECT * FROM message_list WHERE state = ?  and current_user_id = ? ORDER BY local_sort_id DESC LIMIT ?", new String[]{String.valueOf(0),String.valueOf(current_user_id), String.valueOf(limit)});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ConversationMessage message = new ConversationMessage();
					readMessage(message, cursor);
					sendMessages.add(message);
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// -1 means no message with state 0 exists for this user.
		int message_id = -1;
		if(!sendMessages.isEmpty()){
			message_id = sendMessages.get(0).getMessage_id();
		}
		
		return message_id;
	}

	/**
	 * 查询会话中最近的消息，is_unread_message 为 true 时只取第一条
	 */
	public List<ConversationMessage> listRecentMessages(int conversation_id, int current_user_id, int limit, boolean is_unread_message) {
		synchronized (lock) {
			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				// Take the newest `limit` rows inside, then re-sort them oldest first. For
				// example, with limit 20 the caller gets the latest 20 messages in chronological
				// order. Rows with status 4 are excluded, and so are rows whose only_reply_message
				// is the text "true"; a NULL value keeps the row.
				cursor = rawQuery("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? and (only_reply_message IS NULL or only_reply_message != ?) ORDER BY local_sort_id DESC limit ?) ORDER BY local_sort_id ASC",
								new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(4), String.valueOf(true), String.valueOf(limit) });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage message = new ConversationMessage();
						readMessage(message, cursor);

						messages.add(message);
						// Because the outer query sorts ascending, this keeps only the oldest
						// message of the window, not the newest.
						if(is_unread_message){
							break;
						}
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return messages;
		}
	}

	/**
	 * 分页查询会话中的消息
	 */
	public List<ConversationMessage> loadMessagePage(int conversation_id, int current_user_id, int start, int pagesize) {
		synchronized (lock) {
			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				// The offset counts back from the newest message. With pagesize 20, start 0 gives
				// the latest 20, and start 20 gives the 20 before those. Each page is then
				// returned oldest first, with created_at breaking ties on local_sort_id.
				cursor = rawQuery("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? and (only_reply_message IS NULL or only_reply_message != ?) ORDER BY local_sort_id DESC "
						+ " limit ? offset ?) ORDER BY local_sort_id ASC, created_at ASC ", new String[] { String.valueOf(conversation_id),String.valueOf(current_user_id),String.valueOf(4), String.valueOf(true), String.valueOf(pagesize), String.valueOf(start) });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage message = new ConversationMessage();
						readMessage(message, cursor);

						messages.add(message);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return messages;
		}
	}

	/**
	 * 获得系统消息
	 */
	public List<ConversationMessage> listSystemMessages(int conversation_id, int current_user_id) {
		synchronized (lock) {
			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and message_type = ? and message_type <> ? ORDER BY local_sort_id DESC ) ORDER BY local_sort_id ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), "system_message" });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage message = new ConversationMessage();
						readMessage(message, cursor);

						messages.add(message);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return messages;
		}
	}

	/**
	 * 统计会话中非系统消息数
	 */
	public int countMessages(int conversation_id, int current_user_id) {
		synchronized (lock) {
			int count = 0;
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT count(0) FROM message_list where conversation_id = ? and current_user_id = ? and message_type != ?", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), "system_message" });
				if (cursor != null) {
					// A count query always yields one row. 0 stays as the result only if the
					// cursor is null or empty.
					if (cursor.moveToFirst()) {
						count = cursor.getInt(0);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return count;
		}
	}

	public List<ConversationMessage> listImageMessages(int conversation_id, int current_user_id, int person_id, long startTime, long endTime) {
		synchronized (lock) {
			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				List<String> args = new ArrayList<>();
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT * FROM message_list ");
				sql.append(" where conversation_id = ? ");
				args.add(String.valueOf(conversation_id));
				sql.append(" and current_user_id = ? ");
				args.add(String.valueOf(current_user_id));
				sql.append(" and status <> ? ");
				args.add(String.valueOf(4));
				sql.append(" and message_type = 'image' ");
				if (person_id != -1) {
					sql.append(" and ").append(" sender_id").append(" = ? ");
					args.add(String.valueOf(person_id));
				}
				// The time filter applies only when both bounds are set (not -1) and start is
				// before end. Both bounds are exclusive. A person_id of -1 above means any sender.
				if (startTime != -1 && endTime != -1 && startTime < endTime) {
					sql.append(" and ").append(" created_at").append(" > ? and created_at < ? ");
					args.add(String.valueOf(startTime));
					args.add(String.valueOf(endTime));
				}
				// Each earlier clause ends with a space, so this "and" stays separate. Secret-chat
				// messages are left out.
				sql.append("and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY created_at DESC ");

				cursor = rawQuery(sql.toString(), args.toArray(new String[0]));
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage message = new ConversationMessage();

						readMessage(message, cursor);

						messages.add(message);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			cursor.close();

			return messages;
		}
	}

	/**
	 * 获取所有非密聊会话信息
	 */
	public List<Conversation> listAllConversations(int current_user_id) {
		synchronized (lock) {
			List<Conversation> conversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
				// Ordering is by display_order first, then top_at, then update_at, all descending.
				cursor = database.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY display_order DESC, top_at DESC, update_at DESC", new String[]{String.valueOf(current_user_id)});
				while (cursor.moveToNext()) {
					Conversation conversation = new Conversation();
					readConversation(conversation, cursor);
					conversations.add(conversation);
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return conversations;
		}
	}

	/**
	 * 删除OCU信息
	 */
	public int countOcuInfos(int account_id, int public_person_id) {
		synchronized (lock) {
			return deleteRows("ocu_info_list", "current_user_id = ? and public_person_id = ?", new String[] { String.valueOf(account_id), String.valueOf(public_person_id) });
		}
	}

	/**
	 * 获取与某人的单聊会话
	 */
	public List<Conversation> findSingleConversations(int interlocutor_user_ids, int current_user_id) {
		synchronized (lock) {
			List<Conversation> conversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT * FROM conversation_list where current_user_id = ? and multi_user = ? and interlocutor_user_ids = ? and state <> ?").append("");
				cursor = rawQuery(sql.toString(), new String[] { String.valueOf(current_user_id), "false", String.valueOf(interlocutor_user_ids), String.valueOf(2) });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Conversation conversation = new Conversation();
						readConversation(conversation, cursor);

						conversations.add(conversation);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return conversations;
		}
	}

	/**
	 * 获取会话信息
	 */
	public Conversation getConversationByKey(String customKey, int current_user_id) {
		synchronized (lock) {
			Conversation conversation = null;
			Cursor cursor = null;
			try {
				// Several rows may share a key; the most recently updated one wins. Returns null
				// when none exists.
				cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and custom_key = ? ORDER BY update_at DESC", new String[] { String.valueOf(current_user_id), customKey });
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						conversation = new Conversation();
						readConversation(conversation, cursor);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return conversation;
		}
	}

	/**
	 * 按场景模板ID查找会话
	 */
	public List<Conversation> findConversationsBySceneTemplate(int template_id, int current_user_id) {
		synchronized (lock) {
			String tmplId_query_pattern_1 = "\"conv_scene_template_id\":".concat("\"").concat(String.valueOf(template_id));
			String tmplId_query_pattern_2 = "\"conv_scene_template_id\":".concat(String.valueOf(template_id));
			List<Conversation> conversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and (conv_scene_config like ? or conv_scene_config like ? )", new String[] { String.valueOf(current_user_id), "%".concat(tmplId_query_pattern_1).concat("%"), "%".concat(tmplId_query_pattern_2).concat("%") });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Conversation conversation = new Conversation();
						readConversation(conversation, cursor);

						conversations.add(conversation);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return conversations;
		}
	}

	/**
	 * 按消息ID列表查询消息，出错时返回已读到的消息
	 */
	public List<ConversationMessage> queryMessagesByIds(String ids){
		// Runs outside the lock. The ids are comma separated, trimmed, with blanks dropped, so "1,
		// ,2" gives two placeholders. Errors are swallowed, and any rows read before the error are
		// still returned.
		List<ConversationMessage> messages = new ArrayList<>();
		if(!TextUtils.isEmpty(ids)){
			List<String> args = new ArrayList<String>();
			StringBuilder placeholders = new StringBuilder();
			for (String part : ids.split(",")) {
				String id = part.trim();
				if (id.isEmpty()) {
					continue;
				}
				if (placeholders.length() > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				args.add(id);
			}
			// When only blanks were given, the query is skipped and an empty list is returned.
			if (args.isEmpty()) {
				return messages;
			}
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append("message_list").append(" where message_id in(").append(placeholders).append(")");
			Cursor cursor = null;
			try {
				cursor = rawQuery(sql.toString(), args.toArray(new String[0]));
				while (cursor != null && cursor.moveToNext()) {
					ConversationMessage message = new ConversationMessage();
					readMessage(message, cursor);
					messages.add(message);
				}
			}
			catch (Exception e) {
			}
			finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e1) {
				}
			}
		}
		return messages;
	}

	/**
	 * 更新回复条数
	 */
	public int updateReplyCount(int message_id, int reply_messages_count, int current_user_id) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("reply_messages_count", reply_messages_count);
			return updateRows("message_list", values, "message_id = ? and account_id = ?", new String[] { String.valueOf(message_id), String.valueOf(current_user_id) });
		}
	}

	/**
	 * 更新禁言状态
	 */
	public int updateProhibited(Conversation conversation) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			// The boolean returned by isProhibited is stored in the prohibited column.
			values.put("prohibited", conversation.isProhibited());
			return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 查看会话是否存在
	 *
	 * @return 存在返回 true
	 */
	public boolean hasConversation(int conversation_id, int current_user_id) {
		Cursor cursor = null;
		try {
			cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and conversation_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(conversation_id) });
			// Only the presence of a row matters; none of its columns are read.
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
			else {
				return false;
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取文件/卡片记录的日期列表（去重）
	 */
	public List<String> listFileRecordDates(int conversation_id, int current_user_id, int message_sender_id, boolean isFile, boolean isCard) {
		// Asking for neither files nor cards returns an empty list without touching the database.
		if (!isCard && !isFile) {
			return new ArrayList<>();
		}
		synchronized (lock) {
			List<String> recordDates = new ArrayList<>();
			Cursor cursor = null;
			try {
				List<String> args = new ArrayList<>();
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT * FROM chat_file_record_list ");
				sql.append(" where conversation_id = ? ");
				args.add(String.valueOf(conversation_id));
				sql.append(" and current_user_id = ? ");
				args.add(String.valueOf(current_user_id));
				sql.append(" and message_status = ? ");
				args.add(String.valueOf(0));
				sql.append(" and card_component_display = ? ");
				args.add(String.valueOf(true));
				// When both flags are set, no type filter is added, so file and card records are
				// both counted.
				if (isFile && !isCard) {
					sql.append(" and message_file_id != 0 ");
				} else if (isCard && !isFile) {
					sql.append(" and message_type = 'card_message' ");
				}
				if (message_sender_id != -1) {
					sql.append(" and ").append(" message_sender_id").append(" = ? ");
					args.add(String.valueOf(message_sender_id));
				}
				sql.append(" ORDER BY message_create_time DESC");
				cursor = rawQuery(sql.toString(), args.toArray(new String[0]));
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Dates are deduplicated by formatted day. Because rows come newest first,
						// the list keeps that order. Each `contains` check is linear in the number
						// of dates.
						String dateStr = DateFormatUtils.formatDate(new Date(cursor.getLong(cursor.getColumnIndex("message_create_time"))));
						if (!recordDates.contains(dateStr)) {
							recordDates.add(dateStr);
						}
					}
				}
				// Returning inside the try block still runs the finally block, so the cursor is
				// closed.
				return recordDates;
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 获取所有卡片 SSE 记录
	 */
	public List<CardSSEBean> listCardSseRecords() {
		synchronized (lock) {
			List<CardSSEBean> records = new ArrayList<>();
			Cursor cursor = null;
			try {
				// All users' records are read; there is no current_user_id filter.
				cursor = rawQuery("SELECT * FROM card_data_sse_record_list", new String[0]);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						CardSSEBean record = new CardSSEBean();
						record.setCardId(cursor.getString(cursor.getColumnIndex("card_id")));
						record.setCurrentUserId(cursor.getInt(cursor.getColumnIndex("current_user_id")));
						record.setSseUrl(cursor.getString(cursor.getColumnIndex("sse_url")));
						records.add(record);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return records;
		}
	}

	/**
	 * 插入会话，返回最后一次插入的结果
	 */
	public int updateConversations(List<Conversation> conversations) {
		synchronized (lock) {
			int row = 0;
			// One ContentValues is refilled for each conversation. The return value is the row id
			// of the last successful insert, cast to int. A failed insert is ignored and leaves
			// the previous value, and an empty list returns 0.
			ContentValues values = new ContentValues();
			for (int i = 0; i < conversations.size(); i++) {
				Conversation conversation = conversations.get(i);
				conversationToValues(conversation, values);
				try {
					row = (int) insertRow("conversation_list", null, values);
				}
				catch (Exception e) {
				}
			}
			return row;
		}
	}

	/**
	 * 更新用户数据
	 */
	public int updatePersonalContacts(List<ContactPeople> personalContacts, int account_id) {
		synchronized (lock) {
			int result = 0;

			for (int i = 0; i < personalContacts.size(); i++) {
				ContentValues values = new ContentValues();
				ContactPeople personalContact = personalContacts.get(i);
				// Each contact is replaced by deleting its existing row and then inserting a fresh
				// one.
				result += deleteRows("personal_contact_list", "current_user_id = ? and person_id = ?", new String[] { String.valueOf(account_id), String.valueOf(personalContact.getPerson_id()) });
				contactToValues(personalContact, values, account_id);
				result += (int) insertRow("personal_contact_list", null, values);
			}

			return result;
		}
	}

	/**
	 * Update remark name for conversation
	 */
	public int updateConversationRemark(Conversation conversation) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("conversation_remark", conversation.getConversation_remark());
			values.put("waterline", conversation.getWaterline());
			return updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 获取VIP联系人
	 */
	public ContactPeople getVipContact(int current_user_id, int vip_id) {
		synchronized (lock) {
			ContactPeople vipcontact = null;
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT * FROM vip_contact_list where current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(vip_id) });
				if (cursor != null) {
					// If several rows match, the last one read is returned. Returns null when none
					// match.
					while (cursor.moveToNext()) {
						vipcontact = new ContactPeople(IContact.ContactType.PEOPLE);
						readContactBasic(vipcontact, cursor);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return vipcontact;
		}
	}

	/**
	 * 获取APP数据
	 */
	public AppInfo getAppInfo3(int account_id, String appId) {
		synchronized (lock) {
			AppInfo app = null;
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT * FROM appstore_app_list where current_user_id = ? and app_id = ? ", new String[] { String.valueOf(account_id), String.valueOf(appId) });
				if (cursor != null) {
					// If several rows match, the last one read is returned. Returns null when none
					// match.
					while (cursor.moveToNext()) {
						app = new AppInfo();
						readAppInfo(app, cursor);
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return app;
		}
	}

	/**
	 * 更新最后使用的表情组
	 * 
	 */
	public synchronized void updateLastUsedEmojiGroups(List<EmojiGroup> groups, int current_user_id) {
		// Only the uuid slot is rewritten for each group. Both value keys are overwritten on every
		// pass, so nothing carries over. This method locks on the instance rather than on the
		// shared lock.
		String[] whereArgs = { Integer.toString(current_user_id), "" };
		ContentValues values = new ContentValues();
		try {
			for (EmojiGroup group : groups) {
				whereArgs[1] = group.getUuid();
				values.put("is_last_group", group.isLastGroup());
				values.put("last_child_index", group.getLastChildIndex());
				updateRows(emojiGroupTable, values, "account_id=? AND uuid=?", whereArgs);
			}
		}
		catch (Throwable e) {
			MXLog.log("emoji", "updateLastUsedEmojiGroup() error {}", e);
		}
	}

	/**
	 * 根据组ID删除所有表情
	 * 
	 */
	public synchronized void deleteEmojisByGroup2(String groupUuid, boolean deleteGroup) {
		MXLog.log("emoji", "[deleteEmojisByGroup]groupUuid:{}", groupUuid);
		// The emojis are deleted before their group. If that step throws, the group delete is
		// skipped and the error is only logged.
		int account_id = EmojiUtils.getCurrentAccountId();
		try {
			deleteRows("emoji_list", "account_id=? AND pack_uuid=?", new String[] { Integer.toString(account_id), groupUuid });
			if (deleteGroup) {
				deleteEmojiGroup2(groupUuid);
			}
		}
		catch (Throwable e) {
			MXLog.log("emoji", "sync#deleteEmojisByGroup() error {}", e);
		}
	}
}
