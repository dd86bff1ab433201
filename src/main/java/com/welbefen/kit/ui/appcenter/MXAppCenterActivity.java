/*
 * Shows the app center as one of four views: a grid or a list, each either plain or grouped by
 * category. The choice comes from the manager's list-mode check and a category preference read
 * once at creation. Above the apps sits a header area: a manager-supplied header, a banner whose
 * kind depends on the style manager, an extension view and, in grid card style, a date header.
 * onResume registers the active view with the manager, turns on its monitors and may reload it;
 * onPause undoes this. A pull gesture reloads the active view and rebuilds the header. A calendar
 * and backlog section fetches marked dates and badge items and lays the items out as a paged grid.
 */
package com.welbefen.kit.ui.appcenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.MXBackLogCalendarActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.MXBannerViewPaper;
import com.welbefen.kit.internal.common.view.MXShadowBanner;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.common.view.calendar.CalendarView;
import com.welbefen.kit.internal.common.view.calendar.bean.Calendar;
import com.welbefen.kit.internal.common.view.calendar.bean.CalendarViewDelegate;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyViewPagerAdapter;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.AppCenterManager.HomeScreenBackListener;
import com.welbefen.kit.ui.appcenter.MXAppCenterStyleManager.AppCenterStyle;
import com.welbefen.kit.ui.appcenter.MXAppCenterStyleManager.BannerStyle;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.CustomPullLayout;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BacklogAdapter;
import unnamed.BacklogApi;
import unnamed.ChatSettings;
import unnamed.ListItem;
import unnamed.PreferenceHelper;

/**
 * Most lifecycle and input handlers choose one of the same four views from isListMode() and
 * categoryShow, so a new view type has to be added to each of these branches.
 */
public class MXAppCenterActivity extends BaseActivity {

    /**
     * Cached current user, refreshed in onCreate, onResume and netWorkChange; the backlog dialog
     * reads its identity before calling the API.
     */
    private UserAccount                    currentUserInfo;
    // MXAppCenterView 切换到 MXAppCenterListView
    private MXAppCenterListView            appListView;
    /**
     * Plain grid view, used when not in list mode and categories are hidden; its getStack() drives
     * back-key handling.
     */
    private MXAppCenterView                appView                           = null;
    private MXAppCenterDateHeaderView      mHeaderViewByRolling;
    // AppCenterManager (Configuration)
    private AppCenterManager               appCenterManager;
    /**
     * Pull-to-refresh container around the app views; disablePullRefresh and enablePullRefresh
     * toggle it, and onPause always turns it back on.
     */
    private CustomPullLayout               customPullLayout;
    /**
     * Holds the header view from the app center manager, if one is supplied.
     */
    private RelativeLayout                 headerContainer;
    /**
     * Holds the date header at child index 0, which updateDateHeader checks before creating a new
     * one.
     */
    private LinearLayout                   appCenterExtensionHeaderLayout;
    /**
     * Banner slot; inflateBannerByStyle empties and refills it, and initBannerShow may hide it.
     */
    private LinearLayout                   appCenterHeaderLayout;
    // MXAppCenterStyleManager （用于修改Style）
    private MXAppCenterStyleManager        mStyleManager;
    /**
     * Holds the manager's extension view; switchDiffHeaderByStyle empties and hides it when the
     * card-style grid is not shown.
     */
    private LinearLayout                   mAppCenterExtensionLayout;
    /**
     * Mode string captured in onCreate; onResume compares it with the current mode to detect a
     * switch made while the activity was away.
     */
    private String                         appMode;
    private MXAppCategoryView              categoryView                      = null;
    private OcuImageInfo                   ocuImageInfo;
    /**
     * Network id of the current identity when last checked; onResume compares it with the cached
     * user to detect a network switch made while paused.
     */
    private int                            currentNetId                      = 0;
    private boolean                        appRefreshComplete                = false;
    private Object                         uniqueInstance                    = new Object();
    /**
     * Time of the last accepted handleConfigChanged call, used to throttle header rebuilds.
     */
    private long                           lastTimeClick                     = 0;
    /**
     * Read from preferences in onCreate only, so switching between plain and category views takes
     * a new activity instance.
     */
    private boolean                        categoryShow                      = false;
    /**
     * Backlog preference; the calendar and backlog code runs only when this and the GTasks feature
     * are both on.
     */
    private boolean                        backlogShow                       = false;
    private LinearLayout                   mCalendarLayout;
    private LinearLayout                   backLogLayout;
    private CalendarView                   calendarView;
    /**
     * Columns per backlog page; starts at 3 and is replaced by getColumn in
     * initCalendarAndBacklog.
     */
    private int                            columnNum                         = 3;
    private RelativeLayout                 gridViewLayout;
    private RelativeLayout                 listViewLayout;
    private MXAppCategoryListView          categoryListView;
    /**
     * Spinner driven only by the category list view's load callbacks.
     */
    private ProgressBar                    loading;
    private PermissionRequest              permissionRequest;
    /**
     * Reloads the active app view asynchronously when the finish-editing action arrives;
     * registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver        mOnFinishEditingReceiver          = new BroadcastReceiver() {
                                                                                 @Override
                                                                                 public void onReceive(Context context,
                                                                                         Intent intent) {
                                                                                     // Null intents and any other action are ignored.
                                                                                     if (intent == null || !"com.welbefen.action.APPCENTER_COMMON_APPS_FINISH_EDITING".equals(intent.getAction()))
                                                                                         return;
                                                                                     updateCommonApps(true);
                                                                                 }
                                                                             };

    /**
     * Reads the mode live from the manager singleton, so each call reflects the current
     * configuration.
     */
    private String getCurrentMode () {
        return MXUIEngine.getInstance().getAppCenterManager().getCurrentMode(this);
    }

