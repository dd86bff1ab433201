/*
 * Lets the user pick the workbench for the current network and confirm a switch to it. It
 * subscribes to the WorkBenchAppStateImpl stream, narrowed to currentNetId, and refills the list
 * it shares with the adapter. It then marks one workbench as both selected and current: the
 * locally saved one, or else the state's ready-to-show one. The OK button is enabled only when the
 * selection differs from the current workbench. When the state reports a NOT_FOUND or PERMISSION
 * change, a non-cancelable dialog appears; its buttons push a NONE change back into the state so
 * the prompt is not repeated. Confirming runs the switch on a background thread behind a progress
 * dialog and finishes the activity when the controller reports completion.
 */
package com.welbefen.kit.ui.appcenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchAppState;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.state.impl.WorkBenchAppStateImpl;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.MainScheduler;
import unnamed.Schedulers;

public class MXWorkbenchSwitchActivity extends BaseActivity {

    /**
     * Title-bar OK button; its enabled state and color are recalculated by refreshRightBtn after
     * each selection or state update.
     */
    private Button rightBtn;
    private ProgressDialog mProgressDialog;
    /**
     * The workbench-change prompt currently on screen; a new prompt dismisses it first, and
     * onDestroy dismisses it.
     */
    private AlertDialog dialog;
    /**
     * Emits once in onDestroy; takeUntil then completes the state subscription so no later
     * emission touches the destroyed views.
     */
    private final PublishSubject<Integer> destroy$ = PublishSubject.create();
    private MXWorkbenchSwitchAdapter adapter;
    /**
     * The adapter holds this same list, so clear/addAll followed by notifyDataSetChanged updates
     * the rows in place.
     */
    private final List<WorkbenchInfo> showWorkbranchList = new ArrayList<>();
    /**
     * Network id of the identity current at creation; it is used both as the state query key and
     * as the identity-map key, in its string form.
     */
    private int currentNetId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_switch_workbench_layout);
        ImageButton leftBtn = findViewById(R.id.title_left_button);
        leftBtn.setOnClickListener(view -> finish());
        TextView title = findViewById(R.id.title_name);
        title.setText(R.string.mine_switch_workbench);
        //设置按钮样式
        rightBtn = findViewById(R.id.finish_edit_btn);
        rightBtn.setText(R.string.mx_ok);
        // Initial button color: a skin change wins; otherwise title-bar style 1 gives white, 2
        // gives black, and any other value uses the theme's group-1 color.
        int theme = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        boolean isChangeSkin = MXThemeSkinPreferenceUtil.getManagerChangeSkin(this);
        if (isChangeSkin) {
            rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
        } else {
            if (theme == 1) {
                rightBtn.setTextColor(Color.WHITE);
            } else if (theme == 2) {
                rightBtn.setTextColor(Color.BLACK);
            } else {
                rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
            }
        }

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // Without a user or identity the activity stays empty. The OK button gets no listener, the
        // list no adapter, and there is no subscription; only the back button works.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) return;

        UserIdentity userIdentity = userAccount.getCurrentIdentity();
        currentNetId = userIdentity.getNetwork_id();

        rightBtn.setOnClickListener(v -> confirm());

        RecyclerView recyclerView = findViewById(R.id.mx_switch_workbench_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            public boolean canScrollVertically() {
                return true;
            }

            public boolean canScrollHorizontally() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        adapter = new MXWorkbenchSwitchAdapter(showWorkbranchList);

        recyclerView.setAdapter(adapter);
        // Tapping the already-selected row does nothing; any other row becomes the selection, the
        // list redraws and the OK button is re-evaluated.
        adapter.setOnItemClickListener((a, view, position) -> {
            WorkbenchInfo workbenchInfo = showWorkbranchList.get(position);
            WorkbenchInfo selectWb = adapter.getSelectWorkbench();
            if (selectWb != null && selectWb.equals(workbenchInfo)) {
                //选中的就是点击的工作台，不处理
                return;
            }
            adapter.setSelectWorkbench(workbenchInfo);
            adapter.notifyDataSetChanged();
            //刷新按钮状态
            refreshRightBtn();
        });
        // Subscribed last because the stream callback uses the adapter created above.
        subscribeWorkbench();
    }

    /**
     * There are three outcomes: hidden when there is no adapter; visible but disabled and grey
     * when there is no current workbench or the selection equals it; otherwise enabled and themed
     * like onCreate. Example: with A current, selecting B enables OK, and selecting A again
     * disables it.
     */
    private void refreshRightBtn() {
        if (adapter == null) {
            rightBtn.setVisibility(View.GONE);
            return;
        }
        if (adapter.getUserWorkbench() == null || Objects.equals(adapter.getSelectWorkbench(), adapter.getUserWorkbench())) {
            rightBtn.setEnabled(false);
            rightBtn.setTextColor(getColor(R.color.mx_grey));
            rightBtn.setVisibility(View.VISIBLE);
            return;
        }
        rightBtn.setEnabled(true);
        int theme = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
        boolean isChangeSkin = MXThemeSkinPreferenceUtil.getManagerChangeSkin(this);
        if (isChangeSkin) {
            rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
        } else {
            if (theme == 1) {
                rightBtn.setTextColor(Color.WHITE);
            } else if (theme == 2) {
                rightBtn.setTextColor(Color.BLACK);
            } else {
                rightBtn.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
            }
        }
        rightBtn.setVisibility(View.VISIBLE);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MXWorkbenchSwitchActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("CheckResult")
    private void subscribeWorkbench() {
        WorkBenchAppStateImpl workBenchAppState = WorkBenchAppStateImpl.getInstance();
        // Each state emission is narrowed to this network's data. The work is subscribed on the io
        // scheduler and observed on the main scheduler, so the callback can update views.
        workBenchAppState.getStream$()
                .map((query) -> query.ofNetWorkId(String.valueOf(currentNetId)))
                .takeUntil(destroy$)
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.get())
                .subscribe(data -> {
                    // The user is re-read on every emission; its id keys the locally saved
                    // workbench.
                    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                    UserIdentity userIdentity;
                    if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                        return;
                    } else {
                        userIdentity = userAccount.getCurrentIdentity();
                    }
                    int userId = userIdentity.getId();
                    List<WorkbenchInfo> workbenchAppList = data.getWorkbenchAppList();
                    // A null list leaves the previous rows in place.
                    if (workbenchAppList != null) {//避免空指针异常
                        showWorkbranchList.clear();
                        showWorkbranchList.addAll(workbenchAppList);
                    }
                    WorkbenchInfo localSavedWb = MXPreferenceEngine.getInstance(this).getLastShowWorkbench(userId);
                    //初始化选中
                    WorkbenchInfo destWb = localSavedWb == null ? data.getWorkbenchShowInfo().getReadyShowWorkbench() : localSavedWb;
                    // Setting selected and current to the same workbench leaves OK disabled after
                    // every emission until the user picks a different row.
                    adapter.setSelectWorkbench(destWb);
                    adapter.setUserWorkbench(destWb);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    refreshRightBtn();
                    //判断是否有提示
                    WorkbenchAppState.ChangeWorkBenchShowInfo showInfo = data.getChangeWorkBenchShowInfo();
                    // No prompt when the change info is null or the reason is NONE;
                    // showSwitchWorkbenchDialog acts only on NOT_FOUND and PERMISSION.
                    if (showInfo != null) {
                        if (showInfo.getChangeReason() == WorkbenchAppState.ChangeType.NONE) {
                            //啥也不干
                            return;
                        }
                        showSwitchWorkbenchDialog(data);
                    }
                }, (e) -> {
                    // Errors are only logged; after onError the stream delivers nothing more to
                    // this screen.
                    MXLog.d("mxdebug", "MXWorkbenchSwitchActivity subscribe workbench error " + e.getMessage());
                }, () -> {

                });
    }

    /**
     * Shows at most one prompt at a time on the main thread. Each button resolves the user id from
     * the identity for currentNetId, falling back to the current identity. Each then pushes a
     * ChangeData whose reason is NONE, so the next emission for this network shows no prompt.
     */
    private void showSwitchWorkbenchDialog(WorkbenchAppState.WorkbenchAppData data) {
        WorkbenchAppState.ChangeType changeType = data.getChangeWorkBenchShowInfo().getChangeReason();
        ThreadHelper.runOnMain(() -> {
            if (changeType == WorkbenchAppState.ChangeType.NOT_FOUND) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Any exception while building or showing the dialog is printed and no prompt
                // appears.
                try {
                    MXDialog.Builder builder = new MXDialog.Builder(this);
                    builder.setTitle(getString(R.string.mx_prompt_info));
                    builder.setMessage(getString(R.string.current_workbench_no_permission));
                    builder.setPositiveButton(getString(R.string.mx_conversation_iknow_it),
                            (d, w) -> {
                                //所有的逻辑都在这里
                                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                                UserIdentity userIdentity;
                                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                                    return;
                                } else {
                                    UserIdentity targetIdentity = userAccount.getIdentityMap().get(String.valueOf(currentNetId));
                                    if (targetIdentity == null) {
                                        targetIdentity = userAccount.getCurrentIdentity();
                                    }
                                    userIdentity = targetIdentity;
                                }
                                int userId = userIdentity.getId();
                                // NOT_FOUND path: it clears the saved switch flag and stores the
                                // change info's ready-to-show workbench as the last one. Only
                                // after that does it publish the NONE change carrying that
                                // workbench info.
                                MXPreferenceEngine.getInstance(this).clearSwitchWorkbench(userId);
                                WorkbenchAppState.ChangeData copyData = new WorkbenchAppState.ChangeData();
                                copyData.networkId = String.valueOf(currentNetId);
                                WorkbenchAppState.ChangeWorkBenchShowInfo workBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
                                workBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
                                copyData.changeWorkBenchShowInfo = workBenchShowInfo;
                                copyData.workbenchShowInfo = data.getChangeWorkBenchShowInfo().getWorkbenchShowInfo();
                                WorkbenchController.getInstance().saveLastWorkbenchData(this,
                                        userId, copyData.workbenchShowInfo.getReadyShowWorkbench());
                                WorkBenchAppStateImpl.getInstance().change(copyData);
                                d.dismiss();
                            }
                    );
                    dialog = builder.create();
                    // Not cancelable, so only the button can dismiss it and publish the NONE
                    // change.
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (changeType == WorkbenchAppState.ChangeType.PERMISSION) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                try {
                    MXDialog.Builder builder = new MXDialog.Builder(this);
                    builder.setTitle(getString(R.string.mx_prompt_info));
                    // The message names the higher-priority workbench taken from the change info's
                    // ready-to-show workbench.
                    builder.setMessage(
                            getString(R.string.has_high_priority_workbench,
                                    data.getChangeWorkBenchShowInfo().getWorkbenchShowInfo().getReadyShowWorkbench().getWorkbenchName()));
                    builder.setPositiveButton(getString(R.string.workbench_switch),
                            (d, w) -> {
                                //所有的逻辑都在这里
                                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                                UserIdentity userIdentity;
                                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                                    return;
                                } else {
                                    UserIdentity targetIdentity = userAccount.getIdentityMap().get(String.valueOf(currentNetId));
                                    if (targetIdentity == null) {
                                        targetIdentity = userAccount.getCurrentIdentity();
                                    }
                                    userIdentity = targetIdentity;
                                }
                                int userId = userIdentity.getId();
                                //弹框后
                                WorkbenchAppState.ChangeData copyData = new WorkbenchAppState.ChangeData();
                                copyData.networkId = String.valueOf(currentNetId);
                                WorkbenchAppState.ChangeWorkBenchShowInfo workBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
                                workBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
                                copyData.changeWorkBenchShowInfo = workBenchShowInfo;
                                copyData.workbenchShowInfo = data.getChangeWorkBenchShowInfo().getWorkbenchShowInfo();
                                // Accepting the switch publishes the change first and then saves
                                // the ready-to-show workbench as the user's last one.
                                WorkBenchAppStateImpl.getInstance().change(copyData);
                                WorkbenchController.getInstance().saveLastWorkbenchData(this,
                                        userId, copyData.workbenchShowInfo.getReadyShowWorkbench());
                                d.dismiss();
                            }
                    );
                    builder.setNegativeButton(getString(R.string.mx_cancel),
                            (d, w) -> {
                                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                                UserIdentity userIdentity;
                                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                                    return;
                                } else {
                                    UserIdentity targetIdentity = userAccount.getIdentityMap().get(String.valueOf(currentNetId));
                                    if (targetIdentity == null) {
                                        targetIdentity = userAccount.getCurrentIdentity();
                                    }
                                    userIdentity = targetIdentity;
                                }
                                int userId = userIdentity.getId();
                                // Declining calls saveSwitchWorkbench and publishes a NONE change
                                // that has no workbenchShowInfo.
                                MXPreferenceEngine.getInstance(this).saveSwitchWorkbench(userId);
                                WorkbenchAppState.ChangeData copyData = new WorkbenchAppState.ChangeData();
                                copyData.networkId = String.valueOf(currentNetId);
                                WorkbenchAppState.ChangeWorkBenchShowInfo workBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
                                workBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
                                copyData.changeWorkBenchShowInfo = workBenchShowInfo;
                                WorkBenchAppStateImpl.getInstance().change(copyData);
                                d.dismiss();
                            }
                    );
                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any earlier progress dialog is dismissed first so two never overlap. The new one is
     * indeterminate and non-cancelable, so it stays until dismissDialog runs on switch completion
     * or in onDestroy.
     */
    private void showDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(MXWorkbenchSwitchActivity.this);
        mProgressDialog.setTitle(R.string.mx_prompt_info);
        mProgressDialog.setMessage("工作台切换中");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(null);
        mProgressDialog.show();
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the state subscription before the dialogs are torn down.
        destroy$.onNext(1);
        dismissDialog();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Uses the current identity, not the identity map, to get the user id. It returns silently
     * when there is no user or no selection.
     */
    private void confirm() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        UserIdentity userIdentity = userAccount.getCurrentIdentity();
        int userId = userIdentity.getId();
        WorkbenchInfo selectWb = adapter.getSelectWorkbench();
        if (selectWb == null) {
            return;
        }
        showDialog();
        // The preference write and the controller switch run on the global pool. The completion
        // listener hops back to the main thread to close the progress dialog and finish the
        // activity.
        ThreadPoolManager.getGlobalThreadPool().execute(
                () -> {
                    MXPreferenceEngine.getInstance(this).saveSwitchWorkbench(userId);
                    WorkbenchController.getInstance()
                            .switchWorkbench(this, userId, selectWb, new WorkbenchController.OnWorkbenchSwitchCompleteListener() {
                        @Override
                        public void onComplete() {
                            ThreadHelper.runOnMain(() -> {
                                dismissDialog();
                                MXWorkbenchSwitchActivity.this.finish();

                            });
                        }
                    });
                }
        );
    }
}
