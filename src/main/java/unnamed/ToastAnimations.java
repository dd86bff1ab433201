/*
 * Builds the AnimatorSet an XToast appears and disappears with. A non-zero id is inflated from
 * that animator resource and aimed at the toast's view. Id 0 gives a 300 ms fade combined with a
 * slide that spans the view's measured height.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The animations an XToast appears and disappears with: the given animator resource, or, for id
 * 0, a fade with a short slide up (in) or down (out).
 */
public final class ToastAnimations {

    private static final long DURATION = 300;

    private ToastAnimations() {
    }

    public static AnimatorSet createInAnimator(XToast toast, int animId) {
        View view = toast.getView();
        if (animId != 0) {
            return load(view, animId);
        }
        AnimatorSet set = new AnimatorSet();
        // The view starts one measured height lower and rises into place, so a 48 px view moves
        // from 48 to 0 while fading in; an unmeasured view has height 0 and only fades.
        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0f));
        set.setDuration(DURATION);
        return set;
    }

    public static AnimatorSet createOutAnimator(XToast toast, int animId) {
        View view = toast.getView();
        if (animId != 0) {
            return load(view, animId);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0f, view.getMeasuredHeight()));
        set.setDuration(DURATION);
        return set;
    }

    private static AnimatorSet load(View view, int animId) {
        // The cast needs the resource's root to be a set, and setTarget points every animator in
        // that set at the view.
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), animId);
        set.setTarget(view);
        return set;
    }
}
