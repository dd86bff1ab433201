/*
 * Runs a search over circle messages. Pressing the keyboard's search action queues the query on
 * searchHandler, which clears CircleSearchResultAdapter and calls loadMessage(true) for page 1.
 * Scrolling to the end of the XListView calls onLoadMore, which fetches the next page with the
 * same condition. Results from CircleMessageApi.searchMessages are appended to the adapter, and
 * onLoad then sets load-more, has-more and the no-data view from the adapter count.
 * searchTimestamp is raised for each new search so that callbacks from older requests are dropped,
 * and tapping a result opens its thread through a native URL.
 */
package com.welbefen.kit.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.CircleSearchResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.CircleMessageApi;
import unnamed.DateUtils2;

public class CircleSearchActivity extends BaseActivity implements IXListViewListener {

    private TextView leftBtn = null;

    private TextView title = null;

    private TextView cancel_btn = null;

    private EditText search_input = null;

    private XListView search_result_list;

    private CircleSearchResultAdapter circleSearchResultAdapter;

    private Handler searchHandler = null;

    /**
     * Request generation counter. It is incremented only when a new search starts; each request
     * keeps the value it was sent with, and its callbacks return early once the two no longer
     * match.
     */
    private long searchTimestamp = 0;

    /**
     * Query taken from the last searchHandler message. Load-more requests reuse it, so later pages
     * always belong to the current search.
     */
    private String condition;

    private LinearLayout nodata;

    private ProgressBar firstloading = null;

    /**
     * Page size sent to the server. It is also the row-count threshold that decides whether
     * another page is requested and whether the list reports more.
     */
    private static int pageSize = 10;

    /**
     * Number of the next page to request. It is reset to 1 for a new search and incremented after
     * each non-empty result.
     */
    private int page = 1;

    private LinearLayout default_tips;

    private CircleMessageApi messageService;

    private ImageView searchInputDelete;

