/*
 * Lets the user reorder a list of apps by long-press dragging, then saves that order. onCreate
 * styles the title bar, binds the shared subscribeAppList to the adapter and attaches the drag
 * helper. It then starts a worker load, and the presence of the new_subscribe_app_oid_list extra
 * picks one of two modes. In plain mode the common apps are loaded and sorted from local storage;
 * on confirm the new order is saved, a refresh is broadcast and the screen finishes. In subscribe
 * mode the given apps are looked up and posted to the server as added, and they are saved and
 * broadcast only after the server reports success.
 */
package com.welbefen.kit.ui.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;

public class MXSubscribeAppSortActivity extends BaseActivity {

    private ImageButton           leftBtn;
    private TextView              titleView;
    private Button                rightBtn;
    private RecyclerView          subscribeAppsLayout;
    private MXSubscribeAppSortAdapter adapter;
    /**
     * This list is filled in place on the main thread from data loaded on a worker, and shown
     * through the adapter built on it.
     * Keep the instance; reassigning it would detach the list from the adapter.
     */
    private List<AppInfo> subscribeAppList = new ArrayList<>();
    /**
     * Oids from the new_subscribe_app_oid_list extra. A non-null value puts the screen in
     * subscribe mode and decides which apps are looked up at load time.
     */
    private ArrayList<String> newSubscribeAppOids;
    /**
     * Ids from the all_app_id_list extra. Only the three-argument start sets it, so it is null
     * when either Context-based starter is used.
     */
    private ArrayList<String> allAppIdLists;
    /**
     * Oids of the apps in their loaded order, filled on the main thread once the plain-mode load
     * posts back. It stays null in subscribe mode and until that post runs, and confirm then
     * treats the order as unchanged.
     */
    private ArrayList<String> originalSubscribeAppOids = null;

