/*
 * Builds an android.graphics.Path outline for a rounded-rectangle speech bubble with a triangular
 * arrow on one edge. Callers set values through chained setters and then call build, which resets
 * the single Path the builder owns and passes control to one of four edge tracers chosen by
 * direction. Each tracer first asks computeArrowPosition where along its edge the arrow tip sits.
 * It then draws the body inset by arrowSize on that edge, rounds every corner with a relative
 * quadratic curve and closes the outline. Width and height start at zero, so they must be set
 * before build for a visible shape.
 */
package unnamed;

import android.graphics.Path;

public class BubblePathBuilder {
    private int width;
    private int height;
    private int gravity;
    private int direction;
    private float cornerRadius;
    private float arrowSize;
    private float arrowWidth;
    private float arrowPosition;
    private float offset;

    /**
     * Reused by every build; build returns this same object, so a later build resets and redraws a
     * Path handed out earlier.
     */
    private Path path;

    private BubblePathBuilder() {
        path = new Path();
        arrowPosition = 0;
        cornerRadius = 40;
        arrowSize = 20;
        arrowWidth = 40;
        offset = 100;
        // These defaults put the arrow on the bottom edge (direction 3), centred, because gravity
        // 257 makes computeArrowPosition return the edge midpoint.
        gravity = 257;
        direction = 3;
    }

    public static BubblePathBuilder create() {
        return new BubblePathBuilder();
    }

    private void prepare() {
    }

    private void addBottomArrow() {
        arrowPosition = computeArrowPosition();

        // The body ends arrowSize above the bottom. The outline runs clockwise, and along the
        // bottom it goes right to left through the arrow base, down to the tip at (arrowPosition,
        // height) and back up.
        path.moveTo(cornerRadius, 0);
        path.lineTo(width - cornerRadius, 0);
        path.rQuadTo(cornerRadius, 0, cornerRadius, cornerRadius);
        path.lineTo(width, height - cornerRadius - arrowSize);
        path.rQuadTo(0, cornerRadius, -cornerRadius, cornerRadius);
        path.lineTo(arrowPosition + arrowWidth * 0.5f, height - arrowSize);
        path.lineTo(arrowPosition, height);
        path.lineTo(arrowPosition - arrowWidth * 0.5f, height - arrowSize);
        path.lineTo(cornerRadius, height - arrowSize);
        path.rQuadTo(-cornerRadius, 0, -cornerRadius, -cornerRadius);
        path.lineTo(0, cornerRadius);
        path.rQuadTo(0, -cornerRadius, cornerRadius, -cornerRadius);
        path.close();
    }

    private void addLeftArrow() {
        arrowPosition = computeArrowPosition();

        // The body starts at x = arrowSize, and the tip at (0, arrowPosition) is traced upward
        // along the left edge, so arrowPosition counts from the top.
        path.moveTo(cornerRadius + arrowSize, 0);
        path.lineTo(width - cornerRadius, 0);
        path.rQuadTo(cornerRadius, 0, cornerRadius, cornerRadius);
        path.lineTo(width, height - cornerRadius);
        path.rQuadTo(0, cornerRadius, -cornerRadius, cornerRadius);
        path.lineTo(cornerRadius + arrowSize, height);
        path.rQuadTo(-cornerRadius, 0, -cornerRadius, -cornerRadius);
        path.lineTo(arrowSize, arrowPosition + arrowWidth * 0.5f);
        path.lineTo(0, arrowPosition);
        path.lineTo(arrowSize, arrowPosition - arrowWidth * 0.5f);
        path.lineTo(arrowSize, cornerRadius);
        path.rQuadTo(0, -cornerRadius, cornerRadius, -cornerRadius);
        path.close();
    }

