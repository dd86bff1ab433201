package com.welbefen.kit.internal.common;

import android.content.Context;
import android.os.Handler;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * Handles the result of a delete. Made with a device activity, it handles the result of deleting
 * one device and holds the activity and the device object to remove. Made with a DeleteConfirmListener,
 * on server confirmation it shows a toast and drops the deleted item from the safety deposit box list;
 * a failure then gets only the default handling.
 */
class DeleteCallback extends WBViewCallBack{

    final MXDeviceManagerActivity activity;
    final DeviceManager manager;
    final DeleteConfirmListener listener;

    DeleteCallback(MXDeviceManagerActivity activity,Context context, DeviceManager manager) {
        super(context);
        this.activity = activity;
        this.manager = manager;
        this.listener = null;
    }

    DeleteCallback(DeleteConfirmListener listener, Context context) {
        super(context);
        this.listener = listener;
        this.activity = null;
        this.manager = null;
    }

    @Override
    public void failure(MXError error) {
        if (listener != null) {
            super.failure(error);
            return;
        }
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
        if (listener != null) {
            WBSysUtils.toast(this.listener.activity, R.string.mx_safety_deposit_box_delete, 0);
            SafetyDepositBoxNewActivity.removeFromList(this.listener.activity, this.listener.object);
            return;
        }
        super.success(result);
        if (MXDeviceManagerActivity.getProgressDialog(activity) != null && MXDeviceManagerActivity.getProgressDialog(activity).isShowing()) {

            Handler handler = new Handler();
            handler.postDelayed(new DismissDialogRunnable(this), 1000);
        }
    }


}
