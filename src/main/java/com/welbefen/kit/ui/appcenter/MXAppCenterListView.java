/*
 * A FrameLayout that shows the current identity's apps in a RecyclerView and lets the user open,
 * install, reorder and uninstall them. The shown list is the top of a stack of lists: loadData
 * empties that top list in place, refills it from the local store via AppCenterController, and
 * then either asks the server for the user's apps (requestUserApps, which writes the result back
 * and reloads locally) or runs prepareViewData, which filters, adds the "+" item and placeholders,
 * and hands the result to the adapter. Category levels are pushed on top by loadCategoryData and
 * removed by onBack. Drag moves change the top list and keep a copy that endEdit saves as the new
 * order. Broadcast receivers and an install listener on the shared controller trigger reloads; the
 * listener is removed on detach.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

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
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppCenterTouchHelper;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.OnItemTouchCallbackListener;
import com.welbefen.kit.ui.appcenter.internal.TouchCallback;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import unnamed.AppInstallListeners;
import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.PreferenceHelper;
import unnamed.RecyclerViewStyler;

public class MXAppCenterListView extends FrameLayout {

    private static final String TAG = MXAppCenterListView.class.getCanonicalName();
    /**
     * Upper size bound for automatic downloads, read again from the kit configuration at the start
     * of every autoInstallOrUpgrade call. Apps that are not installed need a known size strictly
     * below it; upgrades are skipped only when their size is strictly above it.
     */
    private long MAX_AUTO_DOWN_SIZE = 0;

    private View content = null;
    private Context mContext;
    private RecyclerView gridView = null;
    private ImageView nodata = null;
    private ProgressBar loading = null;
    private AppCenterRecyclerviewAdapter adapter = null;
    private AppCenterTouchHelper appCenterTouchHelper;
    private AppCenterService appCenterService = null;
    private UserAccount currentUserInfo = null;
    private AppCenterManager appCenterManager = null;
    private AppCenterController appCenterController = null;
    private BroadcastReceiver refreshBroadcastReceiver = null;
    private BroadcastReceiver networkMonitor = null;
    /**
     * Time in milliseconds of the last click that got past the in-progress checks. onItemClick
     * drops any click that comes less than 1000 ms after it.
     */
    private long lastTimeClick = 0;
    private String currentCategoryId;

    /**
     * Edit (drag) mode flag. While it is true, item clicks are ignored, and endEdit saves the
     * dragged order. startDrag/enableDeleteStatus and stopDrag/disableDeleteStatus switch it
     * together with the adapter.
     */
    private boolean isDeleteStatus = false;
    private boolean appCenterAddButton = false;
    private boolean assignCategory = false;// 用于客户端配置应用分组时，分组中展示“+”按钮
    private boolean isCategoryPage = false;// 标识是否是分组页面
    /**
     * The top entry is the list on screen. init pushes the first list before the adapter is built,
     * and onBack never pops below one entry, so peek() has a list after construction. On the main
     * page, prepareViewData replaces the top entry with a rebuilt list.
     */
    private Stack<List<AppInfo>> appCenterDataStack;

    private AppCenterCategoryActivity.CategoryChangeListener categoryChangeListener;

    public static final double SCREEN_SIZE_DIVIDER = 4.92;

    private OnAppCenterViewLoadCallBack callBack;
    /**
     * Filled from getColumn, which returns 1. It is passed to addPlaceHolder each time the list is
     * padded.
     */
    private int columnNum = 1; // 每行appitem 数
    /**
     * Replaced with a full copy of the top list after each accepted move. endEdit saves an order
     * only when this copy is non-empty.
     */
    private List<AppInfo> dragAfterAppInfoList = new ArrayList<>(); //drag 过程中动态变化的列表
    /**
     * Kept so that onDetachedFromWindow can remove the same instance and onAttachedToWindow can
     * add it back. It stays null if init did not register it.
     */
    private AppCenterController.OnAppInstallListener installListener; // registered on the singleton AppCenterController

    public interface OnAppCenterViewLoadCallBack {
        public void loadComplete();
    }

    /**
     * The container turns off its own click, long-click and focus handling. mContext is set before
     * init, because init reads preferences and resources through it.
     */
    public MXAppCenterListView(Context context) {
        super(context);
        this.mContext = context;
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        init();
    }

    public MXAppCenterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        init();
    }

    /**
     * Reads the current user from the cache again before loading. With no user or no identity it
     * returns without touching the list. Otherwise it hides the empty image and fetches from the
     * server.
     */
    public void reLoad() {
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) return;
        nodata.setVisibility(View.GONE);
        loadData(true);

    }

    /**
     * 返回上一级列表
     */
    public void onBack() {
        // Pops the current level only when a lower one exists, so the root list is never removed.
        // onLoad then judges the empty image by the newly exposed list, and the adapter is
        // refilled with it.
        if (appCenterDataStack.size() > 1) {
            appCenterDataStack.pop();
            onLoad();
            List<AppInfo> list = appCenterDataStack.peek();
            adapter.addAllAfterClear(list);
        }
    }

    // 加载数据,包括获取本地数据库中的数据和从远程获取数据
    public synchronized void loadData(List<String> categoryIds, OnAppCenterViewLoadCallBack callBack) {
        // The callback is stored in a field and fired by requestUserApps on both success and
        // failure. With category ids, the local list is read and the server request is made; on
        // success the category data is loaded instead of reloading the main list. Without ids it
        // falls back to a full reload. currentUserInfo and its identity must be set, because the
        // ids branch does not check them.
        this.callBack = callBack;
        if (categoryIds != null) {
            int userId = currentUserInfo.getCurrentIdentity().getId();
            List<AppInfo> list = AppCenterController.getInstance().loadAppList(mContext, userId);
            requestUserApps(list, categoryIds);
        } else {
            loadData(true);
        }
    }

    public void setIsCategoryPage(boolean isCategoryPage) {
        this.isCategoryPage = isCategoryPage;
    }

    public int getColumn(Context context) {
        return 1;
    }

    /**
     * True when the grid item stroke dimension resource is non-zero.
     */
    private boolean isBoderShown() {
        return mContext.getResources().getDimension(R.dimen.mx_appcenter_grid_item_stroke) != 0;
    }

    public void setCurrentCategoryId(String currentCategoryId) {
        this.currentCategoryId = currentCategoryId;
    }

    public boolean isGridEdit() {
        return true;
    }

    public void setGridViewEditEnable(boolean isEnable) {
    }

    // 刷新本地应用列表
    public void refresh() {
        // Rebuilds the view from the list already on top, without reading storage or the network.
        // Nothing happens when that list is empty.
        if (appCenterDataStack.peek() != null && !appCenterDataStack.peek().isEmpty()) {
            prepareViewData();
            onLoad();
        }
    }

    public void enableAppChangeMonitor() {
        // Any receiver registered earlier is unregistered first, so repeated calls leave just one
        // receiver registered.
        if (refreshBroadcastReceiver != null) {
            mContext.unregisterReceiver(refreshBroadcastReceiver);
            refreshBroadcastReceiver = null;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.appstore.refresh");
        refreshBroadcastReceiver = new BroadcastReceiver() {
            //监听应用更新广播
            @Override
                public void onReceive(Context context, Intent intent) {
                    // The extra defaults to false. True reloads from local storage: the category
                    // page hands this to its listener, and the main page calls loadData(false),
                    // which avoids a server request. False only re-filters and redraws the current
                    // list.
                    if (intent.getAction().equals("com.welbefen.appstore.refresh")) {
                        boolean isNeedReoload = intent.getBooleanExtra("com.welbefen.appstore.refresh.isNeedReoload", false);
                        if (isNeedReoload) {
                            if(isCategoryPage){
                                categoryChangeListener.gridCategoryReLoadData();
                            }else {
                                loadData(false);
                            }
                        } else {
                            refresh();
                        }
                    }
                }
            };
        // The app signature permission is passed as the broadcaster permission, so only senders
        // that hold it are delivered.
        mContext.registerReceiver(refreshBroadcastReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
    }

    public void enableAppNetworkMonitor() {
        if (networkMonitor != null) {
            mContext.unregisterReceiver(networkMonitor);
            networkMonitor = null;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.network.status");
        networkMonitor = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.network.status".equals(intent.getAction())) {
                    // A reload with a server request happens only when the network is connected
                    // and this is not a category page.
                    if (WBSysUtils.isNetworkConnected(mContext)) {
                        // 当应用在分组中时，网络状态改变不刷新界面
                        if (!isCategoryPage) {
                            loadData(true);
                        }
                    }

                }
            }
        };
        mContext.registerReceiver(networkMonitor, filter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
    }

    public void startEditMode() {
    }

    /**
     * 关闭应用更新的广播接收
     */
    public void disableAppChangeMonitor() {
        if (refreshBroadcastReceiver != null) {
            mContext.unregisterReceiver(refreshBroadcastReceiver);
            refreshBroadcastReceiver = null;
        }
    }

    /**
     * 关闭网络变化的广播接收
     */
    public void disableAppNetworkMonitor() {
        if (networkMonitor != null) {
            mContext.unregisterReceiver(networkMonitor);
            networkMonitor = null;
        }
    }

    /**
     * The guard makes repeated calls do nothing. startDrag below has the same effect.
     */
    public void enableDeleteStatus() {
        if (!isDeleteStatus) {
            isDeleteStatus = true;
            adapter.enableDeleteStatus();
        }
    }

    public void disableDeleteStatus() {
        if (isDeleteStatus) {
            isDeleteStatus = false;
            adapter.disabeDeleteStatus();
        }
    }

    // 应用中心进入拖拽模式
    public void startDrag() {

        if (!isDeleteStatus) {
            isDeleteStatus = true;
            adapter.enableDeleteStatus();
        }
    }

    // 应用中心退出拖拽模式
    public void stopDrag() {

        if (isDeleteStatus) {
            isDeleteStatus = false;
            adapter.disabeDeleteStatus();
        }
    }



    // 退出编辑模式，并更新应用排序
    public void endEdit() {
        // Does nothing outside edit mode. When a drag took place, the top list is rebuilt in place
        // from the snapshot without placeholders or the "+" item, and the app ids are saved in
        // that order. Example: snapshot [A, B, +, placeholder] gives top [A, B] and saves
        // [A.app_id, B.app_id]. The oids of the same apps go to the category listener.
        if (!isDeleteStatus) {
            return;
        }
        boolean changed = false;
        List<String> appIds = new ArrayList<>();
        if (isDeleteStatus && dragAfterAppInfoList != null && !dragAfterAppInfoList.isEmpty()) {
            adapter.disabeDeleteStatus();
            changed = true;
            isDeleteStatus = !isDeleteStatus;
            List<AppInfo> myAppList = appCenterDataStack.peek();
            // The list is emptied in place, so the stack still holds the same list object, now
            // refilled in the dragged order.
            myAppList.clear();
            List<AppInfo> mArrayList = new ArrayList<>();
            if (dragAfterAppInfoList != null && !dragAfterAppInfoList.isEmpty()) {
                mArrayList.addAll(dragAfterAppInfoList);
            }
            List<String> myAppIDList = new ArrayList<>();
            for (AppInfo appInfo : mArrayList) {
                if (!appInfo.isPlaceHolder() && !appInfo.isAppCenterAddButton()) {
                    myAppIDList.add(String.valueOf(appInfo.getApp_id()));
                    appIds.add(String.valueOf(appInfo.getOid()));
                    myAppList.add(appInfo);
                }
            }
            // The position of each id in myAppIDList is the order stored for this identity.
            ChatDatabase.getInstance(mContext).updateAppOrders(myAppIDList, currentUserInfo.getCurrentIdentity().getId());
        }

        // prepareViewData puts back the "+" item and the placeholders left out above, and redraws.
        if (currentUserInfo != null) {
            prepareViewData();
        }

        // The category listener is called even when no drag occurred, with an empty id list. The
        // main-page listener is called only when an order was saved.
        if (isCategoryPage) {
            categoryChangeListener.gridEditEnd(appIds);
        } else {
            if (appCenterManager.getEditModeListener() != null && changed) {
                appCenterManager.getEditModeListener().onEndEditMode();
            }
        }

        // Clears edit mode in the case where no drag happened and the block above did not reset
        // the flag.
        stopDrag();
    }

    /**
     * Each candidate is sent as {app_id, version_code}. An app that is not installed (version 0)
     * is sent only if its max version size is non-zero and below the limit; an installed app is
     * always sent. Example: with a limit of 10000000, an uninstalled app of 12000000 is skipped
     * and an installed app at version 3 is sent with version_code 3. No request is made when
     * nothing qualifies.
     */
    public void autoInstallOrUpgrade() {
        List<AppInfo> appInfos = HandleAppCenterData.getInstance().getAutoUpgradeOrInstallApp(mContext);
        AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        JSONArray postParams = new JSONArray();
        MAX_AUTO_DOWN_SIZE = MXKit.getInstance().getKitConfiguration().getAppCenterAutoDownMaxSize();
        for (AppInfo appInfo : appInfos) {

            JSONObject object = new JSONObject();
            object.put("app_id", appInfo.getApp_id());
            int currentVersion = appCenterManager.getCurrentVersion(mContext, appInfo);
            object.put("version_code", currentVersion);
            if (currentVersion == 0) {
                if (appInfo.getMax_version_size() != 0 && appInfo.getMax_version_size() < MAX_AUTO_DOWN_SIZE) {
                    postParams.add(object);
                }
            } else postParams.add(object);
        }
        if (postParams.size() != 0)
            appCenterService.getAppAutoUpdateInfo(postParams.toJSONString(), new WBViewCallBack(mContext) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object obj) {
                    super.success(obj);
                    if (obj == null) {
                        return;
                    }
                    List<AppUpgradeInfo> upgradeInfoList = (List<AppUpgradeInfo>) obj;
                    // Each answer is matched back to its candidate by app_id, and unmatched
                    // answers are skipped. The smart size is compared only when a smart URL and
                    // size are given and the zip of the current version exists at the computed
                    // path; otherwise the full size is used. Apps over the limit and type 1 are
                    // skipped. Only type 3 marks its item as downloading and starts the plugin
                    // download; other types do nothing.
                    for (AppUpgradeInfo upgradeInfo : upgradeInfoList) {
                        //跟当前appInfo进行比对，相等则自动下载该app
                        AppInfo appInfo = getDownAppByAppID(appInfos, upgradeInfo.getApp_id());
                        if (appInfo == null) continue;
                        int versionCode = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
                        String path = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator + versionCode + ".zip";
                        boolean exceeds;
                        if (upgradeInfo.getSmart_url() != null && upgradeInfo.getSmart_size() != 0) {
                            File pathFile = new File(path);
                            if (pathFile.exists()) {
                                exceeds = upgradeInfo.getSmart_size() > MAX_AUTO_DOWN_SIZE;
                            } else {
                                exceeds = upgradeInfo.getSize() > MAX_AUTO_DOWN_SIZE;
                            }
                        } else {
                            exceeds = upgradeInfo.getSize() > MAX_AUTO_DOWN_SIZE;
                        }
                        if (exceeds) continue;
                        if (appInfo.getType() == 1) continue;

                        if (appInfo.getType() == 3) {
                            // 更新 UI
                            adapter.updateDownUIByAppId(upgradeInfo.getApp_id());
                            AppCenterAutoDownHelper.getInstance().startPluginAutoDown(mContext, upgradeInfo, appInfo);
                        }

                    }
                }
            });
    }

    /**
     * Linear search using TextUtils.equals that returns the first match. A null or empty list, or
     * a null id, gives null.
     */
    private AppInfo getDownAppByAppID(List<AppInfo> appInfos, String app_id) {
        if (appInfos == null || appInfos.size() == 0 || app_id == null) return null;
        for (AppInfo appInfo : appInfos) {
            if (TextUtils.equals(app_id, appInfo.getApp_id())) return appInfo;
        }
        return null;
    }

    /**
     * 初始化View
     */
    @SuppressLint("InflateParams")
    private void init() {
        // Configuration flags are read first, because initAppList and the click handler depend on
        // them. init runs inside the constructor, before setIsCategoryPage can be called, so
        // isCategoryPage is false everywhere in this method.
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        appCenterAddButton = MXKit.getInstance().getKitConfiguration().isAppCenterAddButton();
        assignCategory = PreferenceHelper.getBoolean(mContext, "mx_app_center_assign_category", false);

        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        // Inflated without a parent. The view is added to this layout with MATCH_PARENT sizes at
        // the end of init.
        content = LayoutInflater.from(mContext).inflate(R.layout.mx_app_center_list_view, null);
        gridView = (RecyclerView) content.findViewById(R.id.mx_listview);
        RecyclerViewStyler.apply(getContext(), gridView);
        gridView.setHasFixedSize(true);
        gridView.setNestedScrollingEnabled(false);
        appCenterTouchHelper = new AppCenterTouchHelper(new TouchCallback(new OnItemTouchCallbackListener() {
            @Override
            public boolean onMove(int fromPosition, int toPosition) {
                // Accepts a move only when both positions lie inside the top list and neither item
                // is the "+" item, which is recognised by its name string. So the "+" item can
                // neither be dragged nor displaced.
                if (fromPosition >= 0 && toPosition >= 0) {
                    List<AppInfo> infos = appCenterDataStack.peek();
                    if (infos != null && infos.size() != 0) {

                        if (fromPosition >= infos.size()) {
                            return false;
                        }
                        if (toPosition >= infos.size()) {
                            return false;
                        }
                        if (mContext.getResources().getString(R.string.mx_work_circle_message_item_more).equals(infos.get(fromPosition).getName())
                                || mContext.getResources().getString(R.string.mx_work_circle_message_item_more).equals(infos.get(toPosition).getName())) {
                            return false;
                        }
                        if (fromPosition < 0 || fromPosition >= infos.size()) {
                            return  false;
                        }

                        if (toPosition < 0 || toPosition >= infos.size()) {
                            return  false;
                        }
                        // The item is moved to its new position, shifting those between. The
                        // snapshot copy lets endEdit save the order once dragging ends.
                        infos.add(toPosition, infos.remove(fromPosition));
                        adapter.notifyItemMoved(fromPosition, toPosition);
                        dragAfterAppInfoList.clear();
                        dragAfterAppInfoList.addAll(infos);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onSwiped(int viewHolder) {

            }
        }));
        // Dragging is on unless the preference turns it off; swiping is always off.
        appCenterTouchHelper.setEnableDrag(PreferenceHelper.getBoolean(mContext, "mx_appcenter_drag_enable", true));
        appCenterTouchHelper.setEnableSwipe(false);
        appCenterTouchHelper.attachToRecyclerView(gridView);


        nodata = (ImageView) content.findViewById(R.id.nodata);
        loading = (ProgressBar) content.findViewById(R.id.firstloading);

        // Created before initAppList, which pushes the first list; the adapter is then built with
        // that list.
        appCenterDataStack = new Stack<List<AppInfo>>();
        initAppList();
        appCenterService = new AppCenterService();
        columnNum = getColumn(mContext);
        List<AppInfo> myAppList = new ArrayList<>();
        adapter = new AppCenterRecyclerviewAdapter(appCenterDataStack.peek(), mContext, new AppCenterRecyclerviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The position is used to index the top list, so it must match the list the
                // adapter is showing.
                AppInfo appInfo = appCenterDataStack.peek().get(position);
                if (isDeleteStatus) {
                    // 删除模式不触发点击事件
                    return;
                }
                // The checks run in this order: edit mode, an install already running for this
                // app, the 1000 ms debounce, and placeholder. The timestamp is updated before the
                // placeholder check, so a placeholder tap also starts the window. Example: a tap
                // at 5000 ms is accepted, one at 5600 is dropped, and one at 6000 is accepted
                // because 1000 is not less than 1000.
                if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id())) {
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastTimeClick < 1000) {
                    return;
                }
                lastTimeClick = currentTimeMillis;
                if (appInfo.isPlaceHolder())
                {
                    return;
                }
                else {
                    // An external listener can stop the default handling by returning false.
                    AppCenterManager.OnAppClickListener appClickListener = appCenterManager.getAppListener();
                    if (appClickListener != null) {
                        boolean continueCallBack = appClickListener.onClick(mContext, appInfo.getApp_id());
                        // 如果返回为false，则停止执行之后的操作
                        if (!continueCallBack) {
                            return;
                        }
                    }
                    // "+" opens add-app, scoped to the current category when category assignment
                    // is on. Type 0 opens the category screen with this AppInfo. Any other type is
                    // launched or installed with filtering and progress; an exception there is
                    // logged and shown as a launch-failure toast.
                    if (appInfo.isAppCenterAddButton()) {
                        if (assignCategory) {
                            appCenterManager.addApp(mContext, currentCategoryId);
                        } else {
                            appCenterManager.addApp(mContext);
                        }
                    } else if (appInfo.getType() == 0) {
                        Intent intent = new Intent(mContext, AppCenterCategoryActivity.class);
                        intent.putExtra("INTER_CATEGORY_PAGE", appInfo);
                        mContext.startActivity(intent);
                    } else {
                        try {
                            appInstallOrUpdate(appInfo, view, true, true);

                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                            WBSysUtils.toast(mContext, mContext.getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(int position, View itemView, RecyclerView.ViewHolder holder) {
                // 长按震动
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
                appCenterTouchHelper.startDrag(holder); // 开始拖曳
                switchViewStateToEdit(position);
            }

        });
        gridView.setAdapter(adapter);
        adapter.setOnAppInstallListener(new AppInstallListeners.OnInstallListener() {
            @Override
            public boolean onInstall(AppInfo appInfo, View clickView) {
                // The adapter's install button launches without filtering or progress, and always
                // returns false.
                appInstallOrUpdate(appInfo, clickView, false, false);
                return false;
            }

        });
        AppCenterController appStoreController = AppCenterController.getInstance();
        // Because isCategoryPage is still false here, this condition always holds and the listener
        // is always registered.
        if (!isCategoryPage || (isCategoryPage && PreferenceHelper.getBoolean(mContext, "mx_appcenter_category_show", false))){
            appStoreController.addInstallListeners(installListener = new AppCenterController.OnAppInstallListener() {
                @Override
                public boolean onInstall(AppInfo appInfo) {
                    // Only an app not already available is added to the adapter; the list is then
                    // reloaded from local storage without a server request.
                    if (!AppCenterManager.isAppAvaliableAppExist(mContext,appInfo)){
                        adapter.installApp(appInfo);
                        loadData(false);
                    }
                    return false;
                }
            });
        }

        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again (e.g. a recycled list row) hears installs again.
        AppCenterController controller = AppCenterController.getInstance();
        // The contains check stops a second registration when the view is attached again without
        // having been detached.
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
     * 切换到编辑模式
     *
     * @param longClickPosition 长按所在的position
     */
    private void switchViewStateToEdit(int longClickPosition) {
        // Edit start goes to the category listener on a category page, and otherwise to the
        // manager's edit-mode listener if one is set.
        if (isCategoryPage) {
            categoryChangeListener.gridEditStart();
        } else {
            if (appCenterManager.getEditModeListener() != null) {
                appCenterManager.getEditModeListener().onStartEditMode();
            }
        }
    }

    /**
     * The first level starts empty, or holds only the "+" item when it is configured.
     */
    private void initAppList() {
        List<AppInfo> list = new ArrayList<AppInfo>();
              if (appCenterAddButton && !isCategoryPage) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppCenterAddButton(appCenterAddButton);
                appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                list.add(appInfo);
            }
        appCenterDataStack.push(list);
    }

    /**
     * 访问远程数据库
     */
    private void requestUserApps(final List<AppInfo> libapplist, List<String> categoryIds) {
        // On success the load callback fires first. Each server app removes its local match from
        // libapplist, so libapplist ends with the local apps the server no longer lists. Example:
        // local [A, B, C] and server [A, C, D] write [A, C, D] and clear B from common use.
        int identityId = currentUserInfo.getCurrentIdentity().getId();
        WBViewCallBack callback = new WBViewCallBack(mContext) {
            @Override
            public void success(Object obj) {

                if (callBack != null) {
                    callBack.loadComplete();
                }


                if (MXKit.getInstance().getKitConfiguration() != null && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
                    ChatSettings.getInstance().clearLoaded();
                }


                if (obj == null)
                    return;
                List<AppInfo> list = (ArrayList<AppInfo>) obj;
                List<AppInfo> needToUpdate = new ArrayList<AppInfo>();
                for (int i = 0; i < list.size(); i++) {
                    AppInfo appInfo = list.get(i);
                    String oid = appInfo.getApp_id();
                    if (libapplist != null && !libapplist.isEmpty()) {
                        for (int j = 0; j < libapplist.size(); j++) {
                            AppInfo appInfoLib = libapplist.get(j);
                            if (appInfoLib.getApp_id() != null && !"".equals(appInfoLib.getApp_id()) && appInfoLib.getApp_id().equals(oid)) {
                                // The break right after the removal keeps the index loop from
                                // stepping over a shifted element.
                                libapplist.remove(appInfoLib);
                                break;
                            }
                        }
                    }
                    needToUpdate.add(appInfo);
                }
                if (!needToUpdate.isEmpty()) {
                    Context ctx = mContext;
                    AppCenterController.getInstance().updateAppList(ctx, needToUpdate);

                }

                // Requiring a non-empty server list means an empty response does not clear the
                // local common-use entries.
                if (libapplist != null && !needToUpdate.isEmpty()) {
                    Context ctx = mContext;
                    ChatDatabase.getInstance(ctx).clearAppCommonUse(libapplist);

                }


                // loadData(false) rebuilds from the local store without another server call, so
                // the two methods do not loop.
                if (categoryIds == null) {
                    loadData(false);
                } else {
                    List<AppInfo> data = HandleAppCenterData.getInstance().getAppInfoByCategoryId(mContext, categoryIds);
                    loadCategoryData(data);
                }

            }

            @Override
            public void failure(MXError error) {
                if (callBack != null) {
                    callBack.loadComplete();
                }


                loading.setVisibility(View.GONE);

                // On failure the main page falls back to local data; the category path shows
                // nothing new.
                if (categoryIds == null) {
                    loadData(false);
                }

            }
        };

        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, identityId, -1, callback);
    }


    /**
     * 准备视图的数据
     */
    private void prepareViewData() {
        // Filters the top list in place. On the main page, the top list is popped and run through
        // handleMainData, the "+" item is added when it is missing, the list is padded with
        // placeholders, and the result is pushed back. On a category page, the adapter gets a
        // padded list while the stack top stays unpadded.
        filterAppByNet(appCenterDataStack.peek());
        filterHideApps(appCenterDataStack.peek());

        if (!isCategoryPage) {
            List<AppInfo> list = HandleAppCenterData.getInstance().handleMainData(mContext, appCenterDataStack.pop());

            if (appCenterAddButton) {
                if (!containMoreBtn(list)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppCenterAddButton(appCenterAddButton);
                    appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                    list.add(appInfo);
                }

            }
            List<AppInfo> appInfoList = HandleAppCenterData.getInstance().addPlaceHolder(list, mContext, columnNum);
            appCenterDataStack.push(appInfoList);
            onLoad();
            adapter.addAllAfterClear(appCenterDataStack.peek());
        } else {
            onLoad();
            List<AppInfo> infoList = appCenterDataStack.peek();
            List<AppInfo> appInfoList = HandleAppCenterData.getInstance().addPlaceHolder(infoList, mContext, columnNum);
            adapter.addAllAfterClear(appInfoList);
        }
    }

    /**
     * Keeps the "+" item last by dropping the last entry, which clearAppList put there, appending,
     * and adding a fresh "+". Example: [+] plus [A, B] becomes [A, B, +]. It locks on the top list
     * object.
     */
    private void addToAppList(List<AppInfo> list) {
        synchronized (appCenterDataStack.peek()) {
            if (appCenterAddButton && !isCategoryPage) {
                List<AppInfo> myAppList = appCenterDataStack.peek();
                myAppList.remove(myAppList.size() - 1);
                myAppList.addAll(list);
                AppInfo appInfo = new AppInfo();
                appInfo.setAppCenterAddButton(appCenterAddButton);
                appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                myAppList.add(appInfo);
            } else {
                appCenterDataStack.peek().addAll(list);
            }

        }
    }

    /**
     * Empties the top list in place, leaving only the "+" item when it is configured.
     */
    private void clearAppList() {
        synchronized (appCenterDataStack.peek()) {
            List<AppInfo> myAppList = appCenterDataStack.peek();
            myAppList.clear();
            if (appCenterAddButton && !isCategoryPage) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppCenterAddButton(appCenterAddButton);
                appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                myAppList.add(appInfo);
            }


        }
    }

    public void setCategoryChangeListener(AppCenterCategoryActivity.CategoryChangeListener categoryChangeListener) {
        this.categoryChangeListener = categoryChangeListener;
    }

    public Stack<List<AppInfo>> getStack() {
        return appCenterDataStack;
    }

    /**
     * Filters the given list in place and adds the "+" item only under category assignment when
     * none is present. It then pushes the list as a new level, so onBack returns to the previous
     * one, and checks for automatic installs.
     */
    public void loadCategoryData(List<AppInfo> list) {
        filterAppByNet(list);
        filterHideApps(list);
        filterNoCommonUseApps(list);
        if (assignCategory) {
            if (!containMoreBtn(list)) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppCenterAddButton(appCenterAddButton);
                appInfo.setName(mContext.getResources().getString(R.string.mx_work_circle_message_item_more));
                list.add(appInfo);
            }
        }
        List<AppInfo> infoPlaceholder = HandleAppCenterData.getInstance().addPlaceHolder(list, mContext, columnNum);

        appCenterDataStack.push(infoPlaceholder);
        onLoad();


        adapter.addAllAfterClear(appCenterDataStack.peek());

        //update plugin app

        autoInstallOrUpgrade();
    }

    private boolean containMoreBtn(List<AppInfo> list) {
        for (AppInfo info : list) {
            if (info.isAppCenterAddButton()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns when there is no user, and assumes the identity is set. The top list is cleared and
     * refilled from the local store without commonUse "N" apps. After that, either the server is
     * asked (true) or the view is rebuilt and automatic installs are checked (false).
     */
    public synchronized void loadData(final boolean isNeedLoad) {

        if (currentUserInfo == null) {
            return;
        }
        int userId = currentUserInfo.getCurrentIdentity().getId();
        clearAppList();
        List<AppInfo> appInfoList = AppCenterController.getInstance().loadAppList(mContext, userId);
        filterNoCommonUseApps(appInfoList); // 过滤掉commonUse为N的应用信息
        addToAppList(appInfoList);
        if (isNeedLoad){
            // The same list object is reconciled against the server answer in requestUserApps; the
            // top list holds its own copies of the references.
            requestUserApps(appInfoList, null);
        }else {
            prepareViewData();
            onLoad();
            autoInstallOrUpgrade();
        }
    }



    /**
     * Message 0 carries an app id in obj and asks for uninstall confirmation. On confirm, the app
     * is read from the database and deleted on the server. On success its unread count is reset,
     * it is removed from common use and uninstalled locally, a category (type 0) also clears its
     * member apps, and the list is reloaded.
     */
    class PublicGridHandler extends Handler {

        private PublicGridHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final String appID = (String) msg.obj;
                    MXDialog.Builder builder = new MXDialog.Builder(mContext);
                    builder.setMessage(R.string.mx_ask_uninstall_app);
                    builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                            if (currentUser == null) {
                                return;
                            }
                            // 取得应用的appInfo对象
                            final AppInfo appInfo = ChatDatabase.getInstance(mContext).getAppInfo3(currentUser.getCurrentIdentity().getId(), appID);
                            String appIds = HandleAppCenterData.getInstance().getAppIds(mContext, appInfo);
                            appCenterService.deleteApp(appIds, new WBViewCallBack(mContext, true, mContext.getResources().getString(R.string.mx_warning_dialog_title), mContext.getResources().getString(
                                    R.string.mx_warning_dialog_in_progress)) {
                                @Override
                                public void success(Object obj) {
                                    MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(mContext, appID, 0);
                                    Context ctx = mContext;
                                    ChatDatabase.getInstance(ctx).removeCommonApp(appID, currentUserInfo.getCurrentIdentity().getId());
                                    if (appInfo != null) {
                                        appCenterManager.unInstallApp(mContext, appInfo);
                                    }
                                    if (appInfo != null && appInfo.getType() == 0) {
                                        List<String> appIds = appInfo.getApps();
                                        List<AppInfo> appInfos = HandleAppCenterData.getInstance().getAppInfoByCategoryId(mContext, appIds);
                                        for (AppInfo info : appInfos) {
                                            MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(mContext, info.getApp_id(), 0);
                                            ctx = mContext;
                                            ChatDatabase.getInstance(ctx).removeCommonApp(info.getApp_id(), currentUserInfo.getCurrentIdentity().getId());
                                        }

                                    }

                                   //判断页面是不是 CategPage
                                    if (isCategoryPage) {
                                        categoryChangeListener.gridCategoryReLoadData();
                                    } else {
                                        loadData(false);
                                    }

                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);

                                }
                            });
                        }
                    });
                    builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Runs only when the manager asks for network filtering, and then removes apps whose intranet
     * flag is set. Removal happens after the loop, so the list is not changed while it is being
     * iterated.
     */
    private void filterAppByNet(List<AppInfo> list) {
        boolean needFilterByNet = MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet();
        if (!needFilterByNet) {
            return;
        }
        List<AppInfo> removeApps = new ArrayList<>();
        for (AppInfo info : list) {
            if (info.isIntranet_enable()) {
                removeApps.add(info);
            }
        }
        list.removeAll(removeApps);
    }

    /**
     * Non-category entries are left alone. A category (type 0) is kept only if its app list
     * contains the oid of a non-category app whose commonUse is "Y". Example: a category listing
     * ["12"] stays if an app with oid 12 is marked "Y"; a category with a null list is removed.
     */
    private void filterEmptyCategory(List<AppInfo> list) {
        List<AppInfo> removeCategoryApps = new ArrayList<>();
        List<String> nuList = new ArrayList<String>();
        for (AppInfo info : list) {
            if (info.getType() != 0 && TextUtils.equals(info.getCommonUse(), "Y")) {
                nuList.add(String.valueOf(info.getOid()));
            }

        }
        categories:
        for (AppInfo info : list) {
            if (info.getType() == 0) {
                List<String> appIds = info.getApps();
                if (appIds != null) {
                    for (String appId : nuList) {
                        if (appIds.contains(appId)) {
                            continue categories;
                        }
                    }
                }
                removeCategoryApps.add(info);
            }
        }
        list.removeAll(removeCategoryApps);
    }

    /**
     * When enabled, the "+" item counts as content, so the empty image then stays hidden.
     */
    private void onLoad() {
        if (appCenterDataStack.peek() != null && appCenterDataStack.peek().size() > 0) {
            nodata.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes apps the user hid for the current identity and apps flagged hidden. currentUserInfo
     * and its identity must be set.
     */
    private void filterHideApps(List<AppInfo> list) {
        List<AppInfo> removeList = new ArrayList<>();
        for (AppInfo info : list) {
            // 需要从所有的应用中过滤掉用户隐藏的应用
            // 过滤手动隐藏的应用
            boolean hideByUser = MXPreferenceEngine.getInstance(mContext).isAppHide(currentUserInfo.getCurrentIdentity().getId(), info.getApp_id());
            if (hideByUser || info.isHidden()) {
                removeList.add(info);
            }
        }
        list.removeAll(removeList);

    }

    /**
     * Removes only apps whose commonUse is exactly "N"; null and other values stay.
     */
    private void filterNoCommonUseApps(List<AppInfo> list) {
        List<AppInfo> removeList = new ArrayList<>();
        for (AppInfo info : list) {
            boolean isNeedFilter = TextUtils.equals("N", info.getCommonUse());
            if (isNeedFilter) {
                removeList.add(info);
            }
        }
        list.removeAll(removeList);
    }

    /**
     * Returns when there is no item view, when the helper is already loading this app, or when the
     * progress text contains "%", which counts as a download already running. Otherwise it shows
     * the loading bar and gives the item's flag icons, the bar and the adapter to the shared
     * launch helper before launching.
     */
    private void appInstallOrUpdate(AppInfo appInfo, View clickView, boolean needFilter, boolean isShowProgress) {


        if (clickView == null) {
            return;
        }

        if (AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())) {
            return;
        }
        TextView textView = clickView.findViewById(R.id.app_upgrade_progress);
        String downloadProgress = appInfo.getProgressText();
        if (!TextUtils.isEmpty(downloadProgress)) {
            if (downloadProgress.contains("%")) {
                return;
            }
        }
        loading.setVisibility(View.VISIBLE);

        ImageView needInstallIcon = getAppNeedInstallFlagIcon(clickView);
        ImageView isNewIcon = getAppNewFlagIcon(clickView);
        AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(needInstallIcon);
        AppcenterLaunchHelper.getInstance().setAppNewMarkView(isNewIcon);
        AppcenterLaunchHelper.getInstance().setLoadingView(loading);
        AppcenterLaunchHelper.getInstance().setAdapter(adapter);
        AppcenterLaunchHelper.getInstance().launch(mContext, appInfo, needFilter, isShowProgress);

    }


    private ImageView getAppNewFlagIcon(View v) {
        return v.findViewById(R.id.app_new_flag);
    }

    private ImageView getAppNeedInstallFlagIcon(View v) {
        return v.findViewById(R.id.app_need_install_flag);
    }

}
