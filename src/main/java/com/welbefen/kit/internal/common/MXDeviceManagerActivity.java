/*
 * Lists the user's devices from DeviceManagerService and lets each one be opened, renamed or
 * deleted. The devices list is the single data source that the adapter displays. Load results,
 * detail-screen results and deletions all modify it, then notify the adapter. A tap opens
 * MXDeviceDetailActivity for a result, and onActivityResult puts the returned device back at its
 * position. A long press or the adapter's delete action asks for confirmation before deleting.
 * Deletion shows progressDialog and hands the result to DeleteCallback. DismissDialogRunnable and
 * RemoveDeviceRunnable reach this activity's fields through the static accessors, to update the
 * dialog and remove the row.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceManagerAdapter;
import unnamed.DeviceManagerService;
import unnamed.ProgressDialog2;

public class MXDeviceManagerActivity extends BaseActivity {

    /**
     * Used both when starting the detail screen and when checking its result. Other request codes
     * are ignored.
     */
    private final int REQUEST_CODE = 991;
    /**
     * 定义控件变量
     */
    private ListView listView;

    private TextView tipView;
    private TextView emptyView;
    private ProgressBar progressBar;

    private DeviceManagerAdapter adapter;

    /**
     * The same instance is given to the adapter. Changes must mutate it in place, not reassign it,
     * or the adapter would keep showing the old list.
     */
    private List<DeviceManager> devices = new ArrayList<DeviceManager>();

    /**
     * 标题栏UI组件
     */
    protected TextView titleName = null;
    private ImageButton leftButton = null;
    private Button editButton;

    private ProgressDialog2 progressDialog;

    private boolean editMode = false;

    /**
     * Package-level accessors for the private fields, used by DismissDialogRunnable and
     * RemoveDeviceRunnable.
     */
    static DeviceManagerAdapter getAdapter(MXDeviceManagerActivity activity) {
        return activity.adapter;
    }

    static List<DeviceManager> getDevices(MXDeviceManagerActivity activity) {
        return activity.devices;
    }

    static Button getEditButton(MXDeviceManagerActivity activity) {
        return activity.editButton;
    }

    static ProgressDialog2 getProgressDialog(MXDeviceManagerActivity activity) {
        return activity.progressDialog;
    }

    static TextView getEmptyView(MXDeviceManagerActivity activity) {
        return activity.emptyView;
    }

    static TextView getTipView(MXDeviceManagerActivity activity) {
        return activity.tipView;
    }

    /**
     * Replaces the whole list on success. A null or empty result shows the empty view and hides
     * the tip and the edit button.
     */
    private void loadDevices() {

        progressBar.setVisibility(View.VISIBLE);
        DeviceManagerService service = new DeviceManagerService();
        service.getDevices(new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                progressBar.setVisibility(View.GONE);
                // The service result is cast to a list of DeviceManager without checking, so the
                // service must deliver that type.
                List<DeviceManager> deviceResultList = (List<DeviceManager>) result;
                if (deviceResultList != null && !deviceResultList.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    tipView.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    // Clearing and refilling the list keeps the adapter's reference valid.
                    devices.clear();
                    devices.addAll(deviceResultList);
                    adapter.notifyDataSetChanged();

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    tipView.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * The progress dialog is created lazily on the first delete and reused afterwards. The
     * accessor getProgressDialog returns null before then.
     */
    private void deleteDevice(int position) {
        final DeviceManager manager = devices.get(position);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(this,R.style.MXCustomDialog);
            progressDialog.setCancelableOptions(false, false);
        }
        // Showing is skipped if the dialog is already up, so a second delete started while one is
        // running does not reset its status.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setStatus(true, getString(R.string.mx_deleting), getString(R.string.mx_completed));
        }
        DeviceManagerService service = new DeviceManagerService();
        // The device object itself is passed along. RemoveDeviceRunnable later removes that same
        // object from devices, not an index.
        service.deleteDevice(manager.getId(), new DeleteCallback(this,this, manager));

    }

    /**
     * The position is captured when the dialog opens. The delete later reads devices.get(position)
     * again, so the list must not change in between.
     */
    private void showDeleteDialog(final int position) {
        DeviceManager manager = devices.get(position);
        WBSysUtils.showSystemDialog(this, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_sys_setting_divice_manager_delete_tip),
                getString(R.string.mx_delete), getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确认
                        deleteDevice(position);
                    }
                }, null, true);
    }

    /**
     * Each call flips the mode. The button label always names the next action, and the adapter is
     * redrawn to show or hide its edit controls.
     */
    private void refreshView() {
        editMode = !editMode;
        adapter.setEditMode(editMode);
        if (editMode) {
            editButton.setText(getString(R.string.mx_complete));
        } else {
            editButton.setText(getString(R.string.mx_common_edit));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CODE) {

            if (data == null) {
                return;
            }
            boolean isChanged = data.getBooleanExtra(MXDeviceDetailActivity.EXTRA_IS_CHANGE,false);
            if(isChanged){
                // The position is the one sent to the detail screen. The returned device replaces
                // the entry at that index, so row order is kept.
                int position = data.getIntExtra(MXDeviceDetailActivity.EXTRA_POSITION,0);
                DeviceManager device =(DeviceManager) data.getSerializableExtra(MXDeviceDetailActivity.EXTRA_DEVICE);
                devices.set(position,device);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_device_manager_layout);
        emptyView = (TextView)findViewById(R.id.tv_nodata);
        tipView = (TextView) findViewById(R.id.mx_device_manager_tip);

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        //监听事件
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editButton = (Button) findViewById(R.id.title_right_button);
        // The edit button starts visible, but loadDevices hides it when no devices come back.
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(getString(R.string.mx_common_edit));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshView();
            }
        });

        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.mx_sys_setting_divice_manager);

        listView = (ListView) findViewById(R.id.mx_device_manager_list_view);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        // The adapter shares the devices list, so later clear/add/remove calls on it show up after
        // notifyDataSetChanged.
        adapter = new DeviceManagerAdapter(this, devices);
        adapter.setOnDeleteListener(new DeviceManagerAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                showDeleteDialog(position);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceManager manager = devices.get(position);
                if(null != manager){
                    MXDeviceDetailActivity.start(MXDeviceManagerActivity.this,REQUEST_CODE,position,manager);
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                showDeleteDialog(position);
                return true;
            }
        });

        // The list is loaded once, when the screen is created. Later changes come only from local
        // updates, not from reloading.
        loadDevices();
    }

}
