/*
 * Declares four queries: two boolean flags and two integer measures, size and length.
 */
package unnamed;

public interface SizedSource {

    public boolean isReady();

    public int size();

    public boolean isEnabled();

    public int length();
}
