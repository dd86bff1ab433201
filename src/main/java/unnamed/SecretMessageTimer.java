package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Burn-after-reading messages: once read, a secret message lives for its delay, counting down
 * each second on its bound view (through ViewUpdateManager), and is then deleted from the local
 * database.
 */
public class SecretMessageTimer {

    /**
     * How long a read secret message stays.
     */
    private static final long DELAY_MS = 10000;
    private static final long TICK_MS = 1000;

    private static volatile SecretMessageTimer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Message id to the time (ms since the epoch) its countdown ends.
     */
    private final Map<Integer, Long> endTimes = new HashMap<>();
    private final Map<Integer, Runnable> ticks = new HashMap<>();

    private SecretMessageTimer() {
    }

    public static SecretMessageTimer getInstance() {
        if (instance == null) {
            synchronized (SecretMessageTimer.class) {
                if (instance == null) {
                    instance = new SecretMessageTimer();
                }
            }
        }
        return instance;
    }

    public static long getDelay(Context context, ConversationMessage message) {
        return DELAY_MS;
    }

    /**
     * How long after being read the message may stay.
     */
    public static long getRemainingTime(Context context, ConversationMessage message) {
        return getDelay(context, message);
    }

    /**
     * Milliseconds left on the message's running countdown, or -1 when none runs.
     */
    public synchronized long getRemainingTime(int messageId) {
        Long end = endTimes.get(messageId);
        if (end == null) {
            return -1;
        }
        return Math.max(0, end - System.currentTimeMillis());
    }

    /**
     * Starts the countdown of a read secret message, from the time it was marked read. An unread
     * message, or one whose countdown already runs, is left alone.
     */
    public void startCountdown(Context context, ConversationMessage message) {
        if (message == null || message.isUnread()) {
            return;
        }
        long readTime = message.getMarkReadTime() != 0 ? message.getMarkReadTime() : System.currentTimeMillis();
        start(context, message.getMessage_id(), readTime + getDelay(context, message));
    }

    /**
     * Starts a full countdown now, after which the message is deleted.
     */
    public void startDestroyTimer(int messageId) {
        start(ContextProvider.getContext(), messageId, System.currentTimeMillis() + DELAY_MS);
    }

    private synchronized void start(final Context context, final int messageId, long endTime) {
        if (endTimes.containsKey(messageId)) {
            return;
        }
        endTimes.put(messageId, endTime);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                long remaining = getRemainingTime(messageId);
                if (remaining < 0) {
                    return;
                }
                ViewUpdateManager.getInstance().showDuration(context, messageId, remaining);
                if (remaining == 0) {
                    cancel(messageId);
                    destroy(context, messageId);
                } else {
                    handler.postDelayed(this, Math.min(TICK_MS, remaining));
                }
            }
        };
        ticks.put(messageId, tick);
        handler.post(tick);
    }

    private void destroy(Context context, int messageId) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        ChatDatabase.getInstance(context).deleteMessage(messageId, account.getCurrentIdentity().getId());
    }

    /**
     * Stops the message's countdown without deleting it.
     */
    public synchronized void cancel(int messageId) {
        endTimes.remove(messageId);
        Runnable tick = ticks.remove(messageId);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }

    public void cancelTimer(int messageId) {
        cancel(messageId);
    }
}
