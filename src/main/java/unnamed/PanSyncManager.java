/*
 * Process-wide starter for pan file sync. It picks a start time and sends one GET request, and the
 * results are left to SyncCallback. The syncing flag blocks overlapping runs. It is set here and
 * cleared through setSyncing by SyncCallback or SyncApplyRunnable, or here when there is no
 * current user identity. The start time is read from a preference keyed by identity id. It falls
 * back to the database's latest mtime when the stored value equals the literal
 * "NO_UNIQUE_IDENTIFIER", and it is "0" on reset. A start time of "0" marks a first sync, which
 * SyncApplyRunnable handles as a full listing.
 */
package unnamed;

import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.pan.db.PanStoreDatabase;

public class PanSyncManager {
    public static final String SYNC_TIME_KEY = "sync_pan_time";
    private boolean syncing = false;
    private static PanSyncManager instance;

    private PanSyncManager() {
    }

    /**
     * Static access for the callback and worker classes, so they can end a run from outside this
     * instance.
     */
    static void setSyncing(PanSyncManager manager, boolean syncing) {
        manager.syncing = syncing;
    }

    public static PanSyncManager getInstance() {
        // The instance is created on the first call and reused after that.
        if (instance == null) {
            instance = new PanSyncManager();
        }
        return instance;
    }

    public void syncPanFiles(boolean loading, boolean reset, WBViewCallBack viewCallBack) {
        // A call made while a sync is running returns without any callback, so its viewCallBack
        // never hears back.
        if (syncing) {
            return;
        }
        syncing = true;

        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            MXSharePreferenceUtils preferenceUtils = new MXSharePreferenceUtils(viewCallBack.getContext());
            String syncTime;
            if (!reset) {
                syncTime = preferenceUtils.getString(SYNC_TIME_KEY + "_" + account.getCurrentIdentity().getId());
                if (TextUtils.equals(syncTime, "NO_UNIQUE_IDENTIFIER")) {
                    syncTime = String.valueOf(PanStoreDatabase.getInstance(viewCallBack.getContext()).getLatestMtime());
                }
            } else {
                syncTime = "0";
            }

            // Reset, a stored "0", or a database mtime of 0 all make this true. For example, an
            // empty database falls back to "0" and is treated as a first sync.
            final boolean isFirstSync = TextUtils.equals(syncTime, "0");
            RequestBuilder2 requestBuilder = new RequestBuilder2();
            requestBuilder.setMethod(MXMethod.GET);
            if (!reset) {
                requestBuilder.setUrl(MXInterface.PAN_SYNC.insertParam(syncTime));
            } else {
                // On reset the URL gets 0 directly, which matches the syncTime of "0" set above.
                requestBuilder.setUrl(MXInterface.PAN_SYNC.insertParam(String.valueOf(0)));
            }
            requestBuilder.setHeaders(null);
            requestBuilder.setParams(null);
            requestBuilder.setShowLoading(loading);
            // The flags chosen here travel with the callback to SyncApplyRunnable, which uses them
            // to choose between a full listing and a delta.
            ApiCallback callback = new SyncCallback(PanSyncManager.this, reset, isFirstSync, viewCallBack, loading);
            callback.setViewCallBack(viewCallBack);
            new RequestExecutor(callback).execute(requestBuilder);
        } else {
            // With no user or identity, the flag is reset and viewCallBack is not called.
            syncing = false;
        }

    }
}
