/*
 * Slides and fades a popup view in from one edge. destroy() must run before show() or hide(),
 * because until then both targets are 0. It records the current translation as the enter target,
 * makes the view transparent, and shifts it by its own measured size toward the configured side,
 * which becomes the exit target. show() and hide() animate to these targets with alpha 1 and 0.
 */
package unnamed;

import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Description: 移动动画
 */
public class PopupTranslateAnimator extends BasePopup {
    private float enterTranslationX, enterTranslationY, exitTranslationX, exitTranslationY;

    public PopupTranslateAnimator(View animView, PopupAnimation popupAnimation) {
        super(animView, popupAnimation);
    }

    /**
     * The view must already be measured. For example, a 300px-wide view with
     * TranslateAlphaFromLeft gets translationX -300. Other animation values move nothing, so the
     * enter and exit targets match.
     */
    private void applyInitialTranslation() {
        float screenWidth = ScreenUtils.getScreenWidth(target.getContext());
        float targetViewWidth = target.getMeasuredWidth();
        float screenHeight = ScreenUtils.getScreenHeight(target.getContext());
        float targetViewHeight = target.getMeasuredHeight();

        switch (animation) {
            case TranslateAlphaFromLeft:
                target.setTranslationX(-targetViewWidth);
                break;

            case TranslateAlphaFromRight:
                target.setTranslationX(targetViewWidth);
                break;

            case TranslateAlphaFromTop:
                target.setTranslationY(-targetViewHeight);
                break;

            case TranslateAlphaFromBottom:
                target.setTranslationY(targetViewHeight);
                break;
        }
    }

    @Override
    public void show() {
        target.animate()
                .translationX(enterTranslationX)
                .translationY(enterTranslationY)
                .alpha(1f)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(duration)
                .start();
    }

    @Override
    public void hide() {
        target.animate()
                .translationX(exitTranslationX)
                .translationY(exitTranslationY)
                .alpha(0f)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(duration)
                .start();
    }

    @Override
    public void destroy() {
        enterTranslationX = target.getTranslationX();
        enterTranslationY = target.getTranslationY();
        target.setAlpha(0f);
        applyInitialTranslation();
        exitTranslationX = target.getTranslationX();
        exitTranslationY = target.getTranslationY();
    }
}
