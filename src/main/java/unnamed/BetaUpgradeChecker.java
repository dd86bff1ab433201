/*
 * Runs a beta-build upgrade check on a one-thread executor whenever the kit calls this listener.
 * The task stops early when no custom beta app id is stored or no user is signed in. Otherwise it
 * compares the time since that user's last check with a stored interval and, once the interval has
 * passed, starts AppUpdateChecker. The executor field is shared by the listener and the task, and
 * each exit path, including both update-check outcomes, shuts it down and sets it to null.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.client.core.ServiceError;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BetaUpgradeChecker implements MXKit.MXBetaAppCheckListener {
    // default check interval == 6 hours
    public static long checkInterval = 1000 * 60 * 60 * 6;//21600000

    ExecutorService executor;

    public BetaUpgradeChecker() {

    }

    @Override
    public void checkAppUpgrade(Context context) {
        // Each call builds a fresh single-thread executor, stores it in the shared field and then
        // queues the task; shutdown() later lets the running task finish but accepts no new work.
        executor = Executors.newSingleThreadExecutor();
        this.executor.execute(new UpgradeCheckTask(context));
    }

    class UpgradeCheckTask implements Runnable {
        Context mContext;

        public UpgradeCheckTask(Context context) {
            this.mContext = context;
        }

        @Override
        public void run() {
            // Without a configured beta app id there is nothing to check, so the executor is
            // released and the task ends.
            if (TextUtils.isEmpty(PreferenceUtils.getString(mContext, "mx_custom_beta_app_id"))) {
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                return;
            }
            MXCurrentUser currentUser = MXAPI.getInstance(mContext).currentUser();
            if (currentUser == null) {
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                return;
            }
            // The last check time is stored per account, keyed by the account id as a string.
            long lastCheckTime = LoginPrefs.getLastCheckTime(mContext, String.valueOf(currentUser.getAccountId()));
            long time = System.currentTimeMillis();
            checkInterval = PreferenceUtils.getLong(mContext, "mx_check_beta_version_interval");
            long diff = time - lastCheckTime;
            // The comparison is strictly greater: with an interval of 21600000 and a last check
            // 25200000 ms ago the check runs, while a gap of exactly 21600000 does not.
            if (diff > checkInterval) {
                AppUpdateChecker checker = new AppUpdateChecker();
                // Both outcomes release the executor only after the base callback has handled the
                // result.
                checker.checkUpdate(mContext, true, new ActivityCallbackBase(mContext) {
                    @Override
                    public void onFailure(ServiceError error) {
                        super.onFailure(error);
                        if (executor != null) {
                            executor.shutdown();
                            executor = null;
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        if (executor != null) {
                            executor.shutdown();
                            executor = null;
                        }
                    }
                });
            } else if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }
}
