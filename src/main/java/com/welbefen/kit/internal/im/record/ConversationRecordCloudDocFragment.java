/*
 * Shows the cloud-document tab of a conversation's message record and filters it by search text,
 * by member and by day. All three filters live in the shared `searchParams` object. Each change
 * funnels into `SearchHandler`, which queries `ChatDatabase` for card files, attaches each file's
 * latest message, and refreshes the adapter over the `files` list it shares. Tapping a row opens a
 * cloud_doc plugin card's preview URL and marks the message read; a long press offers preview,
 * bookmark, jump to chat and forward actions. `onCreateView` must run `initViews` before
 * `bindListeners` because the listeners attach to `fileAdapter`. Inside `initData`,
 * `searchHandler` must exist before `refreshSearchParams` sets the search text, because that fires
 * the text watcher.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.databinding.MxConversationRecordAllFragmentBinding;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.bean.ConversationSearchParamsBean;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.CardMessageParser;
import unnamed.ChatDatabase;
import unnamed.MessageActionPopup;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

/**
 * @brief 云文档 Tab，展示当前会话中的云文档消息列表（插件 cloud_doc）。
 */
public class ConversationRecordCloudDocFragment extends ConversationRecordBaseFragment {

    /**
     * Debounce delay in milliseconds: a typed change triggers a search only after 500 ms pass with
     * no further edit.
     */
    private static final int SEARCH_DELAYED = 500;
    private MessageActionPopup popup;

    private MxConversationRecordAllFragmentBinding binding;

    private ConversationRecordCloudDocAdapter fileAdapter;

    /**
     * The same list is handed to the adapter, so clearing or filling it and then calling
     * `notifyDataSetChanged` redraws the rows. Positions in click callbacks index into this list.
     */
    private List<ChatFileWrap> files = new ArrayList<>();

    /**
     * The two request codes tell the member-picker result apart from the date-picker result in
     * `onActivityResult`.
     */
    private final int userRequestCode = 17;

    private final int dateRequestCode = 18;

    private SearchHandler searchHandler;

    private final Conversation conversation;

    private final ConversationSearchParamsBean searchParams;

    private SimpleDateFormat dateFormat;

    public ConversationRecordCloudDocFragment(Conversation conversation, ConversationSearchParamsBean searchParams) {
        this.conversation = conversation;
        this.searchParams = searchParams;
    }

    /**
     * Clearing the text also fires the watcher, which queues a delayed search. `searchNow` drops
     * that and searches at once.
     */
    private void onClearSearchClick(View view) {
        binding.searchEdit.setText("");
        searchHandler.searchNow();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        previewFile(files.get(position));
    }

