/*
 * Immutable model of an animated rectangle with a name, position, size and corner radius.
 * toContent turns it into a RectangleContent for the given drawable and layer, and the getters
 * expose the animatable values to that content.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

import android.graphics.PointF;

/**
 * 矩形，属性包括：位置，大小，圆角大小
 */
public class RectangleShape implements ContentModel {
    private final String name;
    private final AnimatablePointValue<PointF, PointF> position;
    private final PointKeyframeAnimation2 size;
    private final AnimatableFloatValue cornerRadius;

    public RectangleShape(String str, AnimatablePointValue<PointF, PointF> animatablePointValue, PointKeyframeAnimation2 pointKeyframeAnimation, AnimatableFloatValue animatableFloatValue) {
        this.name = str;
        this.position = animatablePointValue;
        this.size = pointKeyframeAnimation;
        this.cornerRadius = animatableFloatValue;
    }

    @Override
    public Content2 toContent(LottieDrawable lottieDrawable, com.airbnb.lottie.model.layer.a aVar) {
        return new RectangleContent(lottieDrawable, aVar, this);
    }

    public AnimatableFloatValue getCornerRadius() {
        return this.cornerRadius;
    }

    public String getName() {
        return this.name;
    }

    public AnimatablePointValue<PointF, PointF> getPosition() {
        return this.position;
    }

    public PointKeyframeAnimation2 getSize() {
        return this.size;
    }

    @Override
    public String toString() {
        // The string lists only position and size; the name and corner radius are left out.
        return "RectangleShape{position=" + this.position + ", size=" + this.size + '}';
    }
}
