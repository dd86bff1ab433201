/*
 * Provides data-access methods over the inherited chat database for conversations, messages, ocu
 * owner rows, app store entries, contacts, quick plugins, chat file records, card SSE records and
 * emoji groups. Most methods hold the shared lock, bind their inputs as ? arguments, walk a Cursor
 * into bean objects through inherited read helpers, and close the cursor in a finally block. Rows
 * are scoped to one user by current_user_id or account_id. Boolean columns are stored and compared
 * as the text "true" or "false". Inserting messages also moves the last message id and seq kept by
 * MXPreferenceEngine forward when a newer seq arrives.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import android.text.TextUtils;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.CardSSEBean;

public class ConversationManager extends ChatDatabase {

  /**
   * Names of the personal contact and chat graph tables; deletePersonalContact,
   * countPersonalContactsByIds and updatePersonalContacts spell the personal contact table name
   * out as a literal instead.
   */
  private static final String PERSONAL_CONTACT_TABLE = "personal_contact_list";
  private static final String CHAT_GRAPH_TABLE = "chat_graph_list";

  /**
   * Returns the current user's conversations with a positive unread count whose EXT_1 and
   * multi_user columns hold "true", leaving out secret chats. Both flags are bound as
   * String.valueOf(true), so rows must store the literal text "true". Results come in ascending id
   * order, and an empty list means no match.
   */
  public List<Conversation> getUnReadMessageConversation(int currentUserID) {
    synchronized (lock) {
      List<Conversation> conversations = new ArrayList<Conversation>();
      Cursor cursor = rawQuery(
          "SELECT * FROM conversation_list where current_user_id = ? and unread_msg_count > 0 and EXT_1 = ? and multi_user = ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY id ASC",
          new String[] {String.valueOf(currentUserID),String.valueOf(true),String.valueOf(true)});
      while (cursor.moveToNext()) {
        Conversation c = new Conversation();
        readConversation(c, cursor);
        conversations.add(c);
      }
      cursor.close();
      return conversations;
    }
  }

  /**
   * Looks up the ocu owner row for one current user and public person id. If several rows match,
   * only the first one returned is read; null comes back when none exists. The finally block
   * closes the cursor even if readOcuOwner throws.
   */
  public ConversationOCUOwner queryOcuOwner(int publicPersonId, int currentUserId) {

    synchronized (lock) {
      Cursor cursor = null;
      ConversationOCUOwner ocuOwner = null;
      try {

        cursor = rawQuery(
            "SELECT * FROM ocu_info_list"
                + " where current_user_id = ? and public_person_id = ?",
            new String[] { String.valueOf(currentUserId),
                String.valueOf(publicPersonId) });
        if (cursor != null && cursor.moveToFirst()) {
          ocuOwner = new ConversationOCUOwner();
          readOcuOwner(ocuOwner, cursor);
        }

      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return ocuOwner;
    }
  }

  /**
   * Lists all ocu owner rows of the user in ascending display_order, which is the order that
   * updateOcuDisplayOrder writes. Rows that share a display_order have no defined order relative
   * to each other.
   */
  public List<ConversationOCUOwner> queryOcuOwners2(int currentUserID) {
    synchronized (lock) {
      List<ConversationOCUOwner> ocuInfos = new ArrayList<ConversationOCUOwner>();
      Cursor cursor = null;
      try {
        cursor = rawQuery("SELECT * FROM ocu_info_list"
            + " where current_user_id = ? ORDER BY display_order ASC",
            new String[] { String.valueOf(currentUserID) });
        if (cursor != null) {
          while (cursor.moveToNext()) {
            ConversationOCUOwner o = new ConversationOCUOwner();
            readOcuOwner(o, cursor);
            ocuInfos.add(o);
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return ocuInfos;
    }
  }

  /**
   * Both arguments are bound as text exactly as given. When several rows share the conversation
   * id, the one with the latest update_at wins because only the first row is read. Returns null
   * when nothing matches.
   */
  public Conversation queryConversation(String id,String uid) {
    synchronized (lock) {
      Cursor cursor = null;
      Conversation c = null;
      try {
        cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and conversation_id = ? ORDER BY update_at DESC",
                new String[]{uid,id});
        if (cursor != null && cursor.moveToFirst()) {
          c = new Conversation();
          readConversation(c, cursor);
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return c;
    }
  }

  /**
   * Writes each id's position in the list into display_order, so ids ["7","3"] give public person
   * 7 order 0 and public person 3 order 1. One ContentValues object is reused, and its single key
   * is overwritten on each pass.
   */
  public int updateOcuDisplayOrder(List<String> ocuIds, int currentUserID) {
    int result = 0;
    synchronized (lock) {

      ContentValues values;

      // update display order
      values = new ContentValues();
      // result holds only the row count of the last update, not a total. An empty list leaves it
      // at 0.
      for (int i = 0; i < ocuIds.size(); ++i) {
        values.put("display_order", i);
        result = updateRows("ocu_info_list", values,
            "current_user_id = ? and public_person_id = ?",
            new String[] { String.valueOf(currentUserID), ocuIds.get(i) });
      }
    }
    return result;
  }

  /**
   * marks the given message ids as read
   *
   * @return the message ids, which is not marked as read, or null if there is no current identity
   */
  public List<Integer> markMessagesRead(List<Integer> messageIds) {
    // Without a current user and identity, nothing is touched and null is returned. Callers must
    // tell this apart from an empty list, which means every id was marked.
    UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
    if (ua != null && ua.getCurrentIdentity() != null) {
      ua.getCurrentIdentity();
      List<Integer> unmarkedMessageIds = null;
      synchronized (lock) {
        unmarkedMessageIds = new ArrayList<Integer>();
        ContentValues values = new ContentValues();
        // Each id is updated on its own. An id is reported back when its update throws (ret stays
        // -1) or matches no row (ret 0). For example, ids [4,9] where only 4 exists return [9].
        for (int messageId : messageIds) {
          int ret = -1;
          try {
            // unread is stored as the text "false", matching the string booleans used in the other
            // queries.
            values.put("unread", String.valueOf(false));
            ret = updateRows("message_list", values, "account_id = ? and message_id = ?",
                new String[] { String.valueOf(ua.getAccount_id()), String.valueOf(messageId) });
          } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
          }
          if (ret <= 0) {
            unmarkedMessageIds.add(Integer.valueOf(messageId));
          }
        }
      }
      return unmarkedMessageIds;
    }

    return null;
  }

  /**
   * Pages backward from a known message: rows with local_sort_id below firstMessageLocalSortId,
   * status not 4 and only_reply_message not "true", at most maxCount of them. Passing the sort id
   * of the oldest loaded message fetches the page just before it, and the list comes back newest
   * first.
   */
  public List<ConversationMessage> queryOlderMessages( int conversationId,int currentUserId, String firstMessageLocalSortId, int maxCount) {
    synchronized (lock) {
      List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
      Cursor cursor = null;
      try {
        cursor = rawQuery(
                "SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and local_sort_id < ?  and status <> ? and (only_reply_message IS NULL or only_reply_message != ?) ORDER BY local_sort_id DESC, created_at ASC LIMIT ?",
                new String[] { String.valueOf(conversationId), String.valueOf(currentUserId), firstMessageLocalSortId,
                        String.valueOf(4), String.valueOf(true),String.valueOf(maxCount)
                        });
        if (cursor != null) {
          while (cursor.moveToNext()) {
            ConversationMessage m = new ConversationMessage();
            readMessage(m, cursor);
            messages.add(m);
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return messages;
    }
  }

  /**
   * Returns messages in the inclusive local_sort_id range [startSortId, endSortId] whose sender is
   * in the comma-separated senderIds, skipping rows whose sender_id equals currentUserId. The
   * inner query sorts newest first, and the outer one only filters by sender.
   */
  public List<ConversationMessage> queryMessagesBySenders( int conversationId,int currentUserId, String startSortId, String endSortId, String senderIds) {
    synchronized (lock) {
      List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
      Cursor cursor = null;
      try {
        // Argument order must follow placeholder order: the five fixed values come first, then the
        // sender ids that bindIdList appends for the IN list.
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(conversationId));
        args.add(String.valueOf(currentUserId));
        args.add(String.valueOf(currentUserId));
        args.add(startSortId);
        args.add(endSortId);
        // When senderIds holds no usable id, the IN list is left empty and no sender argument is
        // added.
        String senderPlaceholders = bindIdList(senderIds, args);
        cursor = rawQuery(
                "SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and sender_id <> ?  and local_sort_id >= ?  and local_sort_id <= ? ORDER BY local_sort_id DESC) where sender_id in ("+senderPlaceholders+")",
                args.toArray(new String[0]));
        if (cursor != null) {
          while (cursor.moveToNext()) {
            ConversationMessage m = new ConversationMessage();
            readMessage(m, cursor);
            messages.add(m);
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return messages;
    }
  }

  /**
   * Loads every message of one thread, picked by root_message_id, leaving out status 4. The outer
   * ORDER BY replaces the inner DESC sort, so the list runs oldest to newest by local_sort_id,
   * with created_at breaking ties.
   */
  public List<ConversationMessage> queryThreadMessages(int conversationId,int currUserId,int rootMessageId){
    synchronized (lock) {
      List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
      Cursor cursor = null;
      String sql = "SELECT * FROM (SELECT * FROM message_list"
              + " where conversation_id = ? and current_user_id = ? and root_message_id = ? and status <> ? ORDER BY local_sort_id DESC ) ORDER BY local_sort_id ASC, created_at ASC ";
      String[] params = new String[]{String.valueOf(conversationId), String.valueOf(currUserId), String.valueOf(rootMessageId), String.valueOf(4)};
      try {
        cursor = rawQuery(sql, params);
        if (cursor != null) {
          while (cursor.moveToNext()) {
            ConversationMessage m = new ConversationMessage();
            readMessage(m, cursor);
            messages.add(m);
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return messages;
    }
  }

  /**
   * Inserts the messages and, if asked, saves the id and seq of the newest one as the last message info.
   *
   * @return the row id of the last insert, or -1
   */
  public int insertMessages(List<ConversationMessage> messages,int tconversationid, boolean updateLastMessageInfo) {
    // The last message id and seq are read once from preferences for the current user. They form
    // the baseline that an incoming seq must exceed.
    synchronized (lock) {
      int ret = -1;
      int[] lastMessageInfo = MXPreferenceEngine.getInstance(context).getConversationLastMessageInfo(MXCacheManager.getInstance().getCurrentUser());
      // Index 0 holds the message id and index 1 the seq, matching the order later passed to
      // saveConversationLastMessageInfo.
      int lastMessageID = lastMessageInfo[0];
      int lastSeqNum = lastMessageInfo[1];
      MXLog.log("mxpush", "[DB] inserted msg list lastMessageID is {} and lastMessageSeq is {}", lastMessageID, lastSeqNum);
      for (int i = 0; i < messages.size(); ++i) {
        ConversationMessage message = messages.get(i);
        ContentValues values = new ContentValues();
        // fillMessageValues maps the message and tconversationid into column values. A fresh
        // ContentValues per message keeps one message's columns out of the next.
        fillMessageValues(tconversationid, message, values);
        try {
          // ret is overwritten by each insert that does not throw, so it reports the last
          // successful insert's result, not a count. A failed insert is logged and the loop moves
          // on.
          ret = (int) insertRow("message_list", null, values);
          MXLog.log("mxpush", "[DB] inserted msg list id is {} and seq is {}", message.getMessage_id(), message.getSeq());
          MXLog.log("mxmessage", "[fromlastseen]  insert success msg id {} ", message.getMessage_id());

        } catch (Exception e) {
          MXLog.log("mxpush", "[DB] inserted msg list fail id is {}", message.getMessage_id());
          MXLog.log("mxmessage", "[fromlastseen]  insert exception is {}", e);
          MXLog.e("mx_app_warning", e);
        }

        if (updateLastMessageInfo) {
          // Tracks the highest seq seen, including messages whose insert threw. Example: a stored
          // seq of 10 and incoming seqs 8, 12, 11 leave lastSeqNum at 12 with that message's id.
          if (message.getSeq() > lastSeqNum) {
            lastSeqNum = message.getSeq();
            lastMessageID = message.getMessage_id();
          }
        }
      }

      // Preferences are written only when the seq actually advanced past the stored value. A batch
      // holding only older or equal seqs leaves the saved info unchanged.
      if (updateLastMessageInfo) {
        if (lastSeqNum > lastMessageInfo[1])
          MXPreferenceEngine.getInstance(context).saveConversationLastMessageInfo(lastMessageID, lastSeqNum,tconversationid);
      }

      return ret;
    }
  }

  /**
   * Removes the missing_message entry for one seq of an account and returns the deleted row count,
   * which is 0 if the entry was not there.
   */
  public int deleteMissingMessage(int accountID, int lastSeqNum) {
    synchronized (lock) {
      return deleteRows("missing_message", "account_id = ? and seq = ?",
          new String[] { String.valueOf(accountID), String.valueOf(lastSeqNum) });
    }
  }

  /**
   * Works like deleteMissingMessage, but on missing_card_message_list.
   */
  public int deleteMissingCardMessage(int accountID, int lastSeqNum) {
    synchronized (lock) {
      return deleteRows("missing_card_message_list", "account_id = ? and seq = ?",
              new String[] { String.valueOf(accountID), String.valueOf(lastSeqNum) });
    }
  }

  /**
   * Deletes the user's personal contact row for one person and returns how many rows were removed.
   */
  public int deletePersonalContact(int currentUserId, int personId) {
    synchronized (lock) {
      return deleteRows("personal_contact_list", "current_user_id = ? and person_id = ?",
              new String[] { String.valueOf(currentUserId), String.valueOf(personId) });
    }
  }

  /**
   * Upserts app store entries one by one. An existing (app_id, current_user_id) row is updated
   * column by column, and a new one goes through insertAppInfo. ret adds up update counts and is
   * handed to insertAppInfo, whose return value replaces it. Categories collected along the way go
   * to markAppsDefaultInstalled once at the end.
   */
  public int saveAppInfos(List<AppInfo> appInfos) {

    synchronized (lock) {
      int ret = 0;

      // categories of default-installed apps
      List<String> defaultCategories = new ArrayList<>();

      for (int i = 0; i < appInfos.size(); ++i) {
        AppInfo appInfo = appInfos.get(i);

        // The existence check uses the same app_id and current_user_id pair as the update's where
        // clause below.
        if (hasAppStoreApp(appInfo.getApp_id(), appInfo.getCurrent_user_id())) {
          // update
          ContentValues values = new ContentValues();
          values.put("oid", appInfo.getOid());
          values.put("android_launcher", appInfo.getAndroid_launcher());
          values.put("type", appInfo.getType());
          values.put("description", appInfo.getDescription());
          values.put("avatar_url", appInfo.getAvatar_url());
          values.put("auth_enable", appInfo.isAuth_enable());
          values.put("name", appInfo.getName());
          values.put("common_use", appInfo.getCommonUse());

          // Rows whose type is not 0 get the full set of install and version columns. Type 0 rows
          // take the bundled_install, depth and child app list branch below.
          if (appInfo.getType() != 0) {

            values.put("is_default_install", appInfo.isIs_default_install());
            values.put("network_id", appInfo.getNetwork_id());
            values.put("package_name", appInfo.getPackage_name());
            values.put("upgrade_info_url", appInfo.getUpgrade_info_url());
            values.put("url", appInfo.getUrl());
            values.put("version", appInfo.getVersion());
            values.put("version_code", appInfo.getVersion_code());
            values.put("show_in_flipper", appInfo.getShow_in_flipper());
            values.put("flipper_avatar_url", appInfo.getFlipper_avatar_url());
            values.put("hidden", appInfo.isHidden());
            // Storing Integer.MAX_VALUE minus the server order inverts it. Order 5 becomes
            // 2147483642 and order 9 becomes 2147483638, so an ascending sort on app_order puts
            // the larger server order first.
            values.put("app_order", Integer.MAX_VALUE - appInfo.getApp_order());

            if (appInfo.getCategories() != null) {
              StringBuilder sbCategory = new StringBuilder();
              // Categories are joined with commas, so ["office","hr"] gives "office,hr", and a
              // null list stores an empty string. For default-installed apps, each category is
              // also added once to defaultCategories.
              for (int j = 0; j < appInfo.getCategories().size(); j++) {
                String category = appInfo.getCategories().get(j);

                if (appInfo.isIs_default_install()) {
                  if (!defaultCategories.contains(category)) {
                    defaultCategories.add(category);
                  }
                }

                if (j == 0) {
                  sbCategory.append(category);
                } else {
                  sbCategory.append(",").append(category);
                }
              }
              values.put("categories", sbCategory.toString());
            } else {
              values.put("categories", "");
            }

            values.put("max_version_fingerprint", appInfo.getMax_version_fingerprint());
            values.put("max_version_size", appInfo.getMax_version_size());
            // These two flags are stored as the text "true" or "false" rather than as booleans.
            values.put("intranet_enable", String.valueOf(appInfo.isIntranet_enable()));
            values.put("internet_enable", String.valueOf(appInfo.isInternet_enable()));
          } else {
            values.put("bundled_install", appInfo.isBundled_install());
            values.put("depth", appInfo.getDepth());

            // When the server order is set to rule permanently, app_order and the child app list
            // are stored exactly as the server sent them, discarding any locally kept order.
            if (PreferenceUtils.getBoolean(context,
                    "mx_appcenter_display_order_by_server_forever", false)) {
              values.put("app_order", appInfo.getApp_order());
              values.put("appsID", joinStrings(appInfo.getApps()));
            } else {
              // Otherwise the server app_order is stored only when category display is on, and the
              // child list is merged with the stored one.
              if (PreferenceUtils.getBoolean(context, "mx_appcenter_category_show", false)) {
                values.put("app_order", appInfo.getApp_order());
              }

              if (appInfo.getApps() != null) {
                List<String> newOnLineApps = appInfo.getApps();
                AppInfo oldOfflineApp = getAppInfo2(appInfo.getCurrent_user_id(), appInfo.getApp_id());
                List<String> oldOfflineApps = oldOfflineApp.getApps();

                String appids;
                // With no stored child list, the new list is stored as it is.
                if(oldOfflineApps == null || oldOfflineApps.isEmpty()){
                  appids = joinStrings(newOnLineApps);
                }else{
                  // keep the stored order of apps still online, then append new ones
                  List<String> finalApps = new ArrayList<>();
                  // Example: stored [a,b,c] and online [c,a,d] give [a,c] after this loop (b is
                  // dropped) and [a,c,d] after the append loop. The result is then joined by
                  // joinStrings.
                  for(int j=0;j< oldOfflineApps.size();j ++ ){
                    if(newOnLineApps.contains(oldOfflineApps.get(j))){
                      finalApps.add(oldOfflineApps.get(j));
                    }
                  }
                  for(String newApp : newOnLineApps){
                    if(!finalApps.contains(newApp)){
                      finalApps.add(newApp);
                    }
                  }
                  appids = joinStrings(finalApps);
                }
                values.put("appsID", appids);
              }
            }
          }

          // A failed update is logged and skipped, leaving ret unchanged for that app.
          try {
            ret += updateRows("appstore_app_list", values, "app_id = ? and current_user_id = ?",
                    new String[]{String.valueOf(appInfo.getApp_id()),
                            String.valueOf(appInfo.getCurrent_user_id())});
          } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
          }

        } else
          ret = insertAppInfo(appInfo, ret, defaultCategories);
      }

      // markAppsDefaultInstalled runs once, after the loop, and only when defaultCategories is
      // non-empty. That list is filled above and is also passed to insertAppInfo.
      if (!defaultCategories.isEmpty()) {
        markAppsDefaultInstalled(defaultCategories);
      }
      return ret;
    }
  }

  /**
   * Returns true when at least one appstore_app_list row matches the app id and user. It takes no
   * lock itself and is called from saveAppInfos while the lock is held.
   */
  public boolean hasAppStoreApp(String appId, int currentUserId){
    Cursor cursor = null;
    boolean result = false;
    try {
      cursor = rawQuery("SELECT count(0) FROM appstore_app_list where app_id = ? and current_user_id = ?",
              new String[] { appId, String.valueOf(currentUserId)});
      if (cursor != null) {
        if(cursor.moveToFirst() && cursor.getInt(0) > 0){
          result = true;
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Returns the quick plugin with the given id for one user and conversation, or null.
   * fillQuickApp copies the first matching row.
   */
  public MXChatQuickApp queryQuickApp(int userId, int conversationId, int pluginId){
    synchronized (lock) {
      MXChatQuickApp quickApp = null;
      Cursor cursor = null;
      try {
        cursor = rawQuery(
                "SELECT * FROM chat_quick_plugin_list"
                        + " where current_user_id = ? and conversation_id = ? and id = ?",
                new String[] { String.valueOf(userId),
                        String.valueOf(conversationId), String.valueOf(pluginId) });
        if (cursor != null && cursor.moveToFirst()) {
          quickApp = new MXChatQuickApp();
          fillQuickApp(cursor, quickApp);
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return quickApp;
    }
  }

  /**
   * Collects the distinct formatted dates of a conversation's messages, leaving out system
   * messages, revoked messages and secret chats. A senderId of 0 or below means any sender, and a
   * null or empty messageTypes means any type.
   */
  public List<String> queryMessageDates(int conversationId,int currentUserId, int senderId,String... messageTypes){
    synchronized (lock) {

      List<String> newMessageSortDates = new ArrayList<>();
      Cursor cursor = null;
      try {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM message_list ");

        sql.append( " where conversation_id = ? ");
        args.add(String.valueOf(conversationId));
        sql.append(" and current_user_id = ? ");
        args.add(String.valueOf(currentUserId));

        sql.append(" and message_type != 'system_message' and message_type != 'revoked_message' ");
        if(senderId > 0){
          sql.append(" AND sender_id = ? ");
          args.add(String.valueOf(senderId));
        }
        if(messageTypes!=null&&messageTypes.length>0){

          StringBuilder messageTypeArgs = new StringBuilder();
          messageTypeArgs.append("( ");
          // Example: types ("image","file") produce "( ?, ?)", and both values are appended to
          // args after any sender id, so placeholders and arguments stay aligned.
          for(int i =0;i<messageTypes.length;i++) {
            String key = messageTypes[i];

            // each type is bound as a parameter
            messageTypeArgs.append("?");
            args.add(key);
            if (i < messageTypes.length - 1)
              messageTypeArgs.append(", ");
          }
          messageTypeArgs.append(")");

          sql.append("AND message_type IN  "+messageTypeArgs.toString()+" ");

        }
        sql.append("and (is_secret_chat = 'false' or is_secret_chat is NULL) ");

        sql.append("ORDER BY created_at DESC ");

        // Any exception while building, querying or formatting is printed, and the dates gathered
        // so far are returned.
        cursor = rawQuery(sql.toString(),args.toArray(new String[0]));

        if (cursor != null) {
          while (cursor.moveToNext()) {
            String s = cursor.getString(cursor.getColumnIndex("created_at"));
            // created_at is read as epoch milliseconds; a row without one is skipped. Dates are
            // deduplicated while keeping first-seen order, so the list runs newest first.
            if (TextUtils.isEmpty(s) || !TextUtils.isDigitsOnly(s)) {
              continue;
            }
            String newMessageSortDate = DateFormatUtils.format(new Date(Long.parseLong(s)));
            if (!newMessageSortDates.contains(newMessageSortDate)) {
              newMessageSortDates.add(newMessageSortDate);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return newMessageSortDates;
    }
  }

  /**
   * Returns true when a vip_contact_list row exists for the user and person. Like hasAppStoreApp,
   * it reads a count(0) and takes no lock.
   */
  public boolean isVipContact(int currUid,int personId){
    Cursor cursor = null;
    boolean result = false;
    try {
      cursor = rawQuery("SELECT count(0) FROM vip_contact_list"
                      + " where current_user_id = ? and person_id = ?",
              new String[] { String.valueOf(currUid), String.valueOf(personId)});
      if (cursor != null) {
        if(cursor.moveToFirst() && cursor.getInt(0) > 0){
          result = true;
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Lists card-message file records of a conversation with message_status 0 and
   * card_component_display "true", newest first. fileName matches as a substring, so any % or _ in
   * it act as LIKE wildcards. A senderId of -1 means any sender. The time window applies only when
   * both bounds are set and minDate < maxDate, and both bounds are exclusive.
   */
  public List<ChatFileWrap> queryCardFiles(int conversationId,int currentUserId, String fileName,int senderId,long minDate,long maxDate){
    synchronized (lock) {

      List<ChatFileWrap> newMessageSortDates = new ArrayList<>();
      Cursor cursor = null;
      try {

        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM chat_file_record_list ");

        sql.append( " where conversation_id = ? ");
        args.add(String.valueOf(conversationId));

        sql.append(" and current_user_id = ? ");
        args.add(String.valueOf(currentUserId));

        sql.append(" and message_status = ? ");
        args.add(String.valueOf(0));

        sql.append(" and card_component_display = ? ");
        args.add(String.valueOf(true));

        sql.append(" and message_type = 'card_message' ");
        if(fileName!=null&&!fileName.trim().isEmpty()){
          sql.append(" and file_name like ? ");
          args.add("%"+fileName+"%");
        }
        if(senderId != -1){
          sql.append(" and  message_sender_id = ? ");
          args.add(String.valueOf(senderId));
        }
        // If either bound is -1 or minDate is not below maxDate, no time condition is added and
        // every date qualifies.
        if(minDate != -1 &&maxDate != -1 &&minDate < maxDate ){
          sql.append(" and  message_create_time > ? and message_create_time < ? ");
          args.add(String.valueOf(minDate));
          args.add(String.valueOf(maxDate));
        }

        sql.append(" ORDER BY message_create_time DESC");

        cursor = rawQuery(sql.toString(),args.toArray(new String[0]));

        if (cursor != null) {
          while (cursor.moveToNext()) {
            ChatFileWrap chatFileWrap =  new ChatFileWrap();
            readChatFile(chatFileWrap,cursor);
            newMessageSortDates.add(chatFileWrap);
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      cursor.close();

      return newMessageSortDates;
    }
  }

  /**
   * Reports whether any message with message_id at or above startMessageID came from one of the
   * comma-separated sender ids, not counting rows whose sender_id equals currentUserId. The ORDER
   * BY inside the subquery has no effect on the count.
   */
  public boolean hasMessagesFromSenders(int conversationId,int currentUserId, int startMessageID, String filterSenderIds){
    Cursor cursor = null;
    boolean result = false;
    try {
      List<String> args = new ArrayList<>();
      args.add(String.valueOf(conversationId));
      args.add(String.valueOf(currentUserId));
      args.add(String.valueOf(currentUserId));
      args.add(String.valueOf(startMessageID));
      // bindIdList appends the sender ids after the four fixed arguments, matching the placeholder
      // order in the SQL.
      String senderPlaceholders = bindIdList(filterSenderIds, args);
      String sql = "SELECT count(0) FROM ("
              + "SELECT sender_id, message_id FROM message_list"
              + " where conversation_id = ? and current_user_id = ? and sender_id <> ? and message_id >= ? ORDER BY created_at DESC) where sender_id in ("+senderPlaceholders+")";

      String[] params = args.toArray(new String[0]);
      cursor = rawQuery(sql, params);
      if (cursor != null) {
        if(cursor.moveToFirst() && cursor.getInt(0) > 0){
          result = true;
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Turns a comma-separated id string into IN-list placeholders and appends each id to args. Ids
   * are trimmed and blank pieces are skipped, so " 3, ,7" yields "?, ?" and args gains "3" and
   * "7". A null or all-blank string returns an empty string and adds nothing.
   */
  private static String bindIdList(String ids, List<String> args) {
    StringBuilder placeholders = new StringBuilder();
    if (ids != null) {
      for (String id : ids.split(",")) {
        String trimmed = id.trim();
        if (trimmed.isEmpty()) {
          continue;
        }
        if (placeholders.length() > 0) {
          placeholders.append(", ");
        }
        placeholders.append("?");
        args.add(trimmed);
      }
    }
    return placeholders.toString();
  }

  /**
   *  更新 conversation 的prohibited_user_ids 值
   */
  public int updateProhibitedUserIds(Conversation conversation) {
    // Writes only prohibited_user_ids, to the row matching the conversation's id and user, and
    // returns the number of updated rows.
    synchronized (lock) {
      int updateResutl = 0;

      ContentValues values = new ContentValues();
      values.put("prohibited_user_ids",conversation.getProhibitedUserIds());
      updateResutl = updateRows("conversation_list", values,
              "conversation_id = ? and current_user_id = ?",
              new String[] { String.valueOf(conversation.getConversation_id()),
                      String.valueOf(conversation.getCurrent_user_id()) });

      return updateResutl;
    }
  }

	/**
	 * Table that updateLastUsedEmojiGroups writes to.
	 */
	private static final String emojiGroupTable = "emoji_group_list";

	private static final String chatGraphTable  = "chat_graph_list";

	// 聊天文件记录表
	private static final String chatFileRecordTable        = "chat_file_record_list";

	private static final String cardDataSseRecordTable     = "card_data_sse_record_list";

	private static final String cardFaqLastMessageTable    = "card_faq_last_message_by_conversation_list";

	/**
	 * 获取当前账号所有未删除的会话信息
	 */
	public List<Conversation> listConversations(int current_user_id) {
		// Lists the user's conversations whose state is not 2 and whose delete_type is "false" or
		// NULL. The query has no ORDER BY, so the order is not defined.
		synchronized (lock) {
			List<Conversation> conversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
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
		// Deletes the user's personal contacts whose person_id is in list and returns the number
		// of rows removed. A null, empty or all-blank list deletes nothing and returns 0.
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
					// Each id adds "?,", and the trailing comma is removed below. For example, ids
					// ["4","","8"] give "?,?" with args [user, 4, 8].
					in.append("?").append(",");
					args.add(id);
				}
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
		// Appends to the caller's list rather than returning a new one. The query filters on
		// local_sort_id alone, so up to size matches from any conversation or user can be added.
		synchronized (lock) {
			Cursor cursor = null;
			try {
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
		// Overwrites unread_msg_count with the given total on every conversation of the user that
		// shares customKey, and returns the updated row count.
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
		// Returns -1 when no user is cached or the update throws. Otherwise it returns the number
		// of rows matching message_id and current_user_id, rewritten from fillMessageValues with
		// the account id as its first argument.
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
		// Reads up to limit rows with state 0, newest local_sort_id first, and keeps only the
		// first one's id, so a limit of 1 gives the same answer. A limit of 0 reads no rows and
		// yields -1. This method runs without taking the lock.
		List<ConversationMessage> sendMessages = new ArrayList<ConversationMessage>();
		Cursor cursor = null;
		try {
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
		// The inner query takes the newest limit messages (status not 4, not reply-only), and the
		// outer query puts them oldest first. With is_unread_message set, the loop stops after the
		// first row, which is the oldest of that window: with limit 20 it returns the 20th newest
		// message.
		synchronized (lock) {
			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? and (only_reply_message IS NULL or only_reply_message != ?) ORDER BY local_sort_id DESC limit ?) ORDER BY local_sort_id ASC",
								new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), String.valueOf(4), String.valueOf(true), String.valueOf(limit) });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage message = new ConversationMessage();
						readMessage(message, cursor);

						messages.add(message);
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
		// start is an offset counted from the newest message. Start 0 with pagesize 20 gives the
		// newest 20, and start 20 gives the 20 before them. Each page comes back oldest first,
		// with created_at breaking ties.
		synchronized (lock) {
			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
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
		// Returns all system_message rows of the conversation, oldest first. The outer ascending
		// ORDER BY replaces the inner descending one.
		synchronized (lock) {
			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and message_type = ? ORDER BY local_sort_id DESC ) ORDER BY local_sort_id ASC", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), "system_message" });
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
		// Counts every message that is not a system_message, including the status 4 and reply-only
		// rows that the list queries leave out. Returns 0 when nothing matches.
		synchronized (lock) {
			int count = 0;
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT count(0) FROM message_list where conversation_id = ? and current_user_id = ? and message_type != ?", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id), "system_message" });
				if (cursor != null) {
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


	/**
	 * Lists a conversation's image messages newest first, skipping status 4 and secret chats. A
	 * person_id of -1 means any sender. The created_at window applies only when both bounds differ
	 * from -1 and startTime < endTime, and its bounds are exclusive.
	 */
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
				if (startTime != -1 && endTime != -1 && startTime < endTime) {
					sql.append(" and ").append(" created_at").append(" > ? and created_at < ? ");
					args.add(String.valueOf(startTime));
					args.add(String.valueOf(endTime));
				}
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
		// Lists every non-secret conversation of the user, including deleted rows and state 2
		// rows. They are sorted by display_order, then top_at, then update_at, all descending.
		// This method calls database.rawQuery directly rather than the rawQuery used by the other
		// methods.
		synchronized (lock) {
			List<Conversation> conversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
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
		// Deletes the ocu owner row of the user and public person and returns the deleted count.
		synchronized (lock) {
			return deleteRows("ocu_info_list", "current_user_id = ? and public_person_id = ?", new String[] { String.valueOf(account_id), String.valueOf(public_person_id) });
		}
	}


	/**
	 * 获取与某人的单聊会话
	 */
	public List<Conversation> findSingleConversations(int interlocutor_user_ids, int current_user_id) {
		// Finds one-to-one conversations: multi_user "false", state not 2, and
		// interlocutor_user_ids equal to the single id as text. A row whose column lists several
		// ids does not match.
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
		// Returns the user's conversation with the given custom_key, taking the latest update_at
		// if more than one exists, or null if none exists.
		synchronized (lock) {
			Conversation conversation = null;
			Cursor cursor = null;
			try {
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
			// Searches the JSON text in conv_scene_config for the template id in two forms. For id
			// 12, the LIKE pattern %"conv_scene_template_id":"12"% finds a quoted value. The GLOB
			// pattern *"conv_scene_template_id":12[^0-9]* finds a bare number, and [^0-9] stops 12
			// from matching 123.
			String tmplId_query_pattern_1 = "\"conv_scene_template_id\":".concat("\"").concat(String.valueOf(template_id)).concat("\"");
			String tmplId_query_pattern_2 = "\"conv_scene_template_id\":".concat(String.valueOf(template_id));
			List<Conversation> conversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
				// GLOB needs at least one character after the digits and is case-sensitive, while
				// LIKE ignores ASCII case.
				cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and (conv_scene_config like ? or conv_scene_config glob ? )", new String[] { String.valueOf(current_user_id), "%".concat(tmplId_query_pattern_1).concat("%"), "*".concat(tmplId_query_pattern_2).concat("[^0-9]*") });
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
		// Fetches messages by a comma-separated id list, with no user filter and without taking
		// the lock. Ids are trimmed and blanks dropped, so "5, ,9" yields "?,?" with args 5 and 9.
		// An empty or all-blank string returns an empty list without querying.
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
			if (args.isEmpty()) {
				return messages;
			}
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append("message_list").append(" where message_id in(").append(placeholders).append(")");
			Cursor cursor = null;
			try {
				cursor = rawQuery(sql.toString(), args.toArray(new String[0]));
				// Any error while reading stops the loop and is ignored, so the messages read
				// before it are returned.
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
				} catch (Exception ignored) {
				}
			}
		}
		return messages;
	}


	/**
	 * 更新回复条数
	 */
	public int updateReplyCount(int message_id, int reply_messages_count, int current_user_id) {
		// Sets reply_messages_count on the matching message row. The where clause compares
		// account_id with the current_user_id argument. Returns the updated row count.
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
		// Writes only the prohibited flag of the conversation row and returns the updated count.
		synchronized (lock) {
			ContentValues values = new ContentValues();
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
		// Returns true as soon as one row exists for the pair. It takes no lock and reads no
		// columns.
		Cursor cursor = null;
		try {
			cursor = rawQuery("SELECT * FROM conversation_list where current_user_id = ? and conversation_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(conversation_id) });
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
		// With neither flag set, it returns an empty list at once. isFile alone keeps rows with a
		// nonzero message_file_id, isCard alone keeps card_message rows, and both together apply
		// no type filter. A message_sender_id of -1 means any sender.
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
						// message_create_time is read as epoch milliseconds and formatted with
						// formatDate. Duplicates are dropped, so each date appears once, newest
						// first.
						String dateStr = DateFormatUtils.formatDate(new Date(cursor.getLong(cursor.getColumnIndex("message_create_time"))));
						if (!recordDates.contains(dateStr)) {
							recordDates.add(dateStr);
						}
					}
				}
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
		// Returns every card SSE record for all users, copying only card_id, current_user_id and
		// sse_url from each row.
		synchronized (lock) {
			List<CardSSEBean> records = new ArrayList<>();
			Cursor cursor = null;
			try {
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
		// Inserts each conversation as a new row, reusing one ContentValues that
		// conversationToValues fills for each item. Insert failures are ignored. The return value
		// is whatever the last non-throwing insertRow gave, or 0 when the list is empty or every
		// insert threw.
		synchronized (lock) {
			int row = 0;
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
		// Replaces each contact by first deleting the user's existing row for that person and then
		// inserting a fresh one. result adds the delete counts and insertRow's return values
		// together.
		synchronized (lock) {
			int result = 0;

			for (int i = 0; i < personalContacts.size(); i++) {
				ContentValues values = new ContentValues();
				ContactPeople personalContact = personalContacts.get(i);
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
		// Writes conversation_remark and waterline together, to the row of the conversation's id
		// and user.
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
		// Loops over all matching rows, so when several exist the last one read is returned.
		// Returns null when there is none.
		synchronized (lock) {
			ContactPeople vipcontact = null;
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT * FROM vip_contact_list where current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(vip_id) });
				if (cursor != null) {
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
		// Uses the same last-row-wins loop: returns the final matching app row for the user, or
		// null.
		synchronized (lock) {
			AppInfo app = null;
			Cursor cursor = null;
			try {
				cursor = rawQuery("SELECT * FROM appstore_app_list where current_user_id = ? and app_id = ? ", new String[] { String.valueOf(account_id), String.valueOf(appId) });
				if (cursor != null) {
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
		// Uses the instance monitor through synchronized rather than lock. whereArgs and values
		// are reused for each group, with only the uuid slot and the two columns changed. Any
		// Throwable is logged and stops the remaining groups.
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
		// Deletes all emoji rows of the group for the account from EmojiUtils, then deletes the
		// group itself when deleteGroup is true. If the first delete throws, the group is not
		// deleted and the error is only logged.
		MXLog.log("emoji", "[deleteEmojisByGroup]groupUuid:{}", groupUuid);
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
