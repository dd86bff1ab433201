/*
 * Shows the user's selectable working states in two non-scrolling columns, lets them pick one, set
 * its end time and edit its auto-reply, and saves the choice to the server. initData fetches the
 * states and distributeItems splits them by index between leftList and rightList, which back the
 * two adapters. distributeItems also records the server's active state in currentBean. At most one
 * column holds a selection, because tapping either column clears the other. On save,
 * saveWorkingState compares the selected bean with currentBean, and only a real change is sent,
 * cached in WorkingStateManager and broadcast.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.adapter.MXWorkingStateAdapter;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.wheel.WheelDialogs;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils2;
import unnamed.ItemChildClickListener;
import unnamed.RecyclerItemClickListener;
import unnamed.UserService;
import unnamed.WorkingStateManager;

public class MXWorkingStateActivity extends BaseActivity {
    /**
     * Backing lists handed to the adapters' constructors; they are filled in place and followed by
     * notifyDataSetChanged, so the adapters see the same objects that saveWorkingState and
     * onActivityResult later read by position.
     */
    private List<MXWorkingStateBean> leftList = new ArrayList<>();
    private List<MXWorkingStateBean> rightList = new ArrayList<>();
    private MXWorkingStateAdapter leftAdapter;
    private MXWorkingStateAdapter rightAdapter;
    public static final String ON_JOB_ID = "on_job";
    public static final String NOTHING_ID = "nothing";
    private final int editRequestCode = 1001;
    private final int secondRequestCode = 1002;
    private Button saveButton;
    /**
     * Snapshot of the working state that was active when the screen loaded; saveWorkingState
     * compares the current selection against it.
     */
    private MXWorkingStateBean currentBean;

    /**
     * Copies fields into a separate object rather than keeping a reference, because the list beans
     * are later changed in place by the time picker and by saveWorkingState, and a shared
     * reference would make hasChanged always report no change.
     */
    private void copyBeanState(MXWorkingStateBean bean) {
        if(currentBean == null){
            currentBean = new MXWorkingStateBean();
        }
        currentBean.setActived(bean.isActived());
        currentBean.setAutoApply(bean.isAutoApply());
        currentBean.setAutoApplyContent(bean.getAutoApplyContent());
        currentBean.setEndTime(bean.getEndTime());
        currentBean.setId(bean.getId());
    }

    /**
     * Field-by-field comparison of id, end time, active flag, auto-reply text and auto-reply flag;
     * returns false when either side is null, which saveWorkingState treats as nothing to save.
     */
    private boolean hasChanged(MXWorkingStateBean one, MXWorkingStateBean two) {
        if (one == null || two == null) return false;
        if (!TextUtils.equals(one.getId(), two.getId())) return true;
        if (!TextUtils.equals(one.getEndTime(), two.getEndTime())) return true;
        if (one.isActived() != two.isActived()) return true;
        if (!TextUtils.equals(one.getAutoApplyContent(), two.getAutoApplyContent())) return true;
        if (one.isAutoApply() != two.isAutoApply()) return true;
        return false;
    }

    /**
     * Even indices go left and odd ones right, so five states fill left with 0, 2, 4 and right
     * with 1, 3; a null or empty list leaves both columns empty.
     */
    private void distributeItems(List<MXWorkingStateBean> list) {
        if (null == list || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            MXWorkingStateBean bean = list.get(i);
            if (i % 2 == 0) {
                leftList.add(list.get(i));
                // An active bean is cached, snapshotted and pre-selected in its column; if several
                // were active, the last one wins the snapshot.
                if (bean.isActived()) {
                    WorkingStateManager.getInstance().saveWorkingState(bean);
                    copyBeanState(bean);//保存当前默认选中的工作状态
                    leftAdapter.setSelectedId(bean.getId());
                }
            } else {
                rightList.add(list.get(i));
                if (bean.isActived()) {
                    WorkingStateManager.getInstance().saveWorkingState(bean);
                    copyBeanState(bean);//保存当前默认选中的工作状态
                    rightAdapter.setSelectedId(bean.getId());
                }
            }
        }
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }

    private void setupLists() {
        RecyclerView rvLeft = findViewById(R.id.rvLeft);
        // Scrolling is switched off so each column lays out all of its rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //禁止RecyclerVIew滑动
                return false;
            }
        };
        // Clearing before the new adapter is built means a second setupLists call starts from
        // empty lists.
        if (leftList != null) {
            leftList.clear();
        }
        leftAdapter = new MXWorkingStateAdapter(leftList);
        rvLeft.setAdapter(leftAdapter);
        rvLeft.setLayoutManager(layoutManager);
        // Registers the end-time and auto-reply areas of each row so their taps go to the
        // child-click listener instead of selecting the row.
        leftAdapter.addChildClickViewIds(R.id.llTime, R.id.llContent);
        leftAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String id = leftAdapter.getItem(position).getId();
                // Tapping the row that is already selected does nothing.
                if (leftAdapter != null && TextUtils.equals(leftAdapter.getSelectedId(), id)) {
                    return;
                }
                // Redraws the right column's selected row and clears its id so only one column
                // shows a selection; the redraw binds on a later layout pass, so clearing the id
                // after the notify call still takes effect.
                if (rightAdapter != null && rightAdapter.getSelectedPosition() >= 0) {
                    rightAdapter.notifyItemChanged(rightAdapter.getSelectedPosition());
                    rightAdapter.setSelectedId("");
                }
                // Both the row the adapter reports as selected and the tapped row are redrawn, so
                // the highlight moves without a full refresh.
                if (leftAdapter != null) {
                    leftAdapter.setSelectedId(id);
                    if (leftAdapter.getSelectedPosition() >= 0) {
                        leftAdapter.notifyItemChanged(leftAdapter.getSelectedPosition());
                    }
                    leftAdapter.notifyItemChanged(position);
                }
            }
        });
        leftAdapter.setOnItemChildClickListener(new ItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                int id = view.getId();
                if (id == R.id.llTime) {
                    WheelDialogs.showDateMinutesDialog(MXWorkingStateActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker reports the chosen date text in the clicked view's tag; a
                            // missing or empty tag means nothing was picked.
                            if (v.getTag() == null || TextUtils.isEmpty((String) v.getTag())) {
                                return;
                            }
                            long times = DateUtils2.parseChineseDateTime((String) v.getTag());
                            // End times at or before the current moment are rejected with a hint,
                            // and the row keeps its old value.
                            if (times <= System.currentTimeMillis()) {
                                WBSysUtils.toast(MXWorkingStateActivity.this, getString(R.string.mx_working_state_time_hint), Toast.LENGTH_SHORT);
                                return;
                            }
                            // Stored in formatDateTime form, the same form saveWorkingState later
                            // reads with parseDateTime.
                            leftList.get(position).setEndTime(DateUtils2.formatDateTime(times));
                            leftAdapter.notifyItemChanged(position);
                        }
                    }, null);
                } else if (id == R.id.llContent) {
                    MXWorkingStateBean bean = leftAdapter.getItem(position);
                    // The edited bean comes back through onActivityResult under editRequestCode.
                    MXWorkingStateAutoReplyActivity.start(MXWorkingStateActivity.this, editRequestCode, bean);
                }
            }
        });
        RecyclerView rvRight = findViewById(R.id.rvRight);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //禁止RecyclerVIew滑动
                return false;
            }
        };
        if (rightList != null) {
            rightList.clear();
        }
        rightAdapter = new MXWorkingStateAdapter(rightList);
        rvRight.setAdapter(rightAdapter);
        rvRight.setLayoutManager(layoutManager2);
        rightAdapter.addChildClickViewIds(R.id.llTime, R.id.llContent);
        rightAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String id = rightAdapter.getItem(position).getId();
                if (rightAdapter != null && TextUtils.equals(rightAdapter.getSelectedId(), id)) {
                    return;
                }
                // Mirror of the left column's click handling: clears the left selection, then
                // selects the tapped right row.
                if (leftAdapter != null && leftAdapter.getSelectedPosition() >= 0) {
                    leftAdapter.notifyItemChanged(leftAdapter.getSelectedPosition());
                    leftAdapter.setSelectedId("");
                }
                if (rightAdapter != null) {
                    rightAdapter.setSelectedId(id);
                    if (rightAdapter.getSelectedPosition() >= 0) {
                        rightAdapter.notifyItemChanged(rightAdapter.getSelectedPosition());
                    }
                    rightAdapter.notifyItemChanged(position);
                }
            }
        });
        rightAdapter.setOnItemChildClickListener(new ItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                int id = view.getId();
                if (id == R.id.llTime) {
                    WheelDialogs.showDateMinutesDialog(MXWorkingStateActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() == null || TextUtils.isEmpty((String) v.getTag())) {
                                return;
                            }
                            long times = DateUtils2.parseChineseDateTime((String) v.getTag());
                            if (times <= System.currentTimeMillis()) {
                                WBSysUtils.toast(MXWorkingStateActivity.this, getString(R.string.mx_working_state_time_hint), Toast.LENGTH_SHORT);
                                return;
                            }
                            rightList.get(position).setEndTime(DateUtils2.formatDateTime(times));
                            rightAdapter.notifyItemChanged(position);
                        }
                    }, null);
                } else if (id == R.id.llContent) {
                    MXWorkingStateBean bean = rightAdapter.getItem(position);
                    MXWorkingStateAutoReplyActivity.start(MXWorkingStateActivity.this, editRequestCode, bean);
                }
            }
        });
    }

    /**
     * The left selection is checked first, then the right; a column counts as selected only if it
     * has both a valid position and a non-empty id.
     */
    private void saveWorkingState() {
        MXWorkingStateBean bean = null;
        if (leftAdapter.getSelectedPosition() >= 0 && !TextUtils.isEmpty(leftAdapter.getSelectedId())) {
            bean = leftList.get(leftAdapter.getSelectedPosition());

        } else if (rightAdapter.getSelectedPosition() >= 0 && !TextUtils.isEmpty(rightAdapter.getSelectedId())) {
            bean = rightList.get(rightAdapter.getSelectedPosition());

        }
        if(bean!=null) {
            bean.setActived(true);
        }
        // When nothing is selected, or the selection matches the loaded snapshot, the screen just
        // closes without a request.
        if(!hasChanged(currentBean,bean)){
            finish();
            return;
        }
        if (TextUtils.isEmpty(bean.getEndTime())) {
            //设置默认时间为2个小时
            bean.setEndTime(DateUtils2.formatDateTime(System.currentTimeMillis() + 2 * 60 * 60 * 1000));
        }
        long selectEndTimes = DateUtils2.parseDateTime(bean.getEndTime());
        // Catches a stored end time that has already passed while the screen was open.
        if (selectEndTimes <= System.currentTimeMillis()) {
            WBSysUtils.toast(this, getString(R.string.mx_working_state_time_hint), Toast.LENGTH_SHORT);
            return;
        }
        // Final copy so the anonymous callback can reach the bean.
        final MXWorkingStateBean savedBean = bean;
        UserService userService = new UserService();
        userService.modifyWorkingState(false, bean, new WBViewCallBack(this, true,
                getResources().getString(R.string.mx_warning_dialog_title),
                getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            // On failure the base callback handles the error and the screen stays open, so the
            // user can retry.
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object response) {
                // The local cache is updated only after the server accepts the change.
                WorkingStateManager.getInstance().saveWorkingState(savedBean);
                Intent intent = new Intent("mxkit_contact_me_refresh_sate");
                // The broadcast carries a fixed label for the "nothing" state and the state's own
                // name otherwise; it is limited to receivers holding the app's signature
                // permission.
                if(TextUtils.equals(savedBean.getId(),"nothing")) {
                    intent.putExtra("data", getString(R.string.mx_working_state_set));
                }else{
                    intent.putExtra("data", savedBean.getName());
                }
                sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                WBSysUtils.toast(MXWorkingStateActivity.this, getString(R.string.mx_working_state_save_success), Toast.LENGTH_SHORT);
                MXWorkingStateActivity.this.finish();
            }
        });
    }

    private void initData() {
        UserService userService = new UserService();
        userService.getWorkingStates(new WBViewCallBack(this, true,
                getResources().getString(R.string.mx_warning_dialog_title),
                getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object response) {
                // A null or empty response leaves both columns empty.
                if (null == response || TextUtils.isEmpty(response.toString())) {
                    return;
                }
                // The response text is parsed as a JSON array of working-state beans.
                List<MXWorkingStateBean> list = JSON.parseArray(response.toString(), MXWorkingStateBean.class);
                distributeItems(list);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed edit is applied; a cancelled edit leaves the list as it was.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == editRequestCode) {
                Serializable serializable = data.getSerializableExtra(MXWorkingStateAutoReplyActivity.EXTRA_EDIT_BEAN);
                if (serializable != null && serializable instanceof MXWorkingStateBean) {
                    MXWorkingStateBean bean = (MXWorkingStateBean) serializable;
                    // The returned bean replaces the list entry at the selected position of
                    // whichever column's selected id matches it, and then that row is redrawn.
                    if (TextUtils.equals(leftAdapter.getSelectedId(), bean.getId())) {
                        if (leftAdapter.getSelectedPosition() >= 0) {
                            leftList.set(leftAdapter.getSelectedPosition(), bean);
                            leftAdapter.notifyItemChanged(leftAdapter.getSelectedPosition());
                        }
                    } else if (TextUtils.equals(rightAdapter.getSelectedId(), bean.getId())) {
                        if (rightAdapter.getSelectedPosition() >= 0) {
                            rightList.set(rightAdapter.getSelectedPosition(), bean);
                            rightAdapter.notifyItemChanged(rightAdapter.getSelectedPosition());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_working_state);
        saveButton = findViewById(R.id.title_right_save_button);
        saveButton.setVisibility(View.VISIBLE);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        ImageButton title_left_button = (ImageButton) findViewById(R.id.title_left_button);
        title_name.setText(R.string.mx_working_state);
        title_left_button.setOnClickListener(v -> finish());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveWorkingState();
            }
        });
        // setupLists must run before initData, because distributeItems writes to the adapters that
        // setupLists creates.
        setupLists();
        initData();
    }
}