    /**
     * Opens ConversationActivity for the Conversation carried in msg.obj; msg.what selects whether
     * it is flagged as a search result.
     */
    class SearchResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            Conversation conversation = (Conversation) msg.obj;
            Intent intent = new Intent(CircleSearchActivity.this, ConversationActivity.class);
            WBSysUtils.handleUnreadMessage(CircleSearchActivity.this, conversation, intent);
            // Only what == 1 marks the conversation as a search result, and the flag is set before
            // the object goes into the intent extras.
            if (action == 1) {
                conversation.setSearchResult(true);
            }
            intent.putExtra("conversation_object", conversation);
            startActivity(intent);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_activity_circle_search);
        // The keyboard neither resizes the layout nor appears on its own when the screen opens;
        // the delayed runnable further down raises it explicitly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        messageService = new CircleMessageApi();
        leftBtn = (TextView) findViewById(R.id.title_left_button);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CircleSearchActivity.this.finish();

            }
        });

        nodata = (LinearLayout) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        search_input = (EditText) findViewById(R.id.search_input);
        default_tips = (LinearLayout) findViewById(R.id.default_tips);

        searchInputDelete = (ImageView) findViewById(R.id.mx_search_input_delete);
        searchInputDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search_input.setText("");

            }

        });

        search_input.setHint(R.string.mx_circle_search_hint);
        // Only the search action is consumed, by returning true; a blank query still hides the
        // keyboard but starts nothing. searchHandler is assigned later in onCreate, before any
        // editor action can arrive.
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    if (v.getText().toString().trim().length() != 0) {
                        default_tips.setVisibility(View.GONE);
                        // The query text reaches searchHandler after 500 ms, which stores it in
                        // condition and starts page 1.
                        Message msg = searchHandler.obtainMessage(0, v.getText().toString());
                        searchHandler.sendMessageDelayed(msg, 500);
                    }
                    return true;
                }
                return false;
            }

        });
        search_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field, by typing or through the delete icon, drops all results and
                // disables load-more. It also brings back the tips in place of the no-data view.
                if (s.toString().trim().length() == 0) {
                    circleSearchResultAdapter.clear();
                    search_result_list.setPullLoadEnable(false);
                    nodata.setVisibility(View.GONE);
                    default_tips.setVisibility(View.VISIBLE);
                    searchInputDelete.setVisibility(View.GONE);
                } else {
                    searchInputDelete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Ignores a null or blank query. Otherwise it empties the list and shows the spinner
        // before loading page 1, so the first page replaces any earlier results.
        searchHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                condition = (String) (msg.obj);
                if (condition != null && condition.trim().length() > 0) {
                    circleSearchResultAdapter.clear();
                    firstloading.setVisibility(View.VISIBLE);
                    loadMessage(true);
                }
            }
        };

        // After 200 ms the keyboard is forced up for the search field, since the window's input
        // mode keeps it hidden at start.
        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(search_input, InputMethodManager.SHOW_FORCED);

            }

        }, 200);

        search_result_list = (XListView) findViewById(R.id.search_result_list);
        circleSearchResultAdapter = new CircleSearchResultAdapter(this);
        search_result_list.setAdapter(circleSearchResultAdapter);
        // Pull-to-refresh is off, which is why onRefresh is empty; load-more stays off until
        // results arrive.
        search_result_list.setPullRefreshEnable(false);
        search_result_list.setXListViewListener(this);
        search_result_list.stopRefresh();
        search_result_list.stopLoadMore();
        search_result_list.setPullLoadEnable(false);
        // With the adapter still empty, onLoad(false) makes the no-data view visible, so the next
        // line hides it again.
        onLoad(false);
        nodata.setVisibility(View.GONE);
        AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CircleSearchResult searchResult = (CircleSearchResult) circleSearchResultAdapter.getItem(position);
                NativeOperation operation = new NativeOperation();
                operation.construct("native://showThread?" + searchResult.getMessage_thread_id());
                operation.setScenarioId(1000);
                UrlAppLaunchHelper.getInstance().launchAnyUrl(CircleSearchActivity.this, operation, "native://showThread?" + searchResult.getMessage_thread_id(), null, false);
            }
        };
        // The same listener serves row clicks and taps on the content text, which the adapter
        // forwards with a null parent. Only position is read, so both paths open the same thread.
        circleSearchResultAdapter.setContentClicklListener(mClicklistener);
        search_result_list.setOnItemClickListener(mClicklistener);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; every key, Back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CircleSearchActivity.this.finish();
        }
        return false;
    }

    @Override
    public void onRefresh() {
    }


    /**
     * Asks for the next page of the current condition; loadMessage decides whether a request is
     * actually sent.
     */
    @Override
    public void onLoadMore() {
        loadMessage(false);
    }

    /**
     * refresh true starts a new search at page 1, and false requests the next page of the current
     * one. Results arrive only through the callback, which appends them to the adapter.
     */
    private void loadMessage(final boolean refresh) {
        final long startTime = System.currentTimeMillis();
        // Stops running indicators first. With refresh true, an empty adapter does not show the
        // no-data view while page 1 is loading.
        onLoad(refresh);

        // A further page is requested only while the adapter holds at least pageSize rows. For
        // example, if page 1 returns 7 rows, 7 < 10 and load-more sends nothing; with 10 rows,
        // page 2 is requested.
        if (refresh || circleSearchResultAdapter.getCount() >= pageSize) {

            if (refresh) {
                page = 1;
                searchTimestamp++;
            }
            // Load-more does not raise searchTimestamp, so its callback still runs unless a new
            // search starts before it returns.
            final long requestStamp = searchTimestamp;

            messageService.searchMessages(condition, page, pageSize, new WBViewCallBack(this) {

                // On failure the spinner is hidden and load-more and the no-data view are synced
                // with the results already loaded.
                @Override
                public void failure(MXError error) {
                    // A newer search has started, so this outcome is stale and leaves the views
                    // alone.
                    if (requestStamp != searchTimestamp) {
                        return;
                    }
                    default_tips.setVisibility(View.GONE);
                    firstloading.setVisibility(View.GONE);
                    search_result_list.stopLoadMore();
                    search_result_list.stopRefresh();
                    onLoad(false);
                }

                @Override
                public void success(Object result) {
                    if (requestStamp != searchTimestamp) {
                        return;
                    }
                    long endTime = System.currentTimeMillis();
                    HashMap<String, String> attributes = new HashMap<>();
                    // Reports the request duration in seconds under the mx_circles_search event,
                    // with no attributes.
                    MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_search", attributes, DateUtils2.secondsDiffBoxed(endTime, startTime));
                    default_tips.setVisibility(View.GONE);
                    firstloading.setVisibility(View.GONE);
                    ArrayList<CircleSearchResult> searchResults = (ArrayList) result;
                    // page is at least 1 here, so results go after the rows already shown; a new
                    // search relies on searchHandler having cleared the adapter.
                    if (page > 0) {
                        circleSearchResultAdapter.append(searchResults);
                    } else {
                        circleSearchResultAdapter.update(searchResults);
                    }
                    // An empty page ends paging: load-more is turned off and page stays unchanged.
                    if (searchResults == null || searchResults.isEmpty()) {

                        search_result_list.stopRefresh();
                        search_result_list.stopLoadMore();
                        search_result_list.setPullLoadEnable(false);

                    } else {
                        // page moves on only after a non-empty page. onLoad then recomputes
                        // has-more from the total count: 7 rows gives no more, and 10 rows gives
                        // more.
                        page++;
                        CircleSearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoad(false);

                            }
                        });

                    }
                    // The no-data view follows the total row count, not just this page, so an
                    // empty later page leaves earlier results visible.
                    if (circleSearchResultAdapter.getCount() <= 0) {
                        nodata.setVisibility(View.VISIBLE);
                    } else {
                        nodata.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Stops both indicators and enables load-more only when rows exist, with has-more false below
     * pageSize rows. An empty adapter shows the no-data view unless refresh is true.
     */
    private void onLoad(boolean refresh) {
        search_result_list.stopRefresh();
        search_result_list.stopLoadMore();
        if (circleSearchResultAdapter.getCount() > 0) {
            if (circleSearchResultAdapter.getCount() < pageSize) {
                search_result_list.setHasMore(false);
            } else {
                search_result_list.setHasMore(true);
            }
            search_result_list.setPullLoadEnable(true);
            nodata.setVisibility(View.GONE);
        } else {
            search_result_list.setPullLoadEnable(false);
            if (!refresh) {
                nodata.setVisibility(View.VISIBLE);
            }

        }
    }
}
