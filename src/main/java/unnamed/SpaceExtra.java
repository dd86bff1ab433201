/*
 * Declares a single method returning an int, named as extra space.
 */
package unnamed;

public interface SpaceExtra {
  int getSpaceExtra();
}
