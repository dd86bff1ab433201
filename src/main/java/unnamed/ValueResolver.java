/*
 * Contract that maps a name to a resolved string value.
 */
package unnamed;

public interface ValueResolver {

    String resolve(String name);
}
