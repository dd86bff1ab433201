/*
 * Shows a conversation's file messages as a list that can be filtered by keyword, sender and day,
 * and acts on tapped or long-pressed files. The filter state lives in the shared search-params
 * object. Text edits, picker results and clear buttons write to it and then ask a private Handler
 * to reload. The reload queries the chat database, attaches each file's latest message and
 * refreshes the adapter, which shows the same list instance. onCreateView must set up views, then
 * listeners, then the handler, because refreshSearchParams writes the search box and the search
 * box's watcher calls the handler. A tap opens the file; a long-press offers preview, bookmark,
 * jump to message and forward.
 */
package com.welbefen.kit.internal.im.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxConversationRecordAllFragmentBinding;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.im.bean.ConversationSearchParamsBean;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.FileViewTool;
import unnamed.MessageActionPopup;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

public class ConversationRecordFileFragment extends ConversationRecordBaseFragment {
   /**
    * Request code for the member picker. onUserSelectClick and onActivityResult use the literal
    * 17, so all three must stay equal.
    */
   private final int userRequestCode = 17;
   /**
    * Request code for the date picker, matched in the same way by the literal 18 in
    * onDateSelectClick and onActivityResult.
    */
   private final int dateRequestCode = 18;
   /**
    * May be null. Reloads then show an empty list, and the pickers receive the id -999.
    */
   private final Conversation conversation;
   /**
    * Shared filter state. selectedUserId is -1 when no sender is chosen, selectedDate is null when
    * no day is chosen, and condition holds the trimmed search text.
    */
   private final ConversationSearchParamsBean searchParams;
   private ConversationRecordFileAdapter fileAdapter;
   private MxConversationRecordAllFragmentBinding binding;
   /**
    * The adapter displays this same list object, so every clear or add here must be followed by
    * notifyDataSetChanged.
    */
   private List<ChatFileWrap> fileList = new ArrayList();
   private RefreshHandler refreshHandler;
   private SimpleDateFormat dateFormat;
   /**
    * Created on the first long-press and reused after that.
    */
   private MessageActionPopup actionDialog;

   public ConversationRecordFileFragment(Conversation conversation, ConversationSearchParamsBean searchParams) {
      this.conversation = conversation;
      this.searchParams = searchParams;
   }

   /**
    * Clearing the text fires the watcher, which schedules a delayed refresh. refreshNow then
    * removes that pending message and reloads at once.
    */
   private void onClearSearchClick(View view) {
      this.binding.searchEdit.setText("");
      this.refreshHandler.refreshNow();
   }