    /**
     * Opens the preview only for a "plugin" card whose JSON has key "cloud_doc" and a preview URL.
     * The camelCase field is tried first, then the snake_case one. A URL that does not begin with
     * "http" is treated as relative and prefixed with the server URL, so "/doc/1" becomes
     * serverUrl + "/doc/1". The message is marked read only when a URL was launched. Other content
     * types, including "json", do nothing.
     */
    private void previewFile(ChatFileWrap item) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }

        if (null == item) {
            return;
        }
        ConversationMessage message = item.getMessage();
        if (null == message) {
            return;
        }
        CardMessageBody cardMessageBody = CardMessageParser.getInstance().parse(requireContext(), message);
        String contentType = cardMessageBody.getRealContentType();
        if (TextUtils.equals(contentType, "plugin")) {
            JSONObject jsonObject = JSON.parseObject(cardMessageBody.getPluginContent().getPluginContent());
            if (null == jsonObject) {
                return;
            }
            String key = jsonObject.getString("key");
            if (!TextUtils.equals("cloud_doc", key)) {
                return;
            }
            JSONObject contents = jsonObject.getJSONObject("contents");
            if (null == contents) {
                return;
            }
            String previewUrl = contents.getString("previewUrl");
            if (TextUtils.isEmpty(previewUrl)) {
                previewUrl = contents.getString("preview_url");
            }
            if (!TextUtils.isEmpty(previewUrl)) {
                NativeOperation nativeOperation = new NativeOperation();
                String url = previewUrl;
                if (!url.startsWith("http")) {
                    url = MXKit.getInstance().getKitConfiguration().getServerUrl(requireContext()) + previewUrl;
                }
                nativeOperation.construct(url);
                UrlAppLaunchHelper.getInstance().launchAnyUrl(requireContext(), nativeOperation, null, url, false);
                markMessageRead(conversation, message);
            }
            return;
        }
        if (TextUtils.equals(contentType, "json")) {
            return ;
        }
    }

    private void initData() {
        // 时间格式化为 yyyy-MM-dd
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        searchHandler = new SearchHandler();
        refreshSearchParams();
        searchHandler.searchNow();
    }

    private void onUserSelectClick(View view) {
        FragmentActivity activity = getActivity();
        // The member picker gets the conversation id, or -999 when there is no conversation. Its
        // result comes back under `userRequestCode`.
        ConversationSearchByMember.startForPick(activity, conversation != null ? conversation.getConversation_id() : -999, userRequestCode);
    }

    /**
     * Picks the read-marking path. For non-secret messages, group chats use `ChatController` and
     * one-to-one chats use `MessageReadMarker.markRead`. For secret messages,
     * `destroySyncAfterMarkRead` with the file id is used when the chat manager's flag is set, and
     * plain `markRead` is used otherwise. Without a conversation, nothing is marked.
     */
    private void markMessageRead(Conversation conversation, ConversationMessage message) {
        if (conversation == null) {
            return;
        }
        if (!message.isSecretChat()) {
            if (conversation.isMultiUser()) {
                ChatController.getInstance().markReadMultiConversationMessage(requireContext(), message, conversation.isLarge_conv(), null);
            } else {
                MessageReadMarker.getInstance().markRead(requireContext(), message, conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
            }
        } else {
            boolean isTrue = MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal();
            if (isTrue) {
                MessageReadMarker.getInstance().destroySyncAfterMarkRead(requireContext(), message, String.valueOf(message.getFile_id()), conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
            } else {
                MessageReadMarker.getInstance().markRead(requireContext(), message, conversation.isMultiUser(), message.isSecretChat(), conversation.isOCUConversation());
            }
        }
    }

    private void bindListeners() {
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit first cancels any queued search, so rapid typing keeps pushing the
                // search back. Only the last change, 500 ms later, runs it.
                searchHandler.cancelPending();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 处理空格
                if (editable.toString().contains(" ")) {
                    // Removing spaces calls `setText` again, which re-enters this watcher. The
                    // second pass finds no spaces, so the loop stops. For example, "ab c" becomes
                    // "abc" with the cursor at 3.
                    String withoutSpaces = editable.toString().replace(" ", "");
                    binding.searchEdit.setText(withoutSpaces);
                    binding.searchEdit.setSelection(withoutSpaces.length());
                }
                // 显示或隐藏清除按钮
                if (binding.searchEdit.getText().toString().isEmpty()) {
                    binding.clearSearchBtn.setVisibility(View.GONE);
                } else {
                    binding.clearSearchBtn.setVisibility(View.VISIBLE);
                }
                // 更新搜索参数并延迟执行搜索
                searchParams.condition = binding.searchEdit.getText().toString().trim();
                searchHandler.searchDelayed();
            }
        });
        binding.clearSearchBtn.setOnClickListener((view) -> onClearSearchClick(view));
        binding.userSelectView.setOnClickListener((view) -> onUserSelectClick(view));
        binding.userSelectView.setOnImageClickListener((view) -> onUserClearClick(view));
        binding.dateSelectView.setOnClickListener((view) -> onDateSelectClick(view));
        binding.dateSelectView.setOnImageClickListener((view) -> onDateClearClick(view));
        fileAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        // The popup is created once and reused. Its action listener is replaced on each long press
        // so the actions use the file and message of the pressed row.
        fileAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (null == popup) {
                    popup = new MessageActionPopup(view.getContext(), true);
                }
                ChatFileWrap file = files.get(position);
                ConversationMessage message = file.getMessage();
                popup.setActionListener(new MessageActionPopup.MessageActionListener() {
                    @Override
                    public void preview(View v, MessageActionPopup window) {
                        window.dismiss();
                        previewFile(file);
                    }

                    @Override
                    public void bookmark(View v, MessageActionPopup window) {
                        window.dismiss();
                        favoriteMessage(message);
                    }

                    @Override
                    public void chatLocation(View v, MessageActionPopup window) {
                        window.dismiss();
                        if (conversation == null) {
                            return;
                        }
                        openConversationAt(conversation, message);
                    }

                    @Override
                    public void forward(View v, MessageActionPopup window) {
                        window.dismiss();
                        forwardMessage(message);
                    }
                });
                if (!popup.isShowing()) {
                    popup.show();
                }
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });
    }

    private void onUserClearClick(View view) {
        binding.userSelectView.setValue(R.string.mx_user, false);
        // -1 means no member filter. `refreshSearchParams` shows the plain "user" label for it,
        // and it is also the default user id read in `onActivityResult`.
        searchParams.selectedUserId = -1;
        searchHandler.searchNow();
    }

    private void initViews() {
        binding.searchEdit.clearFocus();
        // 重置用户选择控件状态
        binding.userSelectView.setValue(R.string.mx_user, false);
        // 重置日期选择控件状态
        binding.dateSelectView.setValue(R.string.mx_date, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter wraps `files` itself, and the inflated empty view shows whenever that list
        // has no rows.
        fileAdapter = new ConversationRecordCloudDocAdapter(files);
        View emptyView = View.inflate(getContext(), R.layout.mx_conversation_record_empty_view, null);
        fileAdapter.setEmptyView(emptyView);
        binding.recyclerView.setAdapter(fileAdapter);
    }

    private void onDateSelectClick(View view) {
        FragmentActivity activity = getActivity();
        // 通过日期选择器选择日期
        ConversationSearchByDate.startPicker(activity, conversation != null ? conversation.getConversation_id() : -999, dateRequestCode, searchParams.selectedDate, searchParams.selectedUserId, 5);
    }

    private void onDateClearClick(View view) {
        binding.dateSelectView.setValue(R.string.mx_date, false);
        searchParams.selectedDate = null;
        searchHandler.searchNow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        // A member result is applied only when it carries both a user id other than -1 and a
        // non-empty name. The label is then updated and the search rerun immediately.
        if (requestCode == userRequestCode) {
            int userId = data.getIntExtra("EXTRA_KEY_USER_ID", -1);
            if (userId == -1) {
                return;
            }
            String userName = data.getStringExtra("EXTRA_KEY_USER_NAME");
            if (TextUtils.isEmpty(userName)) {
                return;
            }
            searchParams.selectedUserId = userId;
            searchParams.selectedUserName = userName;
            binding.userSelectView.setValue(userName, true);
            searchHandler.searchNow();
        } else if (requestCode == dateRequestCode) {
            int[] ints = data.getIntArrayExtra("EXTRA_KEY_PICK_DATE");
            // The three ints are passed to `Calendar.set` as year, month and day, with the time
            // fixed at midnight and milliseconds at zero. This makes `selectedDate` the exact
            // start of the day range used in `handleMessage`.
            if (ints != null && ints.length == 3) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(ints[0], ints[1], ints[2], 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                searchParams.selectedDate = calendar;
                binding.dateSelectView.setValue(dateFormat.format(new Date(calendar.getTimeInMillis())), true);
                searchHandler.searchNow();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MxConversationRecordAllFragmentBinding.inflate(inflater);
        initViews();
        bindListeners();
        initData();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Pending searches are removed because `handleMessage` touches the binding and calls
        // `requireContext`, which throws once the fragment is detached.
        if (searchHandler != null) {
            searchHandler.cancelPending();
        }
        super.onDestroyView();
    }

    @Override
    void refreshSearchParams() {
        // Returns before the view exists, since both the widgets and the adapter are created in
        // `onCreateView`.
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
            // 根据实际默认格式渲染：yyyy-MM-dd
            binding.dateSelectView.setValue(dateFormat.format(new Date(searchParams.selectedDate.getTimeInMillis())), true);
        }
        // `setText` goes through the text watcher, which queues a delayed search. The `searchNow`
        // call at the end removes that message and searches immediately instead.
        binding.searchEdit.setText(searchParams.condition);
        files.clear();
        fileAdapter.notifyDataSetChanged();
        searchHandler.searchNow();
    }

    /**
     * Every message uses what=0, so removing messages 0 drops any queued search. `searchNow`
     * therefore leaves at most one search pending. `searchDelayed` does not remove earlier
     * messages and relies on `beforeTextChanged` having cancelled them.
     */
    private class SearchHandler extends Handler {

        public void cancelPending() {
            removeMessages(0);
        }

        public void searchNow() {
            removeMessages(0);
            sendEmptyMessage(0);
        }

        public void searchDelayed() {
            sendEmptyMessageDelayed(0, SEARCH_DELAYED);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The trimmed edit-box text drives both the adapter's highlight and the database
            // match, so the two always agree.
            String keyword = binding.searchEdit.getText().toString().trim();
            fileAdapter.setKeyword(keyword);
            files.clear();
            if (conversation == null) {
                fileAdapter.notifyDataSetChanged();
                return;
            }

            Calendar selectedDate = searchParams.selectedDate;
            long dateStart = -1;
            long dateEnd = -1;
            // -1 bounds mean no date filter. With a date, the range spans 24*3600*1000 =
            // 86,400,000 ms from that day's midnight.
            if (selectedDate != null) {
                dateStart = selectedDate.getTimeInMillis();
                dateEnd = dateStart + 24 * 3600 * 1000;
            }

            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
            if (account == null || account.getCurrentIdentity() == null) {
                return;
            }
            int currentUserId = account.getCurrentIdentity().getId();

            // Results are filtered by conversation, current identity, keyword, member (-1 for any)
            // and the optional day range.
            List<ChatFileWrap> cards = ChatDatabase.getInstance(requireContext()).queryCardFiles(conversation.getConversation_id(), currentUserId, keyword, searchParams.selectedUserId, dateStart, dateEnd);
            for (ChatFileWrap cache : cards) {
                ConversationMessage message = ChatDatabase.getInstance(requireContext()).getLatestMessage(String.valueOf(cache.getMessage_id()), account.getCurrentIdentity().getId());
                // A card without a latest message is dropped, so every row in `files` carries the
                // message that preview and the long-press actions read.
                if (message == null) {
                    continue;
                }
                cache.setMessage(message);
                files.add(cache);
            }
            fileAdapter.notifyDataSetChanged();
        }
    }
}
