/*
 * Shows the current identity's deal-later messages in a paged list and lets the user mark one or
 * all of them done. Each load asks MessageCollectionApi for a page. ChatToolBarHelper parses the
 * result, and when the helper reports pending sender ids, their details are fetched first.
 * Conversation names are then swapped for remarks, and initMessages fills the adapter on the UI
 * thread. The field page is shared by the resume reload, the load-more listener and the callbacks,
 * and it decides whether rows replace or extend the list. After the row count changes,
 * updateDelayStatus passes whether delayed messages remain to the helper's stored status and
 * toolbar.
 */
package com.welbefen.kit.ui.chat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.ChatDelayBean;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.EmptyDataPlaceholderView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.adapter.ChatDelayRvAdapter;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ChatDatabase;
import unnamed.ConversationHelper;
import unnamed.ConversationService;
import unnamed.MessageCollectionApi;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class MXChatDelayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title-bar button that marks every delayed message done; it is hidden whenever the list turns
     * out empty and shown again when a non-empty page arrives.
     */
    private TextView rightTv;
    private RecyclerView mRv;
    private ChatDelayRvAdapter adapter;
    /**
     * Rows requested per page; a later page with fewer rows than this is taken as the last one.
     */
    private final int PAGE_SIZE = 20;
    /**
     * 1-based number of the page being loaded or last loaded; onResume resets it, load-more
     * increments it, and a failed later page steps it back.
     */
    private int page = 1;
    /**
     * Placeholder shown in place of the list when there are no delayed messages.
     */
    private EmptyDataPlaceholderView mNoData;
    /**
     * Current user read once in onCreate; when it or its current identity is null, initData
     * requests nothing and item taps do nothing.
     */
    private UserAccount userAccount;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.mx_chat_at_dim_layout);
        // Empties the pending sender ids held by ChatToolBarHelper; initData reads that list with
        // getNeedSyncSenders after each parse to decide whether sender details must be requested
        // first.
        ChatToolBarHelper.getInstance().clearSyncSenderIds();
        userAccount = MXCacheManager.getInstance().getCurrentUser();
        initView();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading runs off the main thread and repeats on every resume, starting again from page 1.
        page = 1;
        // The first load happens here rather than in onCreate, and coming back from an opened
        // conversation loads page 1 again, so setNewData replaces whatever rows were shown.
        new Thread() {
            @Override
            public void run() {
                initData();
            }
        }.start();
    }

    private void initView() {
        rightTv = findViewById(R.id.title_right_all_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(getString(R.string.mx_chat_deal_all));
        rightTv.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.mx_chat_deal_later));
        TextView tvSeven = findViewById(R.id.tv_seven);
        tvSeven.setVisibility(View.GONE);
        // The button's text color comes from the theme group named group-4.
        rightTv.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-4"));
        mNoData = findViewById(R.id.nodata);
        mNoData.setPlaceholderText(getString(R.string.mx_delay_message_none));
        mRv = findViewById(R.id.mRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRv.setLayoutManager(linearLayoutManager);
        // The adapter starts with no rows; initMessages supplies them once a page has been parsed.
        adapter = new ChatDelayRvAdapter(this, new ArrayList<ChatDelayBean>());
        mRv.setAdapter(adapter);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Moves to the next page before loading; if that page fails, the failure callback
                // in initData steps page back.
                page++;
                initData();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                ChatDelayBean item = MXChatDelayActivity.this.adapter.getItem(position);
                // Taps are ignored when the row is gone or no identity is current, since both
                // database lookups below are keyed by the identity id.
                if (item == null || userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                // The row's message id is turned into a string to find the latest locally stored
                // copy of that message for the current identity.
                ConversationMessage message =
                        ChatDatabase.getInstance(MXChatDelayActivity.this).getLatestMessage(
                                String.valueOf(item.getMessageId()), userAccount.getCurrentIdentity().getId());
                if (message == null) {
                    WBSysUtils.toast(MXChatDelayActivity.this,
                            getString(R.string.mx_delay_local_message_not_exist), Toast.LENGTH_SHORT);
                    return;
                }
                UserIdentity identity = userAccount.getCurrentIdentity();
                Conversation conversation = ChatDatabase.getInstance(MXChatDelayActivity.this).getConversation(
                        message.getConversation_id(), identity.getId());
                if (conversation == null) {
                    WBSysUtils.toast(MXChatDelayActivity.this,
                            getString(R.string.mx_delay_local_message_not_exist), Toast.LENGTH_SHORT);
                    return;
                }
                // A stored message whose status is 4 is treated like a missing one and gets the
                // same toast.
                if (message.getStatus() == 4) {
                    WBSysUtils.toast(MXChatDelayActivity.this,
                            getString(R.string.mx_delay_local_message_not_exist), Toast.LENGTH_SHORT);
                    return;
                }
                // Records the message id with the chat manager and stores the message's row id and
                // local sort id on the conversation, marked as a search result, before the
                // conversation is handed to ConversationActivity.
                MXUIEngine.getInstance().getChatManager().setLocationMessageId(
                        String.valueOf(message.getId()));
                conversation.setLast_msg_row_id(message.getId());
                conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
                conversation.setSearchResult(true);
                Intent intent = new Intent(MXChatDelayActivity.this, ConversationActivity.class);
                // The unread handling gets the conversation and intent before the conversation is
                // put in under the extra key conversation_object.
                WBSysUtils.handleUnreadMessage(MXChatDelayActivity.this, conversation, intent);
                intent.putExtra("conversation_object", conversation);
                startActivity(intent);
            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Asks for confirmation first; only confirming the dialog leads to the server
                // call.
                MXChatDelayActivity.this.dealItemMessages(position);
                // Returns true, so the long press is reported as consumed.
                return true;
            }
        });
        findViewById(R.id.title_left_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The back button closes the screen and the title-bar text button marks all messages done.
        if (viewId == R.id.title_left_button) {
            finish();
        } else if (viewId == R.id.title_right_all_tv) {
            dealAllMessages();
        }
    }

    private void dealAllMessages() {
        // Only the confirm button gets a listener, so the dialog's other button does not call
        // delayMessagesAllFinish.
        WBSysUtils.showSystemDialog(this, getString(R.string.mx_system_tip),
                getString(R.string.mx_delay_message_all_finish_hint),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delayMessagesAllFinish();
                    }
                }, null, true);
    }

    private void dealItemMessages(final int position) {
        WBSysUtils.showSystemDialog(this, getString(R.string.mx_system_tip),
                getString(R.string.mx_delay_message_finish_hint),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delayMessageFinish(position);
                    }
                }, null, true);
    }

    private void delayMessageFinish(final int position) {
        // The row is read by the position captured at long press, and that same position is
        // removed once the server confirms.
        final ChatDelayBean item = adapter.getItem(position);
        new MessageCollectionApi().markDelayMessageDone(item.getMessageId(),
                new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        // Failure is left to the base callback; the row stays in the list.
                        super.failure(error);
                    }

                    @Override
                    public void success(Object object) {
                        // The row leaves the list only after the server succeeds, then
                        // updateDelayStatus reports whether any rows remain.
                        adapter.remove(position);
                        updateDelayStatus();
                    }
                });
    }

    private void delayMessagesAllFinish() {
        new MessageCollectionApi().markAllDelayMessagesDone(
                new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object object) {
                        // Rows are cleared before updateDelayStatus, so it counts zero and reports
                        // no delayed messages; the list view is hidden here as well, which
                        // updateDelayStatus alone does not do.
                        MXChatDelayActivity.this.adapter.setNewData(new ArrayList<ChatDelayBean>());
                        updateDelayStatus();
                        rightTv.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                        mRv.setVisibility(View.GONE);
                    }
                });
    }

    private void initData() {
        // With no current user or identity nothing is requested, and the screen keeps its initial
        // state.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            // Pages are 1-based with PAGE_SIZE (20) rows each. On failure the screen keeps what it
            // already shows, and a failed later page can be loaded again.
            new MessageCollectionApi().getDelayMessages(page, PAGE_SIZE, new WBViewCallBack(this) {
                @Override
                public void failure(MXError error) {
                    // For example, if loading page 3 fails, page returns to 2 and the next
                    // load-more asks for page 3 again; a failed first page leaves page at 1 and
                    // changes nothing.
                    if (page > 1) {
                        page--;
                        MXChatDelayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }
                        });
                    }
                }

                @Override
                public void success(Object object) {
                    // The same helper that parses the page is then asked which sender ids still
                    // need syncing.
                    final List<ChatDelayBean> list = ChatToolBarHelper.getInstance()
                            .parseDelayMessages(MXChatDelayActivity.this, object);
                    final List<Integer> ids = ChatToolBarHelper.getInstance().getNeedSyncSenders();
                    // Pending sender ids are requested before names are adjusted and the list is
                    // shown; with none, the list goes straight to remark substitution.
                    if (!ids.isEmpty()) {
                        initSenders(ids, list);
                    } else {
                        prepareDelayMessagesGroupDisplayThenShow(list);
                    }
                }
            });
        }

    }

    /**
     * Applies one parsed page on the UI thread and sets the load-more state from how many rows it
     * holds.
     */
    private void initMessages(final List<ChatDelayBean> list) {
        MXChatDelayActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty first page shows the placeholder; an empty later page leaves the rows
                // already shown untouched.
                if (list == null || list.isEmpty()) {
                    if (page == 1) {
                        rightTv.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                        mRv.setVisibility(View.GONE);
                    }
                } else {
                    rightTv.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    mRv.setVisibility(View.VISIBLE);
                    // Later pages are appended, while page 1 replaces the adapter data.
                    if (page > 1) {
                        adapter.addData(list);
                    } else {
                        adapter.setNewData(list);
                    }
                }
                // For example, a first page of 20 rows enables load-more; if page 2 then brings 7
                // rows, loadMoreEnd marks the end, while another 20 would allow a further load.
                if (page > 1) {
                    if (list.size() < PAGE_SIZE) {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else {
                    // Only page 1 refreshes the delay status, since it is the case where the whole
                    // list is replaced.
                    updateDelayStatus();
                    if (list != null && list.size() >= PAGE_SIZE) {
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                    } else {
                        adapter.getLoadMoreModule().setEnableLoadMore(false);
                    }
                }
            }
        });
    }

    /**
     * Sends the sender request on a background pool, because requestConversationMemers returns its
     * success directly instead of through a callback.
     */
    private void initSenders(final List<Integer> ids, final List<ChatDelayBean> list) {
        ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer stringBuffer = new StringBuffer();
                // Joins the ids with commas and no trailing separator; for example [5, 9, 12]
                // becomes 5,9,12.
                for (int i = 0; i < ids.size(); i++) {
                    if (i != ids.size() - 1) {
                        stringBuffer.append(ids.get(i));
                        stringBuffer.append(",");
                    } else {
                        stringBuffer.append(ids.get(i));
                    }
                }
                boolean requestSuccess = ChatToolBarHelper.getInstance()
                        .requestConversationMemers(MXChatDelayActivity.this, stringBuffer.toString());
                // Only on success are the pending ids cleared. If the request fails, the ids stay
                // queued and the list is still shown.
                if (requestSuccess) {
                    ChatToolBarHelper.getInstance().clearSyncSenderIds();
                }
                prepareDelayMessagesGroupDisplayThenShow(list);
            }
        });
    }

    // Replaces conversation names with their remarks, taken from the local store or,
    // for conversations not stored locally, from the server, then shows the list.
    private void prepareDelayMessagesGroupDisplayThenShow(final List<ChatDelayBean> list) {
        // An empty page or missing identity skips the remark lookup, but initMessages still runs
        // so that an empty first page shows the placeholder.
        if (list == null || list.isEmpty() || userAccount == null || userAccount.getCurrentIdentity() == null) {
            initMessages(list);
            return;
        }
        // Identity and network ids are read here, before the background task starts.
        final int identityId = userAccount.getCurrentIdentity().getId();
        final int networkId = userAccount.getCurrentIdentity().getNetwork_id();
        ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ChatDatabase chatDatabase = ChatDatabase.getInstance(MXChatDelayActivity.this);
                final Set<Integer> conversationIds = new HashSet<>();
                for (ChatDelayBean bean : list) {
                    // Rows without a conversation name are neither looked up nor renamed.
                    if (TextUtils.isEmpty(bean.getConversationName())) {
                        continue;
                    }
                    Conversation localConversation = chatDatabase.getConversation(
                            bean.getConversationId(), identityId);
                    // A locally stored conversation settles the row: its remark replaces the name
                    // when non-empty, and the server is not asked even when that remark is empty.
                    if (localConversation != null) {
                        if (!TextUtils.isEmpty(localConversation.getConversation_remark())) {
                            bean.setConversationName(localConversation.getConversation_remark());
                        }
                        continue;
                    }
                    // The set keeps each conversation that is not stored locally once, so several
                    // rows from one conversation add a single id to the request.
                    conversationIds.add(bean.getConversationId());
                }
                // Moves to the UI thread to either show the list at once or start the server
                // request.
                MXChatDelayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (conversationIds.isEmpty()) {
                            initMessages(list);
                            return;
                        }
                        // Builds a comma-separated id list whose order follows the HashSet and is
                        // not fixed.
                        StringBuilder ids = new StringBuilder();
                        for (Integer id : conversationIds) {
                            if (ids.length() > 0) {
                                ids.append(",");
                            }
                            ids.append(id);
                        }
                        new ConversationService().getUserSettingsList(ids.toString(), networkId,
                                new WBViewCallBack(MXChatDelayActivity.this) {
                                    @Override
                                    public void failure(MXError error) {
                                        // On failure the rows keep the names from the page or the
                                        // local remarks already applied.
                                        initMessages(list);
                                    }

                                    @Override
                                    public void success(Object object) {
                                        JSONArray array = ConversationHelper.toJsonArray(object);
                                        if (array != null && !array.isEmpty()) {
                                            Map<Integer, String> remarks = new HashMap<>();
                                            for (int i = 0; i < array.size(); i++) {
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                if (jsonObject == null) {
                                                    continue;
                                                }
                                                // fastjson's getIntValue gives 0 when the key is
                                                // absent, so such an entry is kept under id 0 only
                                                // if it also carries a remark.
                                                int id = jsonObject.getIntValue("conversation_id");
                                                String remark = jsonObject.getString("conversation_remark");
                                                if (!TextUtils.isEmpty(remark)) {
                                                    remarks.put(id, remark);
                                                }
                                            }
                                            // Only rows whose conversation was in the request are
                                            // updated, and a row without a matching non-empty
                                            // remark keeps its name.
                                            for (ChatDelayBean bean : list) {
                                                if (TextUtils.isEmpty(bean.getConversationName())
                                                        || !conversationIds.contains(bean.getConversationId())) {
                                                    continue;
                                                }
                                                String remark = remarks.get(bean.getConversationId());
                                                if (!TextUtils.isEmpty(remark)) {
                                                    bean.setConversationName(remark);
                                                }
                                            }
                                        }
                                        // Runs even when the response holds no entries, so the
                                        // page is shown in every success case.
                                        initMessages(list);
                                    }
                                });
                    }

                });
            }

        });
    }

    /**
     * The status comes from the adapter's current row count, so callers must change the adapter
     * before calling this.
     */
    private void updateDelayStatus() {
        boolean hasDelay = adapter.getItemCount() > 0;
        ChatToolBarHelper.getInstance().saveDelayStatus(this, hasDelay);
        ChatToolBarHelper.getInstance().updateToolBarDelayStatus(this, hasDelay);
        // An empty list hides the mark-all button and shows the placeholder; the RecyclerView's
        // visibility is left as it is.
        if (!hasDelay) {
            rightTv.setVisibility(View.GONE);
            mNoData.setVisibility(View.VISIBLE);
        }

    }

}
