/*
 * Builds the native app center home screen: a strip as tall as the status bar, then an inflated
 * layout whose pull-to-refresh list hosts an optional header, banner, global to-do view and
 * subscribed-app view as extra views. The constructor builds only the fixed layout, while create()
 * hands the extra views and the first app load to the main thread, so the banner, to-do and
 * subscribe fields stay null until then and every helper checks them for null. Pull to refresh,
 * networkChange() and resume() re-request data from the child views. A pull ends the list's
 * refresh state through pullRefreshComplete() when the subscribe or all-apps load reports back.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.view.MXShadowBanner;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.pulltorefresh.library.PullToRefreshBase;

import unnamed.PreferenceHelper;
import org.greenrobot.eventbus.EventBus;

/**
 * 应用中心组件
 */
public class AppCenterNativeHomeView extends AppCenterHomeView {

    /**
     * Pull-to-refresh list found in the inflated layout during initView(); the banner, to-do and
     * subscribe views are appended to it through addExtendView().
     */
    private PullRefreshCoordLayout allAppView;
    /**
     * Created only inside create()'s main-thread tasks, the banner and to-do view only when their
     * conditions hold, so these are null before that or when skipped.
     */
    private MXShadowBanner bannerWithShadow;
    private MXUnifiedToDoView globalToDoView;
    private MXSubscribeAppView subscribeAppView;

    /**
     * 是否在本地显示 banner
     */
    private boolean isBannerShowLocal = true;

    public AppCenterNativeHomeView(@NonNull Context context) {
        this(context, null);
    }

    public AppCenterNativeHomeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, and initView() runs right away, so allAppView and the
     * header exist before create() can be called.
     */
    public AppCenterNativeHomeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 刷新对应 banner 链接数据
     */
    private void requestOcuImages() {
        if (bannerWithShadow != null) {
            bannerWithShadow.requestBanners();
        }
    }

    private void onRefreshComplete() {
        if (allAppView != null) {
            allAppView.onRefreshComplete();
        }
    }

    /**
     * 刷新我订阅的应用
     */
    private void requestSubscribeApps() {
        if (subscribeAppView != null) {
            subscribeAppView.requestSubscribeApps(false, null);
        }
    }

    /**
     * 刷新 全局待办 数据
     */
    private void requestToDoData() {
        if (globalToDoView != null) {
            globalToDoView.requestToDoData(getContext());
        }
    }

    /**
     * 加载应用中心全部应用
     */
    private void loadAllApps() {
        if (allAppView != null) {
            allAppView.loadAllApps(false, null);
        }
    }

