/*
 * Returns a new Slice.Builder made from the given builder by the platform constructor.
 */
package unnamed;

import android.app.slice.Slice;

public final class SliceBuilderCopier {
  public static Slice.Builder copyBuilder(Slice.Builder builder) {
    return new Slice.Builder(builder);
  }
}
