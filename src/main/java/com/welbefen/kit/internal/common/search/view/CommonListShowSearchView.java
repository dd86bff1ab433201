/*
 * Shows a paged list of global-search results for the single template type in searchType.
 * bindResults receives the first page, picks the GlobalInfoSearchResult whose type matches, resets
 * paging and replaces the list. onLoadMore then asks CommonSearchEngine for later pages of 20 and
 * appends them. resultList backs the SearchResultAdapter, so each change is followed by
 * notifyDataSetChanged. Row clicks open a web page for "cloudFile" and an app URL for other types.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.search.SearchResultAdapter;
import com.welbefen.kit.internal.common.search.bean.GlobalInfoSearchResult;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.NoDataView;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.CardInfo;
import unnamed.ContactSearchCallBack;

public class CommonListShowSearchView extends BaseSearchResultView implements
        IXListViewListener {
    private XListView listView;
    private NoDataView noDataView;
    private ProgressBar loadingView;

    private String keyword;
    /**
     * The adapter holds this list, so it is changed in place and never reassigned.
     */
    private List<GlobalSearchChildResult> resultList = new ArrayList<>();
    private SearchResultAdapter adapter;
    /**
     * Zero-based index of the last loaded page: bindResults sets it to 0, and onLoadMore raises it
     * before each request.
     */
    private int pageIndex = 0;

    public CommonListShowSearchView(@NonNull Context context, SearchTypeBean typeBean) {
        super(context, typeBean);
        View containerView = View.inflate(context, R.layout.mx_search_list_show_layout, null);
        listView = containerView.findViewById(R.id.mx_search_show_layout);
        noDataView = containerView.findViewById(R.id.no_data_layout);
        loadingView = containerView.findViewById(R.id.mx_loading_view);
        addView(containerView);
        // Pull-to-load starts off; bindResults and onLoadMore turn it on only after a full page of
        // 20.
        listView.setHasMore(false);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setRefreshTime(WBSysUtils.getNowTime(getContext()
                .getString(R.string.mx_refresh_format_m_d)));
        // keyword is still null here; the adapter receives the real one through setKeyword in
        // bindResults.
        adapter = new SearchResultAdapter(getContext(), resultList, searchType.getTemplateType(), keyword);
        adapter.setOnItemClickListener(position -> onResultClicked(position));
        listView.setAdapter(adapter);
    }


    /**
     * Pull-to-refresh is disabled in the constructor, so nothing is needed here.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Raising the index first makes the request ask for the next page: after bindResults (page
        // 0), the first load asks for page 1.
        pageIndex++;
        CommonSearchEngine.getInstance().getGlobalSearchInfo(keyword, searchType.getTemplateType(), pageIndex, 20, new ContactSearchCallBack(getContext(), keyword) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // Undoing the increment makes the next pull retry the same page.
                pageIndex--;
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void success(Object result) {
                super.success(result);
                listView.stopRefresh();
                listView.stopLoadMore();
                if (result == null) {
                    listView.setPullLoadEnable(false);
                } else {
                    List<CardInfo> globalInfoSearchResults = (List<CardInfo>) result;
                    // The result is read as a list whose first element is a
                    // GlobalInfoSearchResult; an empty list or a null first element ends paging.
                    if (globalInfoSearchResults.size() == 0 || globalInfoSearchResults.get(0) == null) {
                        listView.setPullLoadEnable(false);
                    } else {
                        GlobalInfoSearchResult globalInfoSearchResult = (GlobalInfoSearchResult) globalInfoSearchResults.get(0);
                        List<GlobalSearchChildResult> list = globalInfoSearchResult.getList();
                        if (list == null || list.isEmpty()) {
                            listView.setPullLoadEnable(false);
                        } else {
                            // A page shorter than the requested 20 is taken as the last one: 13
                            // items turn pull-to-load off, and exactly 20 keep it on.
                            if (list.size() < 20) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // New rows are appended after the earlier pages.
                            resultList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        });
    }

    @Override
    public void bindResults(String keyword, String search, List<CardInfo> results) {
        // Only the "mx_search_global_info" search feeds this view; results from other searches
        // leave it untouched.
        if (!TextUtils.equals(search, "mx_search_global_info")) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            showEmptyState(true);
            return;
        }
        // Null or empty results leave the current rows and visibility as they are.
        if (results == null || results.size() == 0) {
            return;
        } else {
            String templateType = searchType.getTemplateType();
            GlobalInfoSearchResult globalInfoSearchResult = null;
            // Each result is cast to GlobalInfoSearchResult, and the first one whose type equals
            // this view's template type is used.
            for (CardInfo cardInfo : results) {
                GlobalInfoSearchResult candidate = (GlobalInfoSearchResult) cardInfo;
                if (candidate != null && TextUtils.equals(templateType, candidate.getType())) {
                    globalInfoSearchResult = candidate;
                    break;
                }
            }
            if (globalInfoSearchResult == null) {
                showEmptyState(true);
                return;
            } else {
                List<GlobalSearchChildResult> list = globalInfoSearchResult.getList();
                if (list == null || list.isEmpty()) {
                    showEmptyState(true);
                } else {
                    if (list.size() < 20) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    noDataView.setVisibility(GONE);
                    listView.setVisibility(VISIBLE);
                    loadingView.setVisibility(GONE);
                    // Stored so later onLoadMore requests search for the same keyword.
                    this.keyword = keyword;
                    adapter.setKeyword(keyword);
                    // Resetting the page makes the next load-more start again at page 1.
                    pageIndex = 0;
                    resultList.clear();
                    resultList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void showEmptyState(boolean show) {
        // The list and loading spinner are hidden either way, so showEmptyState(false) leaves
        // nothing visible.
        noDataView.setVisibility(show ? VISIBLE : GONE);
        listView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    /**
     * Adapter positions index resultList directly, which holds because the adapter was built on
     * this same list.
     */
    private void onResultClicked(int position) {
        GlobalSearchChildResult result = resultList.get(position);
        String templateType = searchType.getTemplateType();
        if (TextUtils.equals("cloudFile", templateType)) {
            if (!TextUtils.isEmpty(result.getUrl()))
                MXWebActivity.loadUrl(getContext(), result.getUrl());
        } else {
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.construct(result.getAppUrl());
            nativeOperation.setScenarioId(1304);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(), nativeOperation, result.getAppUrl(), result.getUrl(), false);
        }
    }
}