    /**
     * Makes the same to-do request as requestToDoData(); resume() uses this one.
     */
    private void globalToDoView() {
        if (globalToDoView != null) {
            globalToDoView.requestToDoData(getContext());
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // A plain view as tall as the status bar, filled with the header color, is added before
        // the main content.
        int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(getContext());
        View statusBarBg = new View(getContext());
        int headerColor = getHeaderColor();
        statusBarBg.setBackgroundColor(headerColor);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        addView(statusBarBg, params);

        View allAppsContentView = View.inflate(getContext(), R.layout.mx_app_center_home_view_layout, null);

        RelativeLayout viewHeader = allAppsContentView.findViewById(R.id.view_header);
        allAppView = allAppsContentView.findViewById(R.id.mx_all_app);
        // An externally supplied header replaces the layout's default header children and takes
        // the same header color.
        View headerView = MXUIEngine.getInstance().getAppCenterManager().getHeaderView();
        if (headerView != null) {
            //先进行移除
            viewHeader.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A view that already has a parent can't be added to another ViewGroup (addView throws
            // IllegalStateException), so it is detached from its old parent first.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }

            headerView.setBackgroundColor(headerColor);
            viewHeader.addView(headerView, lp);
        }

        // On pull, banners, subscribed apps, all apps and to-do are re-requested, the subscribe
        // and all-apps loads in force mode (true). Only those two callbacks end the refresh, on
        // success or error alike, so whichever reports first ends it.
        allAppView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MXCategoryTabAllAppView>() {
            @Override
            public void onRefresh(PullToRefreshBase<MXCategoryTabAllAppView> mxTabAllAppViewPullToRefreshBase) {
                if (bannerWithShadow != null) {
                    bannerWithShadow.requestBanners();
                }
                if (subscribeAppView != null) {
                    subscribeAppView.requestSubscribeApps(true, new MXCommonCallBack() {
                        @Override
                        public void mxError(Object obj) {
                            pullRefreshComplete();
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            pullRefreshComplete();
                        }
                    });
                }
                if (allAppView != null) {
                    allAppView.loadAllApps(true, new MXCommonCallBack() {

                        @Override
                        public void mxError(Object obj) {
                            pullRefreshComplete();
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            pullRefreshComplete();
                        }
                    });
                }

                if (globalToDoView != null) {
                    globalToDoView.requestToDoData(getContext());
                }
            }
        });
        addView(allAppsContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Posts the sync_tab_web_load_complete_status event with an empty payload once the content
        // view has been added.
        EventBus.getDefault().post(new MXEvent("sync_tab_web_load_complete_status", ""));
    }

    /**
     * 初始化 banner 组件的显示隐藏状态
     */
    private void initBannerShow() {
        // Both the kit-wide configuration and the per-instance flag from create() must allow the
        // banner; if either is false, bannerWithShadow stays null.
        if (MXKit.getInstance().getKitConfiguration().isBannerShow() && isBannerShowLocal) {
            inflateBannerByStyle();
        }
    }

    /**
     * 创建 banner 并添加到全部应用列表，数据为空时移除
     */
    private void inflateBannerByStyle() {
        bannerWithShadow = new MXShadowBanner(getContext());
        // An empty banner hides itself in the list, keeping its place, and shows again if later
        // data is non-empty.
        bannerWithShadow.setOnBannerDataChanged(isEmpty -> {
            bannerWithShadow.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        });
        allAppView.addExtendView(bannerWithShadow);
    }

    /**
     * 加载主页中的全局待办
     */
    private void initGlobalToDo() {
        // The to-do view is added to the list and asked for its data at once.
        globalToDoView = new MXUnifiedToDoView(getContext());
        allAppView.addExtendView(globalToDoView);
        if (globalToDoView != null) {
            globalToDoView.requestToDoData(getContext());
        }
    }

    /**
     * 加载主页中的【我订阅的应用】
     */
    private void initCommonUseAppList() {
        subscribeAppView = new MXSubscribeAppView(getContext());
        // Subscribed apps are requested in non-force mode before the view is added to the list.
        subscribeAppView.requestSubscribeApps(false, null);
        allAppView.addExtendView(subscribeAppView);
    }

    @Override
    public void create(JSONObject extra) {
        // With a null extra isBannerShowLocal keeps its default true; an extra without the key
        // gives false, since fastjson's getBooleanValue returns false for absent keys.
        if (extra != null) {
            isBannerShowLocal = extra.getBooleanValue("isBannerShowLocal");
        }
        // Each step is handed to ThreadHelper.runOnMain as its own task, in the order banner,
        // to-do, subscribed apps, all apps.
        ThreadHelper.runOnMain(() -> {
            initBannerShow();
        });

        // 全局待办 url 不为空时才初始化全局待办
        if (!TextUtils.isEmpty(PreferenceHelper.getString(getContext(), "mx_unified_to_do_router_url"))) {
            ThreadHelper.runOnMain(() -> {
                initGlobalToDo();
            });
        }

        ThreadHelper.runOnMain(() -> {
            initCommonUseAppList();
        });

        ThreadHelper.runOnMain(() -> {
            // Non-force load with no callback, unlike the pull-to-refresh path.
            allAppView.loadAllApps(false, null);
        });
    }

    @Override
    public void resume(JSONObject extra) {
        // Only the to-do data is refreshed on resume.
        globalToDoView();
    }

    @Override
    public void pause() {
        // Ends any pull-to-refresh still running so the list doesn't stay in its refreshing state
        // while paused.
        onRefreshComplete();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void networkChange() {
        // Re-requests every data source in non-force mode; each helper skips a view that was never
        // created.
        requestSubscribeApps();
        loadAllApps();
        requestOcuImages();
        requestToDoData();
    }

    /**
     * 计算应用中心头部区域颜色：
     * 未由管理端换肤，且标题栏样式为 2，或样式为 0 且颜色组 group-3 为白色时，使用默认背景色；
     * 否则使用颜色组 group-3 的颜色
     */
    public int getHeaderColor() {
        String tab_workbench_hearder_color_string = MXThemeSkinPreferenceUtil.getThemeGroupColor(getContext(), "group-3");
        // Example: no admin skin, title-bar style 0 and group-3 "ffffff" give
        // mx_tab_activity_bg_color; style 1 with "3366CC" gives Color.parseColor("#3366CC"). The
        // group value is used without a leading '#', and a value that isn't a hex color makes
        // parseColor throw IllegalArgumentException.
        int headerColor = (!MXThemeSkinPreferenceUtil.getManagerChangeSkin(getContext()) && ((MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 2 ||
                ((MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(getContext()) == 0) &&
                        (TextUtils.equals(tab_workbench_hearder_color_string, "FFFFFF") ||
                                TextUtils.equals(tab_workbench_hearder_color_string, "FFFFFFFF") ||
                                TextUtils.equals(tab_workbench_hearder_color_string, "ffffff") ||
                                TextUtils.equals(tab_workbench_hearder_color_string, "ffffffff")))))) ?
                getResources().getColor(R.color.mx_tab_activity_bg_color) :
                Color.parseColor("#" + tab_workbench_hearder_color_string);
        return headerColor;
    }


    private void pullRefreshComplete(){
        // The view update is handed to the main thread whatever thread the load callback runs on.
        ThreadHelper.runOnMain(()->{
            if (allAppView != null) {
                allAppView.onRefreshComplete();
            }
        });
    }
}