    /**
     * Queried on every use rather than cached, so most branches below follow a mode change at
     * once.
     */
    private boolean isListMode () {
        return MXUIEngine.getInstance().getAppCenterManager().isListMode(this);
    }

    /**
     * Rebuilds the header in grid mode only, and at most once per 1000 ms: calls at 0 ms and 400
     * ms run only the first, and a call at 1200 ms runs again.
     */
    private void handleConfigChanged () {
        if (!isListMode()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastTimeClick < 1000) {
                return;
            }
            // The timestamp is stored before the rebuild, so rapid repeats are dropped even if the
            // rebuild is slow.
            lastTimeClick = currentTimeMillis;
            switchDiffHeaderByStyle();
        }
    }

    /**
     * Replaces whatever is in the banner slot with a fresh banner of the configured style and
     * makes the slot visible.
     */
    private void inflateBannerByStyle () {
        appCenterHeaderLayout.setVisibility(View.VISIBLE);
        appCenterHeaderLayout.removeAllViews();
        if (mStyleManager.getBannerStyle() == BannerStyle.BANNER_STYLE_NORMAL) {
            MXBannerViewPaper bannerView = new MXBannerViewPaper(this);
            appCenterHeaderLayout.addView(bannerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else if (mStyleManager.getBannerStyle() == BannerStyle.BANNER_STYLE_SHADOW) {
            MXShadowBanner bannerShadowView = new MXShadowBanner(this);
            // The shadow banner reports when its data set is empty, and the whole slot is hidden
            // then and shown again when data returns.
            bannerShadowView.setOnBannerDataChanged(isEmpty -> {
                appCenterHeaderLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            });
            appCenterHeaderLayout.addView(bannerShadowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            // Only the normal and shadow styles are supported; any other value stops with an
            // exception.
            throw new IllegalArgumentException("banner style flavor config error!!");
        }
    }

    /**
     * Decides whether the banner is shown: list mode reads a preference that defaults to hidden,
     * grid mode uses the kit's isBannerShow flag.
     */
    private void initBannerShow () {
        if (isListMode()) {
            if (PreferenceHelper.getBoolean(this, "client_appcenter_banner_hide_in_list_mode", true)) {
                appCenterHeaderLayout.setVisibility(View.GONE);
                return;
            }
        } else {
            if (!MXKit.getInstance().getKitConfiguration().isBannerShow()) {
                appCenterHeaderLayout.setVisibility(View.GONE);
                return;
            }
        }
        // Reached only when the check for the current mode allows a banner.
        inflateBannerByStyle();
    }

    /**
     * Places the manager's extension view under the same visibility rules as the banner; does
     * nothing when the manager has none.
     */
    private void initExtensionview () {
        View extensionview = appCenterManager.getExtensionView();
        if (extensionview != null) {
            if (isListMode()) {
                if (PreferenceHelper.getBoolean(this, "client_appcenter_banner_hide_in_list_mode", true)) {
                    mAppCenterExtensionLayout.setVisibility(View.GONE);
                } else {
                    mAppCenterExtensionLayout.setVisibility(View.VISIBLE);
                    mAppCenterExtensionLayout.removeAllViews();
                    // A view can have only one parent, so it is detached from its old container
                    // before being added, otherwise addView throws.
                    if (extensionview.getParent() != null) {
                        ((ViewGroup) extensionview.getParent()).removeView(extensionview);
                    }
                    mAppCenterExtensionLayout.addView(extensionview);
                }
            } else {
                if (MXKit.getInstance().getKitConfiguration().isBannerShow()) {
                    mAppCenterExtensionLayout.setVisibility(View.VISIBLE);
                    mAppCenterExtensionLayout.removeAllViews();
                    // Same detach step as the list-mode branch, needed when the view was attached
                    // earlier.
                    if (extensionview.getParent() != null) {
                        ((ViewGroup) extensionview.getParent()).removeView(extensionview);
                    }
                    mAppCenterExtensionLayout.addView(extensionview);
                } else {
                    mAppCenterExtensionLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Inflates the layout and binds every view; it reads appCenterManager and mStyleManager, so
     * onCreate must set both before calling it.
     */
    private void initView () {
        setContentView(R.layout.mx_tab_app_center);
        loading  = (ProgressBar) findViewById(R.id.mx_loading);
        customPullLayout = (CustomPullLayout) findViewById(R.id.mx_app_center_content);
        listViewLayout = (RelativeLayout) findViewById(R.id.app_center_list_layout);
        gridViewLayout = (RelativeLayout) findViewById(R.id.app_center_grid_layout);
        appView = (MXAppCenterView) findViewById(R.id.app_center_view);
        categoryView = (MXAppCategoryView) findViewById(R.id.app_center_category_view);
        appListView = (MXAppCenterListView) findViewById(R.id.app_center_list_view);
        categoryListView = (MXAppCategoryListView) findViewById(R.id.app_center_category_list_view);
        // A refresh start hides the spinner and any other start shows it; success and failure both
        // hide it.
        categoryListView.setOnRequestDataListener(new MXAppCategoryListView.OnRequestDataListener() {
            @Override
            public void onStart(boolean refresh) {
                if(refresh){
                    loading.setVisibility(View.GONE);
                }else {
                    loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess() {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                loading.setVisibility(View.GONE);
            }

        });
        headerContainer = (RelativeLayout) findViewById(R.id.view_header);
        appCenterHeaderLayout = (LinearLayout) findViewById(R.id.app_center_header_layout); // for banner
        appCenterExtensionHeaderLayout = (LinearLayout) findViewById(R.id.mx_extend_view_layout); // for extension
        mAppCenterExtensionLayout = (LinearLayout) findViewById(R.id.app_center_extension_layout); // for banner extension
        // header view supplied by the app center manager
        View headerView = appCenterManager.getHeaderView();
        if (headerView != null) {
            headerContainer.removeAllViews();
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            headerContainer.addView(headerView, params);
        }
        // Order matters: the active view is made visible first, then the banner and date header,
        // then the extension view.
        showAppView();
        switchDiffHeaderByStyle();
        //Initialization information extension.
        initExtensionview();

        // Pull-to-refresh starts enabled; the listener below decides what one pull reloads.
        customPullLayout.setPullRefreshAble(true);
        customPullLayout.setOnRefreshListener(new CustomPullLayout.onRefreshListener() {
            @Override
            public void refresh () {
                // Reloads only the visible view and stops the pull animation in that view's load
                // callback.
                if (isListMode()) {
                    if (!categoryShow) {
                        appListView.loadData(null, new MXAppCenterListView.OnAppCenterViewLoadCallBack() {
                            @Override
                            public void loadComplete () {
                                customPullLayout.stopRefresh();
                            }
                        });
                    } else {
                        categoryListView.loadData(new MXAppCenterView.OnAppCenterViewLoadCallBack() {
                            @Override
                            public void loadComplete () {
                                customPullLayout.stopRefresh();
                            }
                        });
                    }
                } else {
                    if (!categoryShow) {
                        appView.loadData(null, new MXAppCenterView.OnAppCenterViewLoadCallBack() {
                            @Override
                            public void loadComplete () {
                                customPullLayout.stopRefresh();
                            }
                        });
                    } else {
                        categoryView.loadData(new MXAppCenterView.OnAppCenterViewLoadCallBack() {
                            @Override
                            public void loadComplete () {
                                customPullLayout.stopRefresh();
                            }
                        });
                    }
                }
                // loading the banner and a card event
                switchDiffHeaderByStyle();
                // The extension refresh hook is optional and is called only when the manager has
                // one.
                if (appCenterManager.getRefreshExtensionListener() != null) {
                    appCenterManager.getRefreshExtensionListener().onExtensionRefresh();
                }
            }
        });
    }

    /**
     * Shows the list or grid container for the current mode and, inside it, either the category or
     * the plain view.
     */
    private void showAppView () {
        if (isListMode()) {
            listViewLayout.setVisibility(View.VISIBLE);
            gridViewLayout.setVisibility(View.GONE);
            if (categoryShow) {
                categoryListView.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.GONE);
            } else {
                categoryListView.setVisibility(View.GONE);
                appListView.setVisibility(View.VISIBLE);
            }
        } else {
            listViewLayout.setVisibility(View.GONE);
            gridViewLayout.setVisibility(View.VISIBLE);
            if (categoryShow) {
                categoryView.setVisibility(View.VISIBLE);
                appView.setVisibility(View.GONE);
            } else {
                categoryView.setVisibility(View.GONE);
                appView.setVisibility(View.VISIBLE);
                // Drag editing of the grid follows a preference that defaults to enabled and is
                // applied only to the plain grid.
                boolean enableDrag = PreferenceHelper.getBoolean(this, "mx_appcenter_drag_enable", true);
                appView.setGridViewEditEnable(enableDrag);
            }
        }
    }

    // 用于切换显示 Banner
    private void switchDiffHeaderByStyle () {
        // Rebuilds the header: the banner first, then the date header for the grid card style,
        // otherwise an empty and hidden extension slot.
        initBannerShow();
        AppCenterStyle appCenterStyle = mStyleManager.getAppCenterStyle();
        // for log record calendar
        if (!isListMode() && appCenterStyle == AppCenterStyle.CARD_STYLE) {
            // The date header is used only for the grid card style.
            updateDateHeader();
        } else {
            // Any other style or mode clears the extension slot, including a view placed there by
            // initExtensionview.
            mAppCenterExtensionLayout.removeAllViews();
            mAppCenterExtensionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the visible view; the flag is passed through unchanged, and onResume uses it to
     * force a reload when no list is cached.
     */
    private void updateCommonApps (boolean async) {
        if (isListMode()) {
            if (!categoryShow) {
                appListView.loadData(async);
            } else {
                categoryListView.loadData(async);
            }
        } else {
            if (!categoryShow) {
                appView.loadData(async);
            } else {
                categoryView.loadData(async);
            }
        }
    }

    /**
     * Reuses a date header already at index 0 and rebinds it; otherwise it adds one only when the
     * preference is set.
     */
    private void updateDateHeader () {
        appCenterExtensionHeaderLayout.setVisibility(View.VISIBLE);

        View childView = appCenterExtensionHeaderLayout.getChildAt(0);
        if (childView instanceof MXAppCenterDateHeaderView) {
            MXAppCenterDateHeaderView view = (MXAppCenterDateHeaderView) childView;
            view.bindData();
        } else {
            // Read with the application context and no default argument.
            boolean isCalendarShow = PreferenceHelper.getBoolean(MXKit.getApp(), "mx_app_center_show_date_header");
            if (isCalendarShow) {
                MXAppCenterDateHeaderView view = new MXAppCenterDateHeaderView(this);
                appCenterExtensionHeaderLayout.addView(view, 0);
                view.bindData();
            }
        }
    }

    /**
     * Lets embedded views block the pull gesture; onPause re-enables it.
     */
    public void disablePullRefresh () {
        customPullLayout.setPullRefreshAble(false);
    }

    public void enablePullRefresh () {
        customPullLayout.setPullRefreshAble(true);
    }

    /**
     * The total number of columns that could be shown on screen.
     */
    public int getColumn (Context activity) {
        // Columns that fit the screen, clamped to the range set in string resources. For example,
        // a 1080 px screen with 300 px items gives 3; with a minimum of 2 and maximum of 4 that
        // stays 3, while 8 would become 4 and 1 would become 2.
        int column = 1;
        int ScreenWidth = WindowUtils.getScreenWidth(activity);
        int appCenterItemWidth = (int) activity.getResources().getDimension(R.dimen.mx_default_grid_item_width);
        // The limits are stored as strings and parsed, so a value that is not an integer throws
        // NumberFormatException.
        int maxColum = Integer.parseInt(activity.getString(R.string.app_center_gridview_maxColum));
        int minColum = Integer.parseInt(activity.getString(R.string.app_center_gridview_minColum));
        column = ScreenWidth / appCenterItemWidth;
        // A value equal to the minimum takes the else branch and is set to the minimum, which
        // leaves it unchanged.
        if (column > minColum) {
            if (column >= maxColum) {
                column = maxColum;
            }
        } else {
            column = minColum;
        }
        return column;
    }

    /**
     * Reloads the visible view and header after a network switch; it takes the new network id from
     * the cached identity, and does nothing when there is no identity.
     */
    protected void netWorkChange (int networkId) {
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
            if (isListMode()) {
                if (!categoryShow) {
                    appListView.reLoad();
                } else {
                    categoryListView.reLoad();
                }
            } else {
                if (!categoryShow) {
                    appView.reLoad();
                } else {
                    categoryView.reLoad();
                }
            }
            switchDiffHeaderByStyle();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // config切换
        handleConfigChanged();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // The manager is fetched first because initView reads its header and extension views.
        super.onCreate(savedInstanceState);
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        }
        // Both preferences default to false, so a fresh install shows the plain views with no
        // backlog.
        categoryShow = PreferenceHelper.getBoolean(this, "mx_appcenter_category_show", false);
        backlogShow = PreferenceHelper.getBoolean(this, "mx_app_backlog_show", false);
        // Registers this activity with the manager before the views are built.
        appCenterManager.setAppCenterActivity(this);
        // 申请权限
        permissionRequest = new PermissionRequest(this);
        // 获取当前 AppCenter 的 Style
        mStyleManager = MXAppCenterStyleManager.getInstance();
        // Runs after the style manager is set, since the header code reads its banner and card
        // styles.
        initView();
        // 保存 Config自动么切换方式
        appMode = getCurrentMode();
        // 广播注册
        IntentFilter intentFilter = new IntentFilter();
        // Only this action is accepted; the receiver checks it again before reloading.
        intentFilter.addAction("com.welbefen.action.APPCENTER_COMMON_APPS_FINISH_EDITING");
        // Registered as exported, so broadcasts from outside the app can reach it; onDestroy
        // unregisters it.
        registerReceiver(mOnFinishEditingReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        // Marks the first resume as the one that loads the cached app list; onResume clears this
        // flag after that load.
        ChatSettings.getInstance().setEnabled(true);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(mOnFinishEditingReceiver);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {

        // The back key is handled only when the manager has a back listener; with none it returns
        // false and super is not called.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                HomeScreenBackListener listener = appCenterManager.getBackListener();
                if (listener != null) {
                    if (!categoryShow) {
                        if (isListMode()) {
                            // A stack of one means the top level, so editing ends and the listener
                            // decides; a deeper stack pops one level and consumes the key.
                            if (appListView.getStack().size() == 1) {
                                appListView.endEdit();
                                return listener.onBack(this);
                            } else {
                                appListView.onBack();
                                appListView.endEdit();
                                return true;
                            }
                        } else {
                            if (appView.getStack().size() == 1) {
                                appView.endEdit();
                                return listener.onBack(this);
                            } else {
                                appView.onBack();
                                appView.endEdit();
                                return true;
                            }
                        }
                    } else {
                        // Category views keep no stack here, so back always goes to the listener.
                        return listener.onBack(this);
                    }
                } else {
                    return false;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause () {

        // Releases the manager's reference to the view that onResume registered.
        if (appCenterManager != null) {
            appCenterManager.clearAppView();
        }

        // Restores the pull gesture in case a child view disabled it.
        enablePullRefresh();

        // Turns off the monitors that onResume turned on and leaves edit mode on the same view.
        if (isListMode()) {
            if (!categoryShow) {
                appListView.disableAppNetworkMonitor();
                appListView.disableAppChangeMonitor();
                appListView.endEdit();
            } else {
                categoryListView.disableAppNetworkMonitor();
                categoryListView.disableAppChangeMonitor();
                categoryListView.endEdit();
            }
        } else {
            if (!categoryShow) {
                appView.disableAppNetworkMonitor();
                appView.disableAppChangeMonitor();
                appView.endEdit();
            } else {
                categoryView.disableAppNetworkMonitor();
                categoryView.disableAppChangeMonitor();
                categoryView.endEdit();
            }
        }
        // Called last, after the view state has been released.
        super.onPause();
    }

    @Override
    protected void onResume () {
        // A mode change, or a request from the manager, rebuilds the visible view and the whole
        // header.
        super.onResume();
        // 判断config切换
        if ((!TextUtils.isEmpty(appMode) && !appMode.equals(getCurrentMode()))
                || MXUIEngine.getInstance().getAppCenterManager().isNeedConfigurationChanged()) {
            // 强行手动刷新
            appMode = getCurrentMode();
            showAppView();
            switchDiffHeaderByStyle();
            //Refresh the amount of information for the extension data.
            initExtensionview();
        }
        // When hosted inside a parent activity, that parent's status bar mode is set too.
        if (getParent() != null) {
            MXStatusBarUtils.setStatusBarMode(getParent(), true);
        }
        MXStatusBarUtils.setStatusBarMode(this, true);
        if (appCenterManager != null) {
            if (isListMode()) {
                if (!categoryShow) {
                    // The manager gets the view that is now visible; onPause clears it.
                    appCenterManager.setAppView(appListView);
                } else {
                    appCenterManager.setAppView(categoryListView);
                }
            } else {
                if (!categoryShow) {
                    appCenterManager.setAppView(appView);
                } else {
                    appCenterManager.setAppView(categoryView);
                }
            }

            // A new listener is installed on each resume so switches reported by the manager reach
            // netWorkChange.
            appCenterManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {

                @Override
                public void switchNetwork (int netid) {
                    netWorkChange(netid);
                }
            });
        }
        // Reads the user again, since the identity may have changed while paused.
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            // A different network id means a switch while paused, so the views are reloaded
            // instead of refreshed.
            if (currentNetId != currentUserInfo.getCurrentIdentity().getNetwork_id()) {
                netWorkChange(currentNetId);
            } else {
                // With force refresh configured and chat settings loaded, each resume reloads
                // asynchronously on the global thread pool.
                if (MXKit.getInstance().getKitConfiguration() != null && MXKit.getInstance().getKitConfiguration().isAppForceRefresh() && ChatSettings.getInstance().isLoaded()) {
                    ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {

                        @Override
                        public void run () {
                            updateCommonApps(true);
                        }
                    });
                } else {
                    // The enabled flag is set in onCreate, so this load runs on the first resume
                    // and then the flag is cleared.
                    if (ChatSettings.getInstance().isEnabled()) {
                        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {

                            @Override
                            public void run () {
                                // Reads the cached app list for the identity off the main thread.
                                final List<?> list = AppCenterController.getInstance().loadAppList(MXAppCenterActivity.this, currentUserInfo.getCurrentIdentity().getId());
                                // View updates have to run on the UI thread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run () {
                                        // force a reload when nothing is cached yet
                                        boolean isForce = true;
                                        // An empty or null cache forces a reload; a non-empty one
                                        // allows a normal reload.
                                        if (list != null && !list.isEmpty()) {
                                            isForce = false;
                                        }
                                        updateCommonApps(isForce);
                                        // Cleared so that later resumes skip this first-load path.
                                        ChatSettings.getInstance().setEnabled(false);
                                    }
                                });
                            }
                        });

                    }
                }
            }
            // Monitors are enabled only when there is an identity, matching the disable calls in
            // onPause.
            if (isListMode()) {
                if (!categoryShow) {
                    appListView.enableAppChangeMonitor();
                    appListView.enableAppNetworkMonitor();
                } else {
                    categoryListView.enableAppChangeMonitor();
                    categoryListView.enableAppNetworkMonitor();
                }
            } else {
                if (!categoryShow) {
                    appView.enableAppChangeMonitor();
                    appView.enableAppNetworkMonitor();
                } else {
                    categoryView.enableAppChangeMonitor();
                    categoryView.enableAppNetworkMonitor();
                }
            }
        }
    }

    @Override
    protected void onStart () {
        // Checks storage and phone-state permissions; it stops early when the storage helper
        // returns null.
        super.onStart();
        String storagePermission = PermissionRequest.getWriteExternalStoragePermission();
        if (storagePermission == null) {
            return;
        }
        String[] permissions = {storagePermission, "android.permission.READ_PHONE_STATE"};
        List<String> requestList = new ArrayList<>();
        for (String perm : permissions) {
            // Only permissions not yet granted are collected.
            if (ContextCompat.checkSelfPermission(MXAppCenterActivity.this, perm) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(perm);
            }
        }

        if (!requestList.isEmpty()) {
            // The request goes through the parent activity with code 2001; when there is no
            // parent, nothing is requested.
            if (this.getParent() != null) {
                this.getParent().requestPermissions(requestList.toArray(new String[requestList.size()]),
                        2001);
            }
        }
    }

    /*************************   以下是日历和待办的代码 *****************************************************/
    private Calendar getSchemeCalendar (int year, int month, int day, int color, String text) {
        // Builds a marked calendar day with the given color and text, plus one empty Scheme entry.
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }

    private void requestBackLogDate () {
        // Runs only when the backlog preference and the GTasks feature are both enabled.
        if (backlogShow && MXFeatureEngine.getInstance(this).isGTasksEnable()) {
            BacklogApi api = new BacklogApi();
            // Asks for every backlog date between two fixed bounds written in the same eight-digit
            // form as the results.
            api.getBacklogDates("19000101", "20991231", new WBViewCallBack(this) {

                @Override
                public void failure (MXError error) {
                    super.failure(error);
                }

                @Override
                public void success (Object result) {
                    super.success(result);
                    if (result == null) {
                        return;
                    }
                    // The result is cast to a list of strings without a check, so a different type
                    // fails with a ClassCastException.
                    @SuppressWarnings("unchecked")
                    List<String> dates = (List<String>) result;
                    List<Calendar> schemeDates = new ArrayList<>();
                    // dates are formatted as yyyyMMdd
                    for (String date : dates) {
                        // Characters 0-4 give the year, 4-6 the month, and the rest the day; an
                        // entry too short or not numeric is logged and skipped.
                        try {
                            int year = Integer.parseInt(date.substring(0, 4));
                            int month = Integer.parseInt(date.substring(4, 6));
                            int day = Integer.parseInt(date.substring(6, date.length()));
                            schemeDates.add(getSchemeCalendar(year, month, day, -15487760, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The shared static list of marked days is replaced as a whole, so stale marks
                    // are removed.
                    CalendarViewDelegate.markedDays.clear();
                    CalendarViewDelegate.markedDays.addAll(schemeDates);
                    // The calendar view is bound only by initCalendarAndBacklog, so it may still
                    // be null here.
                    if (null != calendarView) {
                        calendarView.setSchemeDate();
                    }
                }
            });
        }
    }

    /**
     * Asks for backlog text for the tapped day and creates the item through the backlog API.
     */
    void showCreateBacklogDialog (final Calendar calendar) {

        final MXDialog.Builder builder = new MXDialog.Builder(this);

        // The month and day fill the title template, using the month as stored on the calendar.
        builder.setMessage(getString(R.string.mx_creat_backlog_dialog_title, String.valueOf(calendar.getMonth()), String
                .valueOf(calendar.getDay())));

        final EditText edit = new EditText(this);
        edit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        edit.setHint(getString(R.string.mx_creat_backlog_dialog_edit_hint));
        edit.setMaxLines(5);

        builder.setView(edit);

        builder.setPositiveButton(getString(R.string.mx_creat_backlog_dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick (DialogInterface dialog, int which) {

                // Empty text shows a toast and closes the dialog without calling the API.
                String content = edit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    WBSysUtils.toast(MXAppCenterActivity.this, getString(R.string.mx_new_backlog_title_is_empty_tip),
                            Toast.LENGTH_SHORT);
                    dialog.dismiss();
                    return;
                }
                Date date = new Date();
                long timestamp = date.getTime();

                int cityear = calendar.getYear();
                int citmonth = calendar.getMonth();
                int citday = calendar.getDay();
                // The due time is the chosen day at the next hour: at 14:20 this gives 15:00 on
                // that day. After 23:00 the hour wraps to 0 on the same chosen day, and the
                // seconds come from the current time.
                java.util.Calendar userCalendar = java.util.Calendar.getInstance();
                java.util.Calendar nowTime = java.util.Calendar.getInstance();
                nowTime.add(java.util.Calendar.HOUR_OF_DAY, 1);
                userCalendar.set(cityear, // year
                        citmonth - 1, // month 0-11
                        citday, // day
                        nowTime.get(java.util.Calendar.HOUR_OF_DAY), // hourOfDay
                        0); // minute

                // Without an identity the dialog just closes.
                if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
                    BacklogApi api = new BacklogApi();
                    // The API takes seconds since the epoch as a string, so the millisecond value
                    // is divided by 1000.
                    api.addBacklog(content, String.valueOf(userCalendar.getTimeInMillis() / 1000), null, // due_time_in_days,
                            null, // due_time_zone_id,
                            null, // dtstart_time_in_days,
                            null, // duration,
                            null, // is_all_day_event,
                            new WBViewCallBack(MXAppCenterActivity.this, true, getResources().getString(
                                    R.string.mx_warning_dialog_title),
                                    getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                                @Override
                                public void success (Object result) {

                                    super.success(result);
                                    // Marks the new day on the calendar at once and reloads the
                                    // backlog panels.
                                    CalendarViewDelegate.markedDays.add(getSchemeCalendar(cityear, citmonth, citday, -15487760, null));
                                    if (null != calendarView) {
                                        calendarView.setSchemeDate();
                                    }
                                    reloadBacklogList();
                                    dialog.dismiss();
                                }

                                @Override
                                public void failure (MXError error) {

                                    // The callback base handles the error; the dialog is still
                                    // closed.
                                    super.failure(error);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    dialog.dismiss();
                }

            }
        });

        builder.setNegativeButton(getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick (DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        // The dialog can be dismissed with back or an outside tap.
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Page shown in the backlog pager; kept across rebuilds unless isReload is true, and updated
     * as the user swipes.
     */
    int currentPageIndex = 0;

    /**
     * Splits items into pages of columnNum and pads short pages with placeholder items. For
     * example, 7 items with 3 columns give pages of 3, 3 and 1, and the last gets 2 placeholders.
     * The panel view is inflated once and kept at child index 1.
     */
    void showBacklogPanels (List<ListItem> orgitems, boolean isReload) {
        View view = backLogLayout.getChildAt(1);
        if (null == view) {
            view = View.inflate(this, R.layout.mx_app_backlog_layout, null);
            backLogLayout.addView(view, 1);
        }
        WrapContentHeightViewPager flipper = (WrapContentHeightViewPager) view.findViewById(R.id.mx_backlog_panel_flipper);
        LinearLayout llDot = (LinearLayout) view.findViewById(R.id.mx_backlog_panel_dot);
        List<List<ListItem>> tmpitems = new ArrayList<>();
        List<ListItem> it = null;
        List<List<ListItem>> items = new ArrayList<>();
        int count = 0;
        // count fills the current page, and a new page starts each time it returns to 0.
        for (int i = 0; i < orgitems.size(); i++) {

            if (count == 0) {
                it = new ArrayList<>();
            }
            if (count < columnNum && it != null) {
                it.add(orgitems.get(i));
                count++;
            }
            // A page closes when it is full or when the last item has been added.
            if (count == columnNum || ((i == orgitems.size() - 1) && !it.isEmpty())) {
                tmpitems.add(it);
                count = 0;
            }
        }
        // No items still give one page, filled entirely with placeholders, so the panel keeps its
        // height.
        if (tmpitems.isEmpty()) {
            List<ListItem> allzore = new ArrayList<>();
            for (int i = 0; i < columnNum; i++) {
                ListItem placeholder = new ListItem();
                placeholder.setSelected(true);
                allzore.add(placeholder);
            }
            items.add(allzore);
        } else {
            for (List<ListItem> page : tmpitems) {
                int size = page.size();
                // Padding fills the gap up to columnNum, so full pages get none.
                int modnum = size % columnNum;
                int startnum = modnum > 0 ? (columnNum - modnum) : 0;
                for (int j = 0; j < startnum; j++) {
                    ListItem placeholder = new ListItem();
                    placeholder.setSelected(true);
                    page.add(placeholder);
                }
                items.add(page);
            }
        }
        // Each page becomes a non-scrolling grid with columnNum columns, a transparent background
        // and no selector.
        List<View> viewpanels = new ArrayList<>();
        for (int j = 0; j < items.size(); j++) {
            NoScrollGridView appPanel = new NoScrollGridView(this);
            appPanel.setAdapter(new BacklogAdapter(this, items.get(j)));
            appPanel.setNumColumns(columnNum);
            appPanel.setBackgroundColor(0);
            appPanel.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            appPanel.setCacheColorHint(0);
            appPanel.setSelector(new ColorDrawable(0));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            appPanel.setLayoutParams(params);
            appPanel.setGravity(Gravity.CENTER);
            viewpanels.add(appPanel);
        }
        // One dot per page; the dot for the current page uses the selected drawable.
        final List<ImageView> dotViews = new ArrayList<>();
        llDot.removeAllViews();
        for (int i = 0; i < viewpanels.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Margins and size are raw pixel values.
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            lp.width = 14;
            lp.height = 14;
            llDot.addView(imageView, lp);
            // A reload resets the page to the first one, so its dot is marked.
            if (isReload) {
                currentPageIndex = 0;
                if (i == 0) {
                    imageView.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                }
            } else {
                if (i == currentPageIndex) {
                    imageView.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                }
            }
            dotViews.add(imageView);
        }

        // The pager shows the grid views through an adapter shared with the smiley panels.
        ConversationSmileyViewPagerAdapter vpAdapter = new ConversationSmileyViewPagerAdapter(viewpanels);
        flipper.setAdapter(vpAdapter);
        if (isReload) {
            currentPageIndex = 0;
            flipper.setCurrentItem(0);
        } else {
            flipper.setCurrentItem(currentPageIndex);
        }
        // Keeps the dots and currentPageIndex in step with swipes; the scroll callbacks are not
        // used.
        flipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected (int position) {

                currentPageIndex = position;
                for (int i = 0; i < dotViews.size(); i++) {
                    if (position == i) {
                        dotViews.get(i).setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                    } else {
                        dotViews.get(i).setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged (int state) {

            }
        });
    }

    /**
     * Hides the calendar and backlog when either switch is off; otherwise binds the calendar and
     * sets the column count from the screen width.
     */
    void initCalendarAndBacklog () {
        // initialize calendar
        mCalendarLayout = (LinearLayout) findViewById(R.id.mx_calendar_layout);
        backLogLayout = (LinearLayout) findViewById(R.id.mx_backlog_layout);
        if (!backlogShow || !MXFeatureEngine.getInstance(this).isGTasksEnable()) {
            mCalendarLayout.setVisibility(View.GONE);
            backLogLayout.setVisibility(View.GONE);
            return;
        } else {
            calendarView = (CalendarView) findViewById(R.id.mx_calendar_week_view);
            mCalendarLayout.setVisibility(View.VISIBLE);
            // Must be set before showBacklogPanels runs, since it sets the page size.
            columnNum = getColumn(this);
        }

        // The listeners need calendarView, which is bound just above.
        setCalendarListeners();
    }

    void setCalendarListeners () {
        // Checked again so a direct call cannot reach a calendar view that was never bound.
        if (!backlogShow || !MXFeatureEngine.getInstance(this).isGTasksEnable()) {
            return;
        }
        calendarView.setDateSelectedListener(new CalendarView.c_2() {

            @Override
            public void onDateSelected (Calendar calendar, boolean isClick) {

                // Only real taps open the backlog calendar; selections made in code are ignored.
                if (isClick) {
                    MXBackLogCalendarActivity.startWithCalendar(MXAppCenterActivity.this, calendar);
                }

            }
        });

        calendarView.setDateLongClickListener(new CalendarView.b() {

            @Override
            public void onDateLongClick (Calendar calendar) {

                // A long press opens the dialog that creates a backlog item for that day.
                showCreateBacklogDialog(calendar);
            }
        }, true);
    }

    /**
     * Fetches badge items and rebuilds the panels with the page reset to the first; an empty
     * result hides the backlog section.
     */
    void reloadBacklogList () {
        if (backlogShow && MXFeatureEngine.getInstance(this).isGTasksEnable()) {
            BacklogApi api = new BacklogApi();
            api.queryBadge(new WBViewCallBack(this) {

                @Override
                public void failure (MXError error) {
                    super.failure(error);
                }

                @Override
                public void success (Object result) {
                    super.success(result);
                    if (result == null) {
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    List<ListItem> items = (List<ListItem>) result;
                    if (items.isEmpty()) {
                        backLogLayout.setVisibility(View.GONE);
                    } else {
                        showBacklogPanels(items, true);
                        backLogLayout.setVisibility(View.VISIBLE);

                    }
                }
            });
        }
    }
}
