/*
 * Shows paged global search results for a single category in an XListView. The search text,
 * channel and template type come from the intent. onCreate sets the title, wires the list and
 * adapter, and issues the first search. Later pages are requested by onLoadMore, which raises
 * pageIndex before searching; onRefresh resets it to 0. Rows collect in the results list, which
 * the adapter reads directly. A page shorter than PAGE_SIZE turns further loading off, and a
 * failed request rolls pageIndex back.
 */
package com.welbefen.kit.internal.common.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.search.bean.GlobalInfoSearchResult;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactSearchCallBack;

public class GlobalSearchListActivity extends BaseActivity implements IXListViewListener {

    public static final String SEARCH_CONDITION_KEY    = "global_search_condition";
    /**
     * Each request asks for this many rows; any shorter reply is taken as the last page.
     */
    public static final int    PAGE_SIZE               = 20;
    private ImageButton        backButton              = null;
    private TextView           titleView               = null;
    private final int          reserved                = 0;
    private String             searchCondition;
    private String             channel;
    private String             templateType;
    private XListView          listView;
    private SearchResultAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so changing it and calling
     * notifyDataSetChanged updates the screen.
     */
    private List<GlobalSearchChildResult> results     = new ArrayList<>();
    private ProgressBar        progressBar;

    /**
     * page index for search
     */
    private int                pageIndex              = 0;


    /**
     * Can only turn paging off, never back on. For example, a size of 20 leaves load-more enabled,
     * while 13 disables it.
     */
    private void applyHasMore(int size) {

        if (size < PAGE_SIZE) {
            listView.setHasMore(false);
            listView.setPullLoadEnable(false);
        }
    }

    private void search() {

        // The full-screen spinner appears only for the first page; later pages rely on the list
        // footer.
        if (pageIndex == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        CommonSearchEngine.getInstance()
            .getGlobalSearchInfo(searchCondition, templateType, pageIndex, PAGE_SIZE, new ContactSearchCallBack(this, searchCondition) {

                @Override
                public void failure(MXError error) {

                    MXLog.log("mxdebug", "getGlobalSearchInfo error = " + error.toString());
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // Undoes the increment made by onLoadMore, so the next load-more asks for the
                    // same page again. The guard keeps the index from going below 0.
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void success(Object result) {

                    listView.stopRefresh();
                    listView.stopLoadMore();
                    progressBar.setVisibility(View.GONE);
                    // A null result, an empty outer list, a null first entry or an empty child
                    // list all end paging without touching the current rows.
                    if (result == null) {
                        applyHasMore(0);
                    } else {
                        List<GlobalInfoSearchResult> list = (List<GlobalInfoSearchResult>) result;
                        if (list.size() == 0 || list.get(0) == null) {
                            applyHasMore(0);
                            return;
                        }
                        // Only the first entry of the reply is used; its child list holds the rows
                        // for this page.
                        List<GlobalSearchChildResult> resultList = list.get(0).getList();
                        int size;
                        if (resultList != null && !resultList.isEmpty()) {
                            size = resultList.size();
                        } else {
                            applyHasMore(0);
                            return;
                        }
                        applyHasMore(size);

                        // A first page, as after onRefresh, replaces stale rows instead of
                        // appending to them.
                        if (pageIndex == 0) {
                            results.clear();
                        }
                        results.addAll(resultList);
                        adapter.notifyDataSetChanged();
                    }

                }
            });
    }

    void handleIntent() {

        // Any of these extras may be missing, which leaves the field null.
        searchCondition = getIntent().getStringExtra(SEARCH_CONDITION_KEY);
        channel = getIntent().getStringExtra("channel");
        templateType = getIntent().getStringExtra("templateType");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_search_list_layout);
        handleIntent();
        titleView = (TextView) findViewById(R.id.title_name);
        // A non-empty channel always wins as the title. Otherwise three known template types map
        // to string resources, and any other type keeps the layout's default title.
        if (!TextUtils.isEmpty(channel)) {
            titleView.setText(channel);
        } else {
            if (TextUtils.equals("cloudFile", templateType)) {
                titleView.setText(getString(R.string.mx_cloud_doc));
            } else if (TextUtils.equals("oaApp", templateType)) {
                titleView.setText(getString(R.string.plugin_oa_name));
            } else if (TextUtils.equals("schedule", templateType)) {
                titleView.setText(getString(R.string.mx_schedule));
            }

        }
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        listView = (XListView) findViewById(R.id.list);
        listView.setHasMore(true);
        listView.setPullLoadEnable(true);
        // Only pull-up loading is switched on here; pull-down refresh stays off.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setRefreshTime(WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d)));
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        adapter = new SearchResultAdapter(this, results, templateType, searchCondition);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // cloudFile results open their URL in the web activity and are skipped when it is
                // empty. All other types go through UrlAppLaunchHelper with an operation built
                // from the app URL.
                GlobalSearchChildResult result = results.get(position);
                if (TextUtils.equals("cloudFile", templateType)) {
                    if (!TextUtils.isEmpty(result.getUrl())) {
                        MXWebActivity.loadUrl(GlobalSearchListActivity.this, result.getUrl());
                    }
                } else {
                    NativeOperation nativeOperation = new NativeOperation();
                    nativeOperation.construct(result.getAppUrl());
                    nativeOperation.setScenarioId(1304);

                    UrlAppLaunchHelper.getInstance()
                            .launchAnyUrl(GlobalSearchListActivity.this, nativeOperation, result.getAppUrl(), result.getUrl(), false);
                }
            }
        });
        // Schedule results come as one page, so paging is switched off before the first search.
        if (TextUtils.equals(templateType, "schedule")) {
            listView.setHasMore(false);
            listView.setPullLoadEnable(false);
        }
        search();

    }

    @Override
    public void onLoadMore() {

        // Raised before searching; failure() rolls this back.
        pageIndex++;
        search();
    }

    @Override
    public void onRefresh() {

        pageIndex = 0;
        search();
    }
}
