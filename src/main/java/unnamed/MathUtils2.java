package unnamed;

/**
 * Math helpers of the path trimming.
 */
public final class MathUtils2 {

    private MathUtils2() {
    }

    /**
     * Modulo whose result has the sign of y: floorMod(110, 100) is 10 and floorMod(-10, 100) is 90.
     */
    public static float floorMod(float x, float y) {
        return x - y * (float) Math.floor(x / y);
    }
}
