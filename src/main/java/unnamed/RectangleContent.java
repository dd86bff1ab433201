/*
 * Each of the three animations is created from the shape, registered with the layer and listened
 * to. Any change clears isPathValid and asks the drawable to redraw. getPath rebuilds the path
 * lazily on its next call and reuses it until another change, so several reads between changes
 * cost one build.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;

import java.util.List;

/**
 * The path of a RectangleShape: a rectangle of the animated size centred on the animated
 * position, its corners rounded by the animated radius (at most half the shorter side). The path
 * is rebuilt after any of the three animations changes.
 */
public class RectangleContent implements PathContent, Animatable.AnimationListener {

    /**
     * Reused across rebuilds; reset clears it before each new rectangle is added.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();

    private final String name;
    private final LottieDrawable lottieDrawable;
    private final Animatable<?, PointF> positionAnimation;
    private final Animatable<?, PointF> sizeAnimation;
    private final Animatable<?, Float> cornerRadiusAnimation;

    /**
     * Starts false, so the first getPath builds the path.
     */
    private boolean isPathValid;

    public RectangleContent(LottieDrawable lottieDrawable, com.airbnb.lottie.model.layer.a layer, RectangleShape shape) {
        this.name = shape.getName();
        this.lottieDrawable = lottieDrawable;
        positionAnimation = shape.getPosition().createAnimation();
        sizeAnimation = shape.getSize().createAnimation();
        cornerRadiusAnimation = shape.getCornerRadius().createAnimation();

        layer.h(positionAnimation);
        layer.h(sizeAnimation);
        layer.h(cornerRadiusAnimation);

        positionAnimation.addUpdateListener(this);
        sizeAnimation.addUpdateListener(this);
        cornerRadiusAnimation.addUpdateListener(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onValueChanged() {
        // Only marks the path stale; the rebuild waits for the next getPath.
        isPathValid = false;
        lottieDrawable.invalidateSelf();
    }

    /** The rectangle takes nothing from the contents around it. */
    @Override
    public void setContents(List<Content2> contentsBefore, List<Content2> contentsAfter) {
    }

    @Override
    public Path getPath() {
        if (isPathValid) {
            return path;
        }
        path.reset();

        PointF size = sizeAnimation.getValue();
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;
        Float cornerRadius = cornerRadiusAnimation.getValue();
        // A null radius means square corners.
        float radius = cornerRadius == null ? 0f : cornerRadius;
        float maxRadius = Math.min(halfWidth, halfHeight);
        // Example: a size of 100 by 40 gives half sides 50 and 20, so a radius of 30 is cut to 20
        // and the short ends become full semicircles.
        if (radius > maxRadius) {
            radius = maxRadius;
        }

        PointF position = positionAnimation.getValue();
        // Example: position (10, 10) and size 100 by 40 give left -40, top -10, right 60 and
        // bottom 30.
        rect.set(position.x - halfWidth, position.y - halfHeight, position.x + halfWidth, position.y + halfHeight);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);

        isPathValid = true;
        return path;
    }
}
