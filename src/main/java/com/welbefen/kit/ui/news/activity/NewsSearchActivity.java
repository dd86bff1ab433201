/*
 * Runs a keyword search over news articles and shows the results in a paged pull-to-refresh list.
 * A keyboard search action, a pull-to-refresh or a load-more each go through refreshData, which
 * picks the page index and calls getNewsData to send the request. The response handler stops the
 * list's refresh and load indicators, updates pageNumber through a small inner callback, parses
 * the JSON into articleLists with parseResult, and for anything but load-more rebuilds the header
 * and adapter in setListView. articleLists, pageNumber and resultHeaderView are shared by the text
 * watcher, the request callbacks and the parser, and emptying the input resets all three to the
 * hint state.
 */
package com.welbefen.kit.ui.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.ui.news.Uitls.PreferenceUtils.NewsHttpUtils;
import com.welbefen.kit.ui.news.adapter.NewsArticlesAdapter;
import com.welbefen.kit.ui.news.common.NewsArticles;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;


/**
 * Implements IXListViewListener so that the list's pull gestures call onRefresh and onLoadMore in
 * this class.
 */
public class NewsSearchActivity extends BaseActivity implements IXListViewListener {
    private Context context;
    private EditText search_input;
    /**
     * Index of the last page taken in for the current keyword; it is 0 after a new search or
     * refresh.
     */
    private int pageNumber = 0;
    private LinearLayout news_waiting;
    private TextView news_waitting_tips;
    /**
     * newsList列表
     */
    private List<NewsArticles> articleLists = null;
    private XListView listView;
    private NewsArticlesAdapter adapter;
    private TextView news_search_cancel;
    /**
     * Result header that is added only when there are results; it is kept so the old header can be
     * removed before a new one is added, so headers never stack up.
     */
    private View resultHeaderView;
    /**
     * 每页多少
     */
    private int limit = 20;

    /**
     * Always an empty string; getNewsData passes it to the request as the group parameter, while
     * the keyword travels in groupNames.
     */
    public String getGroupParams() {
        return "";
    }

