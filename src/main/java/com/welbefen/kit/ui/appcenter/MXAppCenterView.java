/*
 * Shows the current user's apps as an editable grid inside a vertical LinearLayout. It loads the
 * list from local storage and the server, filters it, and lets the user launch, install, reorder
 * or delete entries. The shown data lives in a stack of lists: the bottom list is the main page,
 * and each category opened in place pushes one more list, which onBack pops. loadData clears the
 * top list and refills it from the local store. It then either asks the server first or runs
 * prepareViewData, which filters, appends the "more" add item, pads with placeholders and hands
 * the result to the adapter. Broadcast receivers switched on by the host, and an install listener
 * kept on a singleton controller while attached, trigger reloads. Grid edit mode, adapter delete
 * mode and isDeleteStatus move together, and endEdit writes the new order back.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.third.grid.DynamicGridView;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import unnamed.AppCenterAdapter;
import unnamed.ChatSettings;
import unnamed.ConversationManager;
import unnamed.PreferenceUtils;

public class MXAppCenterView extends LinearLayout {

    private static final String TAG = MXAppCenterView.class.getName();

    /**
     * Shared by every instance and overwritten from the kit configuration on each
     * autoInstallOrUpgrade call. Apps whose computed download size is above it are not fetched
     * automatically.
     */
    public static long MAX_AUTO_DOWN_SIZE;

    private Context mContext = null;
    private View content = null;

    private DynamicGridView gridView = null;

    private ImageView nodata = null;
    private ProgressBar loading = null;
    private AppCenterAdapter adapter = null;

    private AppCenterService appCenterService = null;

    private UserAccount currentUserInfo = null;

    private AppCenterManager appCenterManager = null;

    private AppCenterController appCenterController = null;

    private BroadcastReceiver refreshBroadcastReceiver = null;
    private BroadcastReceiver networkMonitor = null;

    public final static double SCREEN_SIZE_DIVIDER = 4.92;
    /**
     * The top list is what the grid shows; the bottom one is the main page. initAppList pushes the
     * first list and onBack never pops the last one, so peek() has a list to return between calls.
     */
    private Stack<List<AppInfo>> appCenterDataStack;
    private float mBorderSize;

    /**
     * Time in milliseconds of the last tap that passed the checks; taps within 1000 ms of it are
     * dropped.
     */
    private long lastTimeClick = 0;
    /**
     * Toggled by switchViewStateToEdit and cleared by endEdit and disableDeleteStatus; while true,
     * taps on items do nothing.
     */
    private boolean isDeleteStatus = false;

    /**
     * When set and not on a category page, the main list always ends with a synthetic "more" item
     * whose tap opens the add-app flow instead of launching an app.
     */
    private boolean appCenterAddButton = false;

    /**
     * On category pages this adds the "more" item and makes its tap pass currentCategoryId to
     * addApp.
     */
    private boolean assignCategory = false;

    /**
     * Only changed through setIsCategoryPage, which can run only after the constructor. During
     * init it therefore still reads false.
     */
    private boolean isCategoryPage = false;

    /**
     * Computed once in init by getColumn. It is also passed to addPlaceHolder whenever a list is
     * padded for the grid.
     */
    private int columnNum = 3;

    private String currentCategoryId;

    private AppCenterCategoryActivity.CategoryChangeListener categoryChangeListener;

    private AppCenterController.OnAppInstallListener installListener; // registered on the singleton AppCenterController

    /**
     * loadComplete is called by requestUserApps after both a successful and a failed server
     * request.
     */
    public interface OnAppCenterViewLoadCallBack {
        public void loadComplete();
    }

    /**
     * Set only by the loadData overload that takes category ids, and kept for every later server
     * request.
     */
    private OnAppCenterViewLoadCallBack callBack;

    /**
     * Touch handling is switched off on the layout itself, so taps and long presses reach the grid
     * inside it. Both constructors do the same setup before init.
     */
    public MXAppCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        init();
    }

    public MXAppCenterView(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        init();
    }

    /**
     * Order matters here. appCenterAddButton must be known before initAppList so the first list
     * already holds the add item. The stack must hold that list before the adapter is built from
     * peek(), and columnNum must be computed before the adapter and grid use it.
     */
    @SuppressLint("InflateParams")
    private void init() {

        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();

        if (MXKit.getInstance().getKitConfiguration().isAppCenterAddButton()) {
            appCenterAddButton = true;
        }

        assignCategory = PreferenceUtils.getBoolean(mContext, "mx_app_center_assign_category", false);

        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

        // Inflated without a parent, so the layout's root parameters are not applied; the
        // MATCH_PARENT params given to addView at the end of init are used instead.
        content = LayoutInflater.from(mContext).inflate(R.layout.mx_app_center_view, null);
        gridView = (DynamicGridView) content.findViewById(R.id.mx_gridview);
        nodata = (ImageView) content.findViewById(R.id.nodata);
        loading = (ProgressBar) content.findViewById(R.id.firstloading);
        appCenterDataStack = new Stack<List<AppInfo>>();
        initAppList();
        appCenterService = new AppCenterService();
        columnNum = getColumn(mContext);

        // The adapter starts with the list pushed by initAppList: either empty or holding only the
        // add item.
        adapter = new AppCenterAdapter(mContext, appCenterDataStack.peek(), columnNum);
        // PublicGridHandler reacts to messages with what == 0 carrying an app id, and asks before
        // deleting that app.
        adapter.setHandler(new PublicGridHandler());
        gridView.setNumColumns(columnNum);
        gridView.setAdapter(adapter);

        // 第一层实现接口
        adapter.setOnInstallListener(new AppCenterAdapter.OnInstallListener() {

            @Override
            public boolean onInstall(AppInfo appInfo, View view) {
                // Installing from a cell's own control downloads or updates the app without
                // showing the spinner and without opening it afterwards.
                appInstallOrUpdate(appInfo, view, false, false);
                return false;
            }
        });

        // 点击事件,跳转app
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is looked up in the adapter by position, so it matches what the
                // grid shows.
                final AppInfo appInfo = (AppInfo) adapter.getItem(position);
                // A tap is dropped, in this order, when the grid is in delete mode, when the app
                // id is in the helper's installing set, within 1000 ms of the last accepted tap,
                // or on a placeholder. For example, accepted taps at 5000 and then 5600 drop the
                // second; 6100 would pass.
                if (isDeleteStatus) {
                    return;
                }
                if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id())) {
                    return;
                }
                final long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastTimeClick < 1000) {
                    return;
                }
                // The time is stored before the placeholder check, so a tap on a placeholder also
                // starts a new 1000 ms window.
                lastTimeClick = currentTimeMillis;
                if (appInfo.isPlaceHolder()) {
                    return;
                }

                // A listener set on the manager can stop the launch by returning false. The web
                // manager still receives the tapped AppInfo in that case.
                AppCenterManager.OnAppClickListener onAppClickListener = appCenterManager.getAppListener();
                boolean continueLaunch = true;
                if (onAppClickListener != null) {
                    continueLaunch = onAppClickListener.onClick(mContext, appInfo.getApp_id());
                }
                MXUIEngine.getInstance().getWebManager().setAppInfo(appInfo);
                if (continueLaunch) {
                    // The add item opens the add-app flow, limited to the current category when
                    // assignCategory is set.
                    if (appInfo.isAppCenterAddButton()) {
                        if (assignCategory) {
                            appCenterManager.addApp(mContext, currentCategoryId);
                        } else {
                            appCenterManager.addApp(mContext);
                        }
                    } else {
                        // Entries of type 0 open as a category page in a new activity that
                        // receives the AppInfo as an extra. Other types go through the launch
                        // helper with the spinner shown and the app opened once ready. Any
                        // exception there becomes a launch-failure toast.
                        if (appInfo.getType() == 0) {
                            Intent intent = new Intent(mContext, AppCenterCategoryActivity.class);
                            intent.putExtra("INTER_CATEGORY_PAGE", appInfo);
                            mContext.startActivity(intent);
                        } else {
                            try {
                                appInstallOrUpdate(appInfo, view, true, true);
                            } catch (Exception e) {
                                MXLog.e("mx_app_warning", e);
                                e.printStackTrace();
                                WBSysUtils.toast(mContext, mContext.getResources()
                                        .getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            }
        });

        // This local shadows the appCenterController field, which stays null.
        final AppCenterController appCenterController = AppCenterController.getInstance();

        // Since init runs from the constructor, isCategoryPage is still false here, so the
        // listener is registered for every new view.
        if (!isCategoryPage || PreferenceUtils.getBoolean(mContext, "mx_appcenter_category_show", false)) {
            // The listener is kept in installListener so attach and detach can add and remove the
            // same object. When an installed app is no longer available, its cell is removed and
            // the list is reloaded from local data only.
            appCenterController.addInstallListeners(installListener = new AppCenterController.OnAppInstallListener() {
                @Override
                public boolean onInstall(AppInfo appInfo) {
                    if (!AppCenterManager.isAppAvaliableAppExist(mContext, appInfo)) {
                        adapter.removeItem(appInfo);
                        loadData(false);
                    }
                    return false;
                }
            });
        }

        // 长点击删除
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Placeholders and the add item return false, so a long press on them is not
                // consumed. Other items enter edit mode when deleting or dragging is enabled; both
                // preferences default to true.
                final AppInfo appInfo = (AppInfo) adapter.getItem(position);
                if (appInfo.isPlaceHolder()) {
                    return false;
                }
                if (appInfo.isAppCenterAddButton()) {
                    return false;
                }

                if (PreferenceUtils.getBoolean(mContext, "mx_appcenter_delete_enable", true)
                        || PreferenceUtils.getBoolean(mContext, "mx_appcenter_drag_enable", true)) {
                    switchViewStateToEdit(position);
                } else {
                    return false;
                }
                return true;
            }
        });

        // The drag listener only logs; the new order is read from the adapter in endEdit.
        gridView.setOnDragListener(new DragListener());

        LayoutParams layers = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(content, layers);

        // The stroke size is read only by isBoderShown.
        mBorderSize = mContext.getResources().getDimension(R.dimen.mx_appcenter_grid_item_stroke);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again (e.g. a recycled list row) hears installs again.
        AppCenterController controller = AppCenterController.getInstance();
        // The contains check keeps the listener from being added twice, since init already
        // registered it before the first attach.
        if (installListener != null && !controller.getInstallListenerList().contains(installListener)) {
            controller.addInstallListeners(installListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The controller is a singleton: a listener left on it keeps this view and its screen alive.
        AppCenterController.getInstance().getInstallListenerList().remove(installListener);
        super.onDetachedFromWindow();
    }

    /**
     * Fits as many items of the default width as the screen allows, clamped to the limits stored
     * as string resources. For example, a 1080 px screen with 300 px items gives 3. It is raised
     * to the minimum or lowered to the maximum when outside them. Both limits must parse as
     * integers.
     */
    public int getColumn(Context ctx) {
        int column;

        final int screenWidth = WindowUtils.getScreenWidth(ctx);

        int itemWidth = (int) ctx.getResources().getDimension(R.dimen.mx_default_grid_item_width);

        final int minColum = Integer.parseInt(ctx.getString(R.string.app_center_gridview_minColum));

        final int maxColum = Integer.parseInt(ctx.getString(R.string.app_center_gridview_maxColum));

        column = screenWidth / itemWidth;

        if (column <= minColum) {
            column = minColum;
        } else if (column >= maxColum) {
            column = maxColum;
        }
        return column;
    }

    /**
     * On the main page with the add item, the list's last element is the add item placed by
     * clearAppList. It is removed, the new apps are appended, and a fresh add item goes last. For
     * example, [more] plus [A, B] becomes [A, B, more]. The lock is the same list object
     * clearAppList synchronizes on.
     */
    private void addToAppList(List<AppInfo> appsFromDb) {
        List<AppInfo> list = appCenterDataStack.peek();
        synchronized (list) {
            if (appCenterAddButton && !isCategoryPage) {
                List<AppInfo> appsFromDb2 = appCenterDataStack.peek();
                appsFromDb2.remove(appsFromDb2.size() - 1);
                appsFromDb2.addAll(appsFromDb);

                AppInfo addAppInfo = new AppInfo();
                addAppInfo.setAppCenterAddButton(appCenterAddButton);
                addAppInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                appsFromDb2.add(addAppInfo);
            } else {
                appCenterDataStack.peek().addAll(appsFromDb);
            }
        }
    }

    /**
     * Does nothing for a null cell view, an app the helper is already loading, or one whose
     * progress text contains "%", meaning a download is running. Otherwise this cell's flag icons,
     * the spinner and the adapter are passed to the helper singleton right before launch.
     */
    private void appInstallOrUpdate(AppInfo appInfo, View view, boolean needLoading, boolean needEnterApp) {
        if (view == null) {
            return;
        }
        if (AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())) {
            return;
        }
        TextView appDownProgress = (TextView) view.findViewById(R.id.app_upgrade_progress);
        String textprocess = appInfo.getProgressText();
        // 正在下载中则不重复启动
        if (!TextUtils.isEmpty(textprocess) && (textprocess.contains("%"))) {
            return;
        }
        loading.setVisibility(View.VISIBLE);
        ImageView appNeedInstallMarkView = getAppNeedInstallFlagIcon(view);
        ImageView appNewMarkView = getAppNewFlagIcon(view);
        AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(appNeedInstallMarkView);
        AppcenterLaunchHelper.getInstance().setAppNewMarkView(appNewMarkView);
        AppcenterLaunchHelper.getInstance().setLoadingView(loading);
        AppcenterLaunchHelper.getInstance().setAdapter(adapter);
        AppcenterLaunchHelper.getInstance().launch(mContext, appInfo, needLoading, needEnterApp);
    }

    /**
     * Only logs drag events; the final order is taken from the adapter in endEdit.
     */
    private class DragListener implements DynamicGridView.OnDragListener {

        @Override
        public void onDragStarted(int position) {
            MXLog.d(TAG, "drag started at position " + position);
        }

        @Override
        public void onDragPositionsChanged(int oldPosition, int newPosition) {
            MXLog.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
        }
    }

    /**
     * Leaves a category level opened in place, e.g. a stack of size 2 becomes 1 and the main list
     * is shown again. It does nothing on the main level.
     */
    public void onBack() {
        if (appCenterDataStack.size() > 1) {
            appCenterDataStack.pop();
            onLoad();
            List<AppInfo> appsFromDb2 = appCenterDataStack.peek();
            adapter.setItems(appsFromDb2);
        }
    }

    /**
     * Linear scan for the add item; an empty list gives false.
     */
    private boolean containMoreBtn(List<AppInfo> appsFromDb) {
        boolean isContainMoreBtn = false;
        for (AppInfo appInfo : appsFromDb) {
            if (appInfo.isAppCenterAddButton()) {
                isContainMoreBtn = true;
                break;
            }
        }
        return isContainMoreBtn;
    }

    /**
     * A list holding only the add item or placeholders counts as non-empty, so the no-data image
     * stays hidden.
     */
    private void onLoad() {
        if (null == appCenterDataStack.peek() || appCenterDataStack.peek().size() <= 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the first stack level, holding just the add item when the kit enables it on the main
     * page.
     */
    private void initAppList() {
        List<AppInfo> emptyList = new ArrayList<AppInfo>();
        if (appCenterAddButton && !isCategoryPage) {
            AppInfo addAppInfo = new AppInfo();
            addAppInfo.setAppCenterAddButton(appCenterAddButton);
            addAppInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
            emptyList.add(addAppInfo);
        }
        appCenterDataStack.push(emptyList);
    }

    /**
     * Returns the live stack, so pushes or pops by a caller change what this view treats as the
     * shown list.
     */
    public Stack<List<AppInfo>> getStack() {
        return appCenterDataStack;
    }

    /**
     * Does nothing when the shown list is empty. Otherwise it reruns filtering, the add item and
     * padding on the current data without reading the store or the server.
     */
    public void refresh() {

        if (appCenterDataStack.peek() == null || appCenterDataStack.peek().isEmpty()) {
            return;
        }

        prepareViewData();
        onLoad();
    }

    /**
     * Refreshes the cached user first. Without a user or identity it stops before loading.
     * Otherwise it hides the no-data image and loads, asking the server first.
     */
    public void reLoad() {

        UserAccount tempUser = MXCacheManager.getInstance().getCurrentUser();
        currentUserInfo = tempUser;
        if (tempUser == null || tempUser.getCurrentIdentity() == null) {
            return;
        }

        nodata.setVisibility(GONE);
        loadData(true);
    }

    /**
     * The filters work in place, so the caller's list is changed. Order: intranet filter, hidden
     * apps, optional common-use filter, the add item when assignCategory is set, then
     * placeholders. The result becomes a new stack level, so onBack returns to the level below.
     */
    public void loadCategoryData(List<AppInfo> appInfos, boolean filterApp) {

        filterAppByNet(appInfos);

        filterHideApps(appInfos);

        if (filterApp) {
            filterNoCommonUseApps(appInfos);
        }

        if (assignCategory && !containMoreBtn(appInfos)) {
            AppInfo addAppInfo = new AppInfo();
            addAppInfo.setAppCenterAddButton(true);
            addAppInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
            appInfos.add(addAppInfo);
        }

        // addPlaceHolder may return a different list; that returned list is what gets pushed.
        appInfos = HandleAppCenterData.getInstance().addPlaceHolder(appInfos, mContext, columnNum);

        appCenterDataStack.push(appInfos);
        onLoad();
        adapter.setItems(appCenterDataStack.peek());

    }

    /**
     * Drops only apps whose common-use flag equals "N"; any other value, including null, is kept.
     * Matches are collected first and removed afterwards, so the list is not changed while it is
     * being iterated.
     */
    private void filterNoCommonUseApps(List<AppInfo> appInfos) {

        List<AppInfo> removeList = new ArrayList<>();

        for (AppInfo appInfo : appInfos) {

            if (TextUtils.equals("N", appInfo.getCommonUse())) {
                removeList.add(appInfo);
            }
        }

        appInfos.removeAll(removeList);
    }

    /**
     * On the main page the top list is popped, passed through handleMainData, given the add item
     * if missing, padded and pushed back, so the stack size stays the same. On category pages the
     * top list is changed in place with the add item, but the placeholders go only to the
     * adapter's list, not into the stack.
     */
    private void prepareViewData() {

        filterAppByNet(appCenterDataStack.peek());

        filterHideApps(appCenterDataStack.peek());

        if (!isCategoryPage) {

            List<AppInfo> appsFromAPPHandler = HandleAppCenterData.getInstance()
                    .handleMainData(mContext, appCenterDataStack.pop());

            if (appCenterAddButton && (!containMoreBtn(appsFromAPPHandler))) {
                AppInfo addAppInfo = new AppInfo();
                addAppInfo.setAppCenterAddButton(appCenterAddButton);
                addAppInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                appsFromAPPHandler.add(addAppInfo);
            }

            List<AppInfo> selectedApps = HandleAppCenterData.getInstance()
                    .addPlaceHolder(appsFromAPPHandler, mContext, columnNum);

            appCenterDataStack.push(selectedApps);
            onLoad();

            adapter.setItems(appCenterDataStack.peek());
        } else {

            if (assignCategory && !containMoreBtn(appCenterDataStack.peek())) {
                AppInfo addAppInfo = new AppInfo();
                addAppInfo.setAppCenterAddButton(true);
                addAppInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                appCenterDataStack.peek().add(addAppInfo);
            }

            onLoad();

            adapter.setItems(HandleAppCenterData.getInstance().addPlaceHolder(appCenterDataStack.peek(), mContext, columnNum));
        }
    }

    /**
     * Skipped when no user is cached. An app is dropped when the preferences hide it for the
     * current identity or when it is flagged hidden itself.
     */
    private void filterHideApps(List<AppInfo> appsFromDb) {

        if (currentUserInfo == null) {
            return;
        }

        List<AppInfo> hideApps = new ArrayList<>();

        for (AppInfo appInfo : appsFromDb) {

            if (MXPreferenceEngine
                    .getInstance(mContext)
                    .isAppHide(currentUserInfo.getCurrentIdentity().getId(), appInfo.getApp_id())
                    || appInfo.isHidden()) {

                hideApps.add(appInfo);
            }
        }

        appsFromDb.removeAll(hideApps);
    }

    /**
     * When the manager asks for filtering, every app with the intranet flag set is removed;
     * otherwise the list is left alone.
     */
    private void filterAppByNet(List<AppInfo> appsFromDb) {

        boolean isNeedFilterByNet = MXUIEngine
                .getInstance()
                .getAppCenterManager()
                .isNeedFilterByNet();

        if (!isNeedFilterByNet) {
            return;
        }

        List<AppInfo> filterApps = new ArrayList<>();

        for (AppInfo appInfo : appsFromDb) {

            if (appInfo.isIntranet_enable()) {
                filterApps.add(appInfo);
            }
        }

        appsFromDb.removeAll(filterApps);
    }

    /**
     * Fetches the user's apps from the server. Each server id found in oldApps is removed from it,
     * so oldApps ends up holding only local apps the server no longer returns. For example, old
     * [A, B, C] and server [A, C, D] store [A, C, D] and clear common use for [B].
     */
    private void requestUserApps(final List<AppInfo> oldApps, final List<String> categoryIds) {

        WBViewCallBack newAppsLoadCallBack = new WBViewCallBack(mContext) {

            // On the main page a failed request falls back to a reload from local data without
            // another request. Category loads get no reload.
            @Override
            public void failure(MXError mxerror) {

                if (callBack != null) {
                    callBack.loadComplete();
                }

                loading.setVisibility(View.GONE);
                if (categoryIds == null) {
                    loadData(false);
                }
            }

            @Override
            public void success(Object obj) {

                if (callBack != null) {
                    callBack.loadComplete();
                }

                // A forced refresh set in the kit configuration clears ChatSettings' loaded state
                // on every successful response.
                if (MXKit.getInstance().getKitConfiguration() != null
                        && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {

                    ChatSettings.getInstance().clearLoaded();
                }

                ArrayList<AppInfo> appsFromNet;

                // A null result leaves the stored and shown data unchanged; the callback has
                // already been told the load finished.
                if (obj == null) {
                    return;
                }

                appsFromNet = (ArrayList<AppInfo>) obj;

                List<AppInfo> resultColluctions = new ArrayList<>();

                for (int i = 0; i < appsFromNet.size(); i++) {
                    AppInfo appInfo = appsFromNet.get(i);
                    String newAppsId = appInfo.getApp_id();
                    if (oldApps != null && !oldApps.isEmpty()) {
                        for (int j = 0; j < oldApps.size(); j++) {
                            AppInfo appInfoAuxiliary = oldApps.get(j);
                            // Local entries with a null or empty id never match, so they stay in
                            // oldApps.
                            if ((appInfoAuxiliary.getApp_id() != null)
                                    && (!"".equals(appInfoAuxiliary.getApp_id()))
                                    && (appInfoAuxiliary.getApp_id().equals(newAppsId))) {
                                oldApps.remove(appInfoAuxiliary);
                                break;
                            }
                        }
                    }
                    resultColluctions.add(appInfo);
                }

                // An empty server list stores nothing and clears no common-use data, leaving local
                // data as it is.
                if (!resultColluctions.isEmpty()) {
                    AppCenterController.getInstance()
                            .updateAppList(mContext, resultColluctions);
                }

                if (oldApps != null && !resultColluctions.isEmpty()) {
                    ConversationManager
                            .getInstance(mContext)
                            .clearAppCommonUse(oldApps);
                }

                // The main page reloads from the now-updated local store with needUpdate false, so
                // no new request follows. A category load instead reads the apps for the given
                // ids, filters out non-common-use ones and pushes them as a new level.
                if (categoryIds == null) {
                    loadData(false);
                } else {

                    List<AppInfo> appInfoByCategoryId = HandleAppCenterData
                            .getInstance()
                            .getAppInfoByCategoryId(mContext, categoryIds);

                    loadCategoryData(appInfoByCategoryId, true);
                }
            }
        };
        // Requires a cached user with a current identity.
        int userId = currentUserInfo.getCurrentIdentity().getId();
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, userId, -1, newAppsLoadCallBack);
    }

    /**
     * Each call flips isDeleteStatus. The first long press turns on adapter delete mode when
     * deleting is enabled and starts grid edit at the pressed item. dataChange is true when
     * entering delete state or when the grid has just entered edit mode. The manager's edit
     * listener is told only then. On category pages the category listener is always told and must
     * be set.
     */
    private void switchViewStateToEdit(int position) {

        if (!isDeleteStatus) {
            if (PreferenceUtils.getBoolean(mContext, "mx_appcenter_delete_enable", true)) {
                adapter.enterDeleteMode();
            }
        }
        boolean dataChange;

        dataChange = !isDeleteStatus;

        // Rebuilds the shown list before the flag flips, so the add item and placeholders match
        // the current data when edit mode starts.
        prepareViewData();
        isDeleteStatus = !isDeleteStatus;
        if (!gridView.isEditMode()) {
            gridView.startEditMode(position);
            dataChange = true;
        }
        if (isCategoryPage) {
            categoryChangeListener.gridEditStart();
        } else {
            if (appCenterManager.getEditModeListener() != null && dataChange) {
                appCenterManager.getEditModeListener().onStartEditMode();
            }
        }
    }

    /**
     * 自动下载或者更新应用
     */
    public void autoInstallOrUpgrade() {
        // Each candidate is sent as app_id plus its installed version_code.
        List<AppInfo> appInfos = HandleAppCenterData.getInstance().getAutoUpgradeOrInstallApp(mContext);
        final AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();

        final List<AppInfo> tempAppsFromDb = appInfos;

        JSONArray appsArray = new JSONArray();
        // The limit is read again on every call.
        MAX_AUTO_DOWN_SIZE = MXKit.getInstance().getKitConfiguration().getAppCenterAutoDownMaxSize();

        for (int i = 0; i < tempAppsFromDb.size(); i++) {
            JSONObject jobj = new JSONObject();
            AppInfo appInfo = tempAppsFromDb.get(i);
            jobj.put("app_id", appInfo.getApp_id());
            int versionCode = appCenterManager.getCurrentVersion(mContext, appInfo);
            jobj.put("version_code", versionCode);
            // For example, with a limit of 10 MB, an app that is not installed and has a listed
            // size of 5 MB is queried, while one with a listed size of 0 or 20 MB is not.
            if (versionCode == 0) {
                // 本地版本号为0时, 仅在应用大小已知且小于上限时才查询
                if (appInfo.getMax_version_size() != 0 && appInfo.getMax_version_size() < MAX_AUTO_DOWN_SIZE) {
                    appsArray.add(jobj);
                }
            } else {
                appsArray.add(jobj);
            }
        }
        // No request is made when no candidate passed the checks.
        if (appsArray.size() == 0) {
            return;
        }

        appCenterService.getAppAutoUpdateInfo(appsArray.toJSONString(), new WBViewCallBack(mContext) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                if (null == object) {
                    return;
                }

                List<AppUpgradeInfo> appUpgradeInfos = (List<AppUpgradeInfo>) object;
                // 下载
                for (AppUpgradeInfo appInfo : appUpgradeInfos) {
                    // 找出本地的appinfo 利用appinfo 启动下载包
                    AppInfo appInfo2 = getDownAppByAppID(tempAppsFromDb, appInfo.getApp_id());
                    if (null == appInfo2) {
                        continue; // 没有可下载包的app
                    }

                    // The local zip path is the app's path plus "<installed version>.zip". For
                    // example, with size 20 MB, smart size 2 MB and a 10 MB limit, an existing zip
                    // gives 2 MB and the app is downloaded; without it, 20 MB is above the limit
                    // and the app is skipped.
                    int versionCode = AppcenterUtils.getAPPVsrsionCode(context, appInfo2.getApp_id());
                    String packagePath = AppcenterUtils.getAppPath(appInfo2.getApp_id()) + File.separator
                            + versionCode + ".zip";
                    double currentAppSize = 0;
                    if (appInfo.getSmart_url() == null || appInfo.getSmart_size() == 0) {
                        currentAppSize = appInfo.getSize();
                    } else {
                        // 本地已有当前版本的zip包时按smart包大小计算
                        if (new File(packagePath).exists()) {
                            currentAppSize = appInfo.getSmart_size();
                        } else {
                            currentAppSize = appInfo.getSize();
                        }
                    }
                    // A size exactly equal to the limit still counts as allowed.
                    boolean needAutoDown = currentAppSize > MAX_AUTO_DOWN_SIZE ? false : true;
                    // Only apps of type 3 are downloaded here; the adapter marks the cell as
                    // downloading before the helper starts.
                    if (needAutoDown && appInfo2.getType() != 1
                            && appInfo2.getType() == 3) {
                        adapter.markDownloading(appInfo.getApp_id());
                        AppCenterAutoDownHelper.getInstance().startPluginAutoDown(mContext, appInfo, appInfo2);
                    }
                }
            }
        });
    }

    /**
     * Any earlier receiver is unregistered first, so repeated calls leave only one. The broadcast
     * is exported but requires the app's signature permission from its sender. With the reload
     * extra set, the main page reloads from local data and a category page asks its listener to
     * reload. Without it, only refresh runs.
     */
    public void enableAppChangeMonitor() {
        if (refreshBroadcastReceiver != null) {
            mContext.unregisterReceiver(refreshBroadcastReceiver);
            refreshBroadcastReceiver = null;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.appstore.refresh");
        refreshBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.welbefen.appstore.refresh")) {

                    if (intent.getBooleanExtra("com.welbefen.appstore.refresh.isNeedReoload", false)) {
                        if (isCategoryPage) {
                            categoryChangeListener.gridCategoryReLoadData();
                        } else {
                            loadData(false);
                        }
                    } else {
                        refresh();
                    }
                }
            }
        };
        mContext.registerReceiver(refreshBroadcastReceiver, intentFilter,
                MXKit.getInstance().getAppSignaturePermission(),
                null,
                Context.RECEIVER_EXPORTED);
    }

    /**
     * Does nothing when no receiver is registered, so it can be called more than once.
     */
    public void disableAppChangeMonitor() {
        if (refreshBroadcastReceiver != null) {
            mContext.unregisterReceiver(refreshBroadcastReceiver);
            refreshBroadcastReceiver = null;
        }
    }

    /**
     * Replaces any earlier receiver. When a network status broadcast arrives while connected, the
     * main page reloads and asks the server; category pages ignore it.
     */
    public void enableAppNetworkMonitor() {
        if (networkMonitor != null) {
            mContext.unregisterReceiver(networkMonitor);
            networkMonitor = null;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.network.status");
        networkMonitor = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.network.status".equals(intent.getAction())
                        && WBSysUtils.isNetworkConnected(mContext)) {
                    if (!isCategoryPage) {
                        loadData(true);
                    }
                }
            }
        };
        mContext.registerReceiver(networkMonitor, intentFilter, MXKit.getInstance().getAppSignaturePermission(),
                null, Context.RECEIVER_EXPORTED);
    }

    /**
     * Does nothing when no receiver is registered.
     */
    public void disableAppNetworkMonitor() {
        if (networkMonitor != null) {
            mContext.unregisterReceiver(networkMonitor);
            networkMonitor = null;
        }
    }

    /**
     * Starts grid edit with no pressed item and leaves isDeleteStatus and the edit listeners
     * untouched.
     */
    public void startEditMode() {
        if (null != gridView) {
            gridView.startEditMode();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Synchronized on this view, like the other overload. clearAppList must run before
     * addToAppList, which expects the add item to be the last element. With needUpdate the server
     * is asked first and its callback reloads with false. Without it, the local data is prepared,
     * shown and checked for automatic installs or upgrades.
     */
    public synchronized void loadData(boolean needUpdate) {

        if (currentUserInfo == null) {
            return;
        }

        final int userId = currentUserInfo.getCurrentIdentity().getId();

        clearAppList();

        List<AppInfo> appsFromDb = AppCenterController.getInstance().loadAppList(mContext, userId);

        filterNoCommonUseApps(appsFromDb);

        addToAppList(appsFromDb);

        if (needUpdate) {
            requestUserApps(appsFromDb, null);
        } else {
            prepareViewData();
            onLoad();
            autoInstallOrUpgrade();
        }
    }

    /**
     * The callback is stored for requestUserApps. With category ids, the local list is passed as
     * the old apps and the server result is loaded as a new category level; without them the main
     * page loads with a server request.
     */
    public synchronized void loadData(List<String> categoryIds, OnAppCenterViewLoadCallBack callBack) {

        this.callBack = callBack;

        if (categoryIds != null) {
            // Load local cache
            List<AppInfo> localApps = AppCenterController.getInstance()
                    .loadAppList(mContext, currentUserInfo.getCurrentIdentity().getId());

            requestUserApps(localApps, categoryIds);
        } else {
            loadData(true);
        }
    }

    /**
     * Clears whichever list is on top, in place, and puts back the add item on the main page.
     */
    private void clearAppList() {
        List<AppInfo> list = appCenterDataStack.peek();
        synchronized (list) {
            list.clear();
            if (appCenterAddButton && !isCategoryPage) {
                AppInfo addAppInfo = new AppInfo();
                addAppInfo.setAppCenterAddButton(appCenterAddButton);
                addAppInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                list.add(addAppInfo);
            }
        }
    }

    /**
     * The border counts as shown only in the normal style and when the stroke dimension is
     * non-zero.
     */
    private boolean isBoderShown() {
        final float boder = MXAppCenterStyleManager.getInstance().getAppCenterStyle() == MXAppCenterStyleManager.AppCenterStyle.NORMAL_STYLE
                ? mBorderSize
                : 0.0f;

        return boder != 0.0f;
    }

    private ImageView getAppNeedInstallFlagIcon(View convertView) {
        return (ImageView) convertView.findViewById(R.id.app_need_install_flag);
    }

    private ImageView getAppNewFlagIcon(View convertView) {
        return (ImageView) convertView.findViewById(R.id.app_new_flag);
    }

    /**
     * Returns the first entry whose id matches. A null or empty list, or a null id, gives null.
     */
    private AppInfo getDownAppByAppID(List<AppInfo> list, String app_id) {
        if (list == null || list.size() == 0 || app_id == null) {
            return null;
        }

        for (AppInfo appInfo : list) {
            if (app_id.equals(appInfo.getApp_id())) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * Turns off adapter delete mode and the flag together; grid edit mode is not changed.
     */
    public void disableDeleteStatus() {
        adapter.exitDeleteMode();
        adapter.notifyDataSetChanged();
        isDeleteStatus = false;
    }

    /**
     * Turns on adapter delete mode and the flag together without starting grid edit.
     */
    public void enableDeleteStatus() {
        adapter.enterDeleteMode();
        adapter.notifyDataSetChanged();
        isDeleteStatus = true;
    }

    /**
     * Has to be called before the view loads data, since init ran with the flag false.
     */
    public void setIsCategoryPage(boolean isCategoryPage) {
        this.isCategoryPage = isCategoryPage;
    }

    public boolean isGridEdit() {
        return gridView.isEditMode();
    }

    /**
     * Does nothing unless the grid is editing. Real items are read from the adapter in their shown
     * order. Their app ids are stored as the new order for the current identity, the top list is
     * replaced by them, and their oids go to the category listener. For example, a grid of [B, A,
     * more, placeholder] stores ["B", "A"] and leaves [B, A] on top before prepareViewData adds
     * the add item and placeholders again.
     */
    public void endEdit() {
        if (!isGridEdit()) {
            return;
        }
        boolean data = false;
        if (isDeleteStatus) {
            adapter.exitDeleteMode();
            data = true;
            isDeleteStatus = !isDeleteStatus;
        }

        List<String> categoryAppIds = new ArrayList<>();
        if (gridView.isEditMode()) {
            //结束编辑
            gridView.stopEditMode();
            List<AppInfo> list = appCenterDataStack.peek();
            list.clear();

            List<Object> resultAppList = adapter.getItems();
            List<String> orderList = new ArrayList<>();
            for (Object o : resultAppList) {
                AppInfo info = (AppInfo) o;
                if (!info.isPlaceHolder() && !info.isAppCenterAddButton()) {
                    orderList.add(String.valueOf(info.getApp_id()));
                    categoryAppIds.add(String.valueOf(info.getOid()));
                    list.add(info);
                }
            }

            ConversationManager
                    .getInstance(mContext)
                    .updateAppOrders(orderList, currentUserInfo.getCurrentIdentity().getId());

            data = true;
        }
        if (currentUserInfo != null) {
            prepareViewData();
        }

        if (isCategoryPage) {
            categoryChangeListener.gridEditEnd(categoryAppIds);
        } else {
            if (appCenterManager.getEditModeListener() != null && data) {
                appCenterManager.getEditModeListener().onEndEditMode();
            }
        }

    }

    /**
     * Used only when the add item is tapped with assignCategory set.
     */
    public void setCurrentCategoryId(String currentCategoryId) {
        this.currentCategoryId = currentCategoryId;
    }

    /**
     * Needed on category pages: edit start, edit end, reload broadcasts and deletes call it
     * without a null check.
     */
    public void setCategoryChangeListener(AppCenterCategoryActivity.CategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }

    /**
     * enable or disable gridview edit mode together
     *
     * @param enabled to allow or forbid gridview entering edit mode
     */
    public void setGridViewEditEnable(boolean enabled) {
        DynamicGridView dynamicGridView = gridView;

        // Nothing happens if the grid was not found in the layout.
        if (dynamicGridView == null) {
            return;
        }

        dynamicGridView.setEditModeEnabled(enabled);
    }

    /**
     * Only messages with what == 0 are handled; the message object must be the app id to delete.
     */
    class PublicGridHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                final String appId = (String) msg.obj;
                MXDialog.Builder builder = new MXDialog.Builder(mContext);
                builder.setMessage(R.string.mx_ask_uninstall_app);
                builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The user is read again when the dialog is confirmed; without one,
                        // nothing is deleted.
                        final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        if (userAccount == null) {
                            return;
                        }

                        // Looked up for the current identity; appInfo can be null, which the
                        // success branch checks before uninstalling.
                        final AppInfo appInfo = ConversationManager
                                .getInstance(mContext)
                                .getAppInfo2(userAccount.getCurrentIdentity().getId(), appId);

                        final String deleteAppIds = HandleAppCenterData
                                .getInstance()
                                .getAppIds(mContext, appInfo);

                        final Context context = mContext;
                        // The server delete runs first; local cleanup happens only in success.
                        appCenterService.deleteApp(deleteAppIds, new WBViewCallBack(context,
                                true, context.getResources().getString(R.string.mx_warning_dialog_title),
                                mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                            public void failure(MXError result) {
                                super.failure(result);
                            }

                            public void success(Object result) {
                                // 首先 删除应用通知以及应用中心未读应用图标应用显示
                                MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, appId, 0);
                                // 删除常用字段
                                final ConversationManager conversationManager = ConversationManager
                                        .getInstance(mContext);

                                conversationManager.removeCommonApp(appId,
                                        currentUserInfo.getCurrentIdentity().getId());
                                // 卸载应用
                                if (null != appInfo) {
                                    appCenterManager.unInstallApp(mContext, appInfo);
                                }

                                // 如果是分类目录 删除目录下应用的未读应用数
                                if (null != appInfo && appInfo.getType() == 0) {
                                    final List<AppInfo> appInfoList = HandleAppCenterData.getInstance().getAppInfoByCategoryId(mContext, appInfo.getApps());

                                    // 应用未读
                                    for (AppInfo appInfo : appInfoList) {
                                        MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, appInfo.getApp_id(), 0);
                                        conversationManager.removeCommonApp(appInfo.getApp_id(),
                                                currentUserInfo.getCurrentIdentity().getId());
                                    }

                                }

                                // Category pages ask their listener to reload; the main page
                                // reloads from local data without a server request.
                                if (isCategoryPage) {
                                    categoryChangeListener.gridCategoryReLoadData();
                                } else {
                                    loadData(false);
                                }
                            }
                        });

                    }

                });

                builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

}
