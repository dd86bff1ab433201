/*
 * Shows a search screen over one conversation's stored messages, filtered by a keyword, an
 * optional sender and an optional day. onCreateView builds the views, wires the listeners and then
 * runs initData, which creates the SearchHandler and pushes the shared searchParams back into the
 * views. Each filter change writes to searchParams and asks SearchHandler to search, either at
 * once or after a 500 ms pause while typing. handleMessage queries ChatDatabase and refills the
 * messages list that the adapter shows. Tapping a result opens the conversation at that message,
 * and a long press offers preview, forward, locate and bookmark actions, some delegated to the
 * base class.
 */
package com.welbefen.kit.internal.im.record;

import android.app.Activity;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxConversationRecordAllFragmentBinding;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.EmptyDataPlaceholderView;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.im.ConversationActivity;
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
import unnamed.ChatMessageUtils;
import unnamed.FileViewTool;
import unnamed.MessageActionPopup;
import unnamed.SoftInputHelper;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

/**
 * The conversation may be null. Searches then show the no-result placeholder, the user and date
 * pickers get -999 as the conversation id, and item taps and the locate action do nothing.
 */
public class ConversationRecordAllFragment extends ConversationRecordBaseFragment {

    private final Conversation conversation;

    /**
     * Filter state passed in at construction. The fragment writes the keyword, sender and date
     * into it, and refreshSearchParams reads them back into the views. selectedUserId -1 and
     * selectedDate null each mean that filter is off.
     */
    private final ConversationSearchParamsBean searchParams;

    private MxConversationRecordAllFragmentBinding binding;

    private ConversationRecordAllAdapter adapter;

    /**
     * The result list is handed to the adapter at creation and then cleared and refilled in place,
     * each time followed by notifyDataSetChanged. Positions from the click callbacks index into
     * this list.
     */
    private List<ConversationMessage> messages = new ArrayList<>();

    private SimpleDateFormat dateFormat;

    private SearchHandler searchHandler;

    /**
     * This code and dateRequestCode tell the sender-pick and date-pick results apart in
     * onActivityResult.
     */
    private final int userRequestCode = 17;

    private final int dateRequestCode = 18;

    /**
     * The popup is kept across long presses, and longPressMenuIsFile records which kind of popup
     * it was built for.
     */
    private MessageActionPopup longPressMenu;

    private boolean longPressMenuIsFile;

    private View emptyView;

    public ConversationRecordAllFragment(Conversation conversation,
                                         ConversationSearchParamsBean bean) {
        this.conversation = conversation;
        this.searchParams = bean;
    }