    /**
     * 获取获取资讯列表的请求路径
     *
     */
    public String getNewsRequestUrl() {
        return NewsHttpUtils.getInstance(this).getRequstUrl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_news_search);
        this.context = NewsSearchActivity.this;
        // Keeps the keyboard hidden at start and stops the layout from resizing; the keyboard is
        // opened later by the delayed post at the end of initView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The field starts as null, so the list is created here; parseResult also guards against
        // null.
        if (articleLists == null) {
            articleLists = new ArrayList<>();
        }
        initView();
    }

    /**
     * 初始化空间等视图
     */
    private void initView() {
        listView = (XListView) findViewById(R.id.home_list);
        // Load-more starts enabled; the text watcher and invilidateView switch it off when there
        // is nothing more to load.
        listView.setHasMore(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d)));
        search_input = (EditText) findViewById(R.id.news_search_inputEt);
        news_search_cancel = (TextView) findViewById(R.id.news_search_cancel);
        news_waiting = (LinearLayout) findViewById(R.id.news_waiting);
        news_waitting_tips = (TextView) findViewById(R.id.news_waitting_tips);
        news_waitting_tips.setText(getString(R.string.mx_news_search_commen_hint));
        news_search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String editText = search_input.getText().toString().trim();

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the request so the results are not covered.
                    imm.hideSoftInputFromWindow(NewsSearchActivity.this.getCurrentFocus().getWindowToken(), 0);

                    if (!TextUtils.isEmpty(editText)) {
                        // A new search passes isMore=false and isRefresh=false, so it requests
                        // page 0 and setListView builds a new adapter.
                        pageNumber = 0;
                        refreshData(editText, false, false);
                    } else {
                        Toast.makeText(NewsSearchActivity.this, getString(R.string.mx_news_search_keyword_empty), Toast.LENGTH_SHORT).show();
                    }
                    // The search action is consumed even when the keyword is empty; any other
                    // editor action returns false and is left to default handling.
                    flag = true;
                }
                return flag;
            }
        });
        search_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchText = search_input.getText().toString().trim();
                // Only an emptied field does anything here; typing new text never starts a search,
                // which waits for the search action.
                if (TextUtils.isEmpty(searchText)) {
                    news_waitting_tips.setText(getResources().getString(R.string.mx_news_search_commen_hint));
                    pageNumber = 0;
                    news_waiting.setVisibility(View.VISIBLE);
                    if (listView != null) {
                        listView.setHasMore(false);
                        listView.setPullLoadEnable(false);
                        if (resultHeaderView != null) {
                            // Removes the result header so the hint panel is not shown under a
                            // stale header.
                            listView.removeHeaderView(resultHeaderView);
                        }
                    }
                    if (articleLists != null) {
                        articleLists.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Waits 200 ms so the window can settle before the keyboard is forced open on the input
        // field.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(search_input, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; every key returns false and the superclass handler
        // is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }

    @Override
    public void onRefresh() {
        String searchText = search_input.getText().toString().trim();
        if (!TextUtils.isEmpty(searchText)) {
            // isRefresh=true resets the page to 0 and lets setListView reuse the existing adapter.
            refreshData(searchText, false, true);
        }
    }

    @Override
    public void onLoadMore() {
        String searchText = search_input.getText().toString().trim();
        if (!TextUtils.isEmpty(searchText)) {
            // isMore=true asks for the page after pageNumber and makes parseResult append instead
            // of replace.
            refreshData(searchText, true, false);
        }
    }

    /**
     * 请求资讯搜索结果，解析后刷新列表
     */
    private void getNewsData(String article_id, String categoryId, String groupNames, final int limit, final int page, boolean isMore, final boolean isRefresh, MXRequestCallBack callback) {
        // The parameters are copied into final locals so the anonymous callback below can read
        // them.
        final boolean isLoadMore = isMore;
        final MXRequestCallBack myCallBack = callback;
        final String input = groupNames;
        // The keyword is sent as groupNames; article and category ids are null for a search.
        NewsHttpUtils.getInstance(context).geteNewsRsult(getNewsRequestUrl(), article_id, categoryId, groupNames, limit, page, getGroupParams(), new MXRequestCallBack(context) {

            @Override
            public void onSuccess(String result) {
                if (isRefresh) {
                    MXLog.e("===dsdsds==", "input=" + input + "  result=" + result);
                }
                // Both indicators are stopped whatever kind of request this was, because only one
                // of them is active.
                listView.stopRefresh();
                listView.stopLoadMore();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // The page counter callback runs after the empty-body check, so pageNumber
                // only advances when the server returns a body.
                if (myCallBack != null) {
                    myCallBack.onSuccess(null);
                }
                // 解析
                parseResult(result, isLoadMore, isRefresh);
                // Load-more results were already appended and shown inside parseResult, so only a
                // new search or refresh rebuilds the header and adapter.
                if (!isLoadMore) {
                    setListView(isRefresh);
                }
            }

            @Override
            public void onFailure(MXError e) {
                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                listView.stopRefresh();
                listView.stopLoadMore();
                // Hides the waiting panel, then invilidateView shows it again only if no articles
                // are held.
                news_waiting.setVisibility(View.GONE);
                invilidateView(articleLists);
                if (myCallBack != null) {
                    // The inner callback from refreshData does nothing on failure, so pageNumber
                    // is unchanged and the same page is asked for next time.
                    myCallBack.onFailure(null);
                }
            }
        });
    }

    /**
     * 根据搜索结果处理提示与加载更多的显示
     *
     * @param results
     */
    private void invilidateView(List<NewsArticles> results) {
        // Chooses the panel and load-more state from the total list size against limit (20): 0
        // articles shows the panel, 7 shows the list with load-more off, and 20 or more keeps
        // load-more on.
        if (results.size() == 0) {
            news_waiting.setVisibility(View.VISIBLE);
            listView.setPullLoadEnable(false);
            listView.setHasMore(false);
            // With an empty keyword the generic hint is shown; otherwise the no-results message is
            // shown.
            String result = search_input.getText().toString().trim();
            if (TextUtils.isEmpty(result)) {
                news_waitting_tips.setText(getResources().getString(R.string.mx_news_search_commen_hint));
            } else {
                news_waitting_tips.setText(getResources().getString(R.string.mx_news_search_result));
            }
        } else if (results.size() != 0 && results.size() < limit) {
            news_waiting.setVisibility(View.GONE);
            listView.setPullLoadEnable(false);
            listView.setHasMore(false);
        } else {
            news_waiting.setVisibility(View.GONE);
            listView.setPullLoadEnable(true);
            listView.setHasMore(true);
        }
    }

    /**
     * A new search or pull-to-refresh clears articleLists here. A load-more appends the parsed
     * articles to what is already held.
     */
    private void parseResult(String result, boolean isMore, boolean isRefresh) {
        // On a new search or refresh the waiting panel is hidden before parsing; invilidateView
        // may show it again later.
        if (!isMore) {
            news_waiting.setVisibility(View.GONE);
        }
        List<NewsArticles> temArticles = null;
        try {
            JSONObject jObject = JSON.parseObject(result);
            JSONObject data = jObject.getJSONObject("data");
            // The list is cleared before the data check, so a new search whose response has no
            // data leaves the list empty.
            if (!isMore) {
                if (articleLists == null) {
                    articleLists = new ArrayList<>();
                } else {
                    articleLists.clear();
                }
            }
            // An empty data object on load-more ends paging; the early return also skips the
            // adapter notify further down.
            if (data == null || data.isEmpty()) {
                if (isMore) {
                    listView.setHasMore(false);
                    listView.setPullLoadEnable(false);
                }
                return;
            }
            JSONArray articles = data.getJSONArray("articles");
            // An empty article array on a new search sets the no-results message, which
            // invilidateView shows once setListView runs.
            if (null == articles || articles.isEmpty()) {
                if (!isMore) {
                    news_waitting_tips.setText(getResources().getString(R.string.mx_news_search_result));
                }
            } else {
                temArticles = new ArrayList<>();
                for (int i = 0; i < articles.size(); i++) {
                    NewsArticles newsArticles = new NewsArticles();
                    JSONObject artJsonObject = articles.getJSONObject(i);
                    newsArticles.setContent(artJsonObject.getString("content"));
                    newsArticles.setCreated(artJsonObject.getLong("created"));
                    newsArticles.setId(artJsonObject.getString("id"));
                    newsArticles.setPicUrl(artJsonObject.getString("pic_url"));
                    // getIntValue yields a primitive int, 0 when the key is missing.
                    newsArticles.setReading(artJsonObject.getIntValue("reading"));
                    newsArticles.setTitle(artJsonObject.getString("title"));
                    newsArticles.setUrl(artJsonObject.getString("url"));
                    newsArticles.setArticle_type(artJsonObject.getString("article_type"));

                    JSONArray picArray = artJsonObject.getJSONArray("pic_urls");
                    // pic_urls always becomes a list, which is empty when the key is missing or
                    // the array is empty.
                    List<String> picList = new ArrayList<>();
                    if (picArray != null && !picArray.isEmpty()) {
                        for (int j = 0; j < picArray.size(); j++) {
                            picList.add(picArray.getString(j));
                        }
                    }
                    newsArticles.setPic_urls(picList);

                    // author is set only when it is non-empty, so a blank value leaves the
                    // article's default untouched.
                    if (!TextUtils.isEmpty(artJsonObject.getString("author"))) {
                        newsArticles.setAuthor(artJsonObject.getString("author"));
                    }

                    // displayTop is set only when the key is present.
                    if (artJsonObject.containsKey("displayTop")) {
                        newsArticles.setDisplayTop(artJsonObject.getBoolean("displayTop"));
                    }
                    temArticles.add(newsArticles);
                }
                // On a new search this fills the cleared list; on load-more it appends after the
                // earlier pages.
                articleLists.addAll(temArticles);
            }
            // Load-more notifies the adapter created by an earlier setListView, so it relies on a
            // search having succeeded first.
            if (isMore) {
                adapter.notifyDataSetChanged();
                // A load-more that brings back no articles turns paging off.
                if (temArticles == null || temArticles.isEmpty()) {
                    listView.setHasMore(false);
                    listView.setPullLoadEnable(false);
                }
            }
        } catch (JSONException e) {
            MXLog.e("NewsSearchActivity", "parseResult error: " + e.getMessage());
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            // The inner callback's onSuccess runs before parseResult, so the increment has already
            // happened when this catch runs and has to be undone here.
            if (isMore && pageNumber > 0) {
                pageNumber--;
            }
        }
    }


    /**
     * Page indices start at 0. A new search or pull-to-refresh requests page 0, and load-more
     * requests pageNumber + 1. pageNumber only advances in the success callback below, and a
     * malformed page undoes that, so a failed load-more asks for the same page again next time.
     * Example: the first search gets page 0; the
     * next load-more asks for page 1 and, on success, sets pageNumber to 1.
     */
    private void refreshData(final String input, final boolean isMore, final boolean isRefresh) {
        if (isRefresh) {
            pageNumber = 0;
        }
        // A new search and a refresh both request page 0; only load-more moves past it.
        int page = 0;
        final String article_id = null;
        final String categoryId = null;
        if (isMore) {
            page = pageNumber + 1;
        }
        final boolean isLoadMore = isMore;

        getNewsData(article_id, categoryId, input, limit, page, isLoadMore, isRefresh, new MXRequestCallBack(context) {

            @Override
            public void onSuccess(String result) {
                // Called from getNewsData's success path once the body is known to be non-empty:
                // load-more advances by one, and anything else resets to 0.
                if (isMore) {
                    pageNumber++;
                } else {
                    pageNumber = 0;
                }
            }

            @Override
            public void onFailure(MXError e) {
            }
        });
    }

    /**
     * 给listView设置数据
     *
     * @param isRefresh
     */
    private void setListView(boolean isRefresh) {
        // The previous header is removed first so that repeated searches keep at most one header.
        if (listView != null && resultHeaderView != null) {
            listView.removeHeaderView(resultHeaderView);
        }
        if (articleLists != null && !articleLists.isEmpty()) {
            // 设置搜索结果的头布局
            resultHeaderView = View.inflate(this, R.layout.mx_news_search_result_header, null);
            // The header is added only when there are results, so an empty search shows the
            // waiting panel alone.
            listView.addHeaderView(resultHeaderView);
        }

        // Sets the panel and load-more state from the refreshed list before the adapter is bound.
        invilidateView(articleLists);

        // A refresh with an existing adapter only notifies it; a new search, or a refresh with no
        // adapter yet, creates a new adapter over articleLists and attaches it to the list.
        if (isRefresh && adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NewsArticlesAdapter(context, articleLists, 3);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
