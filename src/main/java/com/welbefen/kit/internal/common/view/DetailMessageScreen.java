/*
 * Shows the circle messages of one thread in a pull-to-refresh list, fetched from CircleMessageApi
 * ten at a time. setQueryAndRefresh stores the thread id and query type, then calls onRefresh,
 * which replaces the adapter contents. onLoadMore appends the next page, using the id of the last
 * shown message as a cursor. Both paths then drop messages from unjoined groups, sort, notify and
 * call updateListState. As the adapter's action listener, it also opens the option, delete and
 * share dialogs; deletions go through the same service and, on success, refresh the adapter,
 * ChatSettings and the stored unread mark.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.MessageOptionBottomDialog;
import com.welbefen.kit.internal.common.view.dialog.ShareBottomDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatSettings;
import unnamed.CircleMessageAdapter;
import unnamed.CircleMessageApi;
import unnamed.FileOperationPopup;
import unnamed.MessageActionClickListener;
import unnamed.MessageActionListener;
import unnamed.MessageShareHelper;
import unnamed.PreferenceUtils;

public class DetailMessageScreen extends RelativeLayout implements
    IXListViewListener,
    MessageActionListener {

  /**
   * Page size for every fetch, and also the threshold updateListState uses to decide whether more
   * pages may exist.
   */
  private final int pageSize = 10;

  Context context;
  private XListView listView;
  CircleMessageAdapter adapter;
  CircleMessageApi messageService = new CircleMessageApi();

  /**
   * Adapter count captured when a load-more starts; the success callback inserts the new page at
   * this position.
   */
  int previousCount = 0;
  /**
   * Cursor sent to fetchMessages: -1 asks for the first page, otherwise it holds the id of the
   * last message already shown.
   */
  int lastMessageId = -1;

  /**
   * Sent with every fetch; it starts at -1 and getGroupID reports it.
   */
  int groupId = -1;
  int threadId;
  MessageQueryType queryType;

  ProgressBar progressBar;
  LinearLayout emptyView;

  private MessageOptionBottomDialog optionDialog;
  private DeleteBottomDialog deleteDialog;
  private ShareBottomDialog shareDialog;

  private boolean showAllReply;

  /**
   * progressBar and emptyView belong to the caller's layout, and this view only toggles their
   * visibility. Load-more starts disabled until updateListState sees messages.
   */
  public DetailMessageScreen(Context context, ProgressBar progressBar,
      LinearLayout emptyView) {
    super(context);
    this.context = context;
    this.progressBar = progressBar;
    this.emptyView = emptyView;

    // Read once at construction and passed to every fetch as the show-all-reply flag.
    showAllReply =
        PreferenceUtils.getBoolean(context, "mx_disable_circle_show_all_reply", false);
    View contentView =
        LayoutInflater.from(this.context).inflate(
            R.layout.mx_contact_message_screen, null);
    listView = (XListView) contentView.findViewById(R.id.xlist);
    float density = WindowUtils.getDisplayMetrics(context).density;
    WBSysUtils.showWatermarkBackground(listView, density);

    adapter = new CircleMessageAdapter(context, this);
    listView.setPullLoadEnable(false);
    listView.setAdapter(adapter);
    listView.setXListViewListener(this);
    listView.setHasMore(false);

    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    this.addView(contentView, layoutParams);
  }

  private void updateListState() {
    progressBar.setVisibility(View.GONE);
    listView.stopRefresh();
    listView.stopLoadMore();

    // 设置 刷新 时间
    String dateFormat = context.getString(R.string.mx_refresh_format_m_d);
    String pretty_time_string = WBSysUtils.getNowTime(dateFormat);
    listView.setRefreshTime(pretty_time_string);

    // 设置是否 hasMore
    listView.setHasMore(adapter.getCount() >= pageSize);

    // While the view is hidden, pull-load and the empty view keep their previous state; only the
    // indicators above are reset.
    if (!this.isShown()) {
      return;
    }
    if (adapter.getCount() > 0) {
      listView.setPullLoadEnable(true);
      emptyView.setVisibility(View.GONE);
    } else {
      listView.setPullLoadEnable(false);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  // Drops messages of groups the current identity has not joined.
  private void removeUnjoinedGroupMessages(ArrayList<MessagePO> listMsg) {
    // It scans every message the adapter holds, not only the page just fetched. It does nothing
    // when there is no current user or identity. Example: a message in group 42, with
    // joined_groups ["7"], is removed because "42" is absent.
    ArrayList<MessagePO> needRemove = new ArrayList<MessagePO>();
    List<MessagePO> messages = adapter.getMessages();

    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
    if (userAccount != null) {
      if (userAccount.getCurrentIdentity() != null) {
        List<String> joinedGroupList =
            userAccount.getCurrentIdentity().getJoined_groups();
        for (MessagePO messagePO : messages) {
          if (!joinedGroupList.contains(String.valueOf(messagePO.getGroupPO()
              .getId()))) {
            needRemove.add(messagePO);
          }
        }
        adapter.removeMessages(needRemove);
      }
    }

  }

  /**
   * Entry point for showing a thread; a pull-refresh before this call would fetch with threadId 0
   * and a null query type.
   */
  public void setQueryAndRefresh(int threadId, MessageQueryType queryType) {
    this.threadId = threadId;
    this.queryType = queryType;
    progressBar.setVisibility(View.VISIBLE);
    onRefresh();
  }

  public CircleMessageAdapter getAdapter() {
    return this.adapter;
  }

  public int getGroupID() {
    return this.groupId;
  }

  public List<MessagePO> getMessages() {
    return adapter.getMessages();
  }

  @Override
  public void invalidateLayout() {}

  @Override
  public void messageDataChange(Object data) {
    // The data argument is ignored; this only redraws, then marks chat settings for refresh and
    // saves the unread mark for the current identity.
    adapter.notifyDataSetChanged();
    ChatSettings.getInstance().markPendingRefresh();
    MXPreferenceEngine
        .getInstance(context)
        .saveCircleTotalUnreadMark(
            String.valueOf(MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getId()));
  }

  @Override
  public void messageMoreOption(MessagePO messagePO) {
    // A new dialog is built on every call and replaces the previous reference, so the isShowing
    // check always sees the fresh instance.
    optionDialog =
        new MessageOptionBottomDialog(context, messagePO,
            new MessageActionClickListener(context, false, messagePO, this));
    if (!optionDialog.isShowing())
      optionDialog.show();
  }

  @Override
  public void messageRemoved(MessagePO messagePO) {
    deleteDialog = new DeleteBottomDialog(context);
    // On confirmation, MessageDeleteListener deletes through messageService; DeleteMessageCallBack
    // then removes the row.
    deleteDialog.setDataChangedListener(new MessageDeleteListener(this, messagePO));
    if (!deleteDialog.isShowing())
      deleteDialog.show();
  }

  @Override
  public void messageReplyRemoved(final MessagePO parentMessage,
      final MessagePO reply) {

    deleteDialog = new DeleteBottomDialog(context);
    deleteDialog.setDataChangedListener(new DeleteBottomDialog.DataChangedListener() {

      @Override
      public void updateDataAfterChange() {
        messageService.deleteMessage(reply.getMessageItemPO().getId(),
                new WBViewCallBack(context, true,
            context.getResources().getString(
                R.string.mx_warning_dialog_title), context.getResources()
                .getString(R.string.mx_warning_dialog_in_progress)) {

          @Override
          public void failure(MXError error) {
            super.failure(error);
          }

          @Override
          public void success(Object data) {
            // A reply is not its own row: it is taken out of the parent's reply list, and the
            // thread's update counter drops by one.
            parentMessage.getReplyList().remove(reply);

            WBThreadStatusPO threadStatus =
                parentMessage.getThreadVO().getStats();

            int updates = threadStatus.getUpdates();
            updates = updates - 1;

            // Clamped at zero: 3 updates become 2, while 0 would become -1 and is stored as 0.
            if (updates >= 0) {
              threadStatus.setUpdates(updates);
            } else {
              threadStatus.setUpdates(0);
            }

            adapter.notifyDataSetChanged();
            ChatSettings.getInstance().markPendingRefresh();
            MXPreferenceEngine
                .getInstance(context)
                .saveCircleTotalUnreadMark(
                    String.valueOf(MXCacheManager.getInstance()
                        .getCurrentUser().getCurrentIdentity().getId()));
          }
        });
      }
    });
    if (!deleteDialog.isShowing())
      deleteDialog.show();
  }

  @Override
  public void messageShare(MessagePO messagePO) {
    shareDialog = new ShareBottomDialog(context);
    // This cast and the one for the attachment popup require the view to be built with an Activity
    // context.
    shareDialog.setShareDataListener(new MessageShareHelper((Activity) context,
        messagePO));
    if (!shareDialog.isShowing())
      shareDialog.show();
  }

  @Override
  public void onLoadMore() {
    // The count and cursor are saved before the request because the callback needs them. Example:
    // with 12 shown messages, the id of item 11 is sent as the cursor, and the new page goes in at
    // position 12.
    previousCount = adapter.getCount();
    if (previousCount > 0) {
      lastMessageId =
          ((MessagePO) adapter.getItem(previousCount - 1)).getMessageItemPO().getId();
    } else {
      lastMessageId = -1;
    }
    messageService.fetchMessages(false, queryType,
        groupId, threadId,
        -1, lastMessageId, -1, null, null, pageSize, showAllReply,
        new WBViewCallBack(context) {
          @Override
          public void failure(MXError error) {
            super.failure(error);
            // Only the load-more indicator stops; the spinner and existing messages are left as
            // they are.
            listView.stopLoadMore();
          }

          @Override
          public void success(Object data) {
            ArrayList<MessagePO> messageList = (ArrayList<MessagePO>) data;
            // A null or empty page ends paging: the indicators stop and pull-load is switched off
            // without touching the adapter.
            if (messageList == null || messageList.isEmpty()) {
              progressBar.setVisibility(View.GONE);
              listView.stopRefresh();
              listView.stopLoadMore();
              listView.setPullLoadEnable(false);
              return;
            }

            // New messages are inserted at the saved position, then the whole list is filtered and
            // re-sorted, so the final order comes from the sort, not the fetch.
            adapter.addMessages(previousCount, messageList);
            removeUnjoinedGroupMessages(messageList);
            adapter.sortMessagesNaturally();
            adapter.notifyDataSetChanged();
            updateListState();
          }
        });
  }

  @Override
  public void onMessageAttachClick(WBNormalMessageAttachmentPO attachment,
      int sourceType, int messageId) {
    PopupWindow popup =
        new FileOperationPopup(context, attachment, sourceType, messageId);
    if (!popup.isShowing()) {
      int bottomheight =
          WBSysUtils.getSoftButtonsBarSizePort((Activity) context);
      // Raised from the bottom edge by the soft-button bar height.
      popup.showAtLocation(listView, Gravity.BOTTOM, 0, bottomheight);
    }
  }

  @Override
  public void onRefresh() {
    // This resets the cursor and asks for the first page; the result replaces the adapter contents
    // instead of extending them.
    lastMessageId = -1;
    messageService.fetchMessages(false, queryType,
        groupId, threadId,
        -1, -1, -1, null, null, pageSize, showAllReply,
        new WBViewCallBack(context) {
          @Override
          public void failure(MXError error) {
            super.failure(error);
            // Only the spinner and refresh indicator are reset; the messages already shown stay.
            progressBar.setVisibility(View.GONE);
            listView.stopRefresh();
          }

          @Override
          public void success(Object data) {
            ArrayList<MessagePO> messageList = (ArrayList<MessagePO>) data;

            // Unlike load-more, there is no empty check here; the result goes straight to
            // replaceMessages, and updateListState shows the empty view if the list is visible.
            adapter.replaceMessages(messageList);
            removeUnjoinedGroupMessages(messageList);
            adapter.sortMessagesNaturally();
            adapter.notifyDataSetChanged();
            updateListState();
          }
        });
  }

  @Override
  public void onScrollTo(MessagePO messagePO) {}

}
