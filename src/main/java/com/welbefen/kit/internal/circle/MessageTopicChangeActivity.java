/*
 * Lets the user pick topics for a work-circle message, either editing a selection with search
 * (normal page) or only listing a thread's topics (thread page). On the normal page the full list
 * loads first, and typed text is delayed through SearchHandler, which passes it through a
 * single-thread pool back to the UI thread to call autocompleteTopics. Each reply fills
 * search_topics, and updateTopicList copies it into all_topics, the list the adapter shows. The
 * chosen topics live in selectTopics, which grows from the adapter's checks and is matched to
 * fresh results by name. Save either sends the ids for the message's thread and returns the
 * updated message, or returns the selection itself.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CircleMessageApi;
import unnamed.TopicAttachmentAdapter;

public class MessageTopicChangeActivity extends BaseActivity {

    /**
     * EXTRA_PAGE_TYPE carries one of these two values and picks the branch onCreate takes; a
     * missing extra means PAGE_TYPE_NORMAL.
     */
    public static final int PAGE_TYPE_NORMAL = 0;
    public static final int PAGE_TYPE_THREAD = 1;
    public static final String EXTRA_PAGE_TYPE = "current_page_type";
    public static final String EXTRA_MESSAGE = "message_key";
    // 进行中的搜索请求数
    private static int HTTP_REQUESTS_COUNT = 0;
    // Number of the newest search or full-list load; only the newest search's results are shown.
    private int latestSearch = 0;
    private final int FINISH = 0;
    private CircleMessageApi service;
    /**
     * Only ever cleared and refilled, never reassigned, so it stays the same list that was given
     * to the adapter in onCreate.
     */
    private List<TopicAttachmentPO> all_topics = new ArrayList<TopicAttachmentPO>();
    /**
     * Holds the newest reply. A search clears it before its request; a full-list load replaces it
     * only when the reply is non-empty.
     */
    private List<TopicAttachmentPO> search_topics = new ArrayList<TopicAttachmentPO>();
    private ListView listview;
    private ImageButton leftButton;
    private TextView titleView;
    private TopicAttachmentAdapter adapter;
    private int pageType = PAGE_TYPE_NORMAL;
    private MXThemeTitleBarButton saveButton;
    private MessagePO message = null;
    private ProgressBar firstloading;
    private ImageView nodata;
    private EditText searchName;
    private TextView newBtn;
    private LinearLayout searchContainer;
    private Button newTopic;
    private ImageView removeIcon;
    private ActivityHandler uiHandler = null;
    private Handler searchHandler = null;
    /**
     * Time in milliseconds of the last non-empty text change, used to decide whether a pending
     * delayed search is dropped.
     */
    private long lastSearchTime = 0;
    private Intent intent = new Intent();
    /**
     * Stays RESULT_CANCELED until a save succeeds, so finishWithResult sets no result for back or
     * the left button.
     */
    private int resultCode = RESULT_CANCELED;

    private List<TopicAttachmentPO> selectTopics = new ArrayList<TopicAttachmentPO>();

    /**
     * Back is consumed here (finishWithResult returns true), so the default back handling in super
     * never runs for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return finishWithResult(null);
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no message, the given list goes back under "topics" and must be Serializable at
     * runtime. With a message, the list argument is ignored and the message returns with
     * MessageOperator.UPDATE.
     */
    private boolean finishWithResult(List<TopicAttachmentPO> topics) {
        if (resultCode == RESULT_OK) {
            if (message != null) {
                intent.putExtra("message", message);
                intent.putExtra("operator", MessageOperator.UPDATE);
            } else {
                intent.putExtra("topics", (Serializable) topics);
            }
            setResult(resultCode, intent);
        }
        finish();
        return true;
    }

    /**
     * Copies the staged topics into the adapter's list, toggles the empty image and refreshes the
     * view. It then adds any topic the adapter reports as checked to selectTopics, skipping ones
     * already present by equals.
     */
    private void updateTopicList() {
        all_topics.clear();
        all_topics.addAll(search_topics);
        if (all_topics.isEmpty()) {
            nodata.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            nodata.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            List<TopicAttachmentPO> topics = adapter.getCheckedAttachments();
            for (TopicAttachmentPO topic : topics) {
                if (!selectTopics.contains(topic)) {
                    selectTopics.add(topic);
                }
            }
        }
    }

    /**
     * Raising latestSearch makes any search reply still in flight stale, so it cannot overwrite
     * the full list this call loads.
     */
    public void loadTopics() {
        latestSearch++;
        firstloading.setVisibility(View.VISIBLE);
        nodata.setVisibility(View.GONE);
        CircleMessageApi api = service;
        api.autocompleteTopics(null, new WBViewCallBack(MessageTopicChangeActivity.this) {

            @Override
            public void failure(MXError error) {
                firstloading.setVisibility(View.GONE);
                super.failure(error);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object object) {
                firstloading.setVisibility(View.GONE);
                if (object != null) {
                    List<TopicAttachmentPO> topics = (List<TopicAttachmentPO>) object;
                    // Reply objects are new, so earlier choices are matched by name. A selected
                    // topic named "news" ticks every reply item named "news".
                    for (TopicAttachmentPO selectTopic : selectTopics) {
                        for (TopicAttachmentPO topicAttachmentPO : topics) {
                            if (topicAttachmentPO.getName().equals(selectTopic.getName())) {
                                topicAttachmentPO.setChecked(true);
                            }
                        }
                    }
                    // An empty or null reply leaves search_topics as it was, so the previous list
                    // stays on screen.
                    if (!topics.isEmpty()) {
                        search_topics.clear();
                        search_topics.addAll(topics);
                    }
                }
                updateTopicList();
            }
        });
    }

    /**
     * Only request code 0, started from the new-topic button, is handled. A null data intent
     * returns early. The resultCode parameter shadows the field, which is not changed here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 0) {
            final String topicName = data.getStringExtra("topic_name");
            CircleMessageApi messageApi = this.service;
            // Creates the topic behind a progress dialog. On success the new topic is added to the
            // selection and the full list is reloaded, where the name match marks it checked.
            messageApi.createTopic(topicName,
                    new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
                            getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                        @Override
                        public void success(Object obj) {
                            TopicAttachmentPO topic = (TopicAttachmentPO) obj;
                            selectTopics.add(topic);
                            loadTopics();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_message_change_topic);
        service = new CircleMessageApi();
        leftButton = ((ImageButton) findViewById(R.id.title_left_button));
        titleView = ((TextView) findViewById(R.id.title_name));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(null);
            }
        });
        listview = (ListView) findViewById(R.id.list);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        nodata = (ImageView) findViewById(R.id.nodata);
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        searchName = (EditText) findViewById(R.id.searchName);
        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        newBtn = (TextView) findViewById(R.id.new_btn);
        saveButton = ((MXThemeTitleBarButton) findViewById(R.id.title_right_button));
        newTopic = (Button) findViewById(R.id.new_topic);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.mx_save);
        titleView.setText(R.string.mx_work_circle_comment_topic);
        pageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, PAGE_TYPE_NORMAL);
        message = (MessagePO) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        uiHandler = new ActivityHandler();
        adapter = new TopicAttachmentAdapter(this, all_topics, pageType);
        adapter.setHandler(uiHandler);
        // The new-topic button appears only when the circle manager allows creating topics.
        if (MXUIEngine.getInstance().getCircleManager().isAllowCreateTopicEnabled()) {
            newTopic.setVisibility(View.VISIBLE);
        } else {
            newTopic.setVisibility(View.GONE);
        }

        listview.setAdapter(adapter);
        switch (pageType) {
        case PAGE_TYPE_NORMAL:
            // Each adapter check toggles membership in selectTopics, so checking the same topic
            // twice removes it again.
            adapter.setListener(new TopicAttachmentAdapter.OnAttachmentCheckedListener() {

                @Override
                public void onAttachmentChecked(TopicAttachmentPO attachment) {
                    if (selectTopics.contains(attachment)) {
                        selectTopics.remove(attachment);
                    } else {
                        selectTopics.add(attachment);
                    }
                }
            });
            searchName.setHint(R.string.mx_hint_search_topic);
            newBtn.setVisibility(View.GONE);
            // Clearing the text fires the text watcher's empty branch, which reloads the full
            // list. Resetting the counter lets that load own the spinner.
            newBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    nodata.setVisibility(View.GONE);
                    searchName.setText("");
                    HTTP_REQUESTS_COUNT = 0;

                }
            });

            newTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MessageTopicChangeActivity.this, TopicCreateActivity.class);
                    startActivityForResult(intent, 0);
                }
            });

            // Builds a comma-separated id string from selectTopics in list order. The result goes
            // to the server only when a message is being edited.
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    StringBuilder topicsBuilder = new StringBuilder();

                    // The last id gets no trailing comma: ids 4, 9 and 12 give "4,9,12", and an
                    // empty selection gives "".
                    for (int i = 0; i < selectTopics.size(); i++) {
                        if (i < selectTopics.size() - 1) {
                            topicsBuilder.append(selectTopics.get(i).getId());
                            topicsBuilder.append(",");
                        } else {
                            topicsBuilder.append(selectTopics.get(i).getId());
                        }
                    }
                    String tids = topicsBuilder.toString();
                    // The server returns the thread's new topic list. It is stored on the message
                    // before finishing, so the caller receives the updated message.
                    if (message != null) {
                        service.addThreadTopics(message.getThreadVO().getId(), tids,
                                new WBViewCallBack(MessageTopicChangeActivity.this, true,
                                        getResources().getString(R.string.mx_warning_dialog_title),
                                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void success(Object obj) {
                                        List<TopicAttachmentPO> topics = (List<TopicAttachmentPO>) obj;
                                        message.getThreadVO().setTopics(topics);
                                        resultCode = RESULT_OK;
                                        finishWithResult(null);
                                    }
                                });
                    } else {
                        // Without a message nothing is sent; the caller gets the selection list
                        // itself.
                        resultCode = RESULT_OK;
                        finishWithResult(selectTopics);
                    }
                }
            });
            listview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (searchName != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchName.getWindowToken(), 0);
                    }
                    return false;
                }
            }); // 触摸列表时收起键盘。
            searchContainer.setVisibility(View.VISIBLE);
            searchName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Blank or whitespace-only text counts as empty and restores the full-list
                    // view at once. Other text shows the clear controls and schedules a delayed
                    // search.
                    String searchKey = charSequence.toString();
                    if (searchKey.trim().length() == 0) {
                        saveButton.setVisibility(View.VISIBLE);
                        titleView.setText(R.string.mx_work_circle_comment_topic);
                        removeIcon.setVisibility(View.GONE);
                        newBtn.setVisibility(View.GONE);
                        // Reset because the full-list load hides the spinner itself. Replies from
                        // searches still in flight do not take the count below zero.
                        HTTP_REQUESTS_COUNT = 0;
                        // Drops any delayed search still pending, so it cannot fire after the full
                        // list is requested. The empty-text message is then sent without delay.
                        searchHandler.removeMessages(0);
                        Message message = searchHandler.obtainMessage(0, charSequence.toString());
                        searchHandler.sendMessage(message);
                    } else {
                        saveButton.setVisibility(View.GONE);
                        newBtn.setVisibility(View.VISIBLE);
                        removeIcon.setVisibility(View.VISIBLE);
                        // Example: a change at 0 ms posts a search for 500 ms. A change at 200 ms
                        // is under 500 ms later, so the first search is removed and the new one
                        // fires at 700 ms.
                        long currentTime = System.currentTimeMillis();
                        // 500ms 内连续输入时只保留最后一次搜索
                        if (currentTime - lastSearchTime < 500) {
                            searchHandler.removeMessages(0);
                        }
                        lastSearchTime = currentTime;
                        Message message = searchHandler.obtainMessage(0, charSequence.toString());
                        searchHandler.sendMessageDelayed(message, 500);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nodata.setVisibility(View.GONE);
                    searchName.setText("");
                    HTTP_REQUESTS_COUNT = 0;

                }
            });
            // Built on the UI thread in onCreate, so its messages are handled on the main looper.
            // The text watcher reads this field only when text changes.
            searchHandler = new SearchHandler(this);

            // The starting selection comes from the thread's topics when a message is edited,
            // otherwise from the "topics" extra. Either may be null, which falls back to an empty
            // list.
            if (message != null) {
                selectTopics = message.getThreadVO().getTopics();
            } else {
                selectTopics = (ArrayList<TopicAttachmentPO>) getIntent().getSerializableExtra("topics");
            }
            if (selectTopics == null) {
                selectTopics = new ArrayList<TopicAttachmentPO>();
            }
            loadTopics();
            break;
        // The thread page only shows the message's existing topics: no search, no full load and no
        // list listeners. With no message or no topics, updateTopicList is not called and the
        // empty image keeps its layout state.
        case PAGE_TYPE_THREAD:
            if (message != null) {
                List<TopicAttachmentPO> topics = message.getThreadVO().getTopics();
                if (topics != null && !topics.isEmpty()) {
                    search_topics.addAll(topics);
                    updateTopicList();
                }
            }
            break;
        }
    }

    class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    }

    /**
     * Holds the activity directly and runs on the UI thread. Null or blank text reloads the full
     * list; any other text becomes a SearchRunnable on the global single-thread pool.
     */
    private static class SearchHandler extends Handler {

        private final MessageTopicChangeActivity activity;

        SearchHandler(MessageTopicChangeActivity topicActivity) {
            this.activity = topicActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            String messageContent = (String) msg.obj;
            if (messageContent == null || messageContent.trim().length() == 0) {
                activity.loadTopics();
                return;
            }
            ThreadPoolManager.getGlobalSingleThreadPool().submit(new SearchRunnable(messageContent));
        }

        /**
         * Runs on the pool thread but only posts SearchUiRunnable back to the activity. The
         * network call is therefore started from the UI thread, and any exception while posting is
         * logged.
         */
        private class SearchRunnable implements Runnable {
            final String content;

            SearchRunnable(String content) {
                this.content = content;
            }

            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new SearchUiRunnable());
                } catch (Exception ex) {
                    MXLog.e("mx_app_warning", ex);
                }
            }

            private class SearchUiRunnable implements Runnable {

                @Override
                public void run() {
                    // Each started search raises the shared counter once. The matching callback
                    // lowers it, and the spinner hides only when it reaches zero.
                    HTTP_REQUESTS_COUNT++;
                    activity.firstloading.setVisibility(View.VISIBLE);
                    // A successful reply then starts from an empty staging list. The screen still
                    // shows all_topics until a reply calls updateTopicList.
                    activity.search_topics.clear();

                    // The pre-increment gives this search the new number. If latestSearch was 3,
                    // this search gets 4; if loadTopics or another search raises it to 5, the
                    // reply tagged 4 is dropped.
                    activity.service.autocompleteTopics(content, new SearchCallBack(activity, ++activity.latestSearch));
                }

                /**
                 * Tagged with its search number so success can tell whether it is still the newest
                 * request.
                 */
                private class SearchCallBack extends WBViewCallBack {
                    private final int search;

                    SearchCallBack(Context context, int search) {
                        super(context);
                        this.search = search;
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        // A failure also counts as an answer, so the spinner is not left showing.
                        // The clamp to zero covers counts already reset by clearing the text.
                        HTTP_REQUESTS_COUNT--;
                        if (HTTP_REQUESTS_COUNT <= 0) {
                            HTTP_REQUESTS_COUNT = 0;
                            activity.firstloading.setVisibility(View.GONE);
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object object) {
                        // Example: with two searches in flight the count is 2. The first reply
                        // leaves 1 and the spinner stays; the second reaches 0 and hides it.
                        HTTP_REQUESTS_COUNT--;
                        if (HTTP_REQUESTS_COUNT <= 0) {
                            HTTP_REQUESTS_COUNT = 0;
                            activity.firstloading.setVisibility(View.GONE);
                        }
                        // A newer search or the full list replaced this one: its topics are not shown.
                        if (search != activity.latestSearch) {
                            return;
                        }
                        if (object != null) {
                            List<TopicAttachmentPO> topics = (List<TopicAttachmentPO>) object;
                            // Add the adapter's current checks to the selection before marking
                            // the new results, so ticks made in earlier result sets carry over.
                            // Topics match by name because each response brings new objects.
                            for (TopicAttachmentPO checked : activity.adapter.getCheckedAttachments()) {
                                if (!activity.selectTopics.contains(checked)) {
                                    activity.selectTopics.add(checked);
                                }
                            }
                            for (TopicAttachmentPO selectTopic : activity.selectTopics) {
                                for (TopicAttachmentPO topic: topics) {
                                    if (topic.getName().equals(selectTopic.getName())) {
                                        topic.setChecked(true);
                                    }
                                }
                            }
                            // Only a non-empty reply is added. Because search_topics was cleared
                            // when this search began, an empty reply leaves it empty and shows the
                            // no-data image.
                            if (!topics.isEmpty()) {
                                activity.search_topics.addAll(topics);
                            }
                        }
                        // Runs even for a null reply, so the adapter list always ends up mirroring
                        // search_topics for the newest search.
                        activity.updateTopicList();
                    }
                }
            }
        }
    }
}
