/*
 * Null-safe emptiness check for string arrays: null and a length of zero both count as empty.
 */
package unnamed;

public class StringArrays {


    public static boolean isNullOrEmpty(String[] args) {
        return (args == null || args.length == 0);
    }
}
