/*
 * Shows a list of circle topics that pages forward as the user scrolls and can be narrowed with a
 * search box. onCreate wires the views, then loadFirstPage fills allTopics from the start;
 * scrolling to the end calls loadMoreTopics, which asks for the topics after the id of the last
 * one held. Typing posts the text to SearchHandler after a 500 ms pause. For blank text it reloads
 * the first page; otherwise it sends the keyword through SearchTask, which hops back to the UI
 * thread in FetchTask to start an autocomplete request that FetchCallback answers. allTopics holds
 * the data, and refreshTopicList copies it into shownTopics, the list the adapter draws, while
 * loadingCount, searchEpoch and latestSearch decide which search replies may change the counter
 * and the list.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CircleMessageApi;
import unnamed.TopicAttachmentAdapter;

public class CircleTopicsListActivity extends BaseActivity {

    private TopicAttachmentAdapter adapter;
    private ListView listView;
    /**
     * The adapter's own list. refreshTopicList refills it in place, so it must never be replaced
     * by a new list object.
     */
    private List<TopicAttachmentPO> shownTopics = new ArrayList();
    private ImageButton backButton;
    private TextView titleView;
    private EditText searchEdit;
    private ImageView clearButton;
    /**
     * Topics gathered from the first page, later pages or the newest search; this is the source
     * that gets copied to the screen.
     */
    private List<TopicAttachmentPO> allTopics = new ArrayList();
    private CircleMessageApi topicService;
    private ProgressBar loadingBar;
    private ImageView emptyView;
    private Handler searchHandler = null;
    /**
     * Time in ms of the previous non-blank text change, used to debounce searching.
     */
    private long lastSearchTime = 0;
    // Number of search requests still running; paging is blocked while it is above zero.
    private static int loadingCount = 0;
    // Raised whenever loadingCount is reset; callbacks from an earlier epoch leave the counter alone.
    private int searchEpoch = 0;
    // Number of the newest search; only its results are shown.
    private int latestSearch = 0;
    /**
     * Set true only after a page reply brought topics, and only then may scrolling to the end
     * fetch another page; search replies and failures set it false.
     */
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry and stops it from resizing or panning the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        setContentView(R.layout.mx_message_topic_list);

        topicService = new CircleMessageApi();

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
        emptyView = (ImageView) findViewById(R.id.nodata);
        searchEdit = (EditText) findViewById(R.id.searchName);
        clearButton = (ImageView) findViewById(R.id.remove_icon);
        searchEdit.setHint(R.string.mx_hint_search_topic);
        // The cursor stays hidden until the field is tapped.
        searchEdit.setCursorVisible(false);

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });

        adapter = new TopicAttachmentAdapter(CircleTopicsListActivity.this, shownTopics, 0);
        listView.setAdapter(adapter);
        titleView.setText(R.string.mx_work_circle_message_topics);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchEdit != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                // Returning false lets the list still receive the touch and scroll, while the
                // keyboard is closed.
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
                // Pages only when scrolling stops with the last row visible, another page is
                // expected and no search is running.
                if (scrollState == SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == (listView.getCount() - 1) && hasMore && loadingCount == 0) {
                    loadMoreTopics();
                    // Cleared right away so later scroll stops do not start the same request
                    // again; a successful, non-empty page sets it back.
                    hasMore = false;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank text ends any search. The counter is reset and the epoch raised so replies
                // from running searches are ignored, and the first page is requested without
                // delay.
                if (s.toString().trim().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    loadingCount = 0;
                    searchEpoch += 1;
                    searchHandler.removeMessages(0);
                    Message msg = searchHandler.obtainMessage(0, s.toString());
                    searchHandler.sendMessage(msg);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    long currentTime = System.currentTimeMillis();
                    // Debounce typing: drop the pending search if the last change was recent.
                    if (currentTime - lastSearchTime < 500) {
                        searchHandler.removeMessages(0);
                    }
                    lastSearchTime = currentTime;
                    // Example: changes at 0 ms and 300 ms. Because 300 < 500, the first message is
                    // removed, so only the second text is searched, at 800 ms.
                    Message msg = searchHandler.obtainMessage(0, s.toString());
                    searchHandler.sendMessageDelayed(msg, 500);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                // setText("") goes through the watcher's blank branch, which resets the counter
                // and reloads the first page.
                searchEdit.setText("");
                loadingCount = 0;
            }
        });

        // Created after the listeners are attached, which is fine because they read the field only
        // when an event arrives.
        searchHandler = new SearchHandler(CircleTopicsListActivity.this);

        loadFirstPage();
    }

    /**
     * Uses the id of the last held topic as the cursor, or -1 when none is held or the last entry
     * is null. A running search blocks paging. Success appends the reply only if no search started
     * in the meantime (counter still zero). An empty reply, or a reply that arrives during a
     * search, ends paging.
     */
    private synchronized void loadMoreTopics() {
        int lastTopicId = -1;
        if (!allTopics.isEmpty()) {
            TopicAttachmentPO lastTopic = allTopics.get(allTopics.size() - 1);
            if (lastTopic != null) {
                lastTopicId = lastTopic.getId();
            }
        }
        if (loadingCount > 0) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        topicService.fetchTopics(lastTopicId, new WBViewCallBack(this) {
            @Override
            public void success(Object object) {
                loadingBar.setVisibility(View.GONE);
                if (object != null && loadingCount == 0) {
                    List topics = (List) object;
                    if (!topics.isEmpty()) {
                        allTopics.addAll(topics);
                        refreshTopicList();
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
            }

            @Override
            public void failure(MXError error) {
                hasMore = false;
                super.failure(error);
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Back always closes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests from the start with cursor -1. A non-empty reply replaces allTopics, while an empty
     * or null reply leaves allTopics as it was and turns off paging. The list is refreshed in
     * every success case. Unlike search replies, this reply is not checked against the epoch or
     * the counter.
     */
    public void loadFirstPage() {

        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        int lastTopicId = -1;

        topicService.fetchTopics(lastTopicId, new WBViewCallBack(this) {
            @Override
            public void success(Object object) {
                loadingBar.setVisibility(View.GONE);
                if (object != null) {
                    List topics = (List) object;
                    if (!topics.isEmpty()) {
                        allTopics.clear();
                        allTopics.addAll(topics);
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
                refreshTopicList();
            }

            @Override
            public void failure(MXError error) {
                hasMore = false;
                loadingBar.setVisibility(View.GONE);
                super.failure(error);
            }
        });

    }

    /**
     * Runs handleMessage on the UI thread, because the no-argument Handler constructor binds to
     * the Looper of the thread that creates it, here onCreate. Null or blank text reloads the
     * first page; any other text is queued on the global single-thread pool.
     */
    private static class SearchHandler extends Handler {

        private CircleTopicsListActivity activity;

        private SearchHandler(CircleTopicsListActivity activity) {
            this.activity = activity;
        }

        public void handleMessage(Message msg) {
            String keyword = (String) msg.obj;
            if ((keyword == null) || (keyword.trim().length() == 0)) {
                this.activity.loadFirstPage();
            } else {
                ThreadPoolManager.getGlobalSingleThreadPool().submit(new SearchTask(this, keyword));
            }
        }

    }

    /**
     * Runs on the pool thread only to post a FetchTask back to the UI thread, where all activity
     * fields are touched. Exceptions from posting are logged.
     */
    private static class SearchTask implements Runnable {

        private SearchHandler searchHandler = null;
        private String keyword = "";

        private SearchTask(SearchHandler searchHandler, String keyword) {
            this.searchHandler = searchHandler;
            this.keyword = keyword;
        }

        public void run() {
            try {
                CircleTopicsListActivity activity = this.searchHandler.activity;
                activity.runOnUiThread(new FetchTask(this));
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

    }

    /**
     * Runs on the UI thread. It counts itself as running, takes the next search number and records
     * the current epoch. It then empties allTopics so the reply replaces old data rather than
     * joining it; the screen keeps the old list until refreshTopicList runs.
     */
    private static class FetchTask implements Runnable {

        private SearchTask searchTask = null;
        private int searchSeq;
        private int epoch;

        private FetchTask(SearchTask searchTask) {
            this.searchTask = searchTask;
        }

        public void run() {
            loadingCount += 1;
            CircleTopicsListActivity activity = searchTask.searchHandler.activity;
            searchSeq = ++activity.latestSearch;
            epoch = activity.searchEpoch;
            activity.loadingBar.setVisibility(View.VISIBLE);
            activity.allTopics.clear();
            activity.topicService.autocompleteTopics(searchTask.keyword, new FetchCallback(this, activity));
        }
    }

    /**
     * Every request started since the last reset lowers the counter exactly once, on success or
     * failure. The loading bar hides
     * only when the last open request ends.
     */
    private static class FetchCallback extends WBViewCallBack {

        private FetchTask fetchTask = null;

        private FetchCallback(FetchTask fetchTask, Context context) {
            super(context);
            this.fetchTask = fetchTask;
        }

        /**
         * Example: searches "a" (number 1) and "ab" (number 2) both run, so the counter is 2. The
         * "a" reply lowers it to 1, keeps the bar and is dropped, because 1 is not the latest. The
         * "ab" reply lowers it to 0, hides the bar and fills the list. A reply from before a
         * blank-text reset fails the epoch test and changes nothing.
         */
        public void success(Object object) {
            CircleTopicsListActivity current = fetchTask.searchTask.searchHandler.activity;
            if (fetchTask.epoch != current.searchEpoch) {
                return;
            }
            loadingCount -= 1;
            if (loadingCount == 0) {
                CircleTopicsListActivity activity = fetchTask.searchTask.searchHandler.activity;
                activity.loadingBar.setVisibility(View.GONE);
            }
            if (fetchTask.searchSeq != current.latestSearch) {
                return;
            }
            if (object != null) {
                List topics = (List) object;
                if (!topics.isEmpty()) {
                    CircleTopicsListActivity activity = fetchTask.searchTask.searchHandler.activity;
                    // Only the newest search adds to the emptied list.
                    activity.allTopics.addAll(topics);
                }
            }
            CircleTopicsListActivity activity = fetchTask.searchTask.searchHandler.activity;
            // Search results are never paged.
            activity.hasMore = false;
            activity.refreshTopicList();
        }

        /**
         * A failed request from the current epoch lowers the counter and ends paging, but does not
         * refresh the list.
         */
        public void failure(MXError error) {
            super.failure(error);
            CircleTopicsListActivity current = fetchTask.searchTask.searchHandler.activity;
            if (fetchTask.epoch != current.searchEpoch) {
                return;
            }
            current.hasMore = false;
            loadingCount -= 1;
            if (loadingCount == 0) {
                CircleTopicsListActivity activity = fetchTask.searchTask.searchHandler.activity;
                activity.loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies allTopics into the adapter's list in place, shows the empty image when nothing is
     * left, then tells the adapter to redraw.
     */
    private void refreshTopicList() {
        shownTopics.clear();
        shownTopics.addAll(allTopics);
        if (shownTopics.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

}
