/*
 * Shows one tab of a news feed: a pull-to-refresh article list, an optional carousel banner as its
 * list header, and a horizontal strip of subcategories above it. Unless isNetWorkSwitch is set,
 * initView first shows any cached NewsData stored under getNewsKey(). In every case it then asks
 * refreshData for fresh data. refreshData calls getNewsData, whose callback parses the body with
 * parserResult for a refresh or parseLoadMoreResult for a load-more, then redraws through
 * setListView and invilidateView. articleLists and carouSalLists are the shared state: parsing
 * fills them, the adapter and banner display them, and they are written back to the cache after
 * any parse that finds a non-empty data object. The page counter lives on the NewsCategories
 * objects, on the selected subcategory when there is one, so each subcategory keeps its own
 * paging.
 */
package com.welbefen.kit.ui.news.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.MXBannerViewPaper;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.ui.news.Uitls.PreferenceUtils.NewsHttpUtils;
import com.welbefen.kit.ui.news.adapter.NewsArticlesAdapter;
import com.welbefen.kit.ui.news.adapter.NewsSubcateAdapter;
import com.welbefen.kit.ui.news.common.NewsArticles;
import com.welbefen.kit.ui.news.common.NewsCarouSal;
import com.welbefen.kit.ui.news.common.NewsCategories;
import com.welbefen.kit.ui.news.common.NewsData;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * Implements IXListViewListener so the list's pull gestures reach onRefresh and onLoadMore below;
 * initView registers this fragment as that listener.
 */
@SuppressLint("ValidFragment")
public class ChildFragment extends Fragment implements IXListViewListener {
    private Context context;  //上下文
    private XListView listView; //下拉刷新listView
    /**
     * articles is only a scratch list for the page last parsed by parseLoadMoreResult;
     * articleLists is the full list that is shown and cached.
     */
    private List<NewsArticles> articles = new ArrayList<>();  //文章列表
    private List<NewsArticles> articleLists = new ArrayList<>();  //新闻数据
    private List<NewsCarouSal> carouSalLists = new ArrayList<>();  //轮播图数据
    private NewsData newsData;
    private NewsArticlesAdapter adapter;
    /**
     * Index of this tab in categoryLists and part of the cache key; the three category accessors
     * call categoryLists.get(position) directly, so they expect a valid index.
     */
    private int position;
    private List<NewsCategories> categoryLists;
    private MXCurrentUser currentUser;
    private RecyclerView rvTab;
    private NewsSubcateAdapter subcateAdapter;
    private List<NewsCategories> subcateList = new ArrayList<>();
    private boolean loadingMore = true;  //是否能继续请求数据
    private LinearLayout news_waiting;
    private TextView news_waitting_tips;

    private boolean isNetWorkSwitch = false;  //是否直接请求网络数据
    /**
     * Sent as the page size of every request, and used by invilidateView as a threshold: a list
     * with fewer than limit articles turns load-more off.
     */
    private int limit = 20; //默认为20条数据
    private String groupId;  //分组Id
    private String requestUrl;  //服务器url
    private String navBarColor = null;  //Header背景颜色
    private MXBannerViewPaper mxBannerViewPaper; // 轮播图
    private int mTitleLineCount = 3;  //控制文章标题行数(默认3行)

    /**
     * With this constructor context, categoryLists and the other settings stay null or default, so
     * refreshData and setListView return at once.
     */
    public ChildFragment() {
    }

