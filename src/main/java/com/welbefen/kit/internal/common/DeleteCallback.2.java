package com.welbefen.kit.internal.common;

import android.content.Context;
import android.os.Handler;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * Handles the result of deleting one device and holds the activity and the device object to
 * remove.
 */
class DeleteCallback extends WBViewCallBack{

    final MXDeviceManagerActivity activity;
    final DeviceManager manager;

    DeleteCallback(MXDeviceManagerActivity activity,Context context, DeviceManager manager) {
        super(context);
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void failure(MXError error) {
        if (MXDeviceManagerActivity.getProgressDialog(activity) != null && MXDeviceManagerActivity.getProgressDialog(activity).isShowing()) {
            MXDeviceManagerActivity.getProgressDialog(activity).dismiss();
        }
        super.failure(error);
    }

    /**
     * Removal only starts while the progress dialog is showing. After 1000 ms the dialog shows
     * completed, and 800 ms later the device is removed.
     */
    @Override
    public void success(Object result) {
        super.success(result);
        if (MXDeviceManagerActivity.getProgressDialog(activity) != null && MXDeviceManagerActivity.getProgressDialog(activity).isShowing()) {

            Handler handler = new Handler();
            handler.postDelayed(new DismissDialogRunnable(this), 1000);
        }
    }


}
