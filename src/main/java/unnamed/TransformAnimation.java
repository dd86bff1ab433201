/*
 * Turns a layer's animatable transform into a set of keyframe animations and composes their
 * current values into a Matrix. The constructor creates one animation per property. addAnimations
 * and addUpdateListener attach them to a layer and to a listener, setProgress moves them together,
 * and getMatrix or getMatrixForProgress read their values. Start and end opacity are optional, and
 * every method skips them when null. Both matrix getters reset and return the same Matrix field,
 * so each call overwrites the previous result.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.Nullable;

public class TransformAnimation {

    private final Matrix matrix = new Matrix();

    private final Animatable<PointF, PointF> position;
    private final Animatable<?, PointF> anchor;
    private final Animatable<PointHelper, PointHelper> scale;
    private final Animatable<Float, Float> rotation;
    private final Animatable<Integer, Integer> opacity;
    @Nullable private final Animatable<?, Float> startOpacity;
    @Nullable private final Animatable<?, Float> endOpacity;

    public TransformAnimation(AnimatableTransform animatableTransform) {
        // The position field is built from getAnchorPoint and the anchor field from getPosition;
        // getMatrix translates forward by anchor and backward by position.
        this.position = animatableTransform.getAnchorPoint().createAnimation();
        this.anchor = animatableTransform.getPosition().createAnimation();
        this.scale = animatableTransform.getScale().createAnimation();
        this.rotation = animatableTransform.getRotation().createAnimation();
        this.opacity = animatableTransform.getOpacity().createAnimation();
        if (animatableTransform.getStartOpacity() != null) {
            this.startOpacity = animatableTransform.getStartOpacity().createAnimation();
        } else {
            this.startOpacity = null;
        }
        if (animatableTransform.getEndOpacity() != null) {
            this.endOpacity = animatableTransform.getEndOpacity().createAnimation();
        } else {
          this.endOpacity = null;
        }
    }

    public void addAnimations(com.airbnb.lottie.model.layer.a layer) {
        layer.h(position);
        layer.h(anchor);
        layer.h(scale);
        layer.h(rotation);
        layer.h(opacity);

        if (startOpacity != null) {
            layer.h(startOpacity);
        }
        if (endOpacity != null) {
            layer.h(endOpacity);
        }
    }

    public void addUpdateListener(Animatable.AnimationListener listener) {
        position.addUpdateListener(listener);
        anchor.addUpdateListener(listener);
        scale.addUpdateListener(listener);
        rotation.addUpdateListener(listener);
        opacity.addUpdateListener(listener);
        if (startOpacity != null) {
            startOpacity.addUpdateListener(listener);
        }
        if (endOpacity != null) {
            endOpacity.addUpdateListener(listener);
        }
    }

    /**
     * Properties are matched by identity against DefaultValues keys. An optional-opacity key whose
     * animation is absent, or any unknown key, returns false and changes nothing. The casts are
     * unchecked, so the callback's type must suit the matched animation.
     */
    public <T> boolean setValueCallback(T property, @Nullable AnimatedValue<T> callback) {
        if (property == DefaultValues.pointA) {
            position.setValueCallback((AnimatedValue<PointF>) callback);
        } else if (property == DefaultValues.pointB) {
            anchor.setValueCallback((AnimatedValue<PointF>) callback);
        } else if (property == DefaultValues.pointHelper) {
            scale.setValueCallback((AnimatedValue<PointHelper>) callback);
        } else if (property == DefaultValues.floatOne) {
            rotation.setValueCallback((AnimatedValue<Float>) callback);
        } else if (property == DefaultValues.valueThree) {
            opacity.setValueCallback((AnimatedValue<Integer>) callback);
        } else if (property == DefaultValues.floatTwelve && startOpacity != null) {
            startOpacity.setValueCallback((AnimatedValue<Float>) callback);
        } else if (property == DefaultValues.floatTwelveAlias && endOpacity != null) {
            endOpacity.setValueCallback((AnimatedValue<Float>) callback);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Each pre-operation multiplies on the right, so points are transformed in reverse order:
     * shifted by -position, scaled, rotated, then shifted by anchor. Steps with no effect are
     * skipped; for example, scale (1, 1) or rotation 0 adds nothing.
     */
    public Matrix getMatrix() {
        matrix.reset();

        PointF anchor = this.anchor.getValue();
        if (anchor.x != 0 || anchor.y != 0) {
            matrix.preTranslate(anchor.x, anchor.y);
        }

        float rotation = this.rotation.getValue();
        if (rotation != 0) {
            matrix.preRotate(rotation);
        }

        PointHelper scale = this.scale.getValue();
        if (scale.getX() != 1 || scale.getY() != 1) {
            matrix.preScale(scale.getX(), scale.getY());
        }

        PointF position = this.position.getValue();
        if (position.x != 0 || position.y != 0) {
            matrix.preTranslate(-position.x, -position.y);
        }
        return matrix;
    }

    /**
     * Scales each step from identity by progress. Translation is anchor * progress, and scale is
     * raised to the power of progress, so scale 4 at progress 0.5 gives 2. Rotation is rotation *
     * progress around position. It reads the current animation values and does not call
     * setProgress itself.
     */
    public Matrix getMatrixForProgress(float progress) {
        PointF anchor = this.anchor.getValue();
        PointF position = this.position.getValue();
        PointHelper scale = this.scale.getValue();
        Float rotation = this.rotation.getValue();
        matrix.reset();
        matrix.preTranslate(anchor.x * progress, anchor.y * progress);
        matrix.preScale((float) Math.pow(scale.getX(), progress), (float) Math.pow(scale.getY(), progress));
        matrix.preRotate(rotation * progress, position.x, position.y);
        return matrix;
    }

    public Animatable<?, Integer> getOpacityAnimation() {
        return opacity;
    }

    @Nullable public Animatable<?, Float> getStartOpacity() {
        return startOpacity;
    }

    @Nullable public Animatable<?, Float> getEndOpacity() {
        return endOpacity;
    }

    /**
     * Drives every animation to the same progress, so the next getMatrix call reflects one
     * consistent frame.
     */
    public void setProgress(float progress) {
        position.setProgress(progress);
        anchor.setProgress(progress);
        scale.setProgress(progress);
        rotation.setProgress(progress);
        opacity.setProgress(progress);
        if (startOpacity != null) {
            startOpacity.setProgress(progress);
        }
        if (endOpacity != null) {
            endOpacity.setProgress(progress);
        }
    }
}
