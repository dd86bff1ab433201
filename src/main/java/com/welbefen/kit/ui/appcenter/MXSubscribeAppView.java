/*
 * Shows the current identity's subscribed apps as a four-column grid, or an empty placeholder that
 * opens the subscription editor when the list is empty. requestSubscribeApps builds the list on a
 * worker thread, from the local database or from the server, runs it through HandleAppCenterData
 * filtering, sorting and add-button insertion, then swaps it into subscribeAppList on the main
 * thread before refreshAppListUI picks which layout to show. While the view is attached to a
 * window, a broadcast receiver triggers local or server reloads. Taps open a category page or hand
 * the app to AppcenterLaunchHelper, and long presses show an AppOperationPopup anchored to the
 * pressed item.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppOperationPopup;
import unnamed.ChatDatabase;

public class MXSubscribeAppView extends FrameLayout {
    private final String TAG = "MXSubscribeAppView";

    private RecyclerView subscribeAppLayout;
    private LinearLayout subscribeEmptyLayout;
    private Vibrator vibrator;
    private Context mContext;
    private AppOperationPopup operationPopupWindow;
    private MXSubscribeAppAdapter adapter;
    /**
     * Time in milliseconds of the last accepted tap; taps closer than 1000 ms to it are dropped.
     */
    private long lastTimeClick = 0;
    /**
     * Backing list shared by reference with the adapter, so it is always refilled in place with
     * clear and addAll on the main thread rather than replaced.
     */
    private List<AppInfo> subscribeAppList = new ArrayList<>();

    /**
     * Read once in init and passed to sortAppListFromLocal on both the local and the server path.
     */
    private int maxSubscribeAppNum;

    public MXSubscribeAppView(@NonNull Context context) {
        this(context, null);
        this.mContext = context;
    }

    public MXSubscribeAppView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    /**
     * The other two constructors chain into this one, so init runs once per instance whichever
     * constructor is used.
     */
    public MXSubscribeAppView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        View rootView = View.inflate(getContext(), R.layout.mx_subscribe_app_layout, null);
        // The vibrator can be null, which is why the long-press handler checks it before
        // vibrating.
        vibrator = (Vibrator) getContext().getSystemService(getContext().VIBRATOR_SERVICE);
        subscribeAppLayout = rootView.findViewById(R.id.mx_subscribe_layout);
        subscribeEmptyLayout = rootView.findViewById(R.id.mx_subscribe_empty_layout);

        maxSubscribeAppNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();

        // Four columns with both scroll directions turned off, so the RecyclerView itself never
        // scrolls.
        subscribeAppLayout.setLayoutManager(new GridLayoutManager(getContext(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

        // The adapter gets subscribeAppList itself, so later clear and addAll calls followed by
        // notifyDataSetChanged are what it displays.
        adapter = new MXSubscribeAppAdapter(subscribeAppList);
        subscribeAppLayout.setAdapter(adapter);

        subscribeEmptyLayout.setOnClickListener(v -> {
            MXEditSubscribeAppActivity.start(getContext());
        });

        // Long press vibrates for 50 ms, ignores null entries and the add button, and otherwise
        // shows a popup for the pressed app; it returns true in every case, consuming the event.
        adapter.setOnItemLongClickListener(((adapter1, itemView, position) -> {
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
            AppInfo appInfo = subscribeAppList.get(position);
            if (appInfo == null) {
                return true;
            }
            if (appInfo.isAppCenterAddButton()) {
                return true;
            }
            // isDefaultAddApp is passed negated to the popup, so default-installed apps get false
            // in that position.
            boolean isDefaultAddApp = appInfo.isIs_default_install();
            String commonUseType = appInfo.getCommonUse();

            // Dismissing and clearing any popup that is still showing keeps at most one popup on
            // screen.
            if (operationPopupWindow != null && operationPopupWindow.isShowing()) {
                operationPopupWindow.dismiss();
                operationPopupWindow = null;
            }
            int itemWidth = itemView.getWidth();
            int itemHeight = itemView.getHeight();
            int[] locationOnScreen = new int[2];
            // The item's size and screen position go to the popup constructor, which supplies the
            // arrow offsets used for showAsDropDown below.
            itemView.getLocationOnScreen(locationOnScreen);
            operationPopupWindow = new AppOperationPopup(getContext(), appInfo, commonUseType, true, !isDefaultAddApp, itemWidth, itemHeight, locationOnScreen);
            int offsetX = operationPopupWindow.getArrowOffsetX();
            int offsetY = operationPopupWindow.getArrowOffsetY();
            // When the window is a picture-in-picture overlay, the popup is made 20 dp wider than
            // its content width.
            if (WindowUtils.isPipWindowOverlay(getContext())) {
                operationPopupWindow.setWidth(WindowUtils.dip2px(getContext(), 20) + operationPopupWindow.getContentWidth());
            }

            operationPopupWindow.showAsDropDown(itemView, offsetX, offsetY);

            return true;
        }));

        // Tap handling order: the add button opens the editor, apps still installing are ignored,
        // then a 1000 ms debounce applies; with lastTimeClick at 10000, a tap at 10800 is dropped
        // and one at 11000 is accepted and becomes the new lastTimeClick.
        adapter.setOnItemClickListener((adapter1, itemView, position) -> {
            AppInfo appInfo = subscribeAppList.get(position);
            if (appInfo == null) {
                return;
            }
            if (appInfo.isAppCenterAddButton()) {
                MXEditSubscribeAppActivity.start(getContext());
                return;
            }

            if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(appInfo.getApp_id())) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTimeClick < 1000) {
                return;
            }

            lastTimeClick = currentTime;

            // Without a registered OnAppClickListener the built-in opening always runs; a listener
            // returning false skips it, though setAppInfo below is still called.
            boolean result = true;
            AppCenterManager.OnAppClickListener onAppClickListener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
            if (onAppClickListener != null) {
                result = onAppClickListener.onClick(getContext(), appInfo.getApp_id());
            }

            MXUIEngine.getInstance().getWebManager().setAppInfo(appInfo);
            if (result) {
                // Type 0 entries open AppCenterCategoryActivity with the AppInfo under
                // "INTER_CATEGORY_PAGE"; every other type is installed, updated or launched with
                // the force-upgrade prompt allowed and isForce false.
                if (appInfo.getType() == 0) {
                    Intent i = new Intent(getContext(), AppCenterCategoryActivity.class);
                    i.putExtra("INTER_CATEGORY_PAGE", appInfo);
                    getContext().startActivity(i);
                } else {
                    // Any exception from the launch path is logged and reported to the user as a
                    // short launch-failure toast instead of propagating.
                    try {
                        MXLog.log("mxdebug", "[" + TAG + "] click and open app id: " + appInfo.getApp_id());
                        appInstallOrUpdate(appInfo, itemView, true, false);
                    } catch (Exception e) {
                        MXLog.log("mxdebug", "[" + TAG + "] install app or update error {} ", e);
                        e.printStackTrace();
                        WBSysUtils.toast(getContext(), getContext().getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        // The layout was inflated with no parent, so it only becomes part of this FrameLayout
        // here.
        addView(rootView);
    }

    /**
     * 有则更新无则安装
     */
    private void appInstallOrUpdate(final AppInfo info, View it, boolean showForceUpgradePrompt, boolean isForce) {
        if (it == null) {
            MXLog.log("mxdebug", "[" + TAG + "][appInstallOrUpdate] view is empty and return!");
            return;
        }
        if (AppcenterLaunchHelper.getInstance().loadingAppContain(info.getApp_id())) {
            MXLog.log("mxdebug", "[" + TAG + "][appInstallOrUpdate] loading status and return!");
            return;
        }
        TextView textView = it.findViewById(R.id.app_upgrade_progress);
        String text = info.getProgressText();
        if (!TextUtils.isEmpty(text) && text.contains("%")) {
            MXLog.log("mxdebug", "[" + TAG + "][appInstallOrUpdate] progress is not empty and return!");
            return;
        }
        ImageView appNeedInstallFlagIcon = getAppNeedInstallFlagIcon(it);
        ImageView appNewFlagIcon = getAppNewFlagIcon(it);

        AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(appNeedInstallFlagIcon);
        AppcenterLaunchHelper.getInstance().setAppNewMarkView(appNewFlagIcon);
        AppcenterLaunchHelper.getInstance().launch(getContext(), info, showForceUpgradePrompt, isForce);
    }

    private ImageView getAppNeedInstallFlagIcon(View parent) {
        return parent.findViewById(R.id.app_need_install_flag);
    }

    private ImageView getAppNewFlagIcon(View parent) {
        return parent.findViewById(R.id.app_new_flag);
    }

    /**
     * Posted to the main thread so it can be called from worker or callback threads; an empty list
     * shows only the placeholder, otherwise the grid is shown and fully rebound.
     */
    private void refreshAppListUI() {
        ThreadHelper.runOnMain(() -> {
            if (subscribeAppList.isEmpty()) {
                subscribeAppLayout.setVisibility(GONE);
                subscribeEmptyLayout.setVisibility(VISIBLE);
            } else {
                subscribeAppLayout.setVisibility(VISIBLE);
                subscribeEmptyLayout.setVisibility(GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 注册Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
        filter.addAction("com.welbefen.action.APPCENTER_COMMON_APPS_SERVER_REFRESH");
        filter.addAction("com.welbefen.appstore.refresh");
        getContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
    }

    /**
     * LOCAL_REFRESH and appstore.refresh reload from the local database, which falls back to the
     * server when empty; SERVER_REFRESH always goes to the server; neither passes a callback.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH")
                    || TextUtils.equals("com.welbefen.appstore.refresh", action)) {
                requestSubscribeApps(false, null);
            } else if (TextUtils.equals(action, "com.welbefen.action.APPCENTER_COMMON_APPS_SERVER_REFRESH")) {
                requestSubscribeApps(true, null);
            }
        }
    };

    /**
     * fromServer为true时从server获取，
     * 否则从本地数据库获取，本地为空时再从server获取
     */
    public void requestSubscribeApps(boolean fromServer, MXCommonCallBack callBack) {
        ThreadHelper.runOnWorker(() -> {
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                if (callBack != null) {
                    callBack.mxError(null);
                }
                return;
            }
            int identityId = userAccount.getCurrentIdentity().getId();
            if (fromServer) {
                requestServer(identityId, callBack);
                return;
            }
            List<AppInfo> localSubscribeApps = ChatDatabase.getInstance(getContext()).queryCommonApps(identityId);
            if (localSubscribeApps.isEmpty()) {
                requestServer(identityId, callBack);
                return;
            }
            HandleAppCenterData.getInstance()
                    .filterHideApps(getContext(), identityId, localSubscribeApps)
                    .sortAppListFromLocal(getContext(), identityId, localSubscribeApps, maxSubscribeAppNum)
                    .insertAddBtn(getContext(), localSubscribeApps);
            // The swap is posted to the main thread, while onSuccess runs right away on the
            // worker, so the callback can fire before the new list is shown.
            ThreadHelper.runOnMain(() -> {
                subscribeAppList.clear();
                subscribeAppList.addAll(localSubscribeApps);
                refreshAppListUI();
            });
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        });
    }

    /**
     * Requests the identity's apps from the server with -1 as the third argument. On failure the
     * UI is refreshed with the current list and mxError(null) is reported. On an empty result the
     * list is cleared and mxError(null) is also reported, so an empty server list counts as an
     * error for the caller.
     */
    private void requestServer(int identityId, MXCommonCallBack callBack) {
        WBViewCallBack wbViewCallBack = new WBViewCallBack(getContext()) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                refreshAppListUI();
                if (callBack != null) {
                    callBack.mxError(null);
                }
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // Unchecked cast: the success payload for this request is assumed to be a
                // List<AppInfo>.
                List<AppInfo> appsFromServer = (List<AppInfo>) object;
                if (appsFromServer.isEmpty()) {
                    subscribeAppList.clear();
                    refreshAppListUI();
                    if (callBack != null) {
                        callBack.mxError(null);
                    }
                    return;
                } else {
                    // Server apps are first synced into the local database and then re-read, so
                    // what is shown always comes from the database; unlike the local path,
                    // category apps are filtered out here before the same hide, sort and
                    // add-button steps.
                    ThreadHelper.runOnWorker(() -> {
                        HandleAppCenterData.getInstance().syncLocalSubscribeApp(getContext(), identityId, appsFromServer);
                        List<AppInfo> localSubscribeApps = ChatDatabase.getInstance(getContext()).queryCommonApps(identityId);
                        HandleAppCenterData.getInstance()
                                .filterCategoryApps(localSubscribeApps)
                                .filterHideApps(getContext(), identityId, localSubscribeApps)
                                .sortAppListFromLocal(getContext(), identityId, localSubscribeApps, maxSubscribeAppNum)
                                .insertAddBtn(getContext(), localSubscribeApps);
                        ThreadHelper.runOnMain(() -> {
                            subscribeAppList.clear();
                            subscribeAppList.addAll(localSubscribeApps);
                            refreshAppListUI();
                        });
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    });
                }
            }
        };
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, identityId, -1, wbViewCallBack);
    }
}
