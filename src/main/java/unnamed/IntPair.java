/*
 * Mutable holder for two public int values, with no behaviour of its own.
 */
package unnamed;

public class IntPair {
    public int first;
    public int second;
}
