/*
 * Immutable axis-aligned rectangle with its center worked out once, offering point-containment and
 * overlap tests.
 */
package unnamed;

public final class Bounds {
    public final double left;
    public final double top;
    public final double right;
    public final double bottom;
    public final double centerX;
    public final double centerY;

    /**
     * The arguments come in the order left, right, top, bottom, unlike the fields: (0, 4, 2, 6)
     * gives center (2, 4).
     */
    public Bounds(double left, double right, double top, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.centerX = (left + right) / 2.0;
        this.centerY = (top + bottom) / 2.0;
    }

    public final boolean contains(double px, double py) {
        // Every edge is inclusive, so a point on the border counts as inside.
        return this.left <= px && px <= this.right && this.top <= py && py <= this.bottom;
    }

    public final boolean intersects(Bounds other) {
        double oleft = other.left;
        double oright = other.right;
        double otop = other.top;
        double obottom = other.bottom;
        // The comparisons are strict, so a box ending at x 4 and one starting at x 4 do not
        // intersect.
        return oleft < this.right && this.left < oright && otop < this.bottom && this.top < obottom;
    }
}
