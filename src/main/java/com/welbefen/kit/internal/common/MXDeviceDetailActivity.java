/*
 * Shows one device's name, OS version and last login time, and lets the user rename it through a
 * dialog. The device and its list position arrive as Intent extras from start(). A successful
 * rename goes to DeviceManagerService, and the device is refreshed from the server's JSON reply.
 * When any rename has succeeded, leaving by the title button or the Back key returns RESULT_OK.
 * That result carries the updated device and the same position, so the caller can replace its row
 * in place. Without a change, the screen simply finishes.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.DeviceManagerChangeNameDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import unnamed.DateUtils2;
import unnamed.DeviceManagerService;

public class MXDeviceDetailActivity extends BaseActivity {

    /**
     * These three keys are shared with MXDeviceManagerActivity, which reads the result extras
     * using the same constants.
     */
    public static final String EXTRA_DEVICE = "mx_device_message";
    public static final String EXTRA_POSITION = "mx_device_message_position";
    public static final String EXTRA_IS_CHANGE = "mx_device_message_is_change";
    /**
     * 标题栏UI组件
     */
    private TextView titleName = null;
    private ImageButton titleLeftButton = null;
    private ProgressBar progressBar;

    private TextView deviceNameView;
    private TextView deviceTypeView;
    private TextView lastLoginView;

    private DeviceManager device;

    private int position;

    /**
     * Set only after a successful server rename, and never reset. It decides whether leaving the
     * screen sends a result back.
     */
    private boolean changed=false;


    /**
     * The position is passed through untouched, so the caller can match the returned device to its
     * list row.
     */
    public static void start(Activity activity, int requestCode,int position, DeviceManager device){
        Intent intent = new Intent(activity, MXDeviceDetailActivity.class);
        intent.putExtra(EXTRA_DEVICE,device);
        intent.putExtra(EXTRA_POSITION,position);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Must run after initView, because it writes into the text views found there. Fields left
     * empty keep whatever text the layout defines.
     */
    private void loadDeviceFromIntent() {
        if (getIntent() == null) {
            return;
        }
        Intent intent = getIntent();
        // A missing position defaults to 0. The caller would then replace the first row on return.
        position = intent.getIntExtra(EXTRA_POSITION,0);
        device = (DeviceManager) intent.getSerializableExtra(EXTRA_DEVICE);
        if(null == device){
            return;
        }
        if (!TextUtils.isEmpty(device.getDevice_name())) {
            deviceNameView.setText(device.getDevice_name());
        }
        if (!TextUtils.isEmpty(device.getDevice_os_version())) {
            deviceTypeView.setText(device.getDevice_os_version());
        }
        if (!TextUtils.isEmpty(device.getLast_login_at())) {
            // The ISO timestamp is reformatted with a pattern taken from string resources, so its
            // display follows the app's locale resources.
            String time = DateUtils2.reformatIsoString(device.getLast_login_at(), getString(R.string.mx_device_manager_date_format));
            lastLoginView.setText(time);
        }
    }

    /**
     * Ids below 1 are treated as not yet saved on the server, and no request is sent for them.
     */
    private void updateDeviceName(String deviceName){
        if(null==device || device.getId() < 1){
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        DeviceManagerService service = new DeviceManagerService();
        // The progress bar shown above is hidden on both paths. On failure, it is hidden before
        // the base class handles the error.
        service.updateDeviceName(device.getId(), deviceName, new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                progressBar.setVisibility(View.GONE);
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // The flag is set even if the reply is empty, so the caller still receives a
                // result with the unchanged device.
                changed = true;
                JSONObject data = null;
                // The reply's toString is parsed as a JSON object. Every listed field of the local
                // device is overwritten, including the id.
                if (!TextUtils.isEmpty(result.toString())) {
                    data = JSON.parseObject(result.toString());
                    device.setId(data.getInteger("id"));
                    device.setDevice_name(data.getString("device_name"));
                    device.setDevice_os_version(data.getString("device_os_version"));
                    device.setDevice_uuid(data.getString("device_uuid"));
                    device.setLast_login_at(data.getString("last_login_at"));
                    deviceNameView.setText(device.getDevice_name());
                }
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    private void initView(){
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with a change mirrors the Back-key path in onKeyDown, so both exits
                // return the same result.
                if(changed){
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_IS_CHANGE,changed);
                    intent.putExtra(EXTRA_DEVICE,device);
                    intent.putExtra(EXTRA_POSITION,position);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }else {
                    finish();
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.mx_sys_setting_divice_manager);

        findViewById(R.id.ll_device_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label text is the baseline. A confirmed name equal to it closes the
                // dialog without a request.
                final String deviceName = deviceNameView.getText().toString();
                final DeviceManagerChangeNameDialog nameDialog = new DeviceManagerChangeNameDialog(MXDeviceDetailActivity.this,deviceName);
                nameDialog.setOnClickListener(new DeviceManagerChangeNameDialog.OnClickListener() {
                    @Override
                    public void onConfirmClick(String newName) {
                        // An empty name shows a hint and leaves the dialog open, so the user can
                        // retry.
                        if(TextUtils.isEmpty(newName)){
                            WBSysUtils.toast(MXDeviceDetailActivity.this, getString(R.string.mx_change_device_name_hint), Toast.LENGTH_SHORT);
                        }else {
                            if(!deviceName.equals(newName)){
                                updateDeviceName(newName);
                            }
                            if(nameDialog != null){
                                nameDialog.dismiss();
                            }
                        }
                    }
                });
                if(!nameDialog.isShowing()){
                    nameDialog.show();
                }

            }
        });

        // These views are assigned after the click listener is set. This is fine because the
        // listener reads deviceNameView only when clicked.
        deviceNameView = (TextView)findViewById(R.id.tv_device_name);
        deviceTypeView = (TextView)findViewById(R.id.tv_device_type);
        lastLoginView = (TextView)findViewById(R.id.tv_device_last_login_time);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_device_detail);
        // initView must come first: loadDeviceFromIntent writes into deviceNameView and the other
        // views, which are null until then.
        initView();
        loadDeviceFromIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a change sets the result and finishes, then returns false. Back without a
        // change falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(changed){
                Intent intent = new Intent();
                intent.putExtra(EXTRA_IS_CHANGE,changed);
                intent.putExtra(EXTRA_DEVICE,device);
                intent.putExtra(EXTRA_POSITION,position);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
