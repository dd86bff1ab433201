/*
 * Animates a popup view in and out by fading, scaling and scrolling its content together from the
 * corner or edge chosen by the PopupAnimation value. destroy puts the view in its start state:
 * alpha 0.2 and scale 0 at once, then, after a post, a pivot and scroll offset based on its
 * measured size. show interpolates from those values to alpha 1, scale 1 and scroll 0, and hide
 * runs the same path backwards. scrollX and scrollY are set only when destroy's posted task runs,
 * so until then show and hide use 0.
 */
package unnamed;

import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.lxj.xpopup.enums.PopupAnimation;

public class ScrollAlphaAnimator extends BasePopup {

    /**
     * Both evaluators compute start + fraction × (end − start); the int one truncates the result
     * to an int.
     */
    FloatEvaluator floatEvaluator = new FloatEvaluator();
    IntEvaluator intEvaluator = new IntEvaluator();
    float startAlpha = 0.2f;
    /**
     * A start scale of 0 shrinks the view to its pivot point, so it grows out of the chosen corner
     * or edge.
     */
    float startScale = 0;
    int scrollX, scrollY;

    public ScrollAlphaAnimator(View target, PopupAnimation popupAnimation) {
        super(target, popupAnimation);
    }

    /**
     * The pivot is the corner or edge the content comes from, and the offset is a full measured
     * width or height toward that side, because a positive scrollTo value shifts content left or
     * up. With FromLeft and width 300, the content starts 300 px to the left and scrolls back to
     * 0. Animation values not listed leave the pivot and offsets unchanged.
     */
    private void applyPivotAndOffset() {
        switch (animation) {
            case ScrollAlphaFromLeftTop:
                target.setPivotX(0);
                target.setPivotY(0);
                scrollX = target.getMeasuredWidth();
                scrollY = target.getMeasuredHeight();
                break;
            case ScrollAlphaFromTop:
                target.setPivotX(target.getMeasuredWidth() / 2);
                target.setPivotY(0);
                scrollY = target.getMeasuredHeight();
                break;
            case ScrollAlphaFromRightTop:
                target.setPivotX(target.getMeasuredWidth());
                target.setPivotY(0);
                scrollX = -target.getMeasuredWidth();
                scrollY = target.getMeasuredHeight();
                break;
            case ScrollAlphaFromRight:
                target.setPivotX(target.getMeasuredWidth());
                target.setPivotY(target.getMeasuredHeight() / 2);
                scrollX = -target.getMeasuredWidth();
                break;
            case ScrollAlphaFromRightBottom:
                target.setPivotX(target.getMeasuredWidth());
                target.setPivotY(target.getMeasuredHeight());
                scrollX = -target.getMeasuredWidth();
                scrollY = -target.getMeasuredHeight();
                break;
            case ScrollAlphaFromBottom:
                target.setPivotX(target.getMeasuredWidth() / 2);
                target.setPivotY(target.getMeasuredHeight());
                scrollY = -target.getMeasuredHeight();
                break;
            case ScrollAlphaFromLeftBottom:
                target.setPivotX(0);
                target.setPivotY(target.getMeasuredHeight());
                scrollX = target.getMeasuredWidth();
                scrollY = -target.getMeasuredHeight();
                break;
            case ScrollAlphaFromLeft:
                target.setPivotX(0);
                target.setPivotY(target.getMeasuredHeight() / 2);
                scrollX = target.getMeasuredWidth();
                scrollY = 0;
                break;
        }
    }


    @Override
    public void show() {
        //执行一次属性动画
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedFraction already includes the interpolator's easing, so alpha, scroll
                // and scale ease together.
                float fraction = animation.getAnimatedFraction();
                target.setAlpha(floatEvaluator.evaluate(fraction, startAlpha, 1f));
                // With FromLeft and width 300, a fraction of 0.5 gives alpha 0.2 + 0.5 × 0.8 = 0.6
                // and scroll x 300 + 0.5 × (0 − 300) = 150.
                target.scrollTo(intEvaluator.evaluate(fraction, scrollX, 0), intEvaluator.evaluate(fraction, scrollY, 0));
                float scale = floatEvaluator.evaluate(fraction, startScale, 1f);
                target.setScaleX(scale);
                target.setScaleY(scale);

            }
        });
        animator.setDuration(duration).setInterpolator(new FastOutSlowInInterpolator());
        animator.start();
    }

    @Override
    public void hide() {
        //执行一次属性动画
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // This is the reverse of show and ends at the start alpha, scale and scroll offset.
                target.setAlpha(floatEvaluator.evaluate(fraction, 1f, startAlpha));
                target.scrollTo(intEvaluator.evaluate(fraction, 0, scrollX), intEvaluator.evaluate(fraction, 0, scrollY));
                float scale = floatEvaluator.evaluate(fraction, 1f, startScale);
                target.setScaleX(scale);
                target.setScaleY(scale);
            }
        });
        animator.setDuration(duration).setInterpolator(new FastOutSlowInInterpolator());
        animator.start();

    }

    private void resetState(){
    }
    @Override
    public void destroy() {
        // Scale 0 makes the view invisible at once, even though alpha is only lowered to 0.2.
        target.setAlpha(startAlpha);
        target.setScaleX(startScale);
        target.setScaleY(startScale);
        // The pivot and offsets depend on the measured size, so they are read on a later UI-thread
        // turn through post rather than right away.
        target.post(new Runnable() {
            @Override
            public void run() {
                applyPivotAndOffset();
                target.scrollTo(scrollX, scrollY);
            }
        });

    }
}
