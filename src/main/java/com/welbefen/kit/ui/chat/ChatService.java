/*
 * Turns chat database entities into the web-plugin models MXConversation, MXMessage and MXPerson,
 * and runs four searches over the local chat database. The converters work synchronously, fill
 * person lists from the person cache and prefix relative avatar paths with the configured server
 * host. Each search builds a Runnable, submits it to the global thread pool and returns at once;
 * the runnable queries the database, enriches or filters the rows, and hands the final list to
 * callback.success on the pool thread. The database is opened with callback.getContext(), so the
 * callback must supply a context.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.plugin.web.model.MXMessage;
import com.welbefen.kit.plugin.web.model.MXPerson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatFileSearchItem;
import unnamed.ChatMessageUtils;
import unnamed.CardMessageParser;
import unnamed.DateUtils2;
import unnamed.FileUtils2;

/**
 * Holds no state apart from the static singleton, so one shared object serves all callers.
 */
public class ChatService {

  /**
   * volatile makes the double-checked locking in getInstance publish a fully built object to other
   * threads.
   */
  private static volatile ChatService instance;

  /**
   * Lazily creates the singleton; the second null check inside the lock stops two threads that
   * both passed the first check from creating two instances.
   */
  public static ChatService getInstance() {
    if (instance == null) {
      synchronized (ChatService.class) {
        if (instance == null) {
          instance = new ChatService();
        }
      }
    }
    return instance;
  }

  /**
   * Builds an MXConversation snapshot from a database Conversation. Avatar rule, with
   * File.separator being / on Android: img/a.png becomes host + /img/a.png, /img/a.png gets the
   * host prepended as is, and an empty value or one starting with http is kept unchanged.
   */
  @RequiresApi(api = Build.VERSION_CODES.N)
  public MXConversation convertMXConversation(Context context, Conversation conversation) {
    MXConversation mxConversation = new MXConversation();
    String avatarUrl = conversation.getAvatar_url();
    if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http")) {
      final String fileSeparator = File.separator;
      if (avatarUrl.startsWith(fileSeparator)) {
        avatarUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + avatarUrl;
      } else {
        avatarUrl =
            MXKit.getInstance().getKitConfiguration().getServerHost() + fileSeparator + avatarUrl;
      }
    }
    mxConversation.setAvatar_url(avatarUrl);
    mxConversation.setChatID(conversation.getConversation_id());
    mxConversation.setMultiUser(conversation.isMultiUser());
    mxConversation.setDraft(conversation.isDraft());
    mxConversation.setDisplay_order(conversation.getDisplay_order());
    mxConversation.setTop(conversation.isTop());

    mxConversation.setDraftText(conversation.getDraftText());
    mxConversation.setLast_msg_text(conversation.getLast_msg_text());
    mxConversation.setLast_msg_att_catalog(conversation.getLast_msg_att_catalog());
    mxConversation.setLast_msg_article_title(conversation.getLast_msg_article_title());

    mxConversation.setUnread_messages_count(conversation.getUnread_messages_count());
    mxConversation.setNotify(conversation.isNotify());
    // update_at holds epoch milliseconds as text; a non-numeric value is logged and the model's
    // update_at is never set, rather than failing the conversion.
    try {
      String time =
          DateUtils2.formateSmartDate(context, Long.parseLong(conversation.getUpdate_at()));
      mxConversation.setUpdate_at(time);
    } catch (NumberFormatException e) {
      Log.e("ChatService", e.getMessage(), e);
    }
    mxConversation.setInterlocutor_user_ids(conversation.getInterlocutor_user_ids());
    String[] interlocutoruids = conversation.getUser_ids();
    String conversationName = conversation.getConversation_name();
    if (TextUtils.isEmpty(conversationName)) {
      // A missing name becomes an empty string, so the model never carries a null name.
      conversationName = "";
    }
    mxConversation.setName(conversationName);

    // Order decides the type: a conversation with a positive ocu id is ocu even if it is also
    // multi-user, and custom is only reached for conversations that are not multi-user.
    if (conversation.getOcu_id() > 0) {
      mxConversation.setType("ocu");
    } else if (conversation.isMultiUser()) {
      mxConversation.setType("multi");
    } else if ("custom_conversation".equals(conversation.getType())) {
      mxConversation.setType("custom");
    } else {
      mxConversation.setType("single");
    }

