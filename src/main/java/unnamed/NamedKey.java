/*
 * Key identified by a name string and typed by T; toString returns that name.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

final public class NamedKey<T> {
  private final String name;

  public NamedKey(@NotNull String name) {
    this.name = name;
  }

  @NotNull
  public String toString() {
    return this.name;
  }
}
