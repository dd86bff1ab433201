/*
 * Holds one global, mutable on/off switch that starts enabled.
 */
package unnamed;

public class FeatureFlags {

    public static boolean enabled = true;
}
