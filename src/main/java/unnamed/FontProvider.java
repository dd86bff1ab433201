/*
 * Both lookups return null for every argument, so callers never get a typeface or a string from
 * it.
 */
package unnamed;

import android.graphics.Typeface;

public class FontProvider {
  public Typeface loadTypeface(String themePackageName){
    return null;
  }

  public String loadString(String key){
    return null;
  }
}
