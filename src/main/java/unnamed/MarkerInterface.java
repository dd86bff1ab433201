/*
 * Declares an empty package-private interface; implementing it adds no methods.
 */
package unnamed;

interface MarkerInterface {}
