/*
 * Mutable pair of public float coordinates, both starting at zero.
 */
package unnamed;

public class FloatPoint {

    public float x;
    public float y;
}
