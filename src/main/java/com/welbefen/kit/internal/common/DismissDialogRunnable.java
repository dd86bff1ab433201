/*
 * Marks the device list screen's progress dialog as completed, then schedules a
 * RemoveDeviceRunnable to run 800 ms later.
 */
package com.welbefen.kit.internal.common;

import android.os.Handler;

import com.welbefen.kit.R;

class DismissDialogRunnable implements Runnable {

    final DeleteCallback callback;

    DismissDialogRunnable(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MXDeviceManagerActivity.getProgressDialog(callback.activity).setStatus(false, callback.activity.getString(R.string.mx_deleting), callback.activity.getString(R.string.mx_completed));

        Handler handler1 = new Handler();
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread. The delay keeps the completed status visible before the
        // row disappears.
        handler1.postDelayed(new RemoveDeviceRunnable(this), 800);

    }


}
