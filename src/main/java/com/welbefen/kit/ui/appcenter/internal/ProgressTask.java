/*
 * Main-thread step that moves the listener's progress dialog to a reported value. Without a dialog
 * (none is built in silent mode), it does nothing.
 */
package com.welbefen.kit.ui.appcenter.internal;

class ProgressTask implements Runnable {
    final UpgradeListener listener;
    final int progress;

    ProgressTask(UpgradeListener upgradeListener, int i) {
        this.listener = upgradeListener;
        this.progress = i;
    }

    @Override
    public void run() {
        if (listener.progressDialog != null) {
            listener.progressDialog.setProgress(progress);
        }
    }
}