    /**
     * This must run before setListeners, which attaches click handlers to the adapter created
     * here. The empty view starts with the start-search prompt, and handleMessage later swaps the
     * icon and text on this same view.
     */
    private void initViews() {
        binding.searchEdit.clearFocus();
        // The second argument is false for a placeholder label and true for a picked value.
        binding.userSelectView.setValue(R.string.mx_user, false);
        binding.dateSelectView.setValue(R.string.mx_date, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ConversationRecordAllAdapter(requireContext(), messages);
        emptyView = View.inflate(requireContext(), R.layout.mx_conversation_record_empty_view, null);
        EmptyDataPlaceholderView emptyDataPlaceholderView = emptyView.findViewById(R.id.nodata);
        emptyDataPlaceholderView.setPlaceholderIcon(R.drawable.mx_empty_search_default);
        emptyDataPlaceholderView.setPlaceholderText(getString(R.string.mx_conversation_record_start_search));
        adapter.setEmptyView(emptyView);
        binding.recyclerView.setAdapter(adapter);
    }

    private void setListeners() {
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This drops any pending search so that a new keystroke restarts the 500 ms wait.
                // For example, keys typed at 0 ms and 300 ms give a single search at about 800 ms.
                searchHandler.cancelSearch();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Spaces are not allowed in the search keyword
                if (s.toString().contains(" ")) {
                    String trim = s.toString().replace(" ", "");
                    // Setting the text re-enters this watcher, and the nested pass finds no space.
                    // The cursor is then put back at the end of the stripped text.
                    binding.searchEdit.setText(trim);
                    binding.searchEdit.setSelection(trim.length());
                }
                if (binding.searchEdit.getText().toString().isEmpty()) {
                    binding.clearSearchBtn.setVisibility(View.GONE);
                } else {
                    binding.clearSearchBtn.setVisibility(View.VISIBLE);
                }
                // The stored keyword is trimmed, but handleMessage reads the field text again
                // rather than this value.
                searchParams.condition = binding.searchEdit.getText().toString().trim();
                searchHandler.searchDelayed();
            }

        });
        binding.clearSearchBtn.setOnClickListener(this::onSearchClearClick);
        binding.userSelectView.setOnClickListener(this::openUserSearch);
        binding.userSelectView.setOnImageClickListener(this::onUserClearClick);
        binding.dateSelectView.setOnClickListener(this::openDateSearch);
        binding.dateSelectView.setOnImageClickListener(this::onDateClearClick);
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // position indexes the same messages list that the adapter displays.
                ConversationMessage message = messages.get(position);
                boolean isFileMessage = ChatMessageUtils.isFileMessage(view.getContext(), message, false, false);
                // The popup is reused and only rebuilt when the view's context or the file flag has
                // changed. The listener below is set again on every long press, because each press
                // captures a different message.
                if (longPressMenu == null || longPressMenu.getContext() != view.getContext()
                        || longPressMenuIsFile != isFileMessage) {
                    longPressMenu = new MessageActionPopup(view.getContext(), isFileMessage);
                    longPressMenuIsFile = isFileMessage;
                }
                longPressMenu.setActionListener(new MessageActionPopup.MessageActionListener() {
                    @Override
                    public void preview(View v, MessageActionPopup popup) {
                        popup.dismiss();
                        if (ChatMessageUtils.isFileMessage(v.getContext(), message, false, false)) {
                            openMessage(message);
                        }
                    }

                    @Override
                    public void forward(View v, MessageActionPopup popup) {
                        popup.dismiss();
                        forwardMessage(message);
                    }

                    @Override
                    public void chatLocation(View v, MessageActionPopup popup) {
                        popup.dismiss();
                        if (conversation == null) {
                            return;
                        }
                        openConversationAt(conversation, message);
                    }

                    @Override
                    public void bookmark(View v, MessageActionPopup popup) {
                        popup.dismiss();
                        favoriteMessage(message);
                    }
                });
                // The popup is shown only if it is not already visible. A repeat press then just
                // changes which message the actions refer to.
                if (!longPressMenu.isShowing()) {
                    longPressMenu.show();
                }
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    private void initData() {
        // dateFormat and searchHandler must exist before refreshSearchParams runs. That method
        // formats any picked date, and its setText fires the text watcher, which calls
        // searchHandler.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        searchHandler = new SearchHandler();
        refreshSearchParams();
        searchHandler.searchNow();
    }

    private void onUserClearClick(View view) {
        binding.userSelectView.setValue(R.string.mx_user, false);
        // -1 is the no-sender value that handleMessage and refreshSearchParams test for.
        searchParams.selectedUserId = -1;
        searchHandler.searchNow();
    }

    private void openUserSearch(View view) {
        // Without a conversation the picker receives -999 as its id. The pick comes back through
        // onActivityResult with userRequestCode.
        ConversationSearchByMember.startForPick(getActivity(), conversation != null ? conversation.getConversation_id() : -999, userRequestCode);
    }

    private void onDateClearClick(View view) {
        binding.dateSelectView.setValue(R.string.mx_date, false);
        searchParams.selectedDate = null;
        searchHandler.searchNow();
    }

    private void openDateSearch(View view) {
        int conversationid = (conversation != null ? conversation.getConversation_id() : -999);
        // The current date and sender are passed so the picker can start from them. The result
        // returns with dateRequestCode.
        ConversationSearchByDate.startPicker(getActivity(),
                conversationid,
                dateRequestCode,
                searchParams.selectedDate,
                searchParams.selectedUserId,
                1);
    }

    /**
     * Returns silently when there is no signed-in identity, no conversation or no message at that
     * position. Otherwise it stores the message's local sort id and the search-result flag on the
     * shared conversation object, then starts ConversationActivity with that conversation as an
     * extra.
     */
    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        if (userAccount.getCurrentIdentity() == null) {
            return;
        }
        if (conversation == null) {
            return;
        }
        ConversationMessage message = messages.get(position);
        if (message == null) {
            return;
        }

        conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
        conversation.setSearchResult(true);
        Intent i = new Intent(requireContext(), ConversationActivity.class);
        WBSysUtils.handleUnreadMessage(requireContext(), conversation, i);
        i.putExtra("conversation_object", conversation);
        startActivity(i);

    }

    /**
     * Cancelled or empty results are ignored. A sender pick replaces the filter only if the id is
     * not -1 and the name is not empty; a date pick needs an array of exactly three ints.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == userRequestCode) {
            int userid = data.getIntExtra("EXTRA_KEY_USER_ID", -1);
            if (userid == -1) {
                return;
            }
            String username = data.getStringExtra("EXTRA_KEY_USER_NAME");
            if (TextUtils.isEmpty(username)) {
                return;
            }
            searchParams.selectedUserId = userid;
            searchParams.selectedUserName = username;
            binding.userSelectView.setValue(username, true);
            searchHandler.searchNow();
        } else if (requestCode == dateRequestCode) {
            int[] date = data.getIntArrayExtra("EXTRA_KEY_PICK_DATE");
            if (date == null) {
                return;
            }
            if (date.length != 3) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            // The three values go straight into Calendar's year, month and day-of-month fields
            // with the hour, minute and second set to zero. The milliseconds are cleared next, so
            // handleMessage uses the exact start of that day as its range start.
            calendar.set(date[0], date[1], date[2], 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);


            searchParams.selectedDate = calendar;
            // The label shows the picked day as yyyy-MM-dd.
            binding.dateSelectView.setValue(dateFormat.format(new Date(calendar.getTimeInMillis())), true);
            searchHandler.searchNow();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: initViews creates the adapter that setListeners wires, and initData
        // runs the first search once both exist.
        binding = MxConversationRecordAllFragmentBinding.inflate(inflater);
        initViews();
        setListeners();
        initData();
        postFocusSearch();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Queued searches are removed here, because handleMessage reads binding and adapter and
        // must not run after the view is gone.
        searchHandler.cancelSearch();
        super.onDestroyView();
    }

    private void postFocusSearch() {
        // Focus and the soft keyboard are requested through ThreadHelper with a delay argument of
        // 200, after onCreateView has returned the view.
        ThreadHelper.runOnMain(this::focusSearchEdit, 200);
    }

    private void focusSearchEdit() {
        binding.searchEdit.requestFocus();
        SoftInputHelper.showSoftInput(binding.searchEdit);
    }

    /**
     * Copies searchParams into the views, empties the result list and searches at once, and does
     * nothing until onCreateView has set binding. Setting the search text fires the text watcher,
     * which queues a delayed search. searchNow then removes that pending message and posts an
     * immediate one, so only one search runs.
     */
    void refreshSearchParams() {
        if (binding == null) {
            return;
        }
        if (searchParams.selectedUserId == -1) {
            binding.userSelectView.setValue(R.string.mx_user, false);
        } else {
            binding.userSelectView.setValue(searchParams.selectedUserName, true);
        }
        if (searchParams.selectedDate == null) {
            binding.dateSelectView.setValue(R.string.mx_date, false);
        } else {
            binding.dateSelectView.setValue(dateFormat.format(new Date(searchParams.selectedDate.getTimeInMillis())), true);
        }
        binding.searchEdit.setText(searchParams.condition);
        messages.clear();
        adapter.notifyDataSetChanged();
        searchHandler.searchNow();
    }

    private void onSearchClearClick(View view) {
        // Clearing the text also triggers the watcher, and searchNow then replaces its delayed
        // search with an immediate one.
        binding.searchEdit.setText("");
        searchHandler.searchNow();
    }

    /**
     * Runs the local message search; typing triggers a delayed search so that quick input is debounced.
     */
    private class SearchHandler extends Handler {

        /**
         * All three methods use message code 0, so removeMessages(0) drops every pending search,
         * whether typing or searchNow queued it.
         */
        public void cancelSearch() {
            removeMessages(0);
        }

        public void searchNow() {
            removeMessages(0);
            sendEmptyMessage(0);
        }

        public void searchDelayed() {
            // This does not remove earlier messages itself, because the watcher's
            // beforeTextChanged has already cancelled them.
            sendEmptyMessageDelayed(0, 500);
        }

        /**
         * Runs on the looper of the thread that created the handler, which is the thread running
         * onCreateView, so the database query below runs there too. There are three outcomes. With
         * no keyword, sender or date it shows the start-search prompt and an empty list. Without a
         * conversation it shows the no-result prompt. Otherwise it queries and shows the no-result
         * prompt only when nothing comes back.
         */
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // The keyword is read from the field, not from searchParams, and the adapter receives
            // it as well.
            String keyword = binding.searchEdit.getText().toString().trim();
            adapter.setKeyword(keyword);
            messages.clear();
            if (keyword.isEmpty() && searchParams.selectedUserId == -1 && searchParams.selectedDate == null) {
                if (emptyView != null) {
                    EmptyDataPlaceholderView emptyDataPlaceholderView = emptyView.findViewById(R.id.nodata);
                    emptyDataPlaceholderView.setPlaceholderIcon(R.drawable.mx_empty_search_default);
                    emptyDataPlaceholderView.setPlaceholderText(getString(R.string.mx_conversation_record_start_search));
                }
                adapter.notifyDataSetChanged();
                return;
            }
            if (conversation == null) {
                if (emptyView != null) {
                    EmptyDataPlaceholderView emptyDataPlaceholderView = emptyView.findViewById(R.id.nodata);
                    emptyDataPlaceholderView.setPlaceholderIcon(R.drawable.mx_empty_search_default);
                    emptyDataPlaceholderView.setPlaceholderText(getString(R.string.mx_search_no_result_tip));
                }
                adapter.notifyDataSetChanged();
                return;
            }

            int userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            long beginDate = -1;
            long endDate = -1;
            // A picked date limits the search to that whole day
            if (searchParams.selectedDate != null) {
                beginDate = searchParams.selectedDate.getTimeInMillis();
                // One day is 86,400,000 ms, so a picked day gives a range from its start to the
                // start of the next day; the int product fits without overflow. Both bounds stay
                // -1 when no date is picked.
                endDate = beginDate + 1000 * 60 * 60 * 24;
            }
            // Filters by conversation id, the current identity's id, the keyword, the sender id
            // (-1 for none) and the time bounds.
            List<ConversationMessage> conversationMessages = ChatDatabase.getInstance(requireContext()).searchMessages(conversation.getConversation_id(), userId, keyword, searchParams.selectedUserId, beginDate, endDate);
            if (conversationMessages == null || conversationMessages.isEmpty()) {
                if (emptyView != null) {
                    EmptyDataPlaceholderView emptyDataPlaceholderView = emptyView.findViewById(R.id.nodata);
                    emptyDataPlaceholderView.setPlaceholderIcon(R.drawable.mx_empty_search_default);
                    emptyDataPlaceholderView.setPlaceholderText(getString(R.string.mx_search_no_result_tip));
                }
            }
            // A null result leaves the list empty, and the placeholder above already covers that
            // case.
            if (conversationMessages != null) {
                messages.addAll(conversationMessages);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the read path from the secret flag and the conversation type. A normal multi-user
     * chat goes to ChatController and a normal one-to-one chat to MessageReadMarker.markRead. A
     * secret message goes to destroySyncAfterMarkRead when the chat manager reports
     * isNotDelSecretMsgByLocal, and to markRead otherwise. fileId is used only by the destroy
     * path.
     */
    private void markMessageRead(Conversation messageConversation, ConversationMessage message) {
        if (messageConversation == null) {
            return;
        }
        if (message == null) {
            return;
        }
        String fileId = String.valueOf(message.getFile_id());
        if (!message.isSecretChat()) {
            if (messageConversation.isMultiUser()) {
                ChatController.getInstance().markReadMultiConversationMessage(requireContext(), message, messageConversation.isLarge_conv(), null);
            } else {
                MessageReadMarker.getInstance().markRead(requireContext(), message, messageConversation.isMultiUser(), message.isSecretChat(), messageConversation.isOCUConversation());
            }
        } else {

            if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
                MessageReadMarker.getInstance().destroySyncAfterMarkRead(requireContext(), message, fileId, messageConversation.isMultiUser(), message.isSecretChat(), messageConversation.isOCUConversation());
            } else {
                MessageReadMarker.getInstance().markRead(requireContext(), message, messageConversation.isMultiUser(), message.isSecretChat(), messageConversation.isOCUConversation());
            }

        }
    }

    private void openMessage(ConversationMessage message) {
        if (message == null) {
            return;
        }
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        if (userAccount.getCurrentIdentity() == null) {
            return;
        }
        boolean isFileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
        if (isFileDownloadEnabled && !TextUtils.isEmpty(message.getOwa_url())) {
            ChatFileWrap chatFileWrap = new ChatFileWrap();
            chatFileWrap.setMessage(message);
            chatFileWrap.chatFileMessageToThis(message);
            FileConversationClickDialog fileConversationClickDialog = new FileConversationClickDialog(requireContext(),
                    chatFileWrap,
                    6,
                    1);
            if (!fileConversationClickDialog.isShowing()) {
                fileConversationClickDialog.show();
            }
        } else if (!TextUtils.isEmpty(message.getOwa_url())) {
            String webUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url();
            MXWebActivity.loadUrl(requireContext(), webUrl);
            markMessageRead(conversation, message);

        } else {
            if (isFileDownloadEnabled) {
                FileViewTool fileViewTool = new FileViewTool(requireContext());
                if (!TextUtils.isEmpty(message.getDownload_url()) && message.getDownload_url().startsWith("file://")) {
                    fileViewTool.showFileByType(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), requireContext());
                    markMessageRead(conversation, message);
                } else {
                    ChatFileWrap chatFileWrap = new ChatFileWrap();
                    chatFileWrap.setMessage(message);
                    chatFileWrap.chatFileMessageToThis(message);
                    WBSysUtils.downloadConversationFile(requireContext(), chatFileWrap, true);
                }
            } else {
                WBSysUtils.toast(requireContext(), R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
            }
        }
    }
}
