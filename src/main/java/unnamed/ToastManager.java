/*
 * Queues XToasts and shows them one at a time on the main looper. show adds a toast to the queue
 * and starts it only when none is showing. showNext attaches the toast's view, starts its in
 * animation and schedules dismiss after the toast's duration. dismiss runs the out animation, then
 * remove detaches the view, calls the dismiss listener and moves on. current holds the toast on
 * screen and is null when none is showing.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * Shows XToasts one at a time, in the order they were shown: each runs its in animation, stays
 * for its duration, runs its out animation and is removed before the next appears.
 */
public class ToastManager {

    private static volatile ToastManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<XToast> queue = new LinkedList<>();
    private XToast current;

    private ToastManager() {
    }

    public static ToastManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    public void show(XToast toast) {
        queue.add(toast);
        if (current == null) {
            showNext();
        }
    }

    private void showNext() {
        current = queue.poll();
        if (current == null) {
            return;
        }
        final XToast toast = current;
        ViewGroup container = toast.getContainer();
        // A view that already has a parent is not added a second time.
        if (container != null && toast.getView().getParent() == null) {
            container.addView(toast.getView());
        }
        AnimatorSet in = toast.getInAnimator();
        if (in != null) {
            in.start();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss(toast);
            }
        }, toast.getDuration());
    }

    public void dismiss(final XToast toast) {
        // A toast that is not on screen is only taken out of the queue, so dismissing it early
        // means it never appears.
        if (toast != current) {
            queue.remove(toast);
            return;
        }
        AnimatorSet out = toast.getOutAnimator();
        // Without an out animation, the toast is removed at once.
        if (out == null) {
            remove(toast);
            return;
        }
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                remove(toast);
            }
        });
        out.start();
    }

    private void remove(XToast toast) {
        // A second removal of a toast that is already gone, for example after dismiss was called
        // twice, stops here instead of advancing the queue again.
        if (toast != current) {
            return;
        }
        ViewGroup container = toast.getContainer();
        if (container != null) {
            container.removeView(toast.getView());
            if (toast.getParentView() != null) {
                toast.getParentView().removeView(container);
            }
        }
        if (toast.getOnDismissListener() != null) {
            toast.getOnDismissListener().onDismiss(toast);
        }
        // current is cleared before showNext, so the next queued toast, or null when the queue is
        // empty, becomes current.
        current = null;
        showNext();
    }
}
