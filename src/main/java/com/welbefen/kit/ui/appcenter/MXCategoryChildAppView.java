/*
 * Shows one category's apps as a four-column grid and launches an app when its cell is tapped. The
 * data source depends on the category. Recently used apps come from a list of oids kept in
 * preferences and refreshed through AppCenterService; the other-category page filters all of the
 * user's apps; a normal category uses its own app list. Lookups run on a worker thread through
 * ThreadHelper, and every result reaches the adapter through showApps on the main thread. Loading
 * starts in the constructor, and loadChildApps can be called again to refresh.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ConversationManager;

/**
 * 全部应用中一个分类页：最近使用、某一分类或其他分类下的应用
 */
public class MXCategoryChildAppView extends FrameLayout {

    private static final int COLUMN_COUNT = 4;

    private final AppInfo categoryInfo;
    /**
     * The list handed to the adapter; the click handler indexes into it, so its positions must
     * match what the grid shows.
     */
    private final List<AppInfo> childApps = new ArrayList<>();
    private final AppCenterRecyclerviewAdapter adapter;

    public MXCategoryChildAppView(Context context, AppInfo categoryInfo) {
        super(context);
        this.categoryInfo = categoryInfo;
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMN_COUNT));
        adapter = new AppCenterRecyclerviewAdapter(childApps, context, new AppCenterRecyclerviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Positions outside the list are dropped, for example -1 for a row that is being
                // removed.
                if (position < 0 || position >= childApps.size()) {
                    return;
                }
                AppInfo appInfo = childApps.get(position);
                AppCenterManager.OnAppClickListener appClickListener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
                // A registered listener can veto the launch by returning false; with no listener
                // the app is always launched.
                if (appClickListener != null && !appClickListener.onClick(getContext(), appInfo.getApp_id())) {
                    return;
                }
                MXUIEngine.getInstance().getAppCenterManager().launchAppByAppInfo(getContext(), appInfo, null, true, true, null);
            }

            @Override
            public void onItemLongClick(int position, View view, RecyclerView.ViewHolder holder) {
            }
        });
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first load prefers local data; the server is asked only when the recent list is
        // missing.
        loadChildApps(false);
    }

    public String getTabCategoryOid() {
        // String form of the category oid; for example, oid 15 gives "15".
        return String.valueOf(categoryInfo.getOid());
    }

    /**
     * 重新读取本页的应用；最近使用页在fromServer为true或本地没有记录时向服务器取
     */
    public void loadChildApps(boolean fromServer) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Without a logged-in user and identity nothing is loaded, and the grid keeps its current
        // contents.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        // The identity id is the key for both the stored recent list and the app lookups.
        final int currentUserId = currentUser.getCurrentIdentity().getId();
        final Context context = getContext();
        if (categoryInfo.isRecently()) {
            List<String> recentOids = MXPreferenceEngine.getInstance(context).getAppStoreLocalRecentUse(currentUserId);
            // The server is asked when fromServer is true or when no local recent list exists;
            // otherwise the stored list is shown directly.
            if (fromServer || recentOids == null || recentOids.isEmpty()) {
                new AppCenterService().requestRecentUseAppOidList(new WBViewCallBack(context) {
                    @Override
                    public void success(Object data) {
                        super.success(data);
                        if (data != null) {
                            // The data must be a fastjson JSONArray. It is stored as JSON text and
                            // then read back, so the grid shows exactly what was saved. A null
                            // result leaves the stored list unchanged, and that list is shown.
                            MXPreferenceEngine.getInstance(context).saveAppStoreLocalRecentUse(currentUserId, ((JSONArray) data).toJSONString());
                        }
                        loadRecentApps(currentUserId, MXPreferenceEngine.getInstance(context).getAppStoreLocalRecentUse(currentUserId));
                    }

                    @Override
                    public void failure(MXError mxError) {
                        super.failure(mxError);
                        // On failure the list read before the request is used; if it was null or
                        // empty, the grid becomes empty.
                        loadRecentApps(currentUserId, recentOids);
                    }
                });
            } else {
                loadRecentApps(currentUserId, recentOids);
            }
            // The recent page never falls through to the category lookups below.
            return;
        }
        ThreadHelper.runOnWorker(() -> {
            List<AppInfo> apps;
            if (categoryInfo.isOtherCategory()) {
                // The other-category page starts from all of the user's apps and passes a null
                // category to the shared filter.
                List<AppInfo> allApps = ConversationManager.getInstance(context).getApps2(currentUserId);
                apps = HandleAppCenterData.getInstance().getAppInfoByCategoryId(context, null, allApps);
            } else {
                // A normal category passes its own app list.
                apps = HandleAppCenterData.getInstance().getAppInfoByCategoryId(context, categoryInfo.getApps());
            }
            showApps(apps);
        });
    }

    private void loadRecentApps(int currentUserId, List<String> recentOids) {
        final Context context = getContext();
        ThreadHelper.runOnWorker(() -> {
            List<AppInfo> apps = new ArrayList<>();
            if (recentOids != null) {
                for (String oid : recentOids) {
                    AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo(currentUserId, oid);
                    // The stored order is kept, and unknown or hidden apps are skipped. For
                    // example, oids 12, 7 and 30, with 7 hidden, show 12 and then 30.
                    if (appInfo != null && !appInfo.isHidden()) {
                        apps.add(appInfo);
                    }
                }
            }
            showApps(apps);
        });
    }

    private void showApps(List<AppInfo> apps) {
        // Adapter changes are posted to the main thread because both callers run on a worker.
        ThreadHelper.runOnMain(() -> {
            // A null list clears the grid; otherwise the grid's contents are replaced, not
            // appended to.
            if (apps == null) {
                adapter.clear();
            } else {
                adapter.addAllAfterClear(apps);
            }
        });
    }
}
