/*
 * An Item that also exposes a name.
 */
package unnamed;

public interface NamedItem2 extends Item {
    String getName();
}
