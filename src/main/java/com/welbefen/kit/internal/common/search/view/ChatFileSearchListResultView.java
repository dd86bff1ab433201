/*
 * Shows chat-file search hits in a paged XListView and opens the selected file. The first page
 * arrives through bindResults. Later pages are requested from ChatService in pages of 20 when the
 * list triggers load-more, and results are posted back to the main thread. pageIndex and keyword
 * are shared between the first bind, the paging requests and their callbacks. A list shorter than
 * 20 is taken as the last page. Row taps branch on the message kind: a plain file message, a
 * plugin card, or a JSON card. If opening fails for the "other reason" status, the adapter's
 * download is started instead.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.view.NoDataView;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.ui.chat.ChatService;

import java.util.ArrayList;
import java.util.List;

import unnamed.CardInfo;
import unnamed.CardMessageParser;
import unnamed.ChatFileSearchAdapter;
import unnamed.ChatFileSearchItem;
import unnamed.ChatMessageUtils;
import unnamed.ContactSearchCallBack;

public class ChatFileSearchListResultView extends BaseSearchResultView
        implements IXListViewListener {

    /**
     * Null until the first bindResults call, so pull-to-load starts disabled in the constructor.
     * Later requests search with this value.
     */
    private String keyword;

    private XListView listView;
    private ChatFileSearchAdapter fileAdapter;
    private ProgressBar loadingView;
    private NoDataView emptyView;
    private List<ChatFileSearchItem> fileList = new ArrayList<>();
    /**
     * Zero-based page of the last request. It is incremented before a load-more request and rolled
     * back if that request fails.
     */
    private int pageIndex = 0;

    public ChatFileSearchListResultView(@NonNull Context context, SearchTypeBean searchType) {
        super(context, searchType);
        View searchListView = View.inflate(context, R.layout.mx_chat_file_search_list_result_view, null);
        listView = ((XListView) searchListView.findViewById(R.id.mx_search_show_layout));
        emptyView = searchListView.findViewById(R.id.no_data_layout);
        loadingView = ((ProgressBar) searchListView.findViewById(R.id.mx_loading_view));
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(!TextUtils.isEmpty(keyword));
        fileAdapter = new ChatFileSearchAdapter(context, fileList);
        listView.setAdapter(fileAdapter);
        // The row id, cast to int, is used as the index into fileList rather than the position
        // argument.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, (int) id);
        });
        addView(searchListView);
    }

    @Override
    public void bindResults(String conditionValue, String templateType, List<CardInfo> results) {
        // Result broadcasts for other template types are ignored, so several views can share one
        // result source.
        if (!TextUtils.equals(templateType, searchType.getTemplateType())) {
            return;
        }
        keyword = conditionValue;
        pageIndex = 0;
        // A null or empty list shows the empty view and hides the list and spinner.
        if (results==null || results.isEmpty()) {
            showEmptyState(true);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            this.keyword = conditionValue;
            fileAdapter.setKeyword(conditionValue);

            // Nulls and non-file items are dropped, so fileList may be shorter than results. The
            // page-size check below counts only the kept items.
            fileList.clear();
            for (CardInfo item : results) {
                if (null == item) {
                    continue;
                }
                if (!(item instanceof ChatFileSearchItem)) {
                    continue;
                }
                fileList.add((ChatFileSearchItem) item);
            }
            // A full page means more may exist: 20 kept files enable pull-to-load, while 13
            // disable it.
            if (fileList.size() < 20) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        // The list and spinner are hidden even when isEmpty is false, leaving nothing visible.
        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
        listView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onLoadMore() {
        loadFiles(true);
    }

    @Override
    public void onRefresh() {
        loadFiles(false);
    }

    /**
     * Shared by load-more (appends the next page) and refresh (resets to page 0 and replaces the
     * list).
     */
    private void loadFiles(final boolean isLoadMore) {
        UserAccount userAccount = MXCacheManager.getInstance()
                .getCurrentUser();
        // Without a signed-in user and identity no request is made, and the footer spinner is
        // stopped so it does not hang.
        if (userAccount == null
                || userAccount.getCurrentIdentity() == null) {
            listView.stopLoadMore();
            return;
        }
        int account_id = userAccount.getAccount_id();
        int currenUid = userAccount.getCurrentIdentity().getId();
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 0;
        }
        // Captured so the failure handler can tell whether a newer request has since moved
        // pageIndex.
        final int requestPage = pageIndex;
        ChatService.getInstance()
                .searchConversationFile(account_id, currenUid, keyword, pageIndex, 20, new ContactSearchCallBack(getContext(), keyword) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        new Handler(ChatFileSearchListResultView.this.getContext().getMainLooper())
                                .post(() -> {
                                    // The page is rolled back only if this was a load-more and no
                                    // later request changed pageIndex. For example, a failed
                                    // page-2 request returns pageIndex to 1, so the next load-more
                                    // asks for page 2 again.
                                    if (isLoadMore && pageIndex == requestPage) {
                                        pageIndex--;
                                    }
                                    listView.stopLoadMore();
                                    listView.stopRefresh();
                                });
                    }

                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        // Results for a condition no longer in the search engine's condition list
                        // are discarded.
                        if (!CommonSearchEngine.getInstance()
                                .conditionListContain(getCondition())) {
                            return;
                        }
                        if (obj == null) {
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            return;
                        }
                        final Object finalObj = obj;
                        // The list and adapter are touched only on the main thread, because the
                        // callback may arrive on another thread.
                        new Handler(context.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<CardInfo> lists = (List<CardInfo>) finalObj;
                                        if (lists.size() < 20) {
                                            listView.setPullLoadEnable(false);
                                        } else {
                                            listView.setPullLoadEnable(true);
                                        }
                                        // A refresh replaces the list contents, and a load-more
                                        // appends to it.
                                        if (!isLoadMore) {
                                            fileList.clear();
                                        }
                                        for (CardInfo cardInfo : lists) {
                                            if (cardInfo == null
                                                    || !(cardInfo instanceof ChatFileSearchItem)) {
                                                continue;
                                            }
                                            fileList.add((ChatFileSearchItem) cardInfo);
                                        }
                                        fileAdapter.notifyDataSetChanged();
                                        listView.stopLoadMore();
                                        listView.stopRefresh();
                                    }
                                });
                    }
                });
    }

    private void onItemClick(AdapterView<?> parent, View view, int position) {
        final View itemView = view;
        View pbar = itemView
                .findViewById(R.id.down_load_icon);
        ChatFileWrap chatFileWrap = fileList.get(position)
                .getChatFileWrap();
        ConversationMessage message = chatFileWrap.getMessage();
        // Plain file messages open through their OWA URL, using the file id as the key.
        if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE
                || message.getMessageMode()
                == ConversationMessage.Mode.SENDER_FILE) {
            int fileId = message.getFile_id();

            ChatMessageUtils.openFileAttachment(getContext(),
                    message.getOwa_url(), String.valueOf(fileId), message.getDownload_url(), message
                            .getContent_type(),
                    (status, errorMessage) -> onReceiveFileOpened(pbar, chatFileWrap, status, errorMessage));
        } else if (TextUtils.equals(message.getMessage_type(),
                "card_message")) {
            CardMessageBody cardMessageBody = chatFileWrap.getCardBody();
            cardMessageBody = CardMessageParser.getInstance().parse(getContext(), cardMessageBody);
            int rawId = cardMessageBody.getId();
            String realType = cardMessageBody.getRealContentType();
            // Plugin cards open only for the "link_file" and "cloud_doc" keys. URLs and type come
            // from the plugin JSON's "contents" object, and the card id is the key.
            if (TextUtils.equals(realType, "plugin")) {
                String content_plugin = cardMessageBody
                        .getPluginContent().getPluginContent();
                JSONObject content_plugin_type = JSON
                        .parseObject(content_plugin);
                if (content_plugin_type != null) {
                    String plugKey = content_plugin_type
                            .getString("key");
                    if (TextUtils.equals("link_file", plugKey)
                            || TextUtils.equals("cloud_doc", plugKey)) {
                        JSONObject contents = content_plugin_type
                                .getJSONObject("contents");
                        if (contents != null) {
                            String preview_url = contents
                                    .getString("preview_url");
                            String download_url = contents
                                    .getString("download_url");

                            String content_type = contents.getString("type");
                            ChatMessageUtils.openFileAttachment(getContext(),
                                    preview_url, String.valueOf(rawId),
                                    download_url, content_type,
                                    (status, errorMessage) -> onCardFileOpened(pbar, chatFileWrap, status, errorMessage));
                        }
                    }
                }
            } else if (TextUtils.equals(realType, "json")) {
                // JSON cards hold several components. Only the component whose id matches the
                // wrapper's card component id, with type "file", is opened.
                String cardFileComID = chatFileWrap.getCard_component_id();
                String cardFileType = chatFileWrap.getCard_content_type();
                String cardFilePrivew = null;
                String cardFileDownload = null;

                String content_json = cardMessageBody.getJsonContent().getJsonContent();
                JSONArray jsonArray = JSON.parseArray(content_json);
                JSONObject jsonObject = null;

                // Scanning runs from the last element to the first and stops at the first match.
                // If there is no match, nothing opens.
                for (int i = jsonArray.size() - 1; i >= 0; i--) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    String jsonKey = jsonObject.getString("type");
                    String jsonComponentId = jsonObject.getString("id");
                    if (!TextUtils.equals("file", jsonKey)) {
                        continue;
                    }
                    if (!TextUtils.equals(cardFileComID, jsonComponentId)) {
                        continue;
                    }
                    cardFilePrivew = jsonObject.getString("preview_url");
                    cardFileDownload = jsonObject.getString("download_url");

                    // The key joins the card id and component id. For example, card 57 with
                    // component "c1" gives "57-c1", keeping files from one card apart.
                    String cacheKey = "" + rawId + "-" + cardFileComID;
                    ChatMessageUtils.openFileAttachment(getContext(),
                            cardFilePrivew, cacheKey,
                            cardFileDownload, cardFileType, (status, errorMessage) -> onJsonFileOpened(pbar, chatFileWrap, status, errorMessage));
                    break;
                }
            }
        }
    }

    /**
     * The three open handlers act the same way: only a failed open with the "other reason" status
     * falls back to downloading through the adapter.
     */
    private void onReceiveFileOpened(View view, ChatFileWrap memberbean, boolean status, String s) {
        if (!status
                && "file_open_status_other_reason".equals(s)) {
            fileAdapter.downloadFile(view, memberbean);
        }
    }

    private void onJsonFileOpened(View view, ChatFileWrap memberbean, boolean status, String s) {
        if (!status
                && "file_open_status_other_reason".equals(s)) {
            fileAdapter.downloadFile(view, memberbean);
        }
    }

    private void onCardFileOpened(View view, ChatFileWrap memberbean, boolean status, String s) {
        if (!status
                && "file_open_status_other_reason".equals(s)) {
            fileAdapter.downloadFile(view, memberbean);
        }
    }
}
