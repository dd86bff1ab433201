package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class FadeAnimatorProvider implements b06 {
    private static final float DEFAULT_START_ALPHA = 0.0f;
    private final float startAlpha;

    public FadeAnimatorProvider() {
        this(DEFAULT_START_ALPHA);
    }

    public FadeAnimatorProvider(float startAlpha) {
        this.startAlpha = startAlpha;
    }

    @Override
    public Animator[] a(View view) {
        // Animates alpha from startAlpha to fully opaque; the default start of 0 gives a full
        // fade-in.
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{this.startAlpha, 1.0f})};
    }
}
