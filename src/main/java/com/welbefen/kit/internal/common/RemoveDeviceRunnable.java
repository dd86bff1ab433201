/*
 * Performs the final step of a device deletion on the device list screen. It removes the deleted
 * device from the shared list and refreshes the adapter. It then toggles the empty view, tip and
 * edit button to match the remaining count, and dismisses the progress dialog. All of this is
 * reached through MXDeviceManagerActivity's static accessors, via the DeleteCallback held by the
 * DismissDialogRunnable that scheduled this one.
 */
package com.welbefen.kit.internal.common;

import android.view.View;

import com.welbefen.kit.internal.common.bean.DeviceManager;

import java.util.List;

class RemoveDeviceRunnable implements Runnable {

    final DismissDialogRunnable dismissRunnable;

    RemoveDeviceRunnable(DismissDialogRunnable dismissRunnable) {
        this.dismissRunnable = dismissRunnable;
    }

    @Override
    public void run() {
        // List.remove(Object) removes the first element equal to the deleted device. If none
        // matches, the list is unchanged.
        MXDeviceManagerActivity.getDevices(dismissRunnable.callback.activity).remove(dismissRunnable.callback.manager);
        MXDeviceManagerActivity.getAdapter(dismissRunnable.callback.activity).notifyDataSetChanged();

        // This is the same list that was just modified, so the visibility below reflects the count
        // after removal.
        List<DeviceManager> deviceResultList = MXDeviceManagerActivity.getDevices(dismissRunnable.callback.activity);
        if (deviceResultList != null && !deviceResultList.isEmpty()) {
            MXDeviceManagerActivity.getEmptyView(dismissRunnable.callback.activity).setVisibility(View.GONE);
            MXDeviceManagerActivity.getTipView(dismissRunnable.callback.activity).setVisibility(View.VISIBLE);
            MXDeviceManagerActivity.getEditButton(dismissRunnable.callback.activity).setVisibility(View.VISIBLE);
        } else {
            MXDeviceManagerActivity.getEmptyView(dismissRunnable.callback.activity).setVisibility(View.VISIBLE);
            MXDeviceManagerActivity.getTipView(dismissRunnable.callback.activity).setVisibility(View.GONE);
            MXDeviceManagerActivity.getEditButton(dismissRunnable.callback.activity).setVisibility(View.GONE);
        }

        // The dialog is dismissed last, after the list and views already show the new state.
        MXDeviceManagerActivity.getProgressDialog(dismissRunnable.callback.activity).dismiss();

    }
}