    // Person list: the current identity first when it is not among the user ids, then every user
    // id in order. Example: current id 7 and ids 12,34 give persons 7,12,34; current id 12 gives
    // 12,34. Cache misses still add an empty MXPerson.
    List<MXPerson> persons = new ArrayList<MXPerson>();
    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
    if (currentUser != null) {
      int id = currentUser.getCurrentIdentity().getId();
      boolean includeCurrent = false;
      if (interlocutoruids != null) {
        for (String uid : interlocutoruids) {
          // Each uid must be numeric for Integer.valueOf; the boxed result is unboxed before the
          // comparison, so values are compared.
          if (!TextUtils.isEmpty(uid) && Integer.valueOf(uid) == id) {
            includeCurrent = true;
            break;
          }
        }
      }
      // 参与人中没有当前用户时，补上当前用户自己
      if (!includeCurrent) {
        persons.add(convertMXPerson(MXPersonCacheHolder.getInstance().getCachePersonByID(context, id)));
      }
    }
    if (interlocutoruids != null) {
      for (String uid : interlocutoruids) {
        persons.add(
            convertMXPerson(MXPersonCacheHolder.getInstance().getCachePersonByID(context, uid)));
      }
    }
    mxConversation.setPersons(persons);

    // The administrator is set only for a positive creator id; otherwise it stays unset.
    if (conversation.getCreator_id() > 0) {
      mxConversation.setAdministrator(convertMXPerson(
          MXPersonCacheHolder.getInstance().getCachePersonByID(context, conversation.getCreator_id())));
    }
    return mxConversation;
  }

  /**
   * A null input yields an empty MXMessage instead of null. created_at is epoch-millisecond text
   * turned into an ISO 8601 string; a non-numeric value is logged and created_at is set to null.
   */
  public MXMessage convertMXMessage(Context context, ConversationMessage conversationMessage) {
    MXMessage mxMessage = new MXMessage();
    if (conversationMessage == null) {
      return mxMessage;
    }
    mxMessage.setMessage_id(conversationMessage.getMessage_id());
    mxMessage.setSender_id(conversationMessage.getSender_id());
    String created_at = null;
    try {
      created_at = DateUtils2.formatIso8601(Long.parseLong(conversationMessage.getCreated_at()));
    } catch (NumberFormatException e) {
      Log.e("ChatService", e.getMessage(), e);
    }
    mxMessage.setCreated_at(created_at);
    mxMessage.setContent_type(conversationMessage.getContent_type());
    mxMessage.setBody_text(conversationMessage.getBody_text());
    mxMessage.setSize(conversationMessage.getSize());
    mxMessage.setDownload_url(conversationMessage.getDownload_url());
    mxMessage.setThumbnail_url(conversationMessage.getThumbnail_url());
    return mxMessage;
  }

  /**
   * Copies four identity fields; a null cache person gives an empty MXPerson, which keeps the
   * persons list free of null entries.
   */
  public MXPerson convertMXPerson(CachePerson person) {
    MXPerson mxPerson = new MXPerson();
    if (person == null) {
      return mxPerson;
    }
    mxPerson.setAvatar_url(person.getAvatar_url());
    mxPerson.setId(person.getPersonID());
    mxPerson.setLogin_name(person.getLogin_name());
    mxPerson.setName(person.getName());
    return mxPerson;
  }

  /**
   * Finds multi-user conversations whose name, member names or remark contain the query, ignoring
   * case, and returns at most retLimit of them.
   */
  public void searchConversation(final Context context, final int ownerId,
      final String originNameWithoutTrim, final int retLimit, final WBViewCallBack callback) {
    Runnable r = new Runnable() {
      @Override public void run() {
        List<Conversation> unnamedConversations =
            ChatDatabase.getInstance(callback.getContext()).listAllConversations(ownerId);
        List<Conversation> rstconversations = new ArrayList<>();

        // Only multi-user conversations with a non-empty interlocutor id list are collected;
        // single conversations fall through the empty branch and are never added.
        for (Conversation c : unnamedConversations) {
          StringBuilder sb = new StringBuilder();
          String ids = c.getInterlocutor_user_ids();
          if (TextUtils.isEmpty(ids)) {
            continue;
          }
          if (!c.isMultiUser()) {

          } else {
            String[] split = ids.split(",");
            for (int i = 0; i < split.length; i++) {
              if (TextUtils.isEmpty(split[i])) {
                continue;
              }
              CachePerson conversationPerson =
                  MXPersonCacheHolder.getInstance().getCachePersonByID(context, split[i]);
              // Persons missing from the cache or with role code 5 are left out of the member name
              // string.
              if (conversationPerson == null || conversationPerson.getRole_code() == 5) {
                continue;
              }
              // Names are joined with a trailing comma, e.g. Ann,Bob, and stored on the
              // conversation so the match step can search them.
              sb.append(conversationPerson.getName() + ",");
            }
            c.setInterlocutor_user_name(sb.toString());
            rstconversations.add(c);
          }
        }

        List<Conversation> readCacheConversations = new ArrayList<>();
        for (Conversation conversation : rstconversations) {
          String name = conversation.getName();
          String interlocutorName = conversation.getInterlocutor_user_name();
          String conversationRemark = conversation.getConversation_remark();
          // The query is matched as a case-insensitive substring against conversation name, member
          // names and remark; any one match is enough.
          if ((!TextUtils.isEmpty(name) && name.toLowerCase()
              .contains(originNameWithoutTrim.toLowerCase()))
              || (!TextUtils.isEmpty(interlocutorName) && interlocutorName.toLowerCase()
              .contains(originNameWithoutTrim.toLowerCase()))
              || (!TextUtils.isEmpty(conversationRemark) && conversationRemark.toLowerCase()
              .contains(originNameWithoutTrim.toLowerCase()))) {
            readCacheConversations.add(conversation);
          }
          // The check runs after every candidate, so the loop stops as soon as retLimit matches
          // are collected; with a negative retLimit the size never equals it and every match is
          // returned.
          if (readCacheConversations.size() == retLimit) {
            break;
          }
        }
        // The result is delivered on the pool thread, not the caller's thread.
        callback.success(readCacheConversations);
      }
    };
    ThreadPoolManager.getGlobalThreadPool().execute(r);
  }

  /**
   * Searches chat files by name for one owner, keeps those whose message still exists and is not
   * revoked, and turns each into a ChatFileSearchItem with title, description line and icon URL.
   */
  public void searchConversationFile(final int textType, final int ownerId,
      final String originNameWithoutTrim, final int pageSize, final int pageIndex,
      final WBViewCallBack callback) {
    Runnable r = new Runnable() {
      @Override public void run() {
        List<ChatFileWrap> fileWrapList = ChatDatabase.getInstance(callback.getContext())
                .queryChatFilesByName(ownerId, originNameWithoutTrim, pageIndex, pageSize*pageIndex);
        for (ChatFileWrap chatFile: fileWrapList){
          String message_type = chatFile.getMessage_type();
          int message_id = chatFile.getMessage_id();
          chatFile.getCard_id();
          int conversation_id = chatFile.getConversation_id();
          // Each file row costs two extra database reads here: its conversation and its message.
          Conversation conversation = ChatDatabase.getInstance(callback.getContext()).getConversation(conversation_id, ownerId);
          chatFile.setConversation(conversation);

          ConversationMessage  conversationMessage = ChatDatabase.getInstance(callback.getContext()).queryMessage(String.valueOf(message_id),String.valueOf(ownerId));
          if (conversationMessage==null||TextUtils.equals(conversationMessage.getMessage_type(),"revoked_message")){
            //如果消息为空或者被撤回了，则直接剔除不展示
            continue;
          }
          chatFile.setMessage(conversationMessage);
          // Card messages also get their parsed card body; a file without one is later dropped
          // unless its message is a plain file message.
          if(TextUtils.equals(message_type,"card_message")){
            CardMessageBody cardMessageBody =  CardMessageParser.getInstance().parseCardMessage(callback.getContext(), conversationMessage);
            if (cardMessageBody!=null) {
              chatFile.setCardBody(cardMessageBody);
            }
          }
        }
        List<ChatFileSearchItem> chatFileSearchItems = new ArrayList<>();
        for (ChatFileWrap chatFile :fileWrapList){
          if (chatFile==null){
            continue;
          }
          ChatFileSearchItem chatFileSearchItem = new ChatFileSearchItem();
          chatFileSearchItem.setChatFileWrap(chatFile);
          String file_name = chatFile.getFile_name();
          String filetype = chatFile.getFile_type();
            chatFileSearchItem.setTitle(file_name);

          // The description starts with the readable file size, then adds the sender name and the
          // origin conversation when they are known, separated by spaces.
          String resultDesc = WBSysUtils.getFileSize(chatFile.getFile_size());
          int message_sender_id =  chatFile.getMessage_sender_id();
          CachePerson person = MXPersonCacheHolder.getInstance()
                  .getCachePersonByID(callback.getContext(), message_sender_id);
          Conversation conversation = chatFile.getConversation();
          if (person!=null){
            String name = person.getName();
            resultDesc=resultDesc.concat(" ").concat(name);
          }
          if (conversation!=null){
            String conversationName = null;
            // Origin name rule: group conversations use remark, then group name, then member
            // names; OCU conversations use the owner's person name; others use the cached name of
            // the user id that ChatMessageUtils.getOtherUserId picks from the id list.
            if (conversation.isMultiUser()) {
              conversationName = conversation.getConversation_remark();
              if (TextUtils.isEmpty(conversationName)) {
                conversationName = conversation.getConversation_name();
                String interlocutor_user_name = conversation.getInterlocutor_user_name();
                if (TextUtils.isEmpty(conversationName)) {
                  // 无群名添加用户名
                  conversationName = interlocutor_user_name;
                }
              }
            } else if (conversation.isOCUConversation()) {
              int ocu_id = conversation.getOcu_id();
              ConversationOCUOwner ocuOwner = ChatDatabase.getInstance(callback.getContext())
                      .queryOcuOwner(ocu_id, ownerId);
              if (ocuOwner != null) {
                conversationName = ocuOwner.getPerson_name();
              }
            } else {
              String userIds = conversation.getInterlocutor_user_ids();
              String userId = ChatMessageUtils.getOtherUserId(userIds, ownerId);
              CachePerson userPerson = MXPersonCacheHolder.getInstance()
                      .getCachePersonByID(callback.getContext(), userId);
              if (userPerson != null) {
                conversationName = userPerson.getName();
              }
            }
            // Only a non-empty name adds the localized origin text, so a missing origin leaves
            // just size and sender.
            if (!TextUtils.isEmpty(conversationName)) {
              String originText = callback.getContext().getString(
                      R.string.mx_conversation_file_pick_download_origin,
                      conversationName);
              resultDesc=resultDesc.concat(" ").concat(originText);
            }
          }
          chatFileSearchItem.setStructureDesc(resultDesc);
          ConversationMessage conversationMessage = chatFile.getMessage();
          // && binds tighter than ||, so this reads as a non-null message in sender-file or
          // receive-file mode; such items use the message thumbnail as their icon.
          if (conversationMessage!=null && conversationMessage.getMessageMode()==ConversationMessage.Mode.SENDER_FILE ||
                  conversationMessage!=null && conversationMessage.getMessageMode()==ConversationMessage.Mode.RECEIVE_FILE){
              chatFileSearchItem.setAvatarUrl(conversationMessage.getThumbnail_url());
          }else {

           // Example: name report with empty type becomes report.unknow; name report with type pdf
           // becomes report.pdf; a name that already has a dot is kept, and the MIME type comes
           // from that name.
           if (TextUtils.isEmpty(filetype)) {
              filetype = "unknow";
            }
            if (!file_name.contains(".")){
              file_name=file_name.concat(".").concat(filetype);
            }
            String mimeType = MimeUtils.getMimeTypeByFileName(file_name);
            // A folder type overrides the MIME lookup so the icon helpers receive folder.
            if (!TextUtils.isEmpty(filetype) && "folder".equals(filetype)) {
              mimeType = "folder";
            }
            CardMessageBody cardMessageBody = chatFile.getCardBody();
            // Rows skipped at the revoked check have neither message nor card body, so they land
            // in this branch and are dropped here.
            if (cardMessageBody==null){
                continue;//没有卡片数据时不展示
            }
            String pluginContent = cardMessageBody.getPluginContent().getPluginContent();
            // The card's plugin content is JSON; its key field picks the cloud document icon set
            // for cloud_doc and the ordinary file icon set otherwise. If parsing yields null, the
            // item is still added, without an icon.
            JSONObject contentObject = JSON.parseObject(pluginContent);
              if (contentObject != null) {
                  String key = contentObject.getString("key");
                  if (TextUtils.equals("cloud_doc", key)) {
                      chatFileSearchItem.setAvatarUrl(FileUtils2.getCloudDocIconUrl(mimeType));
                  } else {
                      chatFileSearchItem.setAvatarUrl(FileUtils2.getFileIconUrl(mimeType));
                  }
              }
          }
          chatFileSearchItems.add(chatFileSearchItem);
        }
        // Delivered on the pool thread like the other searches.
        callback.success(chatFileSearchItems);
      }
    };
    ThreadPoolManager.getGlobalThreadPool().execute(r);
  }

  /**
   * Thin async wrapper: the text-message search and its limit are done entirely by
   * ChatDatabase.searchTextMessages.
   */
  public void searchConversationMsg(final int ownerId, final String originNameWithoutTrim,
      final int retLimit, final WBViewCallBack callback) {
    Runnable r = new Runnable() {
      @Override public void run() {
        List<ConversationMessage> searchMg = ChatDatabase.getInstance(callback.getContext())
            .searchTextMessages(ownerId, originNameWithoutTrim, retLimit);
        callback.success(searchMg);
      }
    };
    ThreadPoolManager.getGlobalThreadPool().execute(r);
  }

  /**
   * Same pattern for subscribed OCU owners; filtering and limit belong to
   * ChatDatabase.searchOcuOwners.
   */
  public void searchSubscribedOcu(final int ownerId, final String originNameWithoutTrim,
      final int retLimit, final WBViewCallBack callback) {
    Runnable r = new Runnable() {
      @Override public void run() {
        List<ConversationOCUOwner> ocuOwners = ChatDatabase.getInstance(callback.getContext())
            .searchOcuOwners(ownerId, originNameWithoutTrim, retLimit);
        callback.success(ocuOwners);
      }
    };
    ThreadPoolManager.getGlobalThreadPool().execute(r);
  }
}
