package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.LastCardFAQMessageInfo;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for chat tables in a SQLCipher database. Most methods serialize on the static lock,
 * so work in this class that holds it never interleaves across instances. The FAQ lookup uses its
 * own faqLock. hasUncommonApp locks the instance instead. hasPersonalContact and queryUnreadCount
 * take no lock at all.
 */
public class ChatDatabase {
   private static Context context;
   private static SQLiteDatabase database;
   private static ConversationDbAccess dbHelper;
   private static final String personalContactTable = "personal_contact_list";
   private static final String chatGraphTable = "chat_graph_list";
   private boolean initialized = false;
   private static final Object lock = new Object();
   private static final Object faqLock = new Object();

   /**
    * Returns the new row id cast to int. It returns -1 when no user is logged in or when the
    * insert throws. A message with an empty local sort id is given one first.
    */
   public int insertMessage(ConversationMessage message) {
      UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
      if (currentUser == null) {
         return -1;
      }
      // Seeding localIdSeq is check-then-set. Holding the lock keeps two inserts in this class
      // from both seeding it, or from drawing suffixes before it is set.
      synchronized(lock) {
         ContentValues values = new ContentValues();
         if (TextUtils.isEmpty(message.getLocalSortId())) {
            // Seed the local sort id sequence from the newest stored message, or a fresh id
            if (TextUtils.isEmpty(ChatMessageUtils.localIdSeq)) {
               String localSortId = null;
               Cursor cursor = null;

               try {
                  cursor = this.rawQuery("SELECT * FROM message_list where current_user_id = ? order by local_sort_id DESC limit 1", new String[]{String.valueOf(message.getCurrent_user_id())});
                  if (cursor != null && cursor.moveToFirst()) {
                     localSortId = cursor.getString(cursor.getColumnIndex("local_sort_id"));
                  }
               } finally {
                  if (cursor != null) {
                     cursor.close();
                  }

               }

               // When this user has no stored message yet, the sequence starts from generate(0).
               if (TextUtils.isEmpty(localSortId)) {
                  localSortId = SortIdGenerator.getInstance().generate(0);
               }

               ChatMessageUtils.localIdSeq = localSortId;
            }

            // This must run after seeding, because the suffix is derived from
            // ChatMessageUtils.localIdSeq.
            message.setLocalSortId(ChatMessageUtils.nextLocalIdSuffix());
         }

         // Rows are written under the logged-in account's id, not the message's current_user_id
         // used in the seed query above.
         this.fillMessageValues(currentUser.getAccount_id(), message, values);

         try {
            return (int)this.insertRow("message_list", (String)null, values);
         } catch (Exception e) {
            return -1;
         }
      }
   }

   /**
    * Returns sent file records for one conversation, newest first. Status "0", card display "true"
    * and a non-zero file id are always required. The other filters are optional: a blank fileName,
    * senderId -1, or either time set to -1 drops that filter.
    */
   public List<ChatFileWrap> queryChatFiles(int conversationId, int currentUserId, String fileName, int senderId, long startTime, long endTime) {
      synchronized(lock) {
         List<ChatFileWrap> chatFileWraps = new ArrayList();
         Cursor cursor = null;

         try {
            ArrayList params = new ArrayList();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * FROM chat_file_record_list ");
            stringBuilder.append(" where conversation_id = ? ");
            params.add(String.valueOf(conversationId));
            stringBuilder.append(" and current_user_id = ? ");
            params.add(String.valueOf(currentUserId));
            stringBuilder.append(" and message_status = ? ");
            params.add(String.valueOf(0));
            stringBuilder.append(" and card_component_display = ? ");
            params.add(String.valueOf(true));
            stringBuilder.append(" and message_file_id != 0 ");
            // The name is not escaped, so % or _ typed by the user act as LIKE wildcards.
            if (fileName != null && !fileName.trim().isEmpty()) {
               stringBuilder.append(" and file_name like ? ");
               params.add("%" + fileName + "%");
            }

            if (senderId != -1) {
               stringBuilder.append(" and  message_sender_id = ? ");
               params.add(String.valueOf(senderId));
            }

            // Both bounds are exclusive: start 1000 and end 2000 match 1001 through 1999. An equal
            // or inverted range drops the time filter instead of matching nothing.
            if (startTime != -1L && endTime != -1L && startTime < endTime) {
               stringBuilder.append(" and  message_create_time > ? and message_create_time < ? ");
               params.add(String.valueOf(startTime));
               params.add(String.valueOf(endTime));
            }

            stringBuilder.append(" ORDER BY message_create_time DESC");
            cursor = this.rawQuery(stringBuilder.toString(), (String[])params.toArray(new String[0]));
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  ChatFileWrap chatFileWrap = new ChatFileWrap();
                  this.readChatFile(chatFileWrap, cursor);
                  chatFileWraps.add(chatFileWrap);
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         cursor.close();
         return chatFileWraps;
      }
   }

   /**
    * Appends at most limit messages with card_id "-1" to the caller's list, without clearing it
    * first.
    */
   public void queryCardMessages(List<ConversationMessage> conversationMessages, int limit) {
      synchronized(lock) {
         Cursor cursor = null;

         try {
            cursor = this.rawQuery("SELECT * FROM message_list where card_id = ? limit ?", new String[]{"-1", String.valueOf(limit)});
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  ConversationMessage cardMessage = new ConversationMessage();
                  this.readMessage(cardMessage, cursor);
                  conversationMessages.add(cardMessage);
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

      }
   }

   /**
    * Secret chats are excluded, and a NULL is_secret_chat counts as not secret. EXT_5 must hold
    * the text "true".
    */
   public List<Conversation> queryUnreadConversations2(int currentUserId) {
      synchronized(lock) {
         ArrayList conversations = new ArrayList();
         Cursor cursor = this.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and unread_msg_count > 0 and EXT_5 = ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY id ASC", new String[]{String.valueOf(currentUserId), String.valueOf(true)});

         while(cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            this.readConversation(conversation, cursor);
            conversations.add(conversation);
         }

         cursor.close();
         return conversations;
      }
   }

   /**
    * Returns the number of rows changed, which is 0 when no conversation matches.
    */
   public int updateConversationState2(Conversation conversation) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         values.put("state", conversation.getState());
         int items = this.updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
         return items;
      }
   }

