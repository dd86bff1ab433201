/*
 * Integer constants for two synthesis modes, with the values 1 and 2.
 */
package unnamed;

public class SynthesisModes {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
}
