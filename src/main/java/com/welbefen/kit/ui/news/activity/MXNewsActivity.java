/*
 * Shows news categories as tabs over a ViewPager, with one ChildFragment per category. In
 * onCreate, initView first renders any category list cached on disk under a key built from user,
 * domain and manager id, then always requests fresh categories. parserResult rewrites
 * categoryLists and the cache, and addCategoryData rebuilds the fragments and adapter from that
 * list. Domain and network switches trigger another request, the former with the new domain id as
 * area. Subclasses change URL, group id, title and header colour through the overridable getters.
 */
package com.welbefen.kit.ui.news.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.RootAppcompatActivity;
import com.welbefen.kit.ui.news.Uitls.PreferenceUtils.NewsHttpUtils;
import com.welbefen.kit.ui.news.adapter.NewsCategoryAdapter;
import com.welbefen.kit.ui.news.common.NewsCategories;
import com.welbefen.kit.ui.news.common.NewsData;
import com.welbefen.kit.ui.news.common.NewsManager;
import com.welbefen.kit.ui.news.fragment.ChildFragment;
import com.welbefen.kit.ui.news.view.PagerSlidingTabStrip;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceHelper;

public class MXNewsActivity extends RootAppcompatActivity {

    public static final String NEWS_CATEGORY = "category";
    public static final String NEWS_DATA_KEY = "news_data_key";

    private LinearLayout news_waiting;
    private TextView news_waiting_tips;
    private NewsData newsData;
    private LinearLayout pstContainer;
    private PagerSlidingTabStrip pst;
    private ViewPager childViewPager;
    /**
     * Shared by parserResult, addCategoryData and the fragments. parserResult clears and refills
     * it in place, but initView may swap it for the cached list object.
     */
    private List<NewsCategories> categoryLists = new ArrayList<NewsCategories>();
    private NewsCategoryAdapter adapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private RelativeLayout headerContainer;
    private TextView title;
    private View back_btn;
    private NewsManager newsManager;
    private MXCurrentUser currentUser;
    /**
     * Set to true by the network-switch listener and never reset here; it is passed to every
     * ChildFragment built after the switch.
     */
    private boolean isNetWorkSwitch = false;
    private String groupId;
    /**
     * Null until the first domain switch. It is part of the cache key, so before any switch the
     * key contains the text null from string concatenation.
     */
    private String switchDomainID = null;
    private TextView mTvDomainName;
    private String navBarColor = null;
    private MXKit.DomainSwitchListener domainSwitchListener; // added to the singleton MXKit, removed in onDestroy


    /**
     * Rebuilds every fragment from scratch. The old list is cleared, one ChildFragment is made per
     * category index, and a new adapter replaces the pager's adapter. The tab strip is bound only
     * after the pager has its new adapter. groupId is replaced only by a non-empty getgroupParams
     * value; otherwise any earlier value stays.
     */
    private void addCategoryData() {
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        if (!TextUtils.isEmpty(getgroupParams())) {
            groupId = getgroupParams();
        }
        for (int i = 0; i < categoryLists.size(); i++) {
            ChildFragment f = new ChildFragment(MXNewsActivity.this, categoryLists, i, isNetWorkSwitch, groupId, getNewsRequestUrl(), getNavBarColor());
            fragments.add(f);
        }
        adapter = new NewsCategoryAdapter(getSupportFragmentManager(), this, categoryLists, fragments);

        childViewPager.setAdapter(adapter);
        news_waiting.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        pst.setViewPager(childViewPager);
    }

    /**
     * The key joins both constants, the login name, switchDomainID and the manager id. For login
     * u1, no switch yet and id 5, it is news_data_keycategoryu1null_5, so each user, domain and id
     * has its own cache slot.
     */
    private String getCategoryKey() {
        // 使用当前的域Id
        return NEWS_DATA_KEY + NEWS_CATEGORY + currentUser.getLoginName() + switchDomainID + "_" + newsManager.getCurrentId();
    }

