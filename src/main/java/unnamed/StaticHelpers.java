/*
 * Has no members and only a private constructor, so it cannot be instantiated from outside.
 */
package unnamed;

public final class StaticHelpers {

  private StaticHelpers() {
  }
}
