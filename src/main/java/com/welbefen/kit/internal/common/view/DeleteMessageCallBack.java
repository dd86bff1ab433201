/*
 * Completes the delete of one top-level circle message. The base class gets the context, a flag
 * and two strings. On success, the message leaves the owning screen's adapter, the list redraws
 * and the unread state is refreshed.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import unnamed.ChatSettings;

class DeleteMessageCallBack
    extends WBViewCallBack
{
  final MessageDeleteListener listener;
  DeleteMessageCallBack(MessageDeleteListener messagedeletelistener, Context context, boolean flag, String s, String s1)
  {
    super(context, flag, s, s1);
    listener = messagedeletelistener;
  }
  public void failure(MXError mxerror)
  {
    super.failure(mxerror);
  }

  public void success(Object obj)
  {
    listener.screen.adapter.removeMessage(listener.po);
    listener.screen.adapter.notifyDataSetChanged();
    // This runs the same pair of steps as DetailMessageScreen after its own changes: it marks chat
    // settings for a later refresh, then stores the unread mark keyed by the current identity's
    // id.
    ChatSettings.getInstance().markPendingRefresh();
    MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));
  }
}
