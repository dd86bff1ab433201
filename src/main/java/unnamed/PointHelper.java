package unnamed;

/**
 * A scale on the x and y axes; 1 on both leaves the size unchanged.
 */
public class PointHelper {
    private float x;
    private float y;

    public PointHelper(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointHelper() {
        this(1f, 1f);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
