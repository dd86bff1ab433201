/*
 * Builds a tabbed app-center view: a collapsing app bar holds a TabLayout, and a ViewPager below
 * it shows one MXCategoryChildAppView per tab. loadAllApps reads the current user's apps on a
 * worker thread, from the local store or from AppCenterService, and hands the list to initData.
 * initData filters and sorts the list, then initTab and initViewPager rebuild the tabs and pages
 * on the main thread. Both rebuilds put a recent-use entry first and an others entry last around
 * the same filtered list, so tab index i and page index i name the same category. A broadcast
 * receiver, registered only while the view is attached, reloads single pages or the whole list.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ConversationManager;

public class MXCategoryTabAllAppView extends FrameLayout {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private LinearLayout extendLayout;

    private AppBarLayout appBarLayout;

    /**
     * Last offset reported by the app bar listener: 0 when fully expanded and negative as it
     * collapses. It is kept so callers can read it through getVerticalOffset.
     */
    private int verticalOffset;

    /**
     * Tab models in display order, rebuilt on the main thread by each initTab call. The page list
     * lives separately in the adapter but is built from the same input in the same order.
     */
    private List<AppInfo> categoryTabList = new ArrayList<>();

    /**
     * Null until the first initViewPager runs; the receiver returns early while it is still null.
     */
    private MXAllAppViewPagerAdapter pagerAdapter;

    public MXCategoryTabAllAppView(@NonNull Context context) {
        this(context,null);
    }

    public MXCategoryTabAllAppView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MXCategoryTabAllAppView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent, so the root's own layout params are not applied; addView
        // below gives it FrameLayout's default params.
        View contentView = View.inflate(getContext(), R.layout.mx_category_tab_all_app_layout, null);
        tabLayout = contentView.findViewById(R.id.mx_all_app_tab_layout);
        viewPager = contentView.findViewById(R.id.mx_all_app_view_pager);
        extendLayout = contentView.findViewById(R.id.mx_app_center_extend_layout);
        appBarLayout = contentView.findViewById(R.id.mx_tab_app_bar);
        // Only records the offset; nothing in this class reacts to it.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            MXCategoryTabAllAppView.this.verticalOffset = verticalOffset;
        });
        addView(contentView);
    }

    /**
     * May run off the main thread, since loadAllApps calls it from a worker. Only non-null type-0
     * entries survive, and all UI work is posted to the main thread by initTab and initViewPager.
     */
    private void initData(List<AppInfo> appInfoList) {
        List<AppInfo> filterList = new ArrayList<>();
        for (AppInfo appInfo : appInfoList) {
            if (appInfo != null && appInfo.getType() == 0) {
                try {
                    String appsOid = null;
                    // Only a type-0 entry with exactly one app oid is checked; with zero or
                    // several apps, appsOid stays null and the entry is kept. Example: apps ["42"]
                    // plus a hidden entry of another type with oid 42 drops the category.
                    if (appInfo.getApps() != null && appInfo.getApps().size() == 1) {
                        appsOid = appInfo.getApps().get(0);
                    }
                    String finalAppsOid = appsOid;
                    // skip a category whose single app is itself a hidden non-category entry
                    if (!TextUtils.isEmpty(appsOid) && appInfoList.stream().anyMatch(itemInfo -> itemInfo != null && itemInfo.getType() != 0 && itemInfo.isHidden() && String.valueOf(itemInfo.getOid()).equals(finalAppsOid))) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                filterList.add(appInfo);
            }
        }
        // Orders by app_order, highest first: orders 3, 7, 5 become 7, 5, 3. Nulls cannot reach
        // here because the filter above skips them.
        Collections.sort(filterList, (o1, o2) -> {
            if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return -1;
            }
            return o2.getApp_order() - o1.getApp_order();
        });
        initTab(filterList);
        initViewPager(filterList);
    }

    /**
     * Must agree with initViewPager on order and count, since a selected tab's position is used
     * directly as the page index.
     */
    private void initTab(List<AppInfo> appInfoList) {
        ThreadHelper.runOnMain(()->{
            categoryTabList.clear();
            //add first tab，最近使用
            AppInfo recentUerInfo = new AppInfo();
            // Oid -100 marks the recent-use entry; the receiver matches the string "-100" to
            // reload that page on every category refresh.
            recentUerInfo.setOid(-100);
            recentUerInfo.setName(getContext().getString(R.string.mx_app_recent_use_title));
            recentUerInfo.setHidden(false);
            recentUerInfo.setRecently(true);
            categoryTabList.add(recentUerInfo);
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfo appInfo = appInfoList.get(i);
                if (appInfo != null) {
                    categoryTabList.add(appInfo);
                }
            }
            //add another tab，其他
            AppInfo otherInfo = new AppInfo();
            // The others oid comes from a string resource parsed with Integer.valueOf, which
            // throws NumberFormatException if that resource is not a whole number.
            otherInfo.setOid(Integer.valueOf(getContext().getString(R.string.mx_app_category_others_app_oid)));
            otherInfo.setName(getContext().getString(R.string.mx_app_category_others));
            otherInfo.setHidden(false);
            otherInfo.setOtherCategory(true);
            categoryTabList.add(otherInfo);
            // Old tabs are removed before new ones are added, so repeated loads replace rather
            // than append. The listener is likewise cleared and re-added below so only one
            // remains.
            tabLayout.removeAllTabs();
            for (int i = 0; i < categoryTabList.size(); i++) {
                AppInfo oneAppInfo = categoryTabList.get(i);
                TabLayout.Tab tab = tabLayout.newTab();
                View customView = View.inflate(getContext(), R.layout.mx_all_app_tab_item_layout, null);
                TextView textView = customView.findViewById(R.id.mx_tab_text_view);
                // Tab 0 starts styled as selected; the rest get the smaller unselected style that
                // onTabUnselected also applies.
                if (i == 0) {
                    textView.setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setScaleX(1f);
                    textView.setScaleY(1f);
                } else {
                    textView.setTextColor(Color.parseColor("#660A0A17"));
                    textView.setTypeface(Typeface.DEFAULT);
                    textView.setScaleX(0.8f);
                    textView.setScaleY(0.8f);
                }
                textView.setText(oneAppInfo.getName());
                tab.setCustomView(customView);
                tabLayout.addTab(tab);
            }
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(@NonNull TabLayout.Tab tab) {
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        TextView textView = customView.findViewById(R.id.mx_tab_text_view);
                        textView.setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setScaleX(1f);
                        textView.setScaleY(1f);
                    }
                    // Moves the pager to the selected index. onPageSelected below then selects the
                    // same tab, which TabLayout reports as a reselect, so the two listeners do not
                    // keep triggering each other.
                    int selectedTabPosition = tabLayout.getSelectedTabPosition();
                    viewPager.setCurrentItem(selectedTabPosition);
                }

                @Override
                public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        TextView textView = customView.findViewById(R.id.mx_tab_text_view);
                        textView.setTextColor(Color.parseColor("#660A0A17"));
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setScaleX(0.8f);
                        textView.setScaleY(0.8f);
                    }
                }

                @Override
                public void onTabReselected(@NonNull TabLayout.Tab tab) {
                    Log.e("Tagg", "onTabReselected");
                }
            });
        });
    }

    /**
     * Builds one child view per tab with the same leading recent-use and trailing others entries
     * as initTab, then replaces the pager's adapter with a new one over these views.
     */
    private void initViewPager(List<AppInfo> appInfoList) {
        ThreadHelper.runOnMain(()->{
            List<MXCategoryChildAppView> categoryChildAppViewList = new ArrayList<>();
            categoryChildAppViewList.clear();
            //add first tab，最近使用
            AppInfo recentUerInfo = new AppInfo();
            recentUerInfo.setOid(-100);
            recentUerInfo.setName(getContext().getString(R.string.mx_app_recent_use_title));
            recentUerInfo.setHidden(false);
            recentUerInfo.setRecently(true);
            categoryChildAppViewList.add(new MXCategoryChildAppView(getContext(), recentUerInfo));
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfo appInfo = appInfoList.get(i);
                if (appInfo != null) {
                    categoryChildAppViewList.add(new MXCategoryChildAppView(getContext(), appInfo));
                }
            }
            //add another tab，其他
            AppInfo otherInfo = new AppInfo();
            otherInfo.setOid(Integer.valueOf(getContext().getString(R.string.mx_app_category_others_app_oid)));
            otherInfo.setName(getContext().getString(R.string.mx_app_category_others));
            otherInfo.setHidden(false);
            otherInfo.setOtherCategory(true);
            categoryChildAppViewList.add(new MXCategoryChildAppView(getContext(), otherInfo));

            pagerAdapter = new MXAllAppViewPagerAdapter(categoryChildAppViewList);
            viewPager.setAdapter(pagerAdapter);
            // Clearing first keeps a single listener after repeated loads.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the tab strip in step when the user swipes between pages.
                    TabLayout.Tab tab = tabLayout.getTabAt(position);
                    if (tab != null) {
                        tab.select();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        });
    }

    /**
     * Adds a view to the extend area at full width and its own height; removeExtendView takes it
     * back out.
     */
    public void addExtendView(View view) {
        extendLayout.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    /**
     * Runs on a worker thread. The callback may be null; every use of it is null-checked.
     */
    public void loadAllApps(boolean getDataFromService, MXCommonCallBack callBack) {
        ThreadHelper.runOnWorker(()->{
            UserAccount currentUserAccount = MXCacheManager.getInstance().getCurrentUser();
            // Without a current user and identity there is no id to query, so the caller gets
            // mxError(null) and nothing is loaded.
            if (currentUserAccount == null || currentUserAccount.getCurrentIdentity() == null) {
                if (callBack != null) {
                    callBack.mxError(null);
                }
                return;
            }
            int currentUserId = currentUserAccount.getCurrentIdentity().getId();
            List<AppInfo> appInfoListFromDB = ConversationManager.getInstance(getContext()).getApps2(currentUserId);
            // isOmr ends true when at least one non-null entry is not type 0 and its common-use
            // flag is not "Y". It decides whether the stored list is shown before the network
            // request.
            boolean isOmr = false;
            for (AppInfo appInfo : appInfoListFromDB) {
                if (appInfo == null || appInfo.getType() == 0 || TextUtils.equals(appInfo.getCommonUse(), "Y")) {
                    continue;
                }
                isOmr = true;
            }
            // With such stored data and no forced refresh, the stored list is shown and reported
            // at once. The service result then rebuilds the view again when it arrives. A service
            // failure on this path leaves the stored list on screen and sends no further callback.
            if (isOmr && !getDataFromService) {
                initData(appInfoListFromDB);
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
                new AppCenterService().loadAllApps(new WBViewCallBack(getContext()) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void updateDbComplete(Object objects) {
                        super.updateDbComplete(objects);
                        List<AppInfo> mAllAppsFromService = (List<AppInfo>) objects;
                        if (mAllAppsFromService != null) {
                            initData(mAllAppsFromService);
                        }
                    }
                });
            } else {
                // Otherwise the view waits for the service. Failure and completion both end in
                // onSuccess(null), so the caller gets one completion call either way, and only a
                // non-null service list rebuilds the tabs.
                new AppCenterService().loadAllApps(new WBViewCallBack(getContext()) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }

                    @Override
                    public void updateDbComplete(Object objects) {
                        super.updateDbComplete(objects);
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                        List<AppInfo> mAllAppsFromService = (List<AppInfo>) objects;
                        if (mAllAppsFromService != null) {
                            initData(mAllAppsFromService);
                        }
                    }
                });
            }
        });
    }

    /**
     * Handles two actions: a targeted refresh that reloads matching pages in place, and a general
     * refresh that reruns loadAllApps without forcing the service path.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action,"com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH")) {
                List<String> refreshCategoryOids = intent.getStringArrayListExtra("refresh_category_oids");
                if (refreshCategoryOids == null || refreshCategoryOids.isEmpty()) {
                    return;
                }
                if (pagerAdapter == null) {
                    return;
                }
                List<MXCategoryChildAppView> viewList = pagerAdapter.getDataList();
                if (viewList == null || viewList.isEmpty()) {
                    return;
                }
                // For each requested oid, every page whose tab oid matches reloads, and the
                // recent-use page reloads as well; with two oids, the recent page reloads twice.
                // Pages with an empty tab oid are skipped.
                for (String refreshCategoryOid : refreshCategoryOids) {
                    for (MXCategoryChildAppView mxCategoryChildAppView : viewList) {
                        if (mxCategoryChildAppView != null && !TextUtils.isEmpty(mxCategoryChildAppView.getTabCategoryOid())) {
                            if (TextUtils.equals(mxCategoryChildAppView.getTabCategoryOid(), refreshCategoryOid)
                                    || TextUtils.equals(mxCategoryChildAppView.getTabCategoryOid(), "-100")) {
                                mxCategoryChildAppView.loadChildApps(false);
                            }
                        }
                    }
                }

            } else if (TextUtils.equals(action,"com.welbefen.appstore.refresh")) {
                // A null callback is allowed here because loadAllApps checks it before each call.
                loadAllApps(false, null);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on each attach pairs with unregistering on each detach. unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered, so the two calls
        // must stay balanced.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
        intentFilter.addAction("com.welbefen.appstore.refresh");
        getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
    }

    public void removeExtendView(View view) {
        extendLayout.removeView(view);
    }

    /**
     * Sets the pager's minimum height, so it takes at least minHeight even when its pages are
     * shorter.
     */
    public void setFragmentContentMinHeight(int minHeight) {
        viewPager.setMinimumHeight(minHeight);
    }
}
