/*
 * Shows the app center's apps grouped by category, as a vertical stack of titled sections that
 * each hold an MXAppCenterView grid. loadData(true) reads the locally stored app list, asks the
 * server for the user's apps, merges the reply into local storage and then calls loadData(false).
 * loadData(false) reads the cached categories, sorts them and rebuilds the sections on the main
 * thread. Section views are kept in categoryAppViewMap by category app id and reused across
 * rebuilds; the bulk methods pass edit and monitor calls to every cached section. After each
 * rebuild, autoInstallOrUpgrade asks the server for update info and starts automatic plugin
 * downloads that fit under a size cap.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppCategoryInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterAutoDownHelper;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ChatSettings;
import unnamed.ChatDatabase;
import unnamed.PreferenceHelper;

/**
 * A LinearLayout that holds one child per category; every constructor forces vertical orientation
 * and caches the style manager and the current user.
 */
public class MXAppCategoryView extends LinearLayout {

    /**
     * Set by loadData(callback); when it is present, each server reply (success or failure) ends
     * edit mode and reports loadComplete.
     */
    private MXAppCenterView.OnAppCenterViewLoadCallBack callBack;
    private UserAccount currentUserInfo = null;// 当前登录用户
    /**
     * Sorted category list that notifyDataSetChanged renders; loadData(false) replaces its
     * contents.
     */
    private List<AppCategoryInfo> categoryInfoList = new ArrayList<>();
    /**
     * Section views keyed by category app id; each view carries its ViewHolder as its tag. Every
     * bulk method iterates over this map.
     */
    private Map<String, View> categoryAppViewMap = new HashMap<>();
    /**
     * Set when any grid starts editing and cleared when a grid ends editing; endEdit does nothing
     * while it is false.
     */
    private boolean mIsEditMode = false;
    private Context mContext;
    private MXAppCenterStyleManager mStyleManager;

    public MXAppCategoryView(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        mStyleManager = MXAppCenterStyleManager.getInstance();
        // The user is read once here; reLoad refreshes it, and loadData returns early while it or
        // its identity is null.
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

    }

