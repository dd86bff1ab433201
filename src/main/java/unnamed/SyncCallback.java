/*
 * Receives the result of the pan sync request and carries the reset, first-sync and loading flags
 * that PanSyncManager chose. A success starts a new thread running SyncApplyRunnable, which later
 * clears the syncing flag. A failure clears the flag at once.
 */
package unnamed;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class SyncCallback extends ApiCallback {
    final PanSyncManager manager;
    final boolean resetSync;
    final boolean initialSync;
    final WBViewCallBack viewCallback;
    final boolean showLoading;

    SyncCallback(final PanSyncManager manager_, final boolean resetSync_, final boolean initialSync_, final WBViewCallBack viewCallback_, final boolean showLoading_) {
        manager = manager_;
        resetSync = resetSync_;
        initialSync = initialSync_;
        viewCallback = viewCallback_;
        showLoading = showLoading_;
    }

    @Override
    public void failure(MXError error) {
        // The view callback hears about a failure only when showLoading is false. The syncing flag
        // is cleared in both cases.
        if (!showLoading) {
            viewCallback.failure(error);
        }
        PanSyncManager.setSyncing(manager, false);
    }

    @Override
    public void success(final Object response) {
        // Each success gets its own new thread, not a pooled one. The syncing flag stays set until
        // that thread finishes.
        new Thread(new SyncApplyRunnable(SyncCallback.this, response)).start();
    }
}