    private boolean           needSubscribeApps        = false;
    /**
     * Set in confirmSort and read later by the server success callback on a worker, so it must be
     * assigned before postNewSubscribeAppList runs.
     */
    private boolean           sortLocal                = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_subscribe_app_sort_layout);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        rightBtn = (Button) findViewById(R.id.title_right_button);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.mx_complete);
        // Style 1 gives white text and style 2 black text. Any other value, or the manager skin
        // flag being on, takes the theme's group-1 colour.
        int skinStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        boolean isManagerChangeSkin = MXThemeSkinPreferenceUtil.getManagerChangeSkin(this);
        if (isManagerChangeSkin) {
            rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(MXSubscribeAppSortActivity.this, "group-1"));
        } else {
            if (skinStyle == 1) {
                rightBtn.setTextColor(Color.WHITE);
            } else if (skinStyle == 2) {
                rightBtn.setTextColor(Color.BLACK);
            } else {
                rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(MXSubscribeAppSortActivity.this, "group-1"));
            }
        }
        titleView.setText(R.string.mx_sort);
        leftBtn.setOnClickListener(view -> finish());
        rightBtn.setOnClickListener(view -> confirmSort());
        subscribeAppsLayout = (RecyclerView) findViewById(R.id.mx_subscribe_app_layout);
        subscribeAppsLayout.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MXSubscribeAppSortAdapter(subscribeAppList);
        subscribeAppsLayout.setAdapter(adapter);
        newSubscribeAppOids = getIntent().getStringArrayListExtra("new_subscribe_app_oid_list");
        allAppIdLists = getIntent().getStringArrayListExtra("all_app_id_list");

        if (newSubscribeAppOids != null) {
            needSubscribeApps = true;
        }
        // Dragging reorders the adapter's data in place, and that data is subscribeAppList itself,
        // so confirmSort reads the user's new order straight from that list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new AppItemTouchHelperCallBack());
        itemTouchHelper.attachToRecyclerView(subscribeAppsLayout);
        // Runs last so that needSubscribeApps is already settled when the worker reads it.
        requestSubscribeApps();
    }

    private void confirmSort() {
        if (needSubscribeApps) {
            // Computed before posting because the success callback persists the local-change flag
            // only when this is true.
            sortLocal = AppCenterController.getInstance().isAppSorted(MXSubscribeAppSortActivity.this, newSubscribeAppOids, allAppIdLists);
            postNewSubscribeAppList();
        } else {
            // Builds the current oids in the dragged order, skipping nulls the same way the
            // original snapshot did, so the two lists line up item by item.
            ArrayList<String> oidList = new ArrayList<String>();
            for (AppInfo appInfo : subscribeAppList) {
                if (appInfo == null) {
                    continue;
                }
                oidList.add(String.valueOf(appInfo.getOid()));
            }
            // The order counts as locally changed only if it differs from the originally loaded one
            sortLocal = originalSubscribeAppOids != null
                    && AppCenterController.getInstance().isAppSorted(MXSubscribeAppSortActivity.this, oidList, originalSubscribeAppOids);

            // The flag is stored, the list order is saved and the refresh is broadcast, in that
            // order, on the main thread before the screen finishes.
            MXPreferenceEngine.getInstance(MXSubscribeAppSortActivity.this).saveCommonAppsLocalChanged(sortLocal);
            HandleAppCenterData.getInstance().saveLocalSort(MXSubscribeAppSortActivity.this, subscribeAppList);
            Intent intent = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
            sendBroadcast(intent);
            Intent i = new Intent();
            // The result carries no extras, so the caller learns only that the sort was confirmed.
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    /**
     * Posts the apps now in subscribeAppList as added for the current identity, off the main
     * thread. With no current user or identity the worker returns without posting, and the screen
     * stays open.
     */
    private void postNewSubscribeAppList() {
        ThreadHelper.runOnWorker(() -> {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;

            }
            int identityId = userAccount.getCurrentIdentity().getId();
            StringBuilder sb = new StringBuilder();
            final List<AppInfo> listToAdd = new ArrayList<>();
            ArrayList<String> needRefreshCategoryOids = new ArrayList<>();
            for (AppInfo app : subscribeAppList) {
                if (app == null) {
                    continue;
                }

                // Each non-null app adds its app_id followed by a comma, so apps with ids a and b
                // give the string "a,b," with a trailing comma.
                sb.append(app.getApp_id()).append(",");
                // Marks each posted app as common use, so the copies synced to local storage after
                // success carry that state.
                app.setCommonUse("Y");
                listToAdd.add(app);
            }
            String appIds = sb.toString();
            MXLog.log("apps", "MXSubscribeAppSortActivity AddApp app_id: " + appIds);
            new AppCenterService().AddApp(appIds, identityId,
                    true, new WBViewCallBack(MXSubscribeAppSortActivity.this.getApplicationContext()) {

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }

                        @Override
                        public void success(Object obj) {
                            super.success(obj);
                            ThreadHelper.runOnWorker(()->{
                                // Only a true value is written here; a false one leaves any
                                // earlier stored flag as it was.
                                if(sortLocal) {
                                    MXPreferenceEngine.getInstance(context).saveCommonAppsLocalChanged(sortLocal);
                                }
                                // listToAdd holds the same app objects as subscribeAppList minus
                                // the nulls, captured before the request was sent.
                                HandleAppCenterData.getInstance().syncLocalSubscribeApp(getContext(), identityId, listToAdd);
                                HandleAppCenterData.getInstance().saveLocalSort(context, subscribeAppList);
                                Intent refreshIntent = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
                                MXSubscribeAppSortActivity.this.sendBroadcast(refreshIntent);
                                Intent i = new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
                                i.putStringArrayListExtra("refresh_category_oids", needRefreshCategoryOids);
                                MXSubscribeAppSortActivity.this.sendBroadcast(i);
                            });
                            // The screen finishes right after the saving work is handed to a
                            // worker, so that work may still be running when the caller receives
                            // the result.
                            Intent intent = new Intent();
                            MXSubscribeAppSortActivity.this.setResult(Activity.RESULT_OK, intent);
                            MXSubscribeAppSortActivity.this.finish();
                        }
                    });


        });


    }

    /**
     * Posts a full rebind of the adapter to the main thread, so it can be called from the loading
     * worker.
     */
    private void refreshAppListUI() {
        ThreadHelper.runOnMain(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Loads the apps to show on a worker and hands them to the main thread, which is the only
     * place subscribeAppList changes during loading. Without a current user or identity nothing is
     * loaded and the list stays empty.
     */
    private void requestSubscribeApps() {
        ThreadHelper.runOnWorker(() -> {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;

            }
            int identityId = userAccount.getCurrentIdentity().getId();
            if (needSubscribeApps) {
                final List<AppInfo> newSubscribeApps = new ArrayList<>();
                // Apps are looked up one oid at a time in the given order, and oids with no stored
                // record are dropped, so the list can be shorter than the extra.
                for(String appId: newSubscribeAppOids) {
                    AppInfo info = ChatDatabase.getInstance(getApplicationContext()).getAppInfo(identityId, appId);
                    if(info != null) {
                        newSubscribeApps.add(info);
                    }
                }

                HandleAppCenterData.getInstance().filterHideApps(getApplicationContext(), identityId, newSubscribeApps);
                ThreadHelper.runOnMain(() -> {
                    // Clearing before adding keeps the adapter's list instance and only replaces
                    // its content, so a repeated load does not duplicate rows.
                    subscribeAppList.clear();
                    subscribeAppList.addAll(newSubscribeApps);
                    adapter.notifyDataSetChanged();
                });
            } else {
                List<AppInfo> subscribeApps = ChatDatabase.getInstance(getApplicationContext()).queryCommonApps(identityId);
                HandleAppCenterData.getInstance().filterHideApps(getApplicationContext(), identityId, subscribeApps)
                        .sortAppListFromLocal(getApplicationContext(), identityId, subscribeApps, -1);

                ThreadHelper.runOnMain(() -> {
                    subscribeAppList.clear();
                    subscribeAppList.addAll(subscribeApps);
                    adapter.notifyDataSetChanged();

                    // The snapshot is taken from the list as posted, after the local sort, so
                    // confirmSort compares the user's order against what was shown rather than the
                    // raw query order.
                    originalSubscribeAppOids = new ArrayList<String>();
                    for (AppInfo appInfo : subscribeAppList) {
                        if (appInfo == null) {
                            continue;
                        }
                        originalSubscribeAppOids.add(String.valueOf(appInfo.getOid()));
                    }
                });
            }
            // Requests one more full rebind on the main thread after the load has been handed
            // over.
            refreshAppListUI();
        });

    }

    /**
     * Starts the sort screen for result.
     *
     * @param context the calling activity
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, MXSubscribeAppSortActivity.class);

        // Request code 1000 lets the caller tell this plain-mode result apart from the 1001 used
        // by the subscribe-mode starter.
        context.startActivityForResult(intent, 1000);
    }

    /**
     * Starts the sort screen for result with newly subscribed apps.
     *
     * @param context the calling activity
     * @param newSubscribeAppOidList oids of the newly subscribed apps
     * @param allAppIdLists ids of all apps
     */
    public static void start(Activity context, ArrayList<String> newSubscribeAppOidList, ArrayList<String> allAppIdLists) {
        Intent intent = new Intent(context, MXSubscribeAppSortActivity.class);
        intent.putStringArrayListExtra("all_app_id_list", allAppIdLists);
        intent.putStringArrayListExtra("new_subscribe_app_oid_list", newSubscribeAppOidList);

        context.startActivityForResult(intent, 1001);
    }

    /**
     * Starts the plain sort screen without waiting for a result. A non-Activity context such as
     * the application needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MXSubscribeAppSortActivity.class);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts subscribe mode without a result and without the all-app id list, so allAppIdLists is
     * null when the user confirms.
     */
    public static void start(Context context, ArrayList<String> newSubscribeAppOidList) {
        Intent intent = new Intent(context, MXSubscribeAppSortActivity.class);
        intent.putStringArrayListExtra("new_subscribe_app_oid_list", newSubscribeAppOidList);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Enables vertical long-press dragging only, with swiping off, and tints the row being
     * dragged.
     */
    static class AppItemTouchHelperCallBack extends ItemTouchHelper.Callback {

        @Override
        public boolean isLongPressDragEnabled () {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled () {
            return false;
        }

        @Override
        public int getMovementFlags (RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove (RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Only the dragged row moves. The adapter shifts it step by step toward the target so
            // the shared list matches what is shown.
            MXSubscribeAppSortAdapter adapter = (MXSubscribeAppSortAdapter) recyclerView.getAdapter();

            if (adapter != null)
                adapter.move(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking
            // further moves in the same drag.
            return true;
        }

        @Override
        public void onSwiped (RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged (RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any active state gets a gray background, and since swiping is off that state is only
            // dragging; the idle state is left to clearView.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#dddddd"));

            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView (RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // Restores the row once the drag ends, undoing the highlight set in onSelectedChanged.
            viewHolder.itemView.setBackgroundResource(R.color.mx_transparent);
            super.clearView(recyclerView, viewHolder);
        }

    }
}
