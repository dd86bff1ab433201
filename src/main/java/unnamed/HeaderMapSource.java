/*
 * Returns a String-to-String header map for a given string argument.
 */
package unnamed;

import java.util.Map;

public interface HeaderMapSource {
    Map<String, String> getHeaders(String str);
}
