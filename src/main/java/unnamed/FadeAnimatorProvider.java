/*
 * Supplies one alpha animator per item view that fades it from a start alpha, zero by default, to
 * fully opaque.
 */
package unnamed;

import com.chad.library.adapter.base.animation.BaseAnimation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class FadeAnimatorProvider implements BaseAnimation {
    private static final float DEFAULT_START_ALPHA = 0.0f;
    private final float startAlpha;

    public FadeAnimatorProvider() {
        this(DEFAULT_START_ALPHA);
    }

    public FadeAnimatorProvider(float startAlpha) {
        this.startAlpha = startAlpha;
    }

    @Override
    public Animator[] animators(View view) {
        // "alpha" maps to View.setAlpha; a start alpha of 1 would give no visible change.
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{this.startAlpha, 1.0f})};
    }
}
