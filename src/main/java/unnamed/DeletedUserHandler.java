/*
 * Batches user-deletion notices and strips the deleted users from the current account's group
 * conversations. Callers push network and user id pairs through deleteUser into a subject, and the
 * constructor's one-second buffer hands each window's list to processDeleteBatch. That method
 * groups user ids by network without duplicates. updateConversations then rewrites the matching
 * multi-user, non-secret conversations, clears the ids from the person cache, saves the changes
 * and refreshes the UI. After cancel disposes the subscription, deleteUser still accepts calls but
 * nothing is processed any more.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.chat.internal.ChatController;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DeletedUserHandler {

  /**
   * One deletion notice as a plain pair of ids; toString exists only for readable output.
   */
  static class DeleteUser {
    final String userId;

    final String networkId;

    public DeleteUser(String userId, String networkId) {
      this.userId = userId;
      this.networkId = networkId;
    }

    @Override
    public String toString() {
      return "DeleteUser{" +
          "userId='" + userId + '\'' +
          ", networkId='" + networkId + '\'' +
          '}';
    }
  }

  /**
   * Volatile so that the double-checked locking in getInstance never lets another thread see a
   * half-built instance.
   */
  private static volatile DeletedUserHandler instance;

  public static DeletedUserHandler getInstance() {
    if (instance == null) {
      synchronized (DeletedUserHandler.class) {
        if (instance == null) {
          instance = new DeletedUserHandler();
        }
      }
    }

    return instance;
  }

  private final PublishSubject<DeleteUser> deleteSubject = PublishSubject.create();

  private Disposable subscription;

  private DeletedUserHandler() {
    // Deletions are collected over one second and processed together
    subscription = deleteSubject.buffer(1000L, TimeUnit.MILLISECONDS)
        .observeOn(Schedulers.newThread())
        .subscribe(this::processDeleteBatch);
  }

  public void cancel() {
    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
    }
  }

  /**
   * The arguments come network first, but DeleteUser's constructor takes the user id first.
   */
  public void deleteUser(String networkId, String userId) {
    deleteSubject.onNext(new DeleteUser(userId, networkId));
  }

  /**
   * Goes through a HashSet, so duplicates collapse and order is lost: {"3","5","3"} minus "5"
   * gives "3". A null array gives an empty string.
   */
  private String joinWithoutId(String[] ids, final String remove) {
    if (ids == null) {
      return "";
    }

    Set<String> set = new HashSet<>(Arrays.asList(ids));
    set.remove(remove);

    return String.join(",", set);
  }

  private void processDeleteBatch(List<DeleteUser> buffer) throws Exception {
    Map<String, List<String>> deleteUsers = new HashMap<>();
    for (DeleteUser user : buffer) {
      if (user == null) {
        continue;
      }
      String networkId = user.networkId;
      String userId = user.userId;

      // Groups by network and skips repeats. For example, (n1,7), (n1,7), (n2,9) becomes {n1:[7],
      // n2:[9]}.
      List<String> networkUsers = deleteUsers.get(networkId);
      if (networkUsers == null) {
        networkUsers = new ArrayList<>();
        networkUsers.add(userId);
      } else if (!networkUsers.contains(userId)) {
        networkUsers.add(userId);
      }

      deleteUsers.put(networkId, networkUsers);
    }

    updateConversations(deleteUsers);

  }

  private void updateConversations(Map<String, List<String>> buffer) {
    if (buffer == null) {
      return;
    }

    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
    if (userAccount == null) {
      return;
    }

    Map<String, UserIdentity> identityMap = userAccount.getIdentityMap();
    if (identityMap == null) {
      return;
    }

    List<Conversation> updatedConversations = new ArrayList<>();
    for (Map.Entry<String, List<String>> entry : buffer.entrySet()) {
      String networkId = entry.getKey();
      List<String> userIds = entry.getValue();

      if (userIds == null || userIds.isEmpty()) {
        continue;
      }

      UserIdentity identity = identityMap.get(networkId);
      if (identity == null) {
        continue;
      }

      // The account's local id for this network selects which stored conversations are listed.
      int userId = identity.getId();

      List<String> allIds = new ArrayList<>();
      List<Conversation> conversationList = ChatDatabase.getInstance(ContextProvider.getContext()).listConversations(userId);
      for (String id : userIds) {
        // Only non-empty, all-digit ids go on. Any other id is neither removed from conversations
        // nor dropped from the cache.
        if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
          continue;
        }

        allIds.add(id);

        for (Conversation conversation : conversationList) {
          if (conversation == null
              || !conversation.isMultiUser()
              || conversation.isSecretChat()) {
            continue;
          }

          // The stored member list itself is left as is. Only the derived interlocutor ids and the
          // admin, VIP and prohibited lists are rewritten.
          String[] user_ids = conversation.getUser_ids();
          if (user_ids != null) {
            List<String> memberIds = Arrays.asList(user_ids);
            if (memberIds.contains(String.valueOf(id))) {
              String interlocutorIds = joinWithoutId(user_ids, id);
              conversation.setInterlocutor_user_ids(interlocutorIds);
              conversation.convertInterlocutor_user_name(ContextProvider.getContext());

              // One conversation can match several deleted ids, so it is queued once. This relies
              // on Conversation's equals.
              if (!updatedConversations.contains(conversation)) {
                updatedConversations.add(conversation);
              }

              conversation.setAdmin_user_ids(removeIdFromCsv(conversation.getAdmin_user_ids(), id));
              conversation.setVip_ids(removeIdFromCsv(conversation.getVip_ids(), id));
              conversation.setProhibitedUserIds(removeIdFromCsv(conversation.getProhibitedUserIds(), id));
            }
          }
        }
      }

      // Runs once per network, after all of that network's ids are collected.
      MXPersonCacheHolder.getInstance().removePersons(ContextProvider.getContext(), allIds);
      ChatDatabase.getInstance(ContextProvider.getContext()).countPersonalContactsByIds(allIds, userId);

    }

    if (updatedConversations.isEmpty()) {
      return;
    }

    Conversation currentSelectedConversation = null;
    for (Conversation conversation : updatedConversations) {
      // Conversation ids are compared with the selected index. If several match, the last one
      // wins.
      if (conversation.getConversation_id() == ChatSettings.getInstance().getSelectedIndex()) {
        currentSelectedConversation = conversation;
      }
      ChatDatabase.getInstance(ContextProvider.getContext()).updateConversationMembers(conversation);
    }

    if (currentSelectedConversation != null) {
      // Only the open conversation is broadcast with its new members. The list refresh and unseen
      // dispatch below run for any change.
      Intent intent = new Intent("com.welbefen.action.conversation.update");
      intent.putExtra("updatedConversation", currentSelectedConversation);
      ContextProvider.getContext().sendBroadcast(intent);
    }

    ChatSettings.getInstance().markDirty();
    ChatController.getInstance().refreshChatList(ContextProvider.getContext());
    WBSysUtils.sendDispatchUnseen(ContextProvider.getContext(), false);
  }

  /**
   * A null CSV becomes an empty string, so these fields are never null after an update. For
   * example, "1,2,3" minus "2" gives "1" and "3" joined in set order.
   */
  private String removeIdFromCsv(String csv, String remove) {
    if (csv == null) {
      return "";
    }

    return joinWithoutId(csv.split(","), remove);
  }
}
