/*
 * Base class for a speech player that runs playback in subclasses and sends callbacks to a
 * listener. start stores the listener, clears the stopped flag and calls the subclass's
 * startPlayback. Subclasses report progress through notifyStart, notifyComplete and notifyError,
 * which post listener calls to the main looper unless the player is stopped. cancel sets the
 * stopped flag and then calls release. Subclasses set the ready and started flags, and isPlayable
 * is true only when both are set.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseSpeechPlayer {
    private boolean ready = false;
    private boolean started = false;
    private boolean stopped = false;
    private boolean listenerAttached = false;

    private PlayerListener listener;
    protected Context context;
    private ExceptionListener exceptionListener;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread, whatever thread
     * the subclass reports from.
     */
    private Handler mainHandler;

    public BaseSpeechPlayer(Context context, ExceptionListener exceptionListener) {
        this.context = context;
        this.exceptionListener = exceptionListener;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public interface PlayerListener {
        void onError(int errorCode, String message);

        void onComplete();

        void onStart();
    }

    public interface ExceptionListener {
        void onCatchException(Throwable throwable);
    }

    /**
     * The flag is set before release, so any notify call made during or after release returns
     * without posting.
     */
    public void cancel() {
        stopped = true;
        release();
    }

    protected void notifyError(final int errorCode, final String message) {
        // The flag is checked when the callback is posted, not when it runs, so a callback queued
        // before cancel is still delivered.
        if (stopped) {
            return;
        }

        if (listener != null) {
            postToMainThread(new Runnable() {
                public void run() {
                    listener.onError(errorCode, message);
                }
            });
        }
    }

    protected void postToMainThread(Runnable runnable) {
        this.mainHandler.post(runnable);
    }

    protected void handleException(Throwable throwable) {
        if (this.exceptionListener != null && throwable != null) {
            this.exceptionListener.onCatchException(throwable);
        }
    }

    public void start(PlayerListener listener) {
        this.listenerAttached = true;
        this.listener = listener;
        stopped = false;
        startPlayback();
    }

    /**
     * Does nothing until start has attached a non-null listener; it then restarts playback with
     * that same listener.
     */
    public void resume() {
        if (listenerAttached && listener != null) {
            stopped = false;
            startPlayback();
        }
    }

    protected void setReady(boolean ready) {
        this.ready = ready;
    }

    protected void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * True only when the subclass has set both flags, for example ready true and started false
     * gives false.
     */
    public boolean isPlayable() {
        return ready && started;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isStarted() {
        return started;
    }

    protected boolean isAvailable() {
        return true;
    }

    protected void notifyComplete() {
        if (stopped) {
            return;
        }

        if (listener != null) {
            postToMainThread(new Runnable() {
                public void run() {
                    listener.onComplete();
                }
            });
        }
    }

    protected void notifyStart() {
        if (stopped) {
            return;
        }

        if (listener != null) {
            postToMainThread(new Runnable() {
                public void run() {
                    listener.onStart();
                }
            });
        }

        cancel();
    }

    protected abstract void startPlayback();

    protected abstract void release();
}
