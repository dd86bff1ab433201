/*
 * Holds one shared integer constant, ZERO, equal to 0.
 */
package unnamed;

public class Constants {
    /**
     * Int 常量 0
     */
    public static final int ZERO = 0;
}