   /**
    * position indexes fileList directly, which holds because the adapter shows this same list.
    */
   private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      this.openFile(this.fileList.get(position));
   }

   private void openFile(ChatFileWrap wrap) {
      if (wrap == null) {
         return;
      }

      UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
      if (currentUser != null && currentUser.getCurrentIdentity() != null) {
         ConversationMessage message = wrap.getMessage();
         if (message == null) {
            return;
         }

         boolean downloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
         String url;
         if (downloadEnabled && !TextUtils.isEmpty(message.getOwa_url())) {
            Dialog dialog = new FileConversationClickDialog(this.requireContext(), wrap, 6, 1);
            if (!dialog.isShowing()) {
               dialog.show();
            }
         } else if (!TextUtils.isEmpty(message.getOwa_url())) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url();
            MXWebActivity.loadUrl(this.requireContext(), url);
            this.markMessageRead(this.conversation, message);
         } else if (downloadEnabled) {
            FileViewTool fileViewTool = new FileViewTool(this.requireContext());
            if (message.getDownload_url().startsWith("file://")) {
               url = message.getDownload_url().replaceFirst("file://", "");
               fileViewTool.showFileByType(url, message.getContent_type(), this.requireContext());
               this.markMessageRead(this.conversation, message);
               return;
            }

            WBSysUtils.downloadConversationFile(this.requireContext(), wrap, true);
         } else {
            WBSysUtils.toast(this.requireContext(), R.string.mx_error_file_download_forbidden, 0);
         }

      }
   }

   /**
    * refreshHandler must exist before refreshSearchParams runs, because that method and the text
    * watcher it triggers both call it.
    */
   private void initRefreshHandler() {
      this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      this.refreshHandler = new ConversationRecordFileFragment.RefreshHandler();
      this.refreshSearchParams();
      this.refreshHandler.refreshNow();
   }

   /**
    * Opens the member picker for this conversation; the pick returns to onActivityResult under
    * code 17.
    */
   private void onUserSelectClick(View view) {
      FragmentActivity activity = this.getActivity();
      Conversation current = this.conversation;
      int conversationId;
      if (current != null) {
         conversationId = current.getConversation_id();
      } else {
         conversationId = -999;
      }

      ConversationSearchByMember.startForPick(activity, conversationId, 17);
   }

   /**
    * Does nothing for a null conversation. A non-secret message is marked read through
    * ChatController for multi-user conversations and through MessageReadMarker.markRead otherwise.
    * A secret message goes through destroySyncAfterMarkRead, keyed by its file id, when the chat
    * manager's isNotDelSecretMsgByLocal flag is set, and through markRead when it is not.
    */
   private void markMessageRead(Conversation conversation, ConversationMessage message) {
      if (conversation == null) {
         return;
      }

      if (!message.isSecretChat()) {
         if (conversation.isMultiUser()) {
            ChatController.getInstance().markReadMultiConversationMessage(this.requireContext(), message, conversation.isLarge_conv(), null);
         } else {
            MessageReadMarker.getInstance().markRead(this.requireContext(), message, conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
         }
      } else if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
         MessageReadMarker.getInstance().destroySyncAfterMarkRead(this.requireContext(), message, String.valueOf(message.getFile_id()), conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
      } else {
         MessageReadMarker.getInstance().markRead(this.requireContext(), message, conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
      }
   }

   private void bindListeners() {
      // beforeTextChanged drops any pending reload and afterTextChanged schedules a new one 500 ms
      // later. A burst of keystrokes therefore yields a single reload 500 ms after the last
      // change.
      this.binding.searchEdit.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable editable) {
            // Spaces are removed by rewriting the text, so "a b" becomes "ab" with the cursor at
            // the end. That setText re-enters this watcher with the cleaned text before the rest
            // of this call runs.
            if (editable.toString().contains(" ")) {
               String text = editable.toString().replace(" ", "");
               ConversationRecordFileFragment.this.binding.searchEdit.setText(text);
               ConversationRecordFileFragment.this.binding.searchEdit.setSelection(text.length());
            }

            if (ConversationRecordFileFragment.this.binding.searchEdit.getText().toString().isEmpty()) {
               ConversationRecordFileFragment.this.binding.clearSearchBtn.setVisibility(View.GONE);
            } else {
               ConversationRecordFileFragment.this.binding.clearSearchBtn.setVisibility(View.VISIBLE);
            }

            // Stores the trimmed text here, but handleMessage reads the search box itself when it
            // reloads.
            ConversationRecordFileFragment.this.searchParams.condition = ConversationRecordFileFragment.this.binding.searchEdit.getText().toString().trim();
            ConversationRecordFileFragment.this.refreshHandler.scheduleRefresh();
         }

         public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            ConversationRecordFileFragment.this.refreshHandler.cancelPendingRefresh();
         }

         public void onTextChanged(CharSequence sequence, int start, int before, int count) {
         }
      });
      this.binding.clearSearchBtn.setOnClickListener((view) -> {
         this.onClearSearchClick(view);
      });
      this.binding.userSelectView.setOnClickListener((view) -> {
         this.onUserSelectClick(view);
      });
      // Tapping a selector's image clears that filter instead of opening its picker.
      this.binding.userSelectView.setOnImageClickListener((view) -> {
         this.onClearUserClick(view);
      });
      this.binding.dateSelectView.setOnClickListener((view) -> {
         this.onDateSelectClick(view);
      });
      this.binding.dateSelectView.setOnImageClickListener((view) -> {
         this.onClearDateClick(view);
      });
      this.fileAdapter.setOnItemClickListener((adapter, view, position) -> {
         this.onItemClick(adapter, view, position);
      });
      // The listener is replaced on every long-press, so the reused popup's actions apply to the
      // pressed row's record and message.
      this.fileAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
         public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            if (ConversationRecordFileFragment.this.actionDialog == null) {
               ConversationRecordFileFragment.this.actionDialog = new MessageActionPopup(view.getContext(), true);
            }

            ChatFileWrap wrap = ConversationRecordFileFragment.this.fileList.get(position);
            ConversationMessage message = wrap.getMessage();
            ConversationRecordFileFragment.this.actionDialog.setActionListener(new MessageActionPopup.MessageActionListener() {
               public void preview(View actionView, MessageActionPopup popup) {
                  popup.dismiss();
                  ConversationRecordFileFragment.this.openFile(wrap);
               }

               public void bookmark(View actionView, MessageActionPopup popup) {
                  popup.dismiss();
                  ConversationRecordFileFragment.this.favoriteMessage(message);
               }

               public void chatLocation(View actionView, MessageActionPopup popup) {
                  popup.dismiss();
                  Conversation current = ConversationRecordFileFragment.this.conversation;
                  if (current == null) {
                     return;
                  }

                  // Jumping to the message needs a conversation, so this is skipped when there is
                  // none.
                  ConversationRecordFileFragment.this.openConversationAt(current, message);
               }

               public void forward(View actionView, MessageActionPopup popup) {
                  popup.dismiss();
                  ConversationRecordFileFragment.this.forwardMessage(message);
               }
            });
            if (!ConversationRecordFileFragment.this.actionDialog.isShowing()) {
               ConversationRecordFileFragment.this.actionDialog.show();
            }

            // Returning true consumes the long-press, so no item click follows it.
            return true;
         }
      });
   }

   /**
    * Resets the label and the -1 no-sender value, then reloads at once.
    */
   private void onClearUserClick(View view) {
      this.binding.userSelectView.setValue(R.string.mx_user, false);
      this.searchParams.selectedUserId = -1;
      this.refreshHandler.refreshNow();
   }

   /**
    * The adapter is built over fileList and shows the inflated empty layout when the list has no
    * rows.
    */
   private void initViews() {
      this.binding.searchEdit.clearFocus();
      this.binding.userSelectView.setValue(R.string.mx_user, false);
      this.binding.dateSelectView.setValue(R.string.mx_date, false);
      this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
      this.fileAdapter = new ConversationRecordFileAdapter(this.fileList);
      View emptyView = View.inflate(this.getContext(), R.layout.mx_conversation_record_empty_view, null);
      this.fileAdapter.setEmptyView(emptyView);
      this.binding.recyclerView.setAdapter(this.fileAdapter);
   }

   /**
    * Passes the current day and sender filters to the date picker; its pick returns under code 18.
    */
   private void onDateSelectClick(View view) {
      FragmentActivity activity = this.getActivity();
      Conversation current = this.conversation;
      int conversationId;
      if (current != null) {
         conversationId = current.getConversation_id();
      } else {
         conversationId = -999;
      }

      ConversationSearchParamsBean params = this.searchParams;
      ConversationSearchByDate.startPicker(activity, conversationId, 18, params.selectedDate, params.selectedUserId, 4);
   }

   /**
    * Resets the label and sets the day filter back to null, then reloads at once.
    */
   private void onClearDateClick(View view) {
      this.binding.dateSelectView.setValue(R.string.mx_date, false);
      this.searchParams.selectedDate = null;
      this.refreshHandler.refreshNow();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Cancelled or empty results change nothing.
      if (resultCode == Activity.RESULT_OK) {
         if (data == null) {
            return;
         }

         String userName;
         ConversationSearchParamsBean params;
         // A member pick is used only when the id is not -1 and the name is non-empty.
         if (requestCode == 17) {
            int userId = data.getIntExtra("EXTRA_KEY_USER_ID", -1);
            if (userId == -1) {
               return;
            }

            userName = data.getStringExtra("EXTRA_KEY_USER_NAME");
            if (TextUtils.isEmpty(userName)) {
               return;
            }

            params = this.searchParams;
            params.selectedUserId = userId;
            params.selectedUserName = userName;
            this.binding.userSelectView.setValue(userName, true);
            this.refreshHandler.refreshNow();
         } else if (requestCode == 18) {
            // A date pick is used only when it is a three-element int array.
            int[] pickedDate = data.getIntArrayExtra("EXTRA_KEY_PICK_DATE");
            if (pickedDate == null) {
               return;
            }

            if (pickedDate.length != 3) {
               return;
            }

            // The three values go to Calendar.set as the year, month and day fields at
            // 00:00:00.000, so the filter starts at local midnight of that day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(pickedDate[0], pickedDate[1], pickedDate[2], 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.searchParams.selectedDate = calendar;
            this.binding.dateSelectView.setValue(this.dateFormat.format(new Date(calendar.getTimeInMillis())), true);
            this.refreshHandler.refreshNow();
         }

      }
   }

   @Override
   @Nullable
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // Order matters: views and adapter come first, listeners next and the handler last, because
      // initRefreshHandler writes the search box and notifies the adapter.
      this.binding = MxConversationRecordAllFragmentBinding.inflate(inflater);
      this.initViews();
      this.bindListeners();
      this.initRefreshHandler();
      return this.binding.getRoot();
   }

   @Override
   public void onDestroyView() {
      // Cancelling stops a queued reload from running after the view is torn down.
      this.refreshHandler.cancelPendingRefresh();
      super.onDestroyView();
   }

   /**
    * Copies the saved filters back into the selectors and the search box, empties the list and
    * reloads. Writing the search box triggers the watcher's delayed refresh, and the final
    * refreshNow replaces it with one immediate reload.
    */
   @Override
   void refreshSearchParams() {
      MxConversationRecordAllFragmentBinding currentBinding = this.binding;
      // Returns early when the view has not been created yet.
      if (currentBinding == null) {
         return;
      }

      ConversationSearchParamsBean params = this.searchParams;
      if (params.selectedUserId == -1) {
         currentBinding.userSelectView.setValue(R.string.mx_user, false);
      } else {
         currentBinding.userSelectView.setValue(params.selectedUserName, true);
      }

      if (this.searchParams.selectedDate == null) {
         this.binding.dateSelectView.setValue(R.string.mx_date, false);
      } else {
         this.binding.dateSelectView.setValue(this.dateFormat.format(new Date(this.searchParams.selectedDate.getTimeInMillis())), true);
      }

      this.binding.searchEdit.setText(this.searchParams.condition);
      this.fileList.clear();
      this.fileAdapter.notifyDataSetChanged();
      this.refreshHandler.refreshNow();
   }

   // Reloads the file list; search input is debounced by 500 ms.
   private class RefreshHandler extends Handler {
      private RefreshHandler() {
      }

      /**
       * Removes queued reloads, including a pending delayed one.
       */
      public void cancelPendingRefresh() {
         this.removeMessages(0);
      }

      /**
       * Collapses any queued reloads into one that runs on the next loop turn.
       */
      public void refreshNow() {
         this.removeMessages(0);
         this.sendEmptyMessage(0);
      }

      /**
       * Adds a delayed reload without clearing others; the watcher's beforeTextChanged clears them
       * first.
       */
      public void scheduleRefresh() {
         this.sendEmptyMessageDelayed(0, 500L);
      }

      /**
       * Reads the keyword from the search box, passes it to the adapter for highlighting and to
       * the query, and then empties the list. Without a conversation, the emptied list is shown.
       */
      @Override
      public void handleMessage(@NonNull Message message) {
         super.handleMessage(message);
         String keyword = ConversationRecordFileFragment.this.binding.searchEdit.getText().toString().trim();
         ConversationRecordFileFragment.this.fileAdapter.setKeyword(keyword);
         ConversationRecordFileFragment.this.fileList.clear();
         if (ConversationRecordFileFragment.this.conversation == null) {
            ConversationRecordFileFragment.this.fileAdapter.notifyDataSetChanged();
         } else {
            UserAccount identityUser = MXCacheManager.getInstance().getCurrentUser();
            // identityId is -1 when there is no current user or identity.
            int identityId = identityUser != null && identityUser.getCurrentIdentity() != null ? identityUser.getCurrentIdentity().getId() : -1;
            long startTime;
            long endTime;
            // A chosen day becomes a window from its midnight to 86400000 ms (one day) later; with
            // no day chosen, both bounds are -1.
            if (ConversationRecordFileFragment.this.searchParams.selectedDate != null) {
               startTime = ConversationRecordFileFragment.this.searchParams.selectedDate.getTimeInMillis();
               endTime = startTime + 86400000L;
            } else {
               startTime = -1L;
               endTime = -1L;
            }

            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser != null) {
               if (currentUser.getCurrentIdentity() == null) {
                  return;
               }

               if (ConversationRecordFileFragment.this.conversation == null) {
                  return;
               }

               // Each queried record gets its latest message for the current identity. Records
               // whose message is not found are left out of the list.
               for (ChatFileWrap wrap : ChatDatabase.getInstance(ConversationRecordFileFragment.this.requireContext()).queryChatFiles(ConversationRecordFileFragment.this.conversation.getConversation_id(), identityId, keyword, ConversationRecordFileFragment.this.searchParams.selectedUserId, startTime, endTime)) {
                  ConversationMessage fileMessage = ChatDatabase.getInstance(ConversationRecordFileFragment.this.requireContext()).getLatestMessage(String.valueOf(wrap.getMessage_id()), currentUser.getCurrentIdentity().getId());
                  if (fileMessage == null) {
                     continue;
                  }

                  wrap.setMessage(fileMessage);
                  ConversationRecordFileFragment.this.fileList.add(wrap);
               }

               ConversationRecordFileFragment.this.fileAdapter.notifyDataSetChanged();
            }

         }
      }
   }
}