    /**
     * Requests categories for an area (a domain id, or null for the default) with no search text.
     * limit -1 leaves the limit out and page is 0. On success, an empty response returns early and
     * leaves the screen as it is. Otherwise the parsed list either shows the no-data tip or
     * rebuilds the tabs. On failure, the existing list decides: tabs stay visible if categories
     * exist, else the no-data tip shows.
     */
    private void getNewsCate(final String area, String cate, int limit, int page, final boolean isRetry) {
        if (!TextUtils.isEmpty(getgroupParams())) {
            groupId = getgroupParams();
        }
        MXLog.e("===kkkkooo==", "====获取分类id===" + groupId);
        NewsHttpUtils.getInstance(MXNewsActivity.this).geteNewsRsult(getNewsRequestUrl(), area, cate, null, limit, page, groupId, new MXRequestCallBack(this) {

            @Override
            public void onFailure(MXError mxError) {
                MXLog.e("===kkkkooo==", "====error===" + mxError.toString());

                if (categoryLists == null || categoryLists.size() == 0) {
                    childViewPager.setVisibility(View.GONE);
                    pstContainer.setVisibility(View.GONE);
                    news_waiting.setVisibility(View.VISIBLE);
                    news_waiting_tips.setText(MXNewsActivity.this.getResources().getString(R.string.mx_no_data));
                } else {
                    childViewPager.setVisibility(View.VISIBLE);
                    pstContainer.setVisibility(View.VISIBLE);
                    news_waiting.setVisibility(View.GONE);
                }
                // The base callback's failure handling runs only after the views have been set.
                super.onFailure(mxError);
            }

            @Override
            public void onSuccess(String response) {
                MXLog.e("===kkkkooo==", "====success===" + response);
                if (TextUtils.isEmpty(response))
                    return;
                parserResult(response, isRetry, area);
                if (categoryLists == null || categoryLists.size() == 0) {
                    childViewPager.setVisibility(View.GONE);
                    pstContainer.setVisibility(View.GONE);
                    news_waiting.setVisibility(View.VISIBLE);
                    news_waiting_tips.setText(MXNewsActivity.this.getResources().getString(R.string.mx_no_data));
                } else {
                    addCategoryData();
                    childViewPager.setVisibility(View.VISIBLE);
                    pstContainer.setVisibility(View.VISIBLE);
                    news_waiting.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initView() {
        pst = (PagerSlidingTabStrip) findViewById(R.id.pst);
        pstContainer = (LinearLayout) findViewById(R.id.pst_container);
        childViewPager = (ViewPager) findViewById(R.id.child_vp);
        headerContainer = (RelativeLayout) findViewById(R.id.view_header);
        news_waiting = (LinearLayout) findViewById(R.id.news_waiting);
        news_waiting_tips = (TextView) findViewById(R.id.news_waiting_tips);
        title = (TextView) findViewById(R.id.title);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXNewsActivity.this.finish();
            }
        });

        // In plugin mode, the title and the optional header colour come from the getters.
        // Otherwise a header view from NewsManager replaces the header contents, and a non-empty
        // title extra replaces the title text.
        if (isPlugin()) {
            title.setText(getTitleName());
            if (!TextUtils.isEmpty(getNavBarColor())) {
                // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB.
                headerContainer.setBackgroundColor(Color.parseColor(getNavBarColor()));
            }
        } else {
            View headerView = getHeaderView();
            if (headerView != null) {
                headerContainer.removeAllViews();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A view can have only one parent, so the shared header view is detached from any
                // earlier parent first; addView throws when the child already has one.
                if (headerView.getParent() != null) {
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                }
                headerContainer.addView(headerView, lp);
            }
            String title_str = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title_str)) {
                title.setText(title_str);
            }
        }

        // Opens the common search screen for these seven search types. The result count of 3 is
        // set on the shared search engine before the screen starts.
        newsManager.setSearchClickListener(new NewsManager.OnSearchClickListener() {
            @Override
            public void onSearchClick() {
                Intent intent = new Intent(MXNewsActivity.this, CommonSearchActivity.class);
                List<String> searchTypes = new ArrayList<>();
                searchTypes.add("contacts");
                searchTypes.add("historyMsg");
                searchTypes.add("group");
                searchTypes.add("app");
                searchTypes.add("subOcu");
                searchTypes.add("unsubOcu");
                searchTypes.add("ocu");

                intent.putStringArrayListExtra("search_types", (ArrayList<String>) searchTypes);
                CommonSearchEngine.getInstance().setShowResultNum(3);
                intent.putExtra("tip_content", MXNewsActivity.this.getResources().getString(R.string.mx_common_search_tip_content_text));
                startActivity(intent);
            }
        });

        // The loading view shows first and is hidden once cached or fetched categories are in
        // place.
        news_waiting.setVisibility(View.VISIBLE);

        // After a network switch, null is saved under the key before reading, so the read below
        // finds nothing and only the network result fills the tabs.
        if (isNetWorkSwitch) {
            WBSysUtils.saveObj(getCategoryKey(), null);
        }
        // Cached categories, when present and non-empty, are shown at once so tabs appear before
        // the request finishes. The request below runs either way and replaces them.
        newsData = (NewsData) WBSysUtils.readObj(getCategoryKey());
        if (newsData != null) {
            categoryLists = newsData.getCategories();
            if (categoryLists != null && categoryLists.size() != 0) {
                childViewPager.setVisibility(View.VISIBLE);
                news_waiting.setVisibility(View.GONE);
                pstContainer.setVisibility(View.VISIBLE);
                addCategoryData();
            }
        }
        // No area, no category, limit -1 so no limit is sent, page 0, not a retry.
        getNewsCate(null, null, -1, 0, false);
    }


