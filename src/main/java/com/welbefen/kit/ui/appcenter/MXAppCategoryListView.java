/*
 * A vertical LinearLayout that shows one row per app category, each row holding a title and an
 * MXAppCenterListView grid. loadData(true) reads the locally stored app list, asks the server for
 * the user's apps, reconciles the two, then calls loadData(false). loadData(false) rebuilds the
 * categories from HandleAppCenterData, sorts them and posts notifyDataSetChanged to the main
 * thread. Row views are cached in categoryAppViewMap by category app id and reused across
 * rebuilds, and the public drag, edit and monitor methods pass each call on to every cached row's
 * grid.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppCategoryInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.PreferenceHelper;

public class MXAppCategoryListView extends LinearLayout
{
    private Context                                 mContext;

    /**
     * Read from MXCacheManager at construction and again by reLoad; loadData(boolean) does
     * nothing, not even listener calls, while it is null.
     */
    private UserAccount                             currentUserInfo              = null;

    /**
     * Replaced wholesale by each loadData before the posted rebuild reads it, so it always holds
     * the latest category set in display order.
     */
    private List<AppCategoryInfo>                   categoryInfoList             = new ArrayList<AppCategoryInfo>();

    /**
     * Set by loadData(callback) and kept for later loads; told loadComplete, after edit mode is
     * ended, when the server request succeeds or fails.
     */
    private MXAppCenterView.OnAppCenterViewLoadCallBack    callBack;

    /**
     * Rows keyed by category app id; notifyDataSetChanged reuses the entries whose id is still
     * present and drops the rest.
     */
    private Map<String, View>                       categoryAppViewMap           = new HashMap<String, View>();

    private OnRequestDataListener                   onRequestDataListener;

    /**
     * Set when a server load starts and passed to onStart, so the listener can tell a refresh from
     * a local reload; cleared only after onSuccess in the local rebuild.
     */
    private boolean                                 isRefresh                    = false;

    /**
     * All three constructors do the same setup: keep the context for inflation and database
     * access, stack rows vertically, and snapshot the current user.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MXAppCategoryListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    }

    public MXAppCategoryListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    }

    public MXAppCategoryListView(Context context)
    {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    }

    /**
     * Called from any row's gridEditStart, so starting edit on one category switches every row's
     * grid into delete and edit mode; rows without a view or holder are skipped.
     */
    private void handleEditStatus()
    {
        Iterator iterator = categoryAppViewMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            View view = categoryAppViewMap.get(key);
            if (view == null)
            {
                continue;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null)
            {
                continue;
            }
            holder.appCenterView.enableDeleteStatus();
            holder.appCenterView.startEditMode();
        }
    }

    /*
     * 更新view，整体刷新
     */
    private void notifyDataSetChanged()
    {

        // All children are removed first and rows re-added in list order, so on-screen order
        // always follows the sorted categoryInfoList.
        removeAllViews();
        // Collects only ids present in this rebuild; swapping it into the cache at the end
        // discards rows of categories that disappeared.
        Map<String, View> tempMap = new HashMap<String, View>();
        for (AppCategoryInfo info : categoryInfoList)
        {
            ViewHolder holder = null;
            // A new category id gets a freshly inflated row, tagged with its holder so later
            // passes can reach the grid.
            if (!categoryAppViewMap.containsKey(info.getCategoryAppId()))
            {
                holder = new ViewHolder();
                View v = View.inflate(mContext, R.layout.mx_app_category_listview_item, null);
                holder.titleView = (TextView) v.findViewById(R.id.mx_app_category_list_item_title);
                holder.appCenterView = (MXAppCenterListView) v.findViewById(R.id.app_center_view);

                v.setTag(holder);
                tempMap.put(info.getCategoryAppId(), v);
                addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            else
            {
                View v = categoryAppViewMap.get(info.getCategoryAppId());
                if (v != null)
                {
                    holder = (ViewHolder) v.getTag();
                }
                tempMap.put(info.getCategoryAppId(), v);
                // addView throws if the view still has a parent, so a reused row is detached from
                // wherever it sits before being added again.
                if (v.getParent() != null)
                {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

            // Captured as final so the row's listener below saves edits under this category's id.
            final String categoryAppId = info.getCategoryAppId();
            // Drag reordering defaults to enabled when the preference was never stored.
            boolean isEnabledReorder = PreferenceHelper.getBoolean(mContext, "mx_appcenter_drag_enable", true);

            if (isEnabledReorder)
            {
                holder.appCenterView.setGridViewEditEnable(true);
            }
            else
            {
                holder.appCenterView.setGridViewEditEnable(false);
            }
            holder.titleView.setText(info.getCategoryName());
            holder.appCenterView.setIsCategoryPage(true);
            holder.appCenterView.loadCategoryData(info.getChildApps());
            holder.appCenterView.setCurrentCategoryId(String.valueOf(info.getOid()));
            // A new listener is set on every rebuild, replacing the one from the previous pass.
            holder.appCenterView.setCategoryChangeListener(new AppCenterCategoryActivity.CategoryChangeListener()
            {
                @Override
                public void gridCategoryReLoadData()
                {
                    // A grid asking for a reload only rebuilds from local data; no server request
                    // is made.
                    loadData(false);
                }

                @Override
                public void gridEditEnd(List<String> appIdList)
                {
                    // Saves the edited order of app ids for this category under the current
                    // identity's network id, then tells the global edit-mode listener; without a
                    // user nothing is saved or reported.
                    UserAccount currentUserInfo = MXAppCategoryListView.this.currentUserInfo;
                    if(currentUserInfo == null){
                        return;
                    }
                    int networkId = currentUserInfo.getCurrentIdentity().getId();
                    ChatDatabase.getInstance(mContext).updateAppsId(categoryAppId, appIdList, networkId);

                    if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null)
                    {
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
                    }
                }

                @Override
                public void gridEditStart()
                {
                    // The global listener hears the start first, then handleEditStatus puts every
                    // other row into edit mode too.
                    if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null)
                    {
                        MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onStartEditMode();
                    }
                    handleEditStatus();
                }
            });

        }

        categoryAppViewMap.clear();
        categoryAppViewMap.putAll(tempMap);
    }

    /**
     * appList is the locally stored list read by loadData(true); the success path removes entries
     * from it, so it is changed in place.
     */
    private void requestUserApps(final List<AppInfo> appList)
    {
        WBViewCallBack serverCallBack = new WBViewCallBack(mContext)
        {

            @Override
            public void failure(MXError mxError)
            {
                // On failure, edit mode is ended and completion reported only when a load callback
                // is set; the view then falls back to a local rebuild before onFail is called.
                if (callBack != null)
                {
                    endEdit();
                    callBack.loadComplete();
                }

                loadData(false);
                if (onRequestDataListener != null)
                {
                    onRequestDataListener.onFail();
                }

            }

            @Override
            public void success(Object model)
            {

                if (callBack != null)
                {
                    endEdit();
                    callBack.loadComplete();
                }

                // When the kit configuration asks for forced app refresh, the ChatSettings loaded
                // state is cleared after each successful response.
                if (MXKit.getInstance().getKitConfiguration() != null)
                {
                    if (MXKit
                            .getInstance()
                            .getKitConfiguration().isAppForceRefresh())
                    {
                        ChatSettings.getInstance().clearLoaded();
                    }
                }
                List<AppInfo> modelAppList;
                // A null response counts as success with nothing to merge, so no rebuild follows.
                if (model == null)
                {
                    if (onRequestDataListener != null)
                    {
                        onRequestDataListener.onSuccess();
                    }
                    return;
                }

                // For each server app, the first local entry with the same non-empty id is removed
                // from appList, and every server app goes into onlineApps. Example: local [A,B,C]
                // and server [A,C,D] give onlineApps [A,C,D] and leave appList as [B], the apps
                // the server no longer returns.
                modelAppList = (ArrayList<AppInfo>) model;

                List<AppInfo> onlineApps = new ArrayList<AppInfo>();
                for (int i = 0; i < modelAppList.size(); i++)
                {

                    AppInfo info = modelAppList.get(i);

                    String appId = info.getApp_id();
                    if (appList != null && !appList.isEmpty())
                    {
                        for (int j = 0; j < appList.size(); j++)
                        {
                            AppInfo localInfo = appList.get(j);
                            if (localInfo.getApp_id() != null && !"".equals(localInfo.getApp_id())
                                    && localInfo.getApp_id().equals(appId))
                            {
                                appList.remove(localInfo);
                                break;
                            }
                        }
                    }

                    onlineApps.add(info);
                }

                // The stored app list is only updated when the server returned at least one app.
                if (!onlineApps.isEmpty())
                {
                    AppCenterController.getInstance().updateAppList(mContext, onlineApps);
                }

                // Leftover local apps leave common use only when the server returned apps, so an
                // empty response does not clear them all.
                if (appList != null && !onlineApps.isEmpty())
                {
                    ChatDatabase.getInstance(mContext).clearAppCommonUse(appList);
                }
                // onSuccess fires here and again after the rebuild: the listener sees onSuccess,
                // then onStart(true) from loadData(false), then onSuccess once the posted rebuild
                // runs.
                if (onRequestDataListener != null)
                {
                    onRequestDataListener.onSuccess();
                }
                loadData(false);

            }
        };
        // The request is made for the current identity's id, so the user must have a current
        // identity by this point.
        AppCenterController.getInstance()
                .loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, currentUserInfo.getCurrentIdentity().getId(), -1,
                        serverCallBack);
    }

    /**
     * Each of these bulk methods walks the cached rows and forwards the call to each row's grid,
     * skipping rows without a view or holder.
     */
    public void disableAppChangeMonitor()
    {
        Iterator iterator = categoryAppViewMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            View view = categoryAppViewMap.get(key);
            if (view == null)
            {
                continue;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null)
            {
                continue;
            }
            holder.appCenterView.disableAppChangeMonitor();
        }

    }

    /**
     * Same pass over cached rows as disableAppChangeMonitor, forwarding the network monitor
     * switch.
     */
    public void disableAppNetworkMonitor()
    {
        Iterator iterator = categoryAppViewMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            View view = categoryAppViewMap.get(key);
            if (view == null)
            {
                continue;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null)
            {
                continue;
            }
            holder.appCenterView.disableAppNetworkMonitor();
        }
    }

    /**
     * Rows built by a later rebuild are not covered; only rows cached at call time are reached.
     */
    public void enableAppChangeMonitor()
    {
        Iterator iterator = categoryAppViewMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            View view = categoryAppViewMap.get(key);
            if (view == null)
            {
                continue;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null)
            {
                continue;
            }
            holder.appCenterView.enableAppChangeMonitor();
        }
    }

    /**
     * Forwards to each cached row's grid, like the other monitor switches.
     */
    public void enableAppNetworkMonitor()
    {
        Iterator iterator = categoryAppViewMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            View view = categoryAppViewMap.get(key);
            if (view == null)
            {
                continue;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null)
            {
                continue;
            }
            holder.appCenterView.enableAppNetworkMonitor();
        }
    }

    /**
     * Also called from both server callbacks before loadComplete, so any active edit ends when a
     * load finishes.
     */
    public void endEdit()
    {
        Iterator iterator = categoryAppViewMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            View view = categoryAppViewMap.get(key);
            if (view == null)
            {
                continue;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null)
            {
                continue;
            }
            holder.appCenterView.endEdit();
        }
    }

    /**
     * Stores the callback for this and later server loads, then starts a server load.
     */
    public void loadData(final MXAppCenterView.OnAppCenterViewLoadCallBack callBack)
    {
        this.callBack = callBack;

        loadData(true);
    }

    /**
     * Takes a fresh user snapshot first so an identity switch is picked up; with no user or no
     * current identity nothing is loaded.
     */
    public void reLoad()
    {
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null)
        {
            return;
        }
        loadData(true);
    }

    public void setOnRequestDataListener(OnRequestDataListener listener)
    {
        onRequestDataListener = listener;
    }

    /**
     * Forwards to every cached row; rows added later start without it.
     */
    public void startDrag()
    {
        Iterator iterator = categoryAppViewMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            View view = categoryAppViewMap.get(key);
            if (view == null)
            {
                continue;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null)
            {
                continue;
            }
            holder.appCenterView.startDrag();
        }
    }

    /**
     * Forwards the stop to every cached row's grid.
     */
    public void stopDrag()
    {
        Iterator iterator = categoryAppViewMap.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            View view = categoryAppViewMap.get(key);
            if (view == null)
            {
                continue;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null)
            {
                continue;
            }
            holder.appCenterView.stopDrag();
        }
    }

    /**
     * Builds categories from the given lists instead of the stored source and rebuilds the rows;
     * unlike loadData(boolean) it calls no OnRequestDataListener method.
     */
    public void loadData(List<AppInfo> localApps, List<AppInfo> data)
    {
        List<AppCategoryInfo> result = HandleAppCenterData.getInstance().getCategoryApps(mContext, localApps, data);

        // With no categories there is nothing left to edit, so the global edit mode is ended.
        if (result.isEmpty())
        {
            if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null)
            {
                MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
            }
        }
        categoryInfoList.clear();
        categoryInfoList.addAll(result);
        // Higher display order comes first; ties go by ascending network id, then ascending oid.
        // Example: orders 5 and 2 give 2 - 5 = -3, so the order-5 category is placed first; equal
        // orders with network ids 1 and 3 give 1 - 3 = -2, placing network 1 first.
        Collections.sort(categoryInfoList, new Comparator<AppCategoryInfo>()
        {
            @Override
            public int compare(AppCategoryInfo lhs, AppCategoryInfo rhs)
            {
                if (rhs.getDisPlayOrder() == lhs.getDisPlayOrder())
                {
                    if (rhs.getNetWorkId() == lhs.getNetWorkId())
                    {
                        return (lhs.getOid() - rhs.getOid());
                    }
                    else
                    {
                        return (lhs.getNetWorkId() - rhs.getNetWorkId());
                    }

                }
                return (rhs.getDisPlayOrder() - lhs.getDisPlayOrder());
            }
        });

        // The rebuild is posted to the main looper, so it runs after this method returns and does
        // not depend on the calling thread.
        Handler mainThreadHandler = new Handler(mContext.getMainLooper());
        mainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * true marks a refresh and goes through the server, which ends in a local rebuild; false
     * rebuilds straight from local data.
     */
    public void loadData(boolean fromServer)
    {
        if (fromServer)
        {
            isRefresh = true;
        }

        if (currentUserInfo == null)
        {
            return;
        }

        // Assumes the user has a current identity; reLoad checks this, while the other entry
        // points do not.
        int networkId = currentUserInfo.getCurrentIdentity().getId();

        if (fromServer)
        {
            // 先加载DB
            List<AppInfo> localApps = AppCenterController.getInstance().loadAppList(mContext, networkId);
            requestUserApps(localApps);
        }
        else
        {
            // onStart fires before the rebuild is computed, carrying whether a server refresh led
            // here.
            if (onRequestDataListener != null)
            {
                onRequestDataListener.onStart(isRefresh);
            }
            // Uses the no-argument source, unlike loadData(localApps, data), which passes its
            // lists in.
            List<AppCategoryInfo> result = HandleAppCenterData.getInstance().getCategoryApps(mContext);

            // Same as in loadData(localApps, data): an empty category set ends the global edit
            // mode.
            if (result.isEmpty())
            {
                if (MXUIEngine.getInstance().getAppCenterManager().getEditModeListener() != null)
                {
                    MXUIEngine.getInstance().getAppCenterManager().getEditModeListener().onEndEditMode();
                }
            }
            categoryInfoList.clear();
            categoryInfoList.addAll(result);
            // Same ordering as in loadData(localApps, data): display order descending, then
            // network id and oid ascending.
            Collections.sort(categoryInfoList, new Comparator<AppCategoryInfo>()
            {
                @Override
                public int compare(AppCategoryInfo lhs, AppCategoryInfo rhs)
                {
                    if (rhs.getDisPlayOrder() == lhs.getDisPlayOrder())
                    {
                        if (rhs.getNetWorkId() == lhs.getNetWorkId())
                        {
                            return (lhs.getOid() - rhs.getOid());
                        }
                        else
                        {
                            return (lhs.getNetWorkId() - rhs.getNetWorkId());
                        }

                    }
                    return (rhs.getDisPlayOrder() - lhs.getDisPlayOrder());
                }
            });

            Handler mainThreadHandler = new Handler(mContext.getMainLooper());
            mainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyDataSetChanged();
                    // onSuccess is reported only after the rows are rebuilt on the main thread;
                    // isRefresh is reset only when a listener is set, so without one it stays
                    // true.
                    if (onRequestDataListener != null)
                    {
                        onRequestDataListener.onSuccess();
                        isRefresh = false;
                    }
                }
            });
        }
    }

    /**
     * Notified around loads: onStart before a local rebuild, onSuccess after it or after a server
     * success, onFail after a server failure.
     */
    public interface OnRequestDataListener
    {
        void onStart(boolean isRefresh);

        void onSuccess();

        void onFail();
    }

    /**
     * Kept as each row view's tag so the bulk methods and rebuilds can reach the title and grid
     * without looking them up again.
     */
    class ViewHolder
    {
        TextView          titleView;
        MXAppCenterListView appCenterView;
    }

}
