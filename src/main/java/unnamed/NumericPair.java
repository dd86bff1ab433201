/*
 * Mutable holder pairing one float with one int; both default to zero.
 */
package unnamed;

public class NumericPair {
    public float floatValue;
    public int intValue;
}