    @SuppressWarnings("unchecked")
    private void parserResult(String result, boolean isRetry, String domainId) {
        try {
            JSONObject content = JSON.parseObject(result);

            JSONObject data = content.getJSONObject("data");
            if (data != null && null != data && data.size() != 0) {
                if (categoryLists.size() != 0) {
                    categoryLists.clear();
                }
                JSONArray cates = data.getJSONArray("categories");
                if (cates != null && !cates.isEmpty()) {
                    for (int i = 0; i < cates.size(); i++) {
                        NewsCategories newsCategories = new NewsCategories();
                        newsCategories.parseCategory(cates.getJSONObject(i));
                        categoryLists.add(newsCategories);
                    }
                    childViewPager.setVisibility(View.VISIBLE);
                    news_waiting.setVisibility(View.GONE);
                    pstContainer.setVisibility(View.VISIBLE);
                } else {
                    childViewPager.setVisibility(View.GONE);
                    pstContainer.setVisibility(View.GONE);
                    news_waiting.setVisibility(View.VISIBLE);
                    news_waiting_tips.setText(getResources().getString(R.string.mx_no_data));
                }

                // The cache is handed the same list object that categoryLists refers to, saved
                // under the key for the current domain.
                NewsData infoData = new NewsData();
                infoData.setCategories(categoryLists);
                WBSysUtils.saveObj(getCategoryKey(), infoData);
            } else {
                if (categoryLists.size() != 0) {
                    categoryLists.clear();
                }

                // An empty list is cached, so a later read in initView gets a non-null NewsData
                // with no categories and shows nothing from the cache.
                NewsData infoData = new NewsData();
                infoData.setCategories(new ArrayList<NewsCategories>());
                WBSysUtils.saveObj(getCategoryKey(), infoData);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Looks up the display name for the domain id. An empty name leaves the view untouched, and
     * the view is skipped when NewsManager provides none.
     */
    private void updateDomainName(int domainId) {
        String name = MXKit.getInstance().getCurrentDomainNameById(MXNewsActivity.this, domainId);
        if (TextUtils.isEmpty(name))
            return;
        if (mTvDomainName != null) {
            mTvDomainName.setVisibility(View.VISIBLE);
            mTvDomainName.setText(name);
        }
    }

    /**
     * The base screen is never a plugin. This and the getters below are the hooks
     * MXTabNewsActivity overrides from intent extras.
     */
    public boolean isPlugin() {
        return false;
    }

    public String getNewsRequestUrl() {
        return NewsHttpUtils.getInstance(MXNewsActivity.this).getRequstUrl(MXNewsActivity.this);
    }

    public View getHeaderView() {
        return newsManager.getHeaderView();
    }

    /**
     * Empty here, so groupId stays null in the base screen and no qid parameter is sent.
     */
    public String getgroupParams() {
        return "";
    }

    public String getTitleName() {
        return getString(R.string.mx_news_platform);
    }

    /**
     * Null means no header colour is applied in plugin mode.
     */
    public String getNavBarColor() {
        return null;
    }

    private PermissionRequest permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_tab_news);
        MXStatusBarUtils.setupImmersionStatusBar(this, true);
        // Created here because onStart uses it.
        permissionRequest = new PermissionRequest(this);
        // newsManager and currentUser must be set before initView, which builds the cache key from
        // both and registers the search listener on newsManager.
        newsManager = MXUIEngine.getInstance().getNewsManager();
        currentUser = MXAPI.getInstance(MXNewsActivity.this).currentUser();
        initView();
        // Fetched after initView; the domain name is filled in at the end of onCreate.
        mTvDomainName = newsManager.getDomainNameView();
        // On a domain switch, the new id becomes part of the cache key and is sent as the area,
        // with isRetry true.
        MXKit.getInstance().addDomainSwitchListener(domainSwitchListener = new MXKit.DomainSwitchListener() {

            @Override
            public void switchDomain(int newDomainId) {
                String newDomain = String.valueOf(newDomainId);
                switchDomainID = newDomain;
                updateDomainName(newDomainId);

                getNewsCate(newDomain, null, -1, 0, true);
            }
        });
        // A network switch sets isNetWorkSwitch so fragments built from the next result get the
        // flag, then reloads with the default area.
        newsManager.setNetworkSwitchListener(new NewsManager.NetworkSwitchListener() {

            @Override
            public void switchNetwork(int networkId) {
                isNetWorkSwitch = true;
                getNewsCate(null, null, -1, 0, false);
            }
        });

        updateDomainName(MXKit.getInstance().getCurrentDomainId(MXNewsActivity.this));

    }

    @Override
    protected void onDestroy() {
        // MXKit is a singleton: a listener left on it keeps this screen alive and reloads it on later switches.
        MXKit.getInstance().removeDomainSwitchListener(domainSwitchListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to NewsManager's listener only outside plugin mode. A true return consumes the
        // key; otherwise default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isPlugin()) {
            if (handleBack()) {
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean handleBack() {
        NewsManager.HomeScreenBackListener chatSessionBackListener = newsManager.getBackListener();
        if (chatSessionBackListener != null) {
            return chatSessionBackListener.onBack(this);
        }
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onStart() {
        super.onStart();
        // When the privacy-dialog flag is set and IM is disabled, no permissions are requested.
        // Otherwise location and phone-state permissions are requested on every start, and the
        // result changes nothing on this screen.
        if (PreferenceHelper.getBoolean(this, "client_privacy_dialog_show")) {
            if (!MXFeatureEngine.getInstance(this).isIMEnable()) {
                return;
            }
        }
        permissionRequest.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermissions) {
            }
        });
    }
}
