/*
 * Lets the user choose which apps are subscribed for the current identity. It loads the full app
 * list from the server through AppCenterService, falls back to the local database if that fails,
 * builds the grid's contents on a worker thread, and swaps them into allAppList on the main
 * thread. Taps come in through EventHandler and move an oid in or out of two selection lists:
 * addedAppOids (the loaded subscriptions that remain) and editAppOid (apps added in this session).
 * The complete button submits both lists merged; on success it syncs local state, saves the order
 * and sends refresh broadcasts. The back key and the sort entry compare the lists with
 * allAppInfo's original oids to decide whether anything changed.
 */
package com.welbefen.kit.ui.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfoOrder;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChatDatabase;

public class MXEditSubscribeAppActivity extends BaseActivity {

    private ImageButton leftBtn;

    private TextView titleView;

    private Button rightBtn;

    private TextView addedAppNumView;

    private RelativeLayout appSortLayout;

    private RecyclerView allAppListView;

    /**
     * Snapshot from the server or local load; stays null until one of them completes, and while it
     * is null the sort entry does nothing and back finishes at once. Its getAddAppOids is the
     * baseline for all change detection.
     */
    private AllAppInfo allAppInfo;

    /**
     * The adapter is built on this same list object, so it is only cleared and refilled in place,
     * never reassigned, or the grid would stop seeing updates.
     */
    private List<AppInfo> allAppList = new ArrayList<>();

    /**
     * Subscriptions loaded at start that the user has not removed, kept as strings; lookups
     * convert AppInfo oids with String.valueOf before comparing.
     */
    private List<String> addedAppOids = new ArrayList<>();

    /**
     * Apps added in this session, newest first because taps insert at index 0. onItemClick checks
     * addedAppOids before this list, so a tapped oid is removed from whichever list holds it and
     * is added only when neither does.
     */
    private List<String> editAppOid = new ArrayList<>();

    /**
     * Compared with queryAddedAppNum rather than raw list sizes, so hidden or unresolvable oids do
     * not use up the limit.
     */
    private int maxAddAppNum;

    private MXEditSubscribeAppAdapter adapter;

    private EventHandler eventHandler;