    /**
     * All settings come only through this constructor; nothing reads them back from fragment
     * arguments.
     */
    public ChildFragment(Context context, List<NewsCategories> datas, int position, boolean isSwitch, String navBarId, String url, String color) {
        super();
        this.context = context;
        this.position = position;
        categoryLists = datas;
        isNetWorkSwitch = isSwitch;
        groupId = navBarId;
        requestUrl = url;
        navBarColor = color;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.child_fragment, null);
        listView = (XListView) view.findViewById(R.id.home_list);
        rvTab = (RecyclerView) view.findViewById(R.id.rvTab);
        news_waiting = (LinearLayout) view.findViewById(R.id.news_waiting);
        news_waitting_tips = (TextView) view.findViewById(R.id.news_waitting_tips);
        initView();
        return view;
    }

    /**
     * 获取当前tab的分类Id
     */
    private String getCurrentCategoryId() {
        // The selected subcategory is used when the tab has subcategories, the adapter exists and
        // its selected position is in range; otherwise the tab's own id is used, and a null entry
        // gives an empty string. The two page accessors below apply the same test, so the id and
        // the counter refer to the same category.
        NewsCategories categories = categoryLists.get(position);
        if (categories != null) {
            List<NewsCategories> subcate = categories.getSubcate();
            if (subcate != null && !subcate.isEmpty() && subcateAdapter != null && subcateAdapter.getSelectedPosition() < subcate.size()) {
                return subcate.get(subcateAdapter.getSelectedPosition()).getId();
            } else {
                return categories.getId();
            }
        }
        return "";
    }

    /**
     * 获取当前tab下的页数
     */
    private int getCurrentCategoryNumber() {
        NewsCategories categories = categoryLists.get(position);
        if (categories != null) {
            List<NewsCategories> subcate = categories.getSubcate();
            if (subcate != null && !subcate.isEmpty() && subcateAdapter != null && subcateAdapter.getSelectedPosition() < subcate.size()) {
                return subcate.get(subcateAdapter.getSelectedPosition()).getPageNumber();
            } else {
                return categories.getPageNumber();
            }
        }
        return 0;
    }

    /**
     * 设置当前tab页数
     */
    private void setCurrentCategoryNumber(int pageNumber) {
        // Writes to the same entry that the two getters read, so the counter stored here is the
        // one read back on the next load-more.
        NewsCategories categories = categoryLists.get(position);
        if (categories != null) {
            List<NewsCategories> subcate = categories.getSubcate();
            if (subcate != null && !subcate.isEmpty() && subcateAdapter != null && subcateAdapter.getSelectedPosition() < subcate.size()) {
                subcate.get(subcateAdapter.getSelectedPosition()).setPageNumber(pageNumber);
            } else {
                categories.setPageNumber(pageNumber);
            }
        }
    }

    /**
     * Both outcomes stop the refresh and load-more indicators first. requestCallBack is the
     * caller's hook: refreshData uses its onSuccess to commit the page counter and leaves its
     * onFailure empty, so a failed request leaves the counter unchanged. When dropDown is true the
     * load-more parser runs; when it is false the lists are replaced and the view is rebuilt.
     */
    private void getNewsData(String keyWord, final String cateId, final int count, final int pageOffset, final boolean dropDown, final boolean isDebug, final MXRequestCallBack requestCallBack) {
        NewsHttpUtils.getInstance(context).geteNewsRsult(requestUrl, keyWord, cateId, null, count, pageOffset, groupId, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String rawData) {
                if (isDebug)
                    MXLog.e("===kkkkooo==", "cate=" + cateId + "   " + rawData);
                listView.stopRefresh();
                listView.stopLoadMore();
                // An empty body returns before the caller's hook runs, so the page counter is not
                // advanced, and load-more is allowed again.
                if (TextUtils.isEmpty(rawData)) {
                    loadingMore = true;
                    return;
                }
                // This callback runs after the empty check but before the body is parsed.
                if (requestCallBack != null)
                    requestCallBack.onSuccess(null);
                if (dropDown) {
                    parseLoadMoreResult(rawData);
                } else {
                    parserResult(rawData, isDebug);
                    setListView(isDebug);
                }

            }

            @Override
            public void onFailure(MXError error) {
                // Concatenating with an empty string makes a null error message show as the text
                // null instead of throwing.
                WBSysUtils.toast(context, error.getMessage() + "", Toast.LENGTH_SHORT);
                loadingMore = true;
                listView.stopRefresh();
                listView.stopLoadMore();
                news_waiting.setVisibility(View.GONE);
                // Redraws from the lists already held, so cached articles stay on screen; empty
                // lists bring up the no-data tip.
                invilidateView(articleLists, carouSalLists);
                if (requestCallBack != null) requestCallBack.onFailure(null);
            }
        });
    }

    //加载数据
    private void refreshData(final int position, boolean dropDown, final boolean isDebug) {
        if (categoryLists == null || categoryLists.size() == 0)
            return;

        if (dropDown) {
            // This flag keeps a second load-more from starting while one is in flight. It is
            // cleared here and set back to true in onFailure, on an empty or unparsable body, and
            // after a parsed load-more page.
            if (loadingMore) {
                loadingMore = false;
                // Example: with a counter of 2 this requests page 3. The hook sets the counter to
                // 3 once a non-empty body arrives, and if that body then fails to parse,
                // parseLoadMoreResult moves it back to 2.
                final int pageNumber = getCurrentCategoryNumber() + 1;
                getNewsData(null, String.valueOf(getCurrentCategoryId()), limit, pageNumber, dropDown, isDebug, new MXRequestCallBack(context) {
                    @Override
                    public void onSuccess(String rawData) {
                        setCurrentCategoryNumber(pageNumber);
                    }

                    @Override
                    public void onFailure(MXError error) {

                    }
                });

            }

        } else {
            // A refresh always asks for offset 0. On success it resets the counter stored on the
            // top-level category at this position and on the selected subcategory.
            getNewsData(null, String.valueOf(getCurrentCategoryId()), limit, 0, dropDown, isDebug, new MXRequestCallBack(context) {
                @Override
                public void onSuccess(String rawData) {
                    if (categoryLists != null && position < categoryLists.size()) {
                        categoryLists.get(position).setPageNumber(0);
                        setCurrentCategoryNumber(0);
                    }
                }

                @Override
                public void onFailure(MXError error) {

                }
            });
        }

    }

    /**
     * Runs from onCreateView once the views are found; the network callbacks use listView,
     * news_waiting and subcateAdapter, all of which are set up here.
     */
    private void initView() {
        listView.setHasMore(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false); //去掉listview的分割线
        listView.setHeaderDividersEnabled(false); //去掉listview的分割线

        listView.setRefreshTime(WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTab.setLayoutManager(layoutManager);

        subcateAdapter = new NewsSubcateAdapter(subcateList);
        rvTab.setAdapter(subcateAdapter);

        subcateAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Choosing a subcategory changes which entry the id and page accessors use, then
                // reloads from offset 0. The explicit ChildFragment.this.position is needed
                // because the listener's own position parameter shadows the field. Passing isDebug
                // false makes setListView build a new adapter.
                subcateAdapter.setSelectedPosition(position);
                refreshData(ChildFragment.this.position, false, false);
                subcateAdapter.notifyDataSetChanged();
            }
        });

        //在加载数据前，显示等待视图
        news_waiting.setVisibility(View.VISIBLE);
        // Must be set before getNewsKey is called, because the cache key reads the user's login
        // name.
        currentUser = MXAPI.getInstance(context).currentUser();
        if (isNetWorkSwitch) {
            refreshData(position, false, false);
        } else {
            //去取新闻数据
            newsData = (NewsData) WBSysUtils.readObj(getNewsKey());
            // The cached article list is shown at once only when it is non-empty; that also hides
            // the waiting view.
            if (newsData != null) {
                articleLists = newsData.getArticles();
                carouSalLists = newsData.getCarouselFigures();
                //设置listview或隐藏
                if (articleLists != null && articleLists.size() != 0) {
                    news_waiting.setVisibility(View.GONE);
                    setListView(false);
                }
                // The cached lists stay the ones the adapter shows: a failed refresh keeps them on
                // screen, and a later refresh or load-more fills them. A network refresh always
                // follows, even when the cached data was shown.
                if (articleLists == null)
                    articleLists = new ArrayList();
                if (carouSalLists == null)
                    carouSalLists = new ArrayList();
                refreshData(position, false, false);
            } else {
                articleLists = new ArrayList();
                carouSalLists = new ArrayList();
                refreshData(position, false, false);
            }
        }
    }

    //修改view
    private void invilidateView(List<NewsArticles> articleLists, List<NewsCarouSal> carouSals) {
        //设置上拉加载更多或隐藏
        if (articleLists.size() == 0) {
            // No articles: the waiting view shows the no-data tip and load-more is disabled.
            news_waiting.setVisibility(View.VISIBLE);
            listView.setPullLoadEnable(false);
            listView.setHasMore(false);
            // getResources throws once the fragment is detached, and this method also runs from
            // network callbacks.
            if (isAdded()) {
                news_waitting_tips.setText(getResources().getString(R.string.mx_no_data));
            }
        } else if (articleLists.size() != 0 && articleLists.size() < limit) {
            // Example with limit 20: 1 to 19 articles means the last page was short, so load-more
            // is disabled.
            news_waiting.setVisibility(View.GONE);
            listView.setPullLoadEnable(false);
            listView.setHasMore(false);
        } else {
            // 20 or more articles keeps load-more on.
            news_waiting.setVisibility(View.GONE);
            listView.setPullLoadEnable(true);
            listView.setHasMore(true);
        }
        // This check overrides the visibility set above. The no-data view stays only when both
        // lists are empty; for example, 0 articles with 3 carousel items hides it while load-more
        // stays off.
        if (carouSals.size() == 0 && articleLists.size() == 0) {
            news_waiting.setVisibility(View.VISIBLE);
            if (isAdded()) {
                news_waitting_tips.setText(getResources().getString(R.string.mx_no_data));
            }
        } else {
            news_waiting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing true only notifies the existing adapter instead of replacing it, while the
        // banner header is still rebuilt.
        setListView(true);
    }

    /**
     * 设置listView
     */
    private void setListView(boolean isDebug) {
        if (context == null)
            return;
        // The old banner is removed before a new one is built so headers do not pile up across
        // refreshes. When there are no carousel items, no new banner is added and the field keeps
        // the old reference.
        if (listView != null && mxBannerViewPaper != null) {
            listView.removeHeaderView(mxBannerViewPaper);
        }
        if (carouSalLists != null && carouSalLists.size() > 0 && context != null) {
            mxBannerViewPaper = new MXBannerViewPaper(context, carouSalLists, true);
            mxBannerViewPaper.setNavBarColor(navBarColor);
            listView.addHeaderView(mxBannerViewPaper); //添加头部
        }
        invilidateView(articleLists, carouSalLists);
        // isDebug true with an existing adapter only notifies it; otherwise a new adapter is set
        // on the list. The refresh parser clears and refills articleLists in place, so the list
        // object stays the same across refreshes.
        if (isDebug && adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NewsArticlesAdapter(context, articleLists, mTitleLineCount);
            adapter.setNavBarColor(navBarColor);
            listView.setAdapter(adapter);
            //刷新列表
            adapter.notifyDataSetChanged();
        }
        // Subcategories are copied only once, the first time this runs with a non-empty subcate
        // list; later calls leave the strip unchanged.
        if (subcateList.isEmpty() && categoryLists != null && categoryLists.size() > position) {
            NewsCategories categories = categoryLists.get(position);
            if (categories != null && categories.getSubcate() != null && !categories.getSubcate().isEmpty()) {
                subcateList.addAll(categories.getSubcate());
                subcateAdapter.notifyDataSetChanged();
            }
        }

        if (subcateList.isEmpty()) {
            rvTab.setVisibility(View.GONE);
        } else {
            rvTab.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // dropDown true selects the load-more path; refreshData ignores the call while loadingMore
        // is false.
        refreshData(position, true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner's automatic wheel while the fragment is paused; onResume restarts it.
        if (mxBannerViewPaper != null)
            mxBannerViewPaper.setWheel(false);
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        // isDebug true makes getNewsData log the raw body and makes setListView keep the current
        // adapter.
        refreshData(position, false, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mxBannerViewPaper != null)
            mxBannerViewPaper.setWheel(true);
    }

    /**
     * 解析数据
     */
    private void parserResult(String rawData, boolean isDebug) {
        // The waiting view is hidden before parsing; invilidateView, which setListView calls next,
        // decides its final state.
        news_waiting.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = JSON.parseObject(rawData);
            JSONObject data = jsonObject.getJSONObject("data");
            // A missing or empty data object leaves both lists and the cache unchanged.
            if (data != null && data.size() != 0) {
                // Clearing in place keeps the same list objects that were passed to the adapter
                // and the banner.
                if (articleLists.size() != 0)  //防止叠加数据
                    articleLists.clear();
                if (carouSalLists.size() != 0) //防止叠加数据
                    carouSalLists.clear();
                JSONArray articlesArray = data.getJSONArray("articles");
                if (articlesArray != null && !articlesArray.isEmpty()) {
                    for (int i = 0; i < articlesArray.size(); i++) {
                        NewsArticles articles = new NewsArticles();
                        JSONObject object = articlesArray.getJSONObject(i);
                        articles.setContent(object.getString("content"));
                        articles.setCreated(object.getLong("created"));
                        articles.setId(object.getString("id"));
                        articles.setPicUrl(object.getString("pic_url"));
                        articles.setReading(object.getIntValue("reading"));
                        articles.setTitle(object.getString("title"));
                        articles.setUrl(object.getString("url"));
                        articles.setArticle_type(object.getString("article_type"));
                        // Each article gets a new list, so pic_urls is empty rather than null when
                        // the key is absent.
                        JSONArray urlsArray = object.getJSONArray("pic_urls");
                        List<String> listStr = new ArrayList<String>();
                        if (urlsArray != null && !urlsArray.isEmpty())
                            for (int j = 0; j < urlsArray.size(); j++) {
                                listStr.add(urlsArray.getString(j));
                            }
                        articles.setPic_urls(listStr);
                        // author and displayTop are set only when present; otherwise the
                        // NewsArticles values are left as they were.
                        if (!TextUtils.isEmpty(object.getString("author"))) {
                            articles.setAuthor(object.getString("author"));
                        }
                        if (object.containsKey("displayTop")) {
                            articles.setDisplayTop(object.getBoolean("displayTop"));
                        }
                        articleLists.add(articles);
                    }
                }
                JSONArray carouSalsarray = data.getJSONArray("carousel_figures");
                if (carouSalsarray != null && carouSalsarray.size() != 0) {
                    for (int i = 0; i < carouSalsarray.size(); i++) {
                        NewsCarouSal carouSals = new NewsCarouSal();
                        JSONObject object = carouSalsarray.getJSONObject(i);
                        carouSals.setUrl(object.getString("url"));
                        carouSals.setTitle(object.getString("title"));
                        carouSals.setPicUrl(object.getString("pic_url"));
                        carouSalLists.add(carouSals);
                    }

                }

                NewsData dataList = new NewsData();
                dataList.setCategories(categoryLists);
                dataList.setCarouselFigures(carouSalLists);
                dataList.setArticles(articleLists);
                // Saves the categories together with both lists under the per-tab key that
                // initView reads on its next start.
                WBSysUtils.saveObj(getNewsKey(), dataList);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 上拉加载更多请求解析数据
     */
    private void parseLoadMoreResult(String rawData) {
        try {
            JSONObject jsonObject = JSON.parseObject(rawData);
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null && data.size() != 0) {
                // The field holds only this page. Inside the loop a local of the same name shadows
                // it, which is why the adds use this.articles.
                if (articles.size() != 0) { //清空存在的数据
                    articles.clear();
                }
                JSONArray articlesArray = data.getJSONArray("articles");
                if (articlesArray != null && !articlesArray.isEmpty())  //是否有数据
                {
                    for (int i = 0; i < articlesArray.size(); i++) {
                        NewsArticles articles = new NewsArticles();
                        JSONObject object = articlesArray.getJSONObject(i);
                        articles.setContent(object.getString("content"));
                        articles.setCreated(object.getLong("created"));
                        articles.setId(object.getString("id"));
                        articles.setPicUrl(object.getString("pic_url"));
                        articles.setReading(object.getIntValue("reading"));
                        articles.setTitle(object.getString("title"));
                        articles.setUrl(object.getString("url"));
                        articles.setArticle_type(object.getString("article_type"));
                        JSONArray urlsArray = object.getJSONArray("pic_urls");
                        List<String> listStr = new ArrayList<String>();
                        if (urlsArray != null && !urlsArray.isEmpty())
                            for (int j = 0; j < urlsArray.size(); j++) {
                                listStr.add(urlsArray.getString(j));
                            }

                        articles.setPic_urls(listStr);
                        if (!TextUtils.isEmpty(object.getString("author"))) {
                            articles.setAuthor(object.getString("author"));
                        }
                        if (object.containsKey("displayTop")) {
                            articles.setDisplayTop(object.getBoolean("displayTop"));
                        }
                        this.articles.add(articles);
                    }
                    // Appending extends the list already shown: 20 rows plus a page of 20 gives
                    // 40, and the adapter is then notified rather than rebuilt.
                    articleLists.addAll(this.articles);
                }

                // Here articles means the field again, so an empty page turns load-more off.
                if (articles.size() == 0) {
                    listView.setHasMore(false);
                    listView.setPullLoadEnable(false);
                }

                adapter.notifyDataSetChanged();
                // The next load-more is allowed only after this page has been added to the list.
                loadingMore = true;
                //刷新的数据存本地
                NewsData dataList = new NewsData();
                dataList.setArticles(articleLists);
                dataList.setCarouselFigures(carouSalLists);
                dataList.setCategories(categoryLists);
                // Caches the whole accumulated list, so a later cached start shows every page
                // loaded so far.
                WBSysUtils.saveObj(getNewsKey(), dataList);
            } else {

                // No data object means there are no more pages, so pull-to-load is switched off.
                listView.setHasMore(false);
                listView.setPullLoadEnable(false);
            }
        } catch (JSONException e) {
            // Undoes the counter step that the success hook made before parsing, so a retry asks
            // for the same page.
            setCurrentCategoryNumber(getCurrentCategoryNumber() - 1);
            loadingMore = true;
        }

    }

    //用户id + 标签 + 排序key
    private String getNewsKey() {
        // The key is news_data_key followed by the login name, the news manager's current id and
        // the tab position, so each combination gets its own cache. currentUser is read without a
        // null check, so initView must have set it first.
        return "news_data_key" + currentUser.getLoginName() + "_" + MXUIEngine.getInstance().getNewsManager().getCurrentId() + "_" + position;
    }
}
