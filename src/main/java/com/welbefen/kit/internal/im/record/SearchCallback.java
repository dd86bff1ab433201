/*
 * Receives the chat service's remote search results for ConversationSearchListActivity, highlights
 * them with the activity's condition on the thread where success runs, then posts the list update
 * to the main thread. The update mirrors the activity's showResults, going through its static
 * accessors.
 */
package com.welbefen.kit.internal.im.record;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

class SearchCallback extends WBViewCallBack {
  final ConversationSearchListActivity activity;

  SearchCallback(ConversationSearchListActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void success(Object obj) {
    super.success(obj);
    // The result is cast unchecked to a conversation list; a null result skips highlighting and
    // clears the list.
    List<Conversation> data = (List<Conversation>) obj;
    ConversationSearchListActivity.applyHighlight(activity, ConversationSearchListActivity.getSearchCondition(activity), data);
    ThreadHelper.runOnMain(() -> updateList(data));
  }

  /**
   * Hides the progress bar and refills the adapter's shared list in place.
   */
  private void updateList(List<Conversation> data) {
    ConversationSearchListActivity.getProgressBar(activity).setVisibility(View.GONE);
    if (data == null || data.isEmpty()) {
      ConversationSearchListActivity.getConversations(activity).clear();
      ConversationSearchListActivity.getAdapter(activity).notifyDataSetChanged();
    } else {
      ConversationSearchListActivity.getConversations(activity).clear();
      ConversationSearchListActivity.getConversations(activity).addAll(data);
      ConversationSearchListActivity.getAdapter(activity).notifyDataSetChanged();
    }
  }
}