    public MXAppCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        mStyleManager = MXAppCenterStyleManager.getInstance();
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MXAppCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        mStyleManager = MXAppCenterStyleManager.getInstance();
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    }

    /**
     * Linear search by app id with TextUtils.equals; returns null for a null or empty list, a null
     * id or no match, and the first hit if ids repeat.
     */
    private AppInfo getDownAppByAppID(List<AppInfo> downApp, String appID) {
        if (downApp == null || downApp.size() == 0 || appID == null) {
            return null;
        }
        for (AppInfo download : downApp) {
            if (TextUtils.equals(appID, download.getApp_id())) {
                return download;
            }
        }
        return null;
    }

    /**
     * Called when one grid starts editing, so that every section turns on delete badges and edit
     * mode together.
     */
    private void handleEditStatus() {
        Iterator<String> it = categoryAppViewMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            View view = categoryAppViewMap.get(key);
            if (view == null) {
                continue;
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                continue;
            }
            viewHolder.appCenterView.enableDeleteStatus();
            viewHolder.appCenterView.startEditMode();
        }
    }

    /**
     * Holds the title and grid of one category section; it is stored as the section view's tag and
     * read back when the view is reused.
     */
    class ViewHolder {
        TextView titleView;
        MXAppCenterView appCenterView;

    }

    /**
     * Rebuilds the children in sorted category order. Views are detached and re-added rather than
     * inflated again, so grid state carries over between rebuilds.
     */
    private void notifyDataSetChanged() {
        removeAllViews();
        // New map for this pass; it replaces categoryAppViewMap at the end, which drops views of
        // categories that are gone.
        HashMap<String, View> temAppCategoryViewMap = new HashMap<String, View>();
        for (AppCategoryInfo categoryInfo : categoryInfoList) {
            View view;
            ViewHolder viewHolder = null;
            // Inflates a new section only for a category id not seen before, choosing the layout
            // from the configured style.
            if (!categoryAppViewMap.containsKey(categoryInfo.getCategoryAppId())) {
                viewHolder = new ViewHolder();
                MXAppCenterStyleManager.AppCenterStyle appCenterStyle = mStyleManager.getAppCenterStyle();
                if (appCenterStyle == MXAppCenterStyleManager.AppCenterStyle.NORMAL_STYLE) {
                    view = View.inflate(mContext, R.layout.mx_app_category_list_item, null);
                    viewHolder.titleView = (TextView) view.findViewById(R.id.mx_app_category_list_item_title);
                    viewHolder.appCenterView = (MXAppCenterView) view.findViewById(R.id.app_center_view);
                } else if (appCenterStyle == MXAppCenterStyleManager.AppCenterStyle.CARD_STYLE) {
                    view = View.inflate(mContext, R.layout.mx_app_category_list_item_with_card_bg, null);
                    int dp10 = WindowUtils.dip2px(getContext(), 10);
                    // In card style the padding goes on this container, not on the item, which
                    // gives the whole stack 10dp side margins.
                    setPadding(dp10, 0, dp10, 0);
                    viewHolder.titleView = (TextView) view.findViewById(R.id.mx_app_category_list_item_title);
                    viewHolder.appCenterView = (MXAppCenterView) view.findViewById(R.id.app_center_view);
                } else {
                    view = null;
                }
                if (view != null) {
                    view.setTag(viewHolder);
                }
                temAppCategoryViewMap.put(categoryInfo.getCategoryAppId(), view);
                this.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view = categoryAppViewMap.get(categoryInfo.getCategoryAppId());
                if (view != null) {
                    viewHolder = (ViewHolder) view.getTag();
                }

                temAppCategoryViewMap.put(categoryInfo.getCategoryAppId(), view);

                // A reused view may still be attached, and ViewGroup.addView throws
                // IllegalStateException for a child that already has a parent, so it is detached
                // first.
                if (view.getParent() != null) {
                    ViewGroup parentView = (ViewGroup) view.getParent();
                    parentView.removeView(view);
                }
                this.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            final String categoryAppId = categoryInfo.getCategoryAppId();
            // Grid dragging is on unless the preference "mx_appcenter_drag_enable" is set to
            // false; the preference is read again for each section on each rebuild.
            boolean enableDrag = PreferenceHelper.getBoolean(mContext, "mx_appcenter_drag_enable", true);
            if (enableDrag) {
                viewHolder.appCenterView.setGridViewEditEnable(true);
            } else {
                viewHolder.appCenterView.setGridViewEditEnable(false);
            }
            viewHolder.titleView.setText(categoryInfo.getCategoryName());

            viewHolder.appCenterView.setIsCategoryPage(true);
            // Every rebuild reloads the grid from the category's child apps and tags the grid with
            // the category oid.
            viewHolder.appCenterView.loadCategoryData(categoryInfo.getChildApps(), true);
            viewHolder.appCenterView.setCurrentCategoryId(String.valueOf(categoryInfo.getOid()));

            // Links each grid's edit lifecycle to this view: a start spreads to all sections, a
            // reload request rebuilds from cache, and an end saves the new order.
            viewHolder.appCenterView.setCategoryChangeListener(new AppCenterCategoryActivity.CategoryChangeListener() {
                @Override
                public void gridEditStart() {
                    if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null) {
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onStartEditMode();
                    }
                    handleEditStatus();
                    // The flag is set after handleEditStatus, so endEdit can later undo edit mode
                    // on every section.
                    mIsEditMode = true;
                }

                @Override
                public void gridCategoryReLoadData() {
                    loadData(false);
                }

                @Override
                public void gridEditEnd(List<String> mMyAppIdList) {
                    mIsEditMode = false;
                    // With no cached user the new app order is not saved and the end-edit listener
                    // is not called.
                    if (currentUserInfo == null) {
                        return;
                    }
                    int user_id = currentUserInfo.getCurrentIdentity().getId();
                    // Stores the grid's edited order of app ids for this category under the
                    // current identity's id.
                    ChatDatabase.getInstance(MXAppCategoryView.this.mContext).updateAppsId(categoryAppId, mMyAppIdList, user_id);
                    if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null) {
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
                    }
                }
            });
        }

        // The map is swapped only after every section is placed, so reuse lookups in the loop see
        // the previous pass's views.
        categoryAppViewMap.clear();
        categoryAppViewMap.putAll(temAppCategoryViewMap);

        autoInstallOrUpgrade();
    }

    /**
     * Fetches the user's apps from the server. On success it writes them locally and clears
     * common-use entries for local apps the server no longer returns; either outcome ends in a
     * cache rebuild.
     */
    private void requestUserApps(final List<AppInfo> appList) {
        WBViewCallBack callback = new WBViewCallBack(mContext) {
            @Override
            public void success(Object obj) {
                // Edit mode is ended and loadComplete is reported before the reply is checked, so
                // the caller is notified even for a null reply.
                if (callBack != null) {
                    endEdit();
                    callBack.loadComplete();
                }

                // When the kit is set to force app refresh, ChatSettings' loaded state is cleared
                // on every successful reply.
                if (MXKit.getInstance().getKitConfiguration() != null && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
                    ChatSettings.getInstance().clearLoaded();
                }
                if (obj == null) {
                    return;
                }
                // Every server app goes into pushApps, and each local app with the same non-empty
                // id is removed from appList. For example, local [a,b,c] and server [a,c,d] give
                // pushApps [a,c,d] and leave appList as [b].
                List<AppInfo> updateAppList = (ArrayList<AppInfo>) obj;
                List<AppInfo> pushApps = new ArrayList<>();
                for (int i = 0; i < updateAppList.size(); i++) {
                    AppInfo item = updateAppList.get(i);
                    String app_id = item.getApp_id();
                    if (appList != null && !appList.isEmpty()) {
                        for (int j = 0; j < appList.size(); j++) {
                            AppInfo localApp = appList.get(j);
                            if (localApp.getApp_id() != null && !"".equals(localApp.getApp_id()) && localApp.getApp_id().equals(app_id)) {
                                appList.remove(localApp);
                                break;
                            }
                        }
                    }
                    pushApps.add(item);
                }
                if (!pushApps.isEmpty()) {
                    AppCenterController.getInstance().updateAppList(mContext, pushApps);
                }
                // appList now holds only the stale local apps; they are cleared only when the
                // server returned at least one app, so an empty reply keeps local common-use data.
                if (appList != null && !pushApps.isEmpty()) {
                    ChatDatabase.getInstance(mContext).clearAppCommonUse(appList);
                }
                // The UI is always rebuilt from the local cache, whether the merge happened or the
                // reply was null.
                loadData(false);
            }

            @Override
            public void failure(MXError error) {
                if (callBack != null) {
                    endEdit();
                    callBack.loadComplete();
                }
                // On failure the view still renders whatever the cache holds.
                loadData(false);
            }
        };
        // Passes -1 as the third argument to loadAppsFromServer.
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, currentUserInfo.getCurrentIdentity().getId(), -1, callback);
    }


    // 插件自动下载及自动升级的逻辑
    public void autoInstallOrUpgrade() {
        // Candidate apps come from HandleAppCenterData. Each one is sent with its id and current
        // version, and the server's upgrade info is filtered by size and type before any plugin
        // download starts.
        final List<AppInfo> installApps = HandleAppCenterData.getInstance().getAutoUpgradeOrInstallApp(mContext);
        AppCenterManager cmgr = MXUIEngine.getInstance().getAppCenterManager();
        JSONArray requestParmas = new JSONArray();
        if (MXKit.getInstance().getKitConfiguration() != null) {
            // The shared size cap in MXAppCenterView is overwritten from the kit configuration on
            // each call, when a configuration exists.
            MXAppCenterView.MAX_AUTO_DOWN_SIZE = MXKit.getInstance().getKitConfiguration().getAppCenterAutoDownMaxSize();
        }
        for (AppInfo install : installApps) {
            JSONObject param = new JSONObject();
            param.put("app_id", install.getApp_id());
            int currentVersionOrCode = cmgr.getCurrentVersion(mContext, install);
            param.put("version_code", currentVersionOrCode);
            // A current version of 0 is sent only when the app's max version size is non-zero and
            // below the cap. With a cap of 5000, size 3000 is sent, while 0 or 6000 is skipped.
            // Any other version is always sent.
            if (currentVersionOrCode == 0) {
                if (install.getMax_version_size() == 0) {
                    continue;
                }
                if (install.getMax_version_size() < MXAppCenterView.MAX_AUTO_DOWN_SIZE) {
                    requestParmas.add(param);
                }
            } else {
                requestParmas.add(param);
            }
        }
        // No server request is made when no candidate passed the filter.
        if (requestParmas.size() == 0) {
            return;
        }
        AppCenterService appCenterService = new AppCenterService();
        appCenterService.getAppAutoUpdateInfo(requestParmas.toJSONString(), new WBViewCallBack(mContext) {
            @Override
            public void success(Object object) {
                super.success(object);
                if (object == null) {
                    return;
                }
                List<AppUpgradeInfo> upgradeInfos = (List<AppUpgradeInfo>) object;
                for (AppUpgradeInfo item : upgradeInfos) {
                    // Replies are matched back to the candidates by app id; entries with no
                    // matching candidate are ignored.
                    AppInfo downApp = getDownAppByAppID(installApps, item.getApp_id());
                    if (downApp == null) {
                        continue;
                    }
                    int currentVersionOrCode = AppcenterUtils.getAPPVsrsionCode(mContext, downApp.getApp_id());
                    // Local package path is the app's directory plus "<versionCode>.zip", using
                    // the version code currently on the device.
                    String appPath = AppcenterUtils.getAppPath(downApp.getApp_id()) + File.separator + currentVersionOrCode + ".zip";
                    // The smart size is checked against the cap only when a smart URL and a
                    // non-zero smart size exist and the current version's zip is on disk;
                    // otherwise the full size is checked. An item above the cap is skipped.
                    if (item.getSmart_url() != null && item.getSmart_size() != 0) {
                        File file = new File(appPath);
                        if (file.exists()) {
                            if (item.getSmart_size() > MXAppCenterView.MAX_AUTO_DOWN_SIZE) {
                                continue;
                            }
                        } else {
                            if (item.getSize() > MXAppCenterView.MAX_AUTO_DOWN_SIZE) {
                                continue;
                            }
                        }
                    } else {
                        if (item.getSize() > MXAppCenterView.MAX_AUTO_DOWN_SIZE) {
                            continue;
                        }
                    }
                    // Type 1 is skipped, and only type 3 starts a plugin auto download; any other
                    // type passes the size checks but starts nothing.
                    if (downApp.getType() == 1) {
                        continue;
                    }
                    if (downApp.getType() == 3) {
                        AppCenterAutoDownHelper.getInstance().startPluginAutoDown(mContext, item, downApp);
                    }
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    // 批量调用禁止app状态监听方法
    public void disableAppChangeMonitor() {
        Iterator<String> it = categoryAppViewMap.keySet().iterator();
        while (it.hasNext()) {
            View view = categoryAppViewMap.get(it.next());
            if (view == null) {
                continue;
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                continue;
            }
            viewHolder.appCenterView.disableAppChangeMonitor();
        }
    }

    // 批量禁用网络监听
    public void disableAppNetworkMonitor() {
        Iterator<String> it = categoryAppViewMap.keySet().iterator();
        while (it.hasNext()) {
            View view = categoryAppViewMap.get(it.next());
            if (view == null) {
                continue;
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                continue;
            }
            viewHolder.appCenterView.disableAppNetworkMonitor();
        }
    }

    // 批量调用开启app状态监听方法
    public void enableAppChangeMonitor() {
        Iterator<String> it = categoryAppViewMap.keySet().iterator();
        while (it.hasNext()) {
            View view = categoryAppViewMap.get(it.next());
            if (view == null) {
                continue;
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                continue;
            }
            viewHolder.appCenterView.enableAppChangeMonitor();
        }
    }

    // 批量启动网络监听
    public void enableAppNetworkMonitor() {
        Iterator<String> it = categoryAppViewMap.keySet().iterator();
        while (it.hasNext()) {
            View view = categoryAppViewMap.get(it.next());
            if (view == null) {
                continue;
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                continue;
            }
            viewHolder.appCenterView.enableAppNetworkMonitor();
        }
    }

    /**
     * Leaves edit mode on every section and hides delete badges; it does nothing unless a grid
     * start set mIsEditMode.
     */
    public void endEdit() {
        if (!mIsEditMode) {
            return;
        }
        Iterator<String> it = categoryAppViewMap.keySet().iterator();
        while (it.hasNext()) {
            View view = categoryAppViewMap.get(it.next());
            if (view == null) {
                continue;
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                continue;
            }
            viewHolder.appCenterView.endEdit();
            viewHolder.appCenterView.disableDeleteStatus();
        }
    }

    /**
     * True as soon as any cached section's grid reports editing; false for an empty map.
     */
    public boolean isGridEdit() {
        boolean isInEdit = false;
        Iterator<String> it = categoryAppViewMap.keySet().iterator();
        while (it.hasNext()) {
            View view = categoryAppViewMap.get(it.next());
            if (view == null) {
                continue;
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                continue;
            }
            if (viewHolder.appCenterView.isGridEdit()) {
                isInEdit = true;
                break;
            }
        }
        return isInEdit;
    }

    /**
     * Re-reads the current user and does a full server load only if a user with an identity is now
     * present.
     */
    public void reLoad() {
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();

        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            loadData(true);
        }
    }

    /**
     * Stores the callback that the server reply will notify, then starts a full server-backed
     * load.
     */
    public void loadData(MXAppCenterView.OnAppCenterViewLoadCallBack callback) {
        this.callBack = callback;
        loadData(true);
    }

    /**
     * True goes through the server round trip described in requestUserApps; false renders straight
     * from the local category cache.
     */
    public void loadData(boolean isAppLoadData) {
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
            return;
        }
        int user_id = currentUserInfo.getCurrentIdentity().getId();
        if (isAppLoadData) {/* 从接口取数据 */
            List<AppInfo> appList = AppCenterController.getInstance().loadAppList(mContext, user_id);
            requestUserApps(appList);
        } else {/* 使用数据库中的缓存 */
            List<AppCategoryInfo> categoryInfoList = HandleAppCenterData.getInstance().getCategoryApps(mContext);
            // An empty cache ends any active edit mode through the listener, since no grid is left
            // to report the end.
            if (categoryInfoList.isEmpty() && MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null) {
                MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
            }
            this.categoryInfoList.clear();
            this.categoryInfoList.addAll(categoryInfoList);
            // Sorts by display order descending, then network id ascending, then oid ascending.
            // For example, orders (2, net 5), (3, net 1) and (2, net 4) come out as 3/1, 2/4, 2/5.
            // The comparison uses int subtraction.
            Collections.sort(this.categoryInfoList, new Comparator<AppCategoryInfo>() {
                @Override
                public int compare(AppCategoryInfo app1, AppCategoryInfo app2) {

                    if (app2.getDisPlayOrder() == app1.getDisPlayOrder()) {
                        if (app2.getNetWorkId() == app1.getNetWorkId()) {
                            return app1.getOid() - app2.getOid();
                        } else {
                            return app1.getNetWorkId() - app2.getNetWorkId();
                        }
                    } else {
                        return app2.getDisPlayOrder() - app1.getDisPlayOrder();
                    }
                }
            });

            // The rebuild is posted to the main looper, so it runs on the UI thread whatever
            // thread loadData is called from and after the sort has finished.
            Handler mainHandler = new Handler(mContext.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

}