    /**
     * Written on the worker thread in editComplete and read later in the AddApp success callback
     * to decide whether to store the changed-order flag.
     */
    private boolean sortLocal = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleFinish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_edit_subscribe_app_layout);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        rightBtn = (Button) findViewById(R.id.title_right_button);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.mx_complete);
        int style = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        // A managed skin always uses the theme's group-1 color; otherwise title bar style 1 gives
        // white, style 2 black, and any other style falls back to group-1.
        if (MXThemeSkinPreferenceUtil.getManagerChangeSkin(this)) {
            rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
        } else {
            if (style == 1) {
                rightBtn.setTextColor(Color.WHITE);
            } else if (style == 2) {
                rightBtn.setTextColor(Color.BLACK);
            } else {
                rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
            }
        }
        titleView.setText(R.string.mx_app_store_app_install);
        leftBtn.setOnClickListener(view -> handleFinish());
        rightBtn.setOnClickListener(view -> editComplete());

        addedAppNumView = findViewById(R.id.app_added_num_view);
        appSortLayout = findViewById(R.id.app_sort_layout);
        appSortLayout.setOnClickListener(view -> {
            if (allAppInfo == null) {
                return;
            }
            // Change detection uses only sizes plus whether editAppOid is empty. Example: 5 apps
            // at load, one removed, gives 4 against 5 and counts as changed.
            int addedAppNum = addedAppOids.size();
            int originAddedNum = allAppInfo.getAddAppOids().size();
            if (editAppOid.isEmpty() && addedAppNum == originAddedNum) {
                // 没有发生变化，直接进入排序页面
                MXSubscribeAppSortActivity.start(MXEditSubscribeAppActivity.this);
                return;
            }
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            int uid = userAccount.getCurrentIdentity().getId();

            // Moves subscribed apps that have a stored local order to the front of addedAppOids,
            // in that order. Example: records A(2), B(0), C(1) and addedAppOids [A, D, B] sort to
            // B, C, A; C is not subscribed, so sortList is [B, A] and addedAppOids becomes [B, A,
            // D]. This rewrites the field itself, so the new order persists after returning.
            List<AppInfoOrder> appOrderList = MXPreferenceEngine.getInstance(
                    MXEditSubscribeAppActivity.this).getAppStoreLocalDisplayOrder(uid);
            if (appOrderList != null && !appOrderList.isEmpty()) {
                // 本地有记录
                // 取记录的排序 重新拼装存储该角色的订阅应用列表
                Collections.sort(appOrderList, (o1, o2) -> {
                    // Ascending by localOrder; null records are pushed toward the front.
                    if (o1 == null) return -1;
                    if (o2 == null) return -1;
                    return o1.getLocalOrder() - o2.getLocalOrder();
                });
                List<String> sortList = new ArrayList<>();
                for (AppInfoOrder item : appOrderList) {
                    int oid = item.getAppOid();
                    if (addedAppOids.contains(String.valueOf(oid))) {
                        // 记录存在 并且存在于订阅列表中
                        sortList.add(String.valueOf(oid));
                    }
                }
                // 先从添加列表中删除在记录中存在的排序应用
                addedAppOids.removeAll(sortList);
                // 再将本地记录的排序应用放入订阅数列表开头
                addedAppOids.addAll(0, sortList);
            }
            // New additions go first, then existing subscriptions, the same order editComplete
            // submits; oldOids gives the sort page the original list to compare against.
            ArrayList<String> addedOids = new ArrayList<>();
            addedOids.addAll(editAppOid);
            addedOids.addAll(addedAppOids);
            ArrayList<String> oldOids = new ArrayList<>();
            if (allAppInfo != null) {
                oldOids = (ArrayList<String>) allAppInfo.getAddAppOids();
            }
            MXSubscribeAppSortActivity.start(MXEditSubscribeAppActivity.this, addedOids, oldOids);
        });

        allAppListView = findViewById(R.id.mx_all_app_list_view);
        // 列数固定为4
        GridLayoutManager appGridLayoutManager = new GridLayoutManager(
                MXEditSubscribeAppActivity.this, 4);
        allAppListView.setLayoutManager(appGridLayoutManager);

        // Created before the adapter so the adapter gets it; a message with what 1 and the
        // position in arg1 reaches onItemClick.
        eventHandler = new EventHandler(MXEditSubscribeAppActivity.this);
        adapter = new MXEditSubscribeAppAdapter(allAppList);
        adapter.setHandler(eventHandler);
        allAppListView.setAdapter(adapter);

        // 最大订阅数 取值策略：大于0使用该数值，否则不限制最大订阅数
        maxAddAppNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
        // Started last, after the adapter and the count view exist, because both callbacks write
        // to them.
        requestAllApps();
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity alive; messages that arrive after destruction are dropped.
     */
    static class EventHandler extends Handler {

        WeakReference<MXEditSubscribeAppActivity> activityRef;

        EventHandler(MXEditSubscribeAppActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    // arg1 is used as an index into allAppList, so it must be within that list's
                    // current range.
                    int itemPosition = msg.arg1;
                    MXEditSubscribeAppActivity activity = activityRef.get();
                    if (activity == null || activity.isDestroyed()) {
                        break;
                    }
                    activity.onItemClick(itemPosition);
                }

                break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles one grid entry. Example with a limit of 3: addedAppOids [A, B] and editAppOid [C],
     * all visible, count 3, so tapping D shows the limit toast and changes nothing, while tapping
     * B removes it from addedAppOids and lowers the count to 2.
     */
    private void onItemClick(int position) {
        AppInfo item = allAppList.get(position);
        if (item == null) {
            return;
        }
        String clickOid = String.valueOf(item.getOid());
        if (addedAppOids.contains(clickOid)) {
            // 已经在订阅列表中 移除
            addedAppOids.remove(clickOid);
        } else if (editAppOid.contains(clickOid)) {
            // 已经在订阅列表中 移除
            editAppOid.remove(clickOid);
        } else {
            // 未在订阅列表中 添加
            int addedNum = queryAddedAppNum();
            // The limit applies only when adding; removals always go through. A limit of 0 or
            // below skips the check.
            if (maxAddAppNum > 0 && addedNum >= maxAddAppNum) {
                WBSysUtils.shortToast(MXEditSubscribeAppActivity.this,
                        getString(R.string.mx_app_subscribe_app_max_num_tip, maxAddAppNum));
                return;
            }
            // 应该加载列表首位
            editAppOid.add(0, clickOid);
        }
        // The adapter's selection is rebuilt from both lists after every change instead of being
        // patched.
        adapter.clearAddedOids();
        adapter.addSubscribeAppList(addedAppOids);
        adapter.addSubscribeAppList(editAppOid);
        int newAddedNum = queryAddedAppNum();
        // The label is recomputed with the same visible-only rule after the change.
        addedAppNumView.setText(getString(R.string.mx_app_edit_added_num_text, newAddedNum));
        refreshUI();
    }

    // 计算当前订阅应用数
    private int queryAddedAppNum() {
        int addedNum = 0;
        for (int i = 0; i < addedAppOids.size(); i++) {
            String addedOid = addedAppOids.get(i);
            AppInfo info = queryAppInfoByOId(allAppList, addedOid);
            if (info == null || info.isHidden()) {
                // 跳过隐藏和不涉及分类排序的应用
                continue;
            }
            addedNum ++;
        }
        for (int i = 0; i < editAppOid.size(); i++) {
            String addedOid = editAppOid.get(i);
            AppInfo info = queryAppInfoByOId(allAppList, addedOid);
            if (info == null || info.isHidden()) {
                // 跳过隐藏和不涉及分类排序的应用
                continue;
            }
            addedNum ++;
        }
        return addedNum;
    }

    /**
     * Without a loaded snapshot there is nothing to lose, so the screen closes at once.
     */
    private void handleFinish() {
        if (allAppInfo == null) {
            finish();
            return;
        }
        int addedAppNum = addedAppOids.size();
        int originAddedNum = allAppInfo.getAddAppOids().size();
        // If the user confirms, the screen closes without saving; if they cancel, the dialog's
        // null listener leaves the screen open.
        if (!editAppOid.isEmpty() || addedAppNum != originAddedNum) {
            // 订阅有改动的情况下 给出确认提示
            WBSysUtils.showSystemDialog(
                    this,
                    getString(R.string.mx_app_edit_cancel_dialog_title),
                    getString(R.string.mx_app_edit_cancel_dialog_tip),
                    getString(R.string.mx_ok),
                    getString(R.string.mx_cancel),
                    (dialog, which) -> finish(),
                    null, true);
        } else {
            // 订阅无改动 直接退出
            finish();
        }
    }

    /**
     * Used when the server request fails. It builds allAppInfo from the local database, writing
     * default-installed apps to the common table along the way, then builds the grid off the main
     * thread.
     */
    private void loadAppsFromLocal() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        // 最大订阅数 取值策略：大于0使用该数值，否则不限制最大订阅数
        int maxSubColumn = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
        int uid = userAccount.getCurrentIdentity().getId();
        // This local list shadows the field of the same name; the field is filled only later, on
        // the main thread, from the built list.
        List<AppInfo> allAppList = ChatDatabase.getInstance(MXEditSubscribeAppActivity.this).getApps2(uid);
        // 过滤隐藏的应用并按本地记录排序
        HandleAppCenterData.getInstance().filterHideApps(this, uid, allAppList)
                .sortAppListFromLocal(this, uid, allAppList, maxSubColumn);
        allAppInfo = new AllAppInfo();
        allAppInfo.setAllAppList(allAppList);
        // The baseline subscription is every default-installed app plus every app marked CommonUse
        // "Y", with the contains check keeping an app that is both from being added twice.
        List<String> addAppOids = new ArrayList<>();
        for (AppInfo item : allAppList) {
            if (item == null) {
                continue;
            }
            if (item.isIs_default_install()) {
                addAppOids.add(String.valueOf(item.getOid()));
                // 把本地的默认安装应用加入常用应用表
                ChatDatabase.getInstance(MXEditSubscribeAppActivity.this).addCommonApp(item.getApp_id(), uid);
            }
            if ("Y".equalsIgnoreCase(item.getCommonUse())) {
                String oid = String.valueOf(item.getOid());
                if (!addAppOids.contains(oid)) {
                    addAppOids.add(oid);
                }
            }
        }
        allAppInfo.setAddAppOids(addAppOids);
        addedAppOids.addAll(addAppOids);
        // The adapter may still be null if this runs before onCreate has finished setting it up,
        // so it is checked.
        if (adapter != null) {
            adapter.clearAddedOids();
            adapter.addSubscribeAppList(addedAppOids);
        }
        int addedAppNum = 0;
        for (int i = 0; i < addedAppOids.size(); i++) {
            String addedOid = addedAppOids.get(i);
            // Counted against the local list, not the field, because allAppList is still empty at
            // this point.
            AppInfo info = queryAppInfoByOId(allAppList, addedOid);
            if (info == null || info.isHidden()) {
                // 跳过隐藏和不涉及分类排序的应用
                continue;
            }
            addedAppNum ++;
        }
        addedAppNumView.setText(getString(R.string.mx_app_edit_added_num_text, addedAppNum));
        // The category list and the final grid are built on a worker thread, and only the swap
        // into allAppList goes back to main.
        ThreadHelper.runOnWorker(() -> {
            List<AppInfo> categoryList = new ArrayList<>();
            for (AppInfo info : allAppList) {
                // Type 0 entries are the categories; queryAppInfoByOId excludes exactly these, so
                // apps and categories never match each other.
                if (info == null || info.getType() != 0) {
                    // 只收集分类类型的条目
                    continue;
                }
                try {
                    // 跳过只包含一个隐藏应用的分类
                    String targetOid = null;
                    // Example: a category whose apps are just [X], where X is a hidden
                    // non-category entry, is left out; a category with two or more apps is always
                    // kept.
                    if (info.getApps() != null && info.getApps().size() == 1) {
                        targetOid = info.getApps().get(0);
                    }
                    if (!TextUtils.isEmpty(targetOid)) {
                        String finalTargetOid = targetOid;
                        boolean isPlugin = allAppList.stream().anyMatch(item ->
                                item.getType() != 0 && item.isHidden() &&
                                        String.valueOf(item.getOid()).equals(finalTargetOid));
                        if (isPlugin) {
                            continue;
                        }
                    }
                } catch (Exception e) {
                    // If the check throws, the category is still added, because the add comes
                    // after the try block.
                    e.printStackTrace();
                }
                categoryList.add(info);
            }
            // Descending by app_order: orders 3 and 7 put the 7 first.
            Collections.sort(categoryList, (o1, o2) -> {
                // 逆序
                if (o1 == null) return -1;
                if (o2 == null) return -1;
                int orderA = o1.getApp_order();
                int orderB = o2.getApp_order();
                return orderB - orderA;
            });
            AllAppInfo appInfo = new AllAppInfo();
            appInfo.setAddAppOids(addAppOids);
            appInfo.setAllCategoryList(categoryList);
            appInfo.setAllAppList(allAppList);
            List<String> recentOids = MXPreferenceEngine.getInstance(this)
                    .getAppStoreLocalRecentUse(uid);
            // Recent oids are attached only when the store returns a non-empty list, so an empty
            // record leaves the field unset.
            if (recentOids != null && !recentOids.isEmpty()) {
                // 有最近使用的应用记录
                appInfo.setRecentUseAppOidList(recentOids);
            }
            List<AppInfo> appList = HandleAppCenterData.getInstance().buildAllAppList(this, appInfo);
            // A null build leaves the grid as it was, though allAppInfo and the selection have
            // already been set.
            if (appList == null) return;
            ThreadHelper.runOnMain(() -> {
                MXEditSubscribeAppActivity.this.allAppList.clear();
                MXEditSubscribeAppActivity.this.allAppList.addAll(appList);
                refreshUI();
            });
        });
    }

    /**
     * Success and failure are mutually exclusive here: failure builds everything from local data,
     * while success uses the server's AllAppInfo directly.
     */
    private void requestAllApps() {
        AppCenterService appCenterService = new AppCenterService();
        appCenterService.loadAllApps(new WBViewCallBack(MXEditSubscribeAppActivity.this) {

            @Override
            public void failure(MXError error) {
                super.failure(error);
                // 请求失败，改用本地数据
                loadAppsFromLocal();
            }

            @Override
            public void success(Object data) {
                super.success(data);
                // With null data nothing is stored, so allAppInfo stays null and the sort entry
                // and back key treat the screen as unchanged.
                if (data == null) {
                    return;
                }
                AllAppInfo allAppInfo = (AllAppInfo) data;
                MXEditSubscribeAppActivity.this.allAppInfo = allAppInfo;
                // The server's subscribed oids become the starting selection, and the same list
                // object serves as the baseline for change detection.
                MXEditSubscribeAppActivity.this.addedAppOids.addAll(allAppInfo.getAddAppOids());
                if (adapter != null) {
                    adapter.clearAddedOids();
                    adapter.addSubscribeAppList(addedAppOids);
                }
                int addedAppNum = 0;
                for (int i = 0; i < addedAppOids.size(); i++) {
                    String addedOid = addedAppOids.get(i);
                    // Counted against the server's list, because allAppList has not been filled
                    // yet.
                    AppInfo info = queryAppInfoByOId(allAppInfo.getAllAppList(), addedOid);
                    if (info == null || info.isHidden()) {
                        // 跳过隐藏和不涉及分类排序的应用
                        continue;
                    }
                    addedAppNum ++;
                }
                addedAppNumView.setText(getString(R.string.mx_app_edit_added_num_text, addedAppNum));
                ThreadHelper.runOnWorker(() -> {
                    List<AppInfo> appList = HandleAppCenterData.getInstance().buildAllAppList(
                            getContext(), MXEditSubscribeAppActivity.this.allAppInfo);
                    if (appList == null) return;
                    ThreadHelper.runOnMain(() -> {
                        MXEditSubscribeAppActivity.this.allAppList.clear();
                        MXEditSubscribeAppActivity.this.allAppList.addAll(appList);
                        refreshUI();
                    });
                });
            }

        });
    }

    /**
     * A linear scan that skips nulls and categories and matches the string form of each oid; the
     * first match wins, and null means not found. Example: oid "12" matches an app whose getOid is
     * 12.
     */
    private AppInfo queryAppInfoByOId(List<AppInfo> allAppList, String oid) {
        for (AppInfo vo : allAppList) {
            if (vo == null) {
                continue;
            }
            if (vo.getType() != 0) {
                if (TextUtils.equals(oid, String.valueOf(vo.getOid()))) {
                    return vo;
                }
            }
        }
        return null;
    }

    /**
     * Posts to the main thread, so it can be called from worker callbacks as well.
     */
    private void refreshUI() {
        ThreadHelper.runOnMain(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Everything runs on a worker thread. It collects the chosen AppInfo objects, drops stored
     * order records for new additions, submits the app_ids, and does the local syncing only after
     * the server accepts.
     */
    private void editComplete() {
        ThreadHelper.runOnWorker(() -> {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }
            int uid = userAccount.getCurrentIdentity().getId();
            // 合并新增和已订阅的应用oid
            ArrayList<String> editOids = new ArrayList<>();
            editOids.addAll(editAppOid);
            editOids.addAll(addedAppOids);
            StringBuilder sb = new StringBuilder();
            List<AppInfo> subList = new ArrayList<>();
            // 定义收集区 用于按照界面的屏幕进行本地刷新
            List<AppInfo> finishedRefreshList = new ArrayList<>();
            // 定义需要通知刷新的分类oid
            ArrayList<String> needRefreshCategoryOidList = new ArrayList<>();
            // Oids that do not resolve are skipped. The app_ids are joined with a trailing comma,
            // for example "a1,a2,". setCommonUse changes the shared AppInfo objects in allAppList
            // directly.
            for (String item : editOids) {
                AppInfo info = queryAppInfoByOId(allAppList, item);
                if (info == null) {
                    continue;
                }
                sb.append(info.getApp_id());
                sb.append(",");
                info.setCommonUse("Y");
                subList.add(info);
            }
            List<AppInfoOrder> appOrderList = MXPreferenceEngine.getInstance(
                    getApplicationContext()).getAppStoreLocalDisplayOrder(uid);
            // 接下来的代码段，是需要删除本次涉及到分类排序的顺序信息
            List<AppInfoOrder> deleteOrderList = new ArrayList<>();
            // Stored order records for apps added in this session are dropped, because new
            // additions are placed ahead of the existing ones.
            for (AppInfoOrder item : appOrderList) {
                if (item == null) {
                    continue;
                }
                int oid = item.getAppOid();
                if (editAppOid.contains(String.valueOf(oid))) {
                    // 记录存在 并且存在于本次新增列表中
                    deleteOrderList.add(item);
                }
            }
            // 先删除本次涉及应用的排序信息
            appOrderList.removeAll(deleteOrderList);
            List<AppInfo> categoryList = new ArrayList<>();
            List<AppInfo> categoryInstallAppList = new ArrayList<>();
            // Despite its name, this list holds the existing subscriptions. It is sorted by local
            // order below, and the new additions are placed ahead of it in finishedRefreshList.
            for (String oid : addedAppOids) {
                AppInfo info = queryAppInfoByOId(allAppList, oid);
                if (info == null) {
                    continue;
                }
                categoryList.add(info);
            }
            for (String oid : editAppOid) {
                AppInfo info = queryAppInfoByOId(allAppList, oid);
                if (info == null) {
                    continue;
                }
                categoryInstallAppList.add(info);
            }
            HandleAppCenterData.getInstance().sortAppListFromLocal(this, uid, categoryList, 0);
            finishedRefreshList.addAll(categoryInstallAppList);
            finishedRefreshList.addAll(categoryList);
            // The check is skipped without a loaded snapshot, so sortLocal keeps its previous
            // value, false by default.
            if (allAppInfo != null) {
                // 判断是否排序
                sortLocal = AppCenterController.getInstance().isAppSorted(this, editOids, allAppInfo.getAddAppOids());
            }
            String oidsArgs = sb.toString();
            MXLog.log("apps", "MXEditSubscribeAppActivity AddApp app_id: " + oidsArgs);
            AppCenterService appCenterService = new AppCenterService();
            // The application context is given to the callback because this screen finishes as
            // soon as the request succeeds.
            appCenterService.AddApp(oidsArgs, uid, true, new WBViewCallBack(getApplicationContext()) {

                @Override
                public void failure(MXError error) {
                    // On failure the screen stays open and nothing local is changed, so the user
                    // can try again.
                    super.failure(error);
                }

                @Override
                public void success(Object data) {
                    super.success(data);
                    // The local sync and broadcasts are queued on a worker thread, and finish runs
                    // right away without waiting for them.
                    ThreadHelper.runOnWorker(() -> {
                        // The flag is saved only when the order changed; an unchanged order leaves
                        // any stored value alone.
                        if (sortLocal) {
                            MXPreferenceEngine.getInstance(context)
                                    .saveCommonAppsLocalChanged(sortLocal);
                        }
                        HandleAppCenterData.getInstance()
                                .syncLocalSubscribeApp(getContext(), uid, subList);
                        // 保存本地排序
                        HandleAppCenterData.getInstance().saveLocalSort(context, finishedRefreshList);
                        // 通知订阅应用列表刷新
                        Intent editCommonAppIntent = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
                        MXEditSubscribeAppActivity.this.sendBroadcast(editCommonAppIntent);
                        // 通知对应分类列表刷新
                        Intent refreshIntent = new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
                        refreshIntent.putStringArrayListExtra("refresh_category_oids",
                                needRefreshCategoryOidList);
                        MXEditSubscribeAppActivity.this.sendBroadcast(refreshIntent);
                    });
                    MXEditSubscribeAppActivity.this.finish();
                }
            });
        });
    }

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on Android,
     * so the flag is added only in that case.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MXEditSubscribeAppActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves this screen open with
        // its edits.
        if ((requestCode == 1000 ||
                requestCode == 1001)
                && resultCode == Activity.RESULT_OK) {
            // 订阅应用管理进行了排序，直接关闭当前界面
            finish();
        }
    }

}