   public int updateMessageFlags(ConversationMessage message, int accountId) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         values.put("only_reply_message", message.isOnlyReplyMessage());
         values.put("seq", message.getSeq());
         int items = this.updateRows("message_list", values, "message_id = ? and account_id = ?", new String[]{String.valueOf(message.getMessage_id()), String.valueOf(accountId)});
         return items;
      }
   }

   /**
    * A null wrapper is ignored. An insert failure is logged and not rethrown.
    */
   public void insertChatFile(ChatFileWrap chatFileWrap) {
      synchronized(lock) {
         if (chatFileWrap != null) {
            ContentValues values = new ContentValues();
            this.fillChatFileValues(chatFileWrap, values);

            try {
               this.insertRow("chat_file_record_list", (String)null, values);
            } catch (Exception e) {
               MXLog.e("mx_app_warning", e, new Object[0]);
            }
         }

      }
   }

   /**
    * Prefix match on custom_key. An empty key matches every row with a non-null custom_key for the
    * user.
    */
   public List<Conversation> queryConversationsByKey(int userId, String key) {
      synchronized(lock) {
         ArrayList conversations = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = this.rawQuery("SELECT * FROM conversation_list where custom_key like ? and current_user_id = ?", new String[]{key + "%", String.valueOf(userId)});
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  Conversation conversation = new Conversation();
                  this.readConversation(conversation, cursor);
                  conversations.add(conversation);
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return conversations;
      }
   }

   /**
    * Returns true when at least one matching contact row exists.
    */
   public boolean hasPersonalContact(int currentUserId, int personId) {
      Cursor cursor = null;

      boolean result;
      try {
         cursor = this.rawQuery("SELECT count(0) FROM personal_contact_list where current_user_id = ? and person_id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(personId)});
         boolean count = false;
         if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0) > 0;
         }

         result = count;
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return result;
   }

   /**
    * Returns true as soon as one app with common_use "N" exists for the user.
    */
   public synchronized boolean hasUncommonApp(int currentUserId) {
      boolean hasUncommonApp = false;
      Cursor cursor = null;

      try {
         cursor = this.rawQuery("SELECT * FROM appstore_app_list WHERE current_user_id = ? and common_use = ?", new String[]{String.valueOf(currentUserId), "N"});
         if (cursor != null && cursor.moveToFirst()) {
            hasUncommonApp = true;
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return hasUncommonApp;
   }

   public List<MXChatQuickApp> queryQuickApps(int currentUserId, int conversationId) {
      synchronized(lock) {
         ArrayList apps = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = this.rawQuery("SELECT * FROM chat_quick_plugin_list where current_user_id = ? and conversation_id = ?", new String[]{String.valueOf(currentUserId), String.valueOf(conversationId)});
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  MXChatQuickApp app = new MXChatQuickApp();
                  this.fillQuickApp(cursor, app);
                  apps.add(app);
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return apps;
      }
   }

   /**
    * Returns null when there is no row or when reading fails. If message_info is not valid JSON,
    * the info is still returned, but without its message info. "used" is stored as the text
    * "true".
    */
   public LastCardFAQMessageInfo queryLastCardFaqMessage(int cureentUserId, int convesationId) {
      synchronized(faqLock) {
         Cursor cursor = null;

         LastCardFAQMessageInfo info;
         try {
            cursor = this.rawQuery("SELECT * FROM card_faq_last_message_by_conversation_list WHERE current_user_id=? and conversation_id=?", new String[]{String.valueOf(cureentUserId), String.valueOf(convesationId)});
            if (cursor == null || !cursor.moveToFirst()) {
               return null;
            }

            String used = cursor.getString(cursor.getColumnIndex("used"));
            String messageInfoStr = cursor.getString(cursor.getColumnIndex("message_info"));
            info = new LastCardFAQMessageInfo();
            info.setUsed(TextUtils.equals("true", used));
            info.setConversationId(convesationId);
            info.setCurrentUserId(cureentUserId);

            try {
               info.setMessageInfo(JSON.parseObject(messageInfoStr, LastCardFAQMessageInfo.LastMessageInfo.class));
            } catch (JSONException e1) {
               e1.printStackTrace();
            }
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return info;
      }
   }

   /**
    * Rewrites the last-message columns of one conversation row and returns the number of rows
    * updated. It returns 0 early, with nothing written, when an app_message has empty JSON
    * "content". A null message resets the columns to -999 or empty strings and leaves update_at as
    * it was.
    */
   public int updateConversationLastMessage(ConversationMessage message, int conversationId, int currentUserId) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         if (message != null) {
            values.put("last_msg_id", message.getMessage_id());
            values.put("last_msg_system", message.getSystem());
            values.put("last_msg_sender_id", message.getSender_id());
            values.put("last_msg_type", message.getType());
            values.put("last_msg_att_id", message.getFile_id());
            values.put("last_msg_att_catalog", message.getMessage_type());
            values.put("last_msg_att_title", message.getName());
            values.put("update_at", message.getCreated_at());
            values.put("delete_type", "false");
            values.put("deleteAt", 0);
            values.put("last_msg_seq", message.getSeq());
            if ("rich_content_message".equals(message.getMessage_type()) || "notification".equals(message.getMessage_type())) {
               List<ConversationMessageArticle> articleList = message.getArticleList();
               String title = null;
               if (articleList != null && !articleList.isEmpty()) {

                  // Takes the first non-null article that has no open-devices params, or has a
                  // non-null mobile value, and also has a non-empty title. An article with an
                  // empty title does not stop the loop.
                  for(ConversationMessageArticle tempArticle : articleList) {
                     if (tempArticle != null) {
                        LinkOpenDevicesParams params = tempArticle.getOpenDevicesParams();
                        if (params == null || params.getMobile() != null) {
                           title = tempArticle.getTitle();
                           if (!TextUtils.isEmpty(title)) {
                              // A title longer than 100 characters is cut to its first 99. For
                              // example, 150 characters becomes 99, while a title of exactly 100
                              // is kept whole.
                              if (title.length() > 100) {
                                 title = title.substring(0, 99);
                              }
                              break;
                           }
                        }
                     }
                  }
               }

               // With no usable article title, the stored value falls back to a localized string
               // resource, so the column is never empty here.
               values.put("last_msg_article_title", TextUtils.isEmpty(title) ? ContextProvider.getContext().getString(R.string.mx_link_open_devices_unspupport) : title);
            } else if ("share_link".equals(message.getMessage_type())) {
               String title = message.getShareLink().getTitle();
               if (title != null && title.length() > 100) {
                  title = title.substring(0, 99);
               }

               values.put("last_msg_text", title);
            } else if ("app_message".equals(message.getMessage_type())) {
               String body_text = message.getBody_text();
               if (TextUtils.isEmpty(JSON.parseObject(body_text).getString("content"))) {
                  return 0;
               }

               values.put("last_msg_text", body_text);
               // For app messages, last_msg_type holds the message_type, overwriting the type
               // written above.
               values.put("last_msg_type", message.getMessage_type());
            } else if ("revoked_message".equals(message.getMessage_type())) {
               String body_text = message.getBody_text();
               if (body_text != null && !"".equals(body_text)) {
                  // Removes the first tag and everything after it on that line. For example,
                  // "abc<b>x</b>y" becomes "abc".
                  body_text = body_text.replaceAll("(\\<.*?>).*", "");
               }

               values.put("last_msg_text", body_text);
            } else {
               String body_text = message.getBody_text();
               if (body_text != null && !"".equals(body_text)) {
                  // Removes each tag but keeps the text between them. For example, "a<b>c</b>"
                  // becomes "ac".
                  body_text = body_text.replaceAll("\\<.*?>", "");
               }

               values.put("last_msg_text", body_text);
            }

            // These three columns are written for every non-null message, whatever its type.
            values.put("last_msg_state", message.getMessageSendState());
            values.put("last_msg_row_id", message.getId());
            values.put("last_msg_row_local_sort_id", message.getLocalSortId());
            // Secret chats override whatever last_msg_text the type branches above set. When
            // LocalAttach_json is "true", the text is blanked. The top-tip text, or a message from
            // another sender, gets the generic secret label. The user's own message gets "[read]"
            // or "[unread]" in front of that label.
            if (message.isSecretChat()) {
               if ("true".equals(message.getLocalAttach_json())) {
                  values.put("last_msg_text", "");
               } else if (context.getString(R.string.mx_secret_converastion_top_tip).equals(message.getBody_text()) || message.getSender_id() != currentUserId) {
                  values.put("last_msg_text", context.getString(R.string.mx_conversation_secret));
               } else {
                  StringBuilder sb = new StringBuilder();
                  sb.append("[");
                  sb.append(message.isUnread() ? context.getString(R.string.mx_message_unread) : context.getString(R.string.mx_message_read));
                  sb.append("]");
                  sb.append(context.getString(R.string.mx_conversation_secret));
                  values.put("last_msg_text", sb.toString());
               }
            }
         } else {
            values.put("last_msg_id", -999);
            values.put("last_msg_system", "");
            values.put("last_msg_sender_id", -999);
            values.put("last_msg_type", "");
            values.put("last_msg_att_id", -999);
            values.put("last_msg_att_catalog", "");
            values.put("last_msg_att_title", "");
            values.put("last_msg_article_title", "");
            values.put("last_msg_text", "");
            values.put("last_msg_state", 0);
            values.put("last_msg_seq", 0);
         }

         return this.updateRows("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
      }
   }

   /**
    * The key is matched anywhere in the conversation name or the interlocutor names. Secret chats
    * are skipped. Pinned and ordered rows come first, then the most recently updated, up to
    * limitCount.
    */
   public List<Conversation> searchConversations(int currentUserId, String key, int limitCount) {
      synchronized(lock) {
         List<Conversation> conversations = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = database.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and (conversation_name like ? or interlocutor_user_names like ?) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY display_order DESC, top_at DESC, update_at DESC LIMIT ?", new String[]{String.valueOf(currentUserId), "%" + key + "%", "%" + key + "%", String.valueOf(limitCount)});

            while(cursor.moveToNext()) {
               Conversation conversation = new Conversation();
               this.readConversation(conversation, cursor);
               conversations.add(conversation);
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return conversations;
      }
   }

   public int countCardMessages() {
      synchronized(lock) {
         Cursor cursor = null;

         int count = 0;
         try {
            cursor = this.rawQuery("SELECT count(0) FROM message_list where card_id = ?", new String[]{"-1"});
            if (cursor != null && cursor.moveToFirst()) {
               count = cursor.getInt(0);
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }
         }

         return count;
      }
   }

   /**
    * True only when the newest matching row has a first column greater than 0.
    */
   public boolean hasCardMessageWithSeq(int seq, String account_user_id) {
      synchronized (lock) {
         Cursor cursor = null;
         boolean hasSeq = false;
         try {
            cursor = this.rawQuery("SELECT * FROM card_message_list where seq = ? and account_user_id = ? ORDER BY _id DESC limit 1", new String[]{String.valueOf(seq), account_user_id});
            if (cursor != null && cursor.moveToFirst()) {
               if (cursor.getInt(0) > 0) {
                  hasSeq = true;
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }
         }
         return hasSeq;
      }
   }

   /**
    * Only role_code 1 rows match. The keyword may appear anywhere in any of the five name or phone
    * columns.
    */
   public List<ContactPeople> searchVipContacts(int currentUserId, String keyword) {
      synchronized(lock) {
         List<ContactPeople> contactPeopleList = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = database.rawQuery("SELECT * FROM vip_contact_list where role_code = 1 and current_user_id = ? and ( short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )", new String[]{String.valueOf(currentUserId), "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"});

            while(cursor.moveToNext()) {
               ContactPeople contactItem = new ContactPeople(IContact.ContactType.PEOPLE);
               this.readContactBasic(contactItem, cursor);
               contactPeopleList.add(contactItem);
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return contactPeopleList;
      }
   }

   /**
    * Multi-user, non-secret conversations whose vip_user_ids is neither NULL nor empty, newest id
    * first.
    */
   public List<Conversation> queryVipGroupConversations(int currentUserId) {
      synchronized(lock) {
         ArrayList conversations = new ArrayList();
         Cursor cursor = this.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and multi_user = ? and (vip_user_ids != '' and vip_user_ids is NOT NULL) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY id DESC", new String[]{String.valueOf(currentUserId), String.valueOf(true)});

         while(cursor.moveToNext()) {
            Conversation conversation = new Conversation();
            this.readConversation(conversation, cursor);
            conversations.add(conversation);
         }

         cursor.close();
         return conversations;
      }
   }

   /**
    * Unlike insertMessage, this never assigns a local sort id and does not check for a logged-in
    * user. It returns -1 when the insert throws, after logging the failure.
    */
   public int insertPushMessage(ConversationMessage message, int currentUserId, boolean isOnCreate) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         this.fillMessageValues(currentUserId, message, values);

         int messageId = -1;

         try {
            messageId = (int)this.insertRow("message_list", (String)null, values);
            MXLog.log("mxpush", "[DB] insert msg id {}", new Object[]{message.getMessage_id()});
            MXLog.log("mxmessage", "[push]  insert success msg id {} ", new Object[]{message.getMessage_id()});
         } catch (Exception e) {
            MXLog.log("mxpush", "[DB] insert msg fail  id is {}", new Object[]{message.getMessage_id()});
            MXLog.log("mxmessage", "[push]  insert exception is {}", new Object[]{e});
            MXLog.e("mx_app_warning", e, new Object[0]);
         }

         return messageId;
      }
   }

   /**
    * Conversation -9991 is always excluded. Rows with ocu_id 0 are always kept. A non-zero ocu_id
    * is kept only when isOCUConversation is true and ChatMessageUtils.isOcuVisible accepts it.
    */
   public List<Conversation> queryVisibleConversations(Context context, int currentUserId) {
      synchronized(lock) {
         ArrayList conversations = new ArrayList();
         Cursor cursor = null;

         try {
            cursor = database.rawQuery("SELECT * FROM conversation_list where current_user_id = ? and conversation_id <> -9991 ORDER BY display_order DESC, top_at DESC, update_at DESC", new String[]{String.valueOf(currentUserId)});
            if (cursor != null) {
               while(cursor.moveToNext()) {
                  Conversation conversation = new Conversation();
                  this.readConversation(conversation, cursor);
                  if (conversation.getOcu_id() == 0) {
                     conversations.add(conversation);
                  } else if (conversation.isOCUConversation()) {
                     if (ChatMessageUtils.isOcuVisible(context, conversation, currentUserId)) {
                        conversations.add(conversation);
                     }
                  }
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }

         return conversations;
      }
   }

   /**
    * One ContentValues object is reused, and each put overwrites both keys. The result is the row
    * id of the last successful insert, so earlier failures are hidden by a later success. An empty
    * list returns -1.
    */
   public int insertMissingSeqs(int currentUserId, List<Integer> missingMessageSeqs) {
      synchronized(lock) {
         ContentValues values = new ContentValues();
         int result = -1;

         for(Integer missingMessageSeq : missingMessageSeqs) {
            values.put("seq", missingMessageSeq);
            values.put("account_id", currentUserId);

            try {
               result = (int)this.insertRow("missing_message", (String)null, values);
               MXLog.log("mxpush", "[DB] inserted Missing MessageSeq list seq{}", new Object[]{missingMessageSeq});
            } catch (Exception e) {
               MXLog.log("mxpush", "[DB] inserted Missing  MessageSeq list fail seq is {}", new Object[]{missingMessageSeq});
               MXLog.e("mx_app_warning", e, new Object[0]);
            }
         }

         return result;
      }
   }

   /**
    * Returns 0 when the conversation has no row.
    */
   public int queryUnreadCount(int conversationId, int currentUserId) {
      Cursor cursor = null;

      int unreadCount = 0;
      try {
         cursor = this.rawQuery("SELECT unread_msg_count FROM conversation_list WHERE conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
         if (cursor != null && cursor.moveToFirst()) {
            unreadCount = cursor.getInt(0);
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return unreadCount;
   }

}
