/*
 * Declares an item that exposes a name and whether it is ready.
 */
package unnamed;

interface Named {

    String getName();
    boolean isReady();
}
