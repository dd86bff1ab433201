/*
 * Shows a conversation's shared links as a searchable list, filtered by a text condition, an
 * optional sender and an optional day. All filters live in the ConversationSearchParamsBean passed
 * in. The search box, the sender and date pickers and their clear buttons write into it and then
 * ask SearchHandler to run a query. SearchHandler queues a message on its looper, and searchNow
 * drops any queued one first, so back-to-back requests give a single query. That query reads the
 * filters, asks ChatDatabase for share links and refills the list the adapter shows.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxConversationRecordAllFragmentBinding;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.bean.ConversationSearchParamsBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.MessageActionPopup;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import unnamed.SoftInputUtils;

public class ConversationRecordLinkFragment extends ConversationRecordBaseFragment {

    private MxConversationRecordAllFragmentBinding binding;
    /**
     * May be null; searches then return an empty list and the pickers are given -999 as the
     * conversation id.
     */
    private final Conversation conversation;
    private final ConversationSearchParamsBean searchParams;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * always holds the same list object.
     */
    private final List<ConversationMessage> messages = new ArrayList<>();
    private ConversationRecordLinkAdapter adapter;
    private View emptyView;
    private SearchHandler searchHandler;
    private SimpleDateFormat dateFormat;
    /**
     * Distinct request codes let onActivityResult tell the member picker's result from the date
     * picker's.
     */
    private final int userRequestCode = 0x11;
    private final int dateRequestCode = 0x12;
    /**
     * Kept and reused across long presses as long as the pressed view has the same context.
     */
    private MessageActionPopup actionDialog;

    public ConversationRecordLinkFragment(Conversation conversation, ConversationSearchParamsBean searchParamsBean) {
        super();
        this.conversation = conversation;
        this.searchParams = searchParamsBean;
    }

    /**
     * Views and the adapter are built first because bindListeners attaches to the adapter;
     * initState then creates the handler and starts the first search.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MxConversationRecordAllFragmentBinding.inflate(inflater);
        initViews();
        bindListeners();

        initState();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Drops a queued search so no query runs after the view is gone.
        searchHandler.cancelSearch();
        super.onDestroyView();
    }

    private void bindListeners() {
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit first cancels the pending search, so after rapid keystrokes only one
                // query runs, 500 ms after the last one.
                searchHandler.cancelSearch();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped by writing the text back, which reenters this watcher with
                // space-free text; the cursor is moved to the end because setText resets the
                // selection.
                if (s.toString().contains(" ")) {
                    String text = s.toString().replace(" ", "");
                    binding.searchEdit.setText(text);
                    binding.searchEdit.setSelection(text.length());
                }

                binding.clearSearchBtn.setVisibility(binding.searchEdit.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
                // The condition is stored trimmed for the saved filters; handleMessage reads the
                // box again instead of this field.
                searchParams.condition = binding.searchEdit.getText().toString().trim();

                searchHandler.searchDelayed();
            }
        });
        binding.clearSearchBtn.setOnClickListener(this::onClearSearchClick);
        binding.userSelectView.setOnClickListener(this::onUserSelectClick);
        binding.userSelectView.setOnImageClickListener(this::onUserClearClick);
        binding.dateSelectView.setOnClickListener(this::onDateSelectClick);
        binding.dateSelectView.setOnImageClickListener(this::onDateClearClick);

        adapter.setOnItemClickListener(this::onMessageItemClick);
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The message is taken from the fragment's list, which is the adapter's list, so
                // the position matches the row pressed.
                ConversationMessage message = messages.get(position);
                if (message == null) {
                    return true;
                }
                // A new popup is built when none exists or the view belongs to another context;
                // the listener is replaced on every press so its actions apply to this message.
                if (actionDialog == null || actionDialog.getContext() != view.getContext()) {
                    actionDialog = new MessageActionPopup(view.getContext(), false);
                }
                actionDialog.setActionListener(new MessageActionPopup.MessageActionListener() {
                    @Override
                    public void preview(View anchor, MessageActionPopup hanger) {
                        hanger.dismiss();
                        if (conversation == null) {
                            return;
                        }
                        // Only share_link messages open; preview does nothing for other types.
                        if (TextUtils.equals("share_link", message.getMessage_type())) {
                            ChatMessageUtils.openShareLink(requireContext(), conversation, message);
                        }

                    }

                    @Override
                    public void forward(View anchor, MessageActionPopup hanger) {
                        hanger.dismiss();
                        forwardMessage(message);
                    }

                    @Override
                    public void bookmark(View anchor, MessageActionPopup hanger) {
                        hanger.dismiss();
                        favoriteMessage(message);
                    }

                    @Override
                    public void chatLocation(View anchor, MessageActionPopup hanger) {
                        hanger.dismiss();
                        Conversation conversation = ConversationRecordLinkFragment.this.conversation;
                        if (conversation == null) {
                            return;
                        }
                        openConversationAt(conversation, message);
                    }

                });
                // Avoids calling show on the reused popup while it is still open.
                if (!actionDialog.isShowing()) {
                    actionDialog.show();
                }
                return true;
            }
        });
    }

    private void initState() {
        // Format for the selected day's label.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        searchHandler = new SearchHandler();
        // Writing the saved filters into the views fires the text watcher, and refreshSearchParams
        // then calls searchNow; the searchNow below drops that queued message and queues one, so a
        // single query runs.
        refreshSearchParams();

        searchHandler.searchNow();
    }

    private void initViews() {
        binding.searchEdit.clearFocus();
        binding.userSelectView.setValue(R.string.mx_user, false);
        binding.dateSelectView.setValue(R.string.mx_date, false);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        adapter = new ConversationRecordLinkAdapter(messages);
        emptyView = View.inflate(getContext(), R.layout.mx_conversation_record_empty_view, null);
        adapter.setEmptyView(emptyView);
        binding.recyclerView.setAdapter(adapter);
    }

    private void onDateClearClick(View v) {
        binding.dateSelectView.setValue(R.string.mx_date, false);
        searchParams.selectedDate = null;
        searchHandler.searchNow();
    }

    private void onDateSelectClick(View v) {
        // Opens the date picker with the conversation id (or -999 without a conversation) and the
        // current date and sender filters; its result comes back in onActivityResult under
        // dateRequestCode.
        ConversationSearchByDate.startPicker(getActivity(), conversation != null ? conversation.getConversation_id() : -999, dateRequestCode, searchParams.selectedDate, searchParams.selectedUserId, 6);
    }

    private void onClearSearchClick(View v) {
        // Emptying the box fires the watcher, which schedules a delayed search; searchNow replaces
        // it with an immediate one.
        binding.searchEdit.setText("");
        searchHandler.searchNow();
    }

    private void onUserClearClick(View v) {
        binding.userSelectView.setValue(R.string.mx_user, false);
        // -1 marks no sender filter, the same value refreshSearchParams treats as none.
        searchParams.selectedUserId = -1;
        searchHandler.searchNow();
    }

    private void onUserSelectClick(View v) {
        ConversationSearchByMember.startForPick(getActivity(), conversation != null ? conversation.getConversation_id() : -999, userRequestCode);
    }

    private void onMessageItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ConversationMessage message = messages.get(position);
        if (message == null || conversation == null) {
            return;
        }
        // Taps on anything other than a share_link message are ignored.
        if (!TextUtils.equals("share_link", message.getMessage_type())) {
            return;
        }
        ChatMessageUtils.openShareLink(requireContext(), conversation, message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves the filters unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == userRequestCode) {
            // A result without a user id or a name is dropped, so the label never shows an empty
            // name.
            int selectedUserId = data.getIntExtra("EXTRA_KEY_USER_ID", -1);
            if (selectedUserId == -1) {
                return;
            }
            String selectedUserName = data.getStringExtra("EXTRA_KEY_USER_NAME");
            if (TextUtils.isEmpty(selectedUserName)) {
                return;
            }

            searchParams.selectedUserId = selectedUserId;
            searchParams.selectedUserName = selectedUserName;
            binding.userSelectView.setValue(selectedUserName, true);
            searchHandler.searchNow();
        } else if (requestCode == dateRequestCode) {
            int[] date = data.getIntArrayExtra("EXTRA_KEY_PICK_DATE");
            if (date == null) {
                return;
            }
            // The date must be three ints, passed in order to Calendar.set as year, month and day,
            // so the month is read as Calendar's zero-based month. Hours through milliseconds are
            // zeroed to give the start of that day in local time.
            if (date.length != 3) {
                return;
            }
            Calendar instance = Calendar.getInstance();
            instance.set(date[0], date[1], date[2], 0, 0, 0);
            instance.set(Calendar.MILLISECOND, 0);
            searchParams.selectedDate = instance;
            binding.dateSelectView.setValue(dateFormat.format(new Date(instance.getTimeInMillis())), true);
            searchHandler.searchNow();
        }
    }

    /**
     * Rewrites the labels and the search box from searchParams, empties the list at once so stale
     * rows vanish, and runs a fresh search. It returns early while there is no view, since it
     * reads the binding.
     */
    @Override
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

    /**
     * Every search request uses message code 0. The handler runs on the looper of the thread that
     * creates it, the main thread when initState builds it from onCreateView.
     */
    private class SearchHandler extends Handler {
        public void cancelSearch() {
            removeMessages(0);
        }

        public void searchNow() {
            removeMessages(0);
            sendEmptyMessage(0);
        }

        public void searchDelayed() {
            // Unlike searchNow it does not remove a queued message; the watcher's
            // beforeTextChanged does that before each edit.
            sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Reads the box after hiding the keyboard, so the query and the highlight keyword both
            // match exactly what the box shows.
            SoftInputUtils.hideSoftInput(requireActivity());
            String condition = binding.searchEdit.getText().toString().trim();
            adapter.setKeyword(condition);
            messages.clear();
            // Without a conversation or a current identity the list is only emptied.
            if (conversation == null) {
                adapter.notifyDataSetChanged();
                return;
            }
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                adapter.notifyDataSetChanged();
                return;
            }
            int currentUserId = currentUser.getCurrentIdentity().getId();

            long fromTime = -1, toTime = -1;

            // a selected date limits the search to that whole day
            Calendar calendar = searchParams.selectedDate;
            if (calendar != null) {
                fromTime = calendar.getTimeInMillis();
                // toTime is 86,400,000 ms after fromTime; with no date both stay -1 and are passed
                // on as they are.
                toTime = fromTime + 24 * 60 * 60 * 1000L;
            }

            // The query gets the conversation id, the current identity's id, the condition, the
            // sender filter (-1 for none) and the time range.
            List<ConversationMessage> messageList = ChatDatabase.getInstance(requireContext())
                    .searchShareLinks(
                            conversation.getConversation_id(),
                            currentUserId,
                            condition,
                            searchParams.selectedUserId,
                            fromTime, toTime);
            // The list is refilled in place and the adapter is refreshed once.
            messages.addAll(messageList);
            adapter.notifyDataSetChanged();
        }
    }
}
