/*
 * Slides a popup target between an off-screen offset and its laid-out position with view property
 * animations, using a fast-out-slow-in curve and the base duration. show animates both
 * translations to 0; hide animates back to the offsets recorded by destroy.
 */
package unnamed;

import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * <p>
 * 使用属性动画，从不可见的位置移动到它本来的位置，从可见到可见的位置移动到它的不可见的位置，实现动画效果。
 */
public class TranslationPopupAnimator extends BasePopup {
    private float startTranslationX, startTranslationY;

    public TranslationPopupAnimator(View target, PopupAnimation popupAnimation) {
        super(target, popupAnimation);
    }

    private void applyInitialTranslation() {
        switch (animation) {
            case TranslateFromBottom:
                // From the bottom, the offset is the parent height minus the view's top: a parent
                // height of 1000 and a top of 800 give 200, which puts the view's top at the
                // parent's lower edge. From the top, -bottom moves the view's bottom edge to the
                // parent's top. Left and right mirror this on the x axis, and other animation
                // values leave the translation unchanged.
                target.setTranslationY(((View) target.getParent()).getMeasuredHeight() - target.getTop());
                break;
            case TranslateFromTop:
                target.setTranslationY(-target.getBottom());
                break;
            case TranslateFromLeft:
                target.setTranslationX(-target.getRight());
                break;
            case TranslateFromRight:
                target.setTranslationX(((View) target.getParent()).getMeasuredWidth() - target.getLeft());
                break;
        }
    }

    @Override
    public void show() {
        target.animate()
                .translationX(0)
                .translationY(0)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(duration)
                .start();
    }

    @Override
    public void hide() {
        target.animate()
                .translationX(startTranslationX)
                .translationY(startTranslationY)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(duration)
                .start();
    }

    @Override
    public void destroy() {
        applyInitialTranslation();
        startTranslationX = target.getTranslationX();
        startTranslationY = target.getTranslationY();
    }
}
