package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Convert dp to pixels.
 */
public class DpConverter {
  private final float density;
  
  public DpConverter (float density) {
    this.density = density;
  }
  
  @NonNull
  public static DpConverter fromScale(float density) {
    return new DpConverter(density);
  }
  
  @NonNull
  public static DpConverter fromContext(@NonNull Context activityContext) {
    return new DpConverter(activityContext.getResources().getDisplayMetrics().density);
  }
  
  /**
   * Convert from dip to pixels.
   * @param dp value to be converted
   * @return converted value
   */
  public int toPx(int dp) {
    // Adding 0.5 rounds to the nearest pixel instead of truncating. Example: 3dp at density 1.5 is
    // 4.5, which becomes 5.
    return (int) (dp * density + 0.5f);
  }
}