    private void addRightArrow() {
        arrowPosition = computeArrowPosition();

        path.moveTo(cornerRadius, 0);
        // The body ends at width - arrowSize, with the tip at (width, arrowPosition) traced
        // downward along the right edge.
        path.lineTo(width - cornerRadius - arrowSize, 0);
        path.rQuadTo(cornerRadius, 0, cornerRadius, cornerRadius);
        path.lineTo(width - arrowSize, arrowPosition - arrowWidth * 0.5f);
        path.lineTo(width, arrowPosition);
        path.lineTo(width - arrowSize, arrowPosition + arrowWidth * 0.5f);
        path.lineTo(width - arrowSize, height - cornerRadius);
        path.rQuadTo(0, cornerRadius, -cornerRadius, cornerRadius);
        path.lineTo(cornerRadius, height);
        path.rQuadTo(-cornerRadius, 0, -cornerRadius, -cornerRadius);
        path.lineTo(0, cornerRadius);
        path.rQuadTo(0, -cornerRadius, cornerRadius, -cornerRadius);
        path.close();
    }

    private void addTopArrow() {
        arrowPosition = computeArrowPosition();

        // The body starts at y = arrowSize, the tip at (arrowPosition, 0) is traced left to right,
        // and the left edge rejoins the top corner at cornerRadius + arrowSize.
        path.moveTo(cornerRadius, arrowSize);
        path.lineTo(arrowPosition - arrowWidth * 0.5f, arrowSize);
        path.lineTo(arrowPosition, 0);
        path.lineTo(arrowPosition + arrowWidth * 0.5f, arrowSize);
        path.lineTo(width - cornerRadius, arrowSize);
        path.rQuadTo(cornerRadius, 0, cornerRadius, cornerRadius);
        path.lineTo(width, height - cornerRadius);
        path.rQuadTo(0, cornerRadius, -cornerRadius, cornerRadius);
        path.lineTo(cornerRadius, height);
        path.rQuadTo(-cornerRadius, 0, -cornerRadius, -cornerRadius);
        path.lineTo(0, cornerRadius + arrowSize);
        path.rQuadTo(0, -cornerRadius, cornerRadius, -cornerRadius);
        path.close();
    }

    private Path createPath() {
        // Clears the previous outline; a direction outside 0 to 3 matches no case and yields an
        // empty path.
        path.reset();
        // direction: 0 = left, 1 = top, 2 = right, 3 = bottom
        switch (direction) {
            case 0:
                addLeftArrow();
                break;
            case 1:
                addTopArrow();
                break;
            case 2:
                addRightArrow();
                break;
            case 3:
                addBottomArrow();
                break;
        }
        return path;
    }

    private float computeArrowPosition() {
        // Measures along the edge that carries the arrow: width for the top and bottom, height for
        // the left and right.
        float length = direction == 3 || direction == 1
                ? width
                : height;
        float directionFactor = direction == 0 || direction == 3
                ? 1
                : -1;
        float gravityFactor = gravity == 256
                ? 1
                : gravity == 257
                ? 0
                : -1;
        // Gravity 257 gives the midpoint; otherwise the tip sits offset + arrowWidth/2 from one
        // end, and the product of the two signs picks which end. Example: width 300, offset 100,
        // arrowWidth 40, direction 3 gives 150 + 30 = 180 for gravity 256 and 150 - 30 = 120 for
        // any other value; on the top edge the sign flips, so 256 gives 120.
        return 0.5f * length
                + gravityFactor * directionFactor * (0.5f * length - offset - 0.5f * arrowWidth);
    }

    public BubblePathBuilder setArrowSize(float arrowSize) {
        this.arrowSize = arrowSize;
        return this;
    }

    public BubblePathBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BubblePathBuilder setOffset(float offset) {
        this.offset = offset;
        return this;
    }

    public BubblePathBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public Path build() {
        prepare();
        return createPath();
    }

    public BubblePathBuilder setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        return this;
    }

    public BubblePathBuilder setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public BubblePathBuilder setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public BubblePathBuilder setWidth(int width) {
        this.width = width;
        return this;
    }
}
