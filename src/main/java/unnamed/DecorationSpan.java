/*
 * Character span that sets or clears underline and strike-through on the paint each time text is
 * drawn, based on the WXTextDecoration fixed at construction.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.annotation.NonNull;

import com.taobao.weex.ui.component.WXTextDecoration;

/**
 * A span that applies text-decoration styles
 */
public class DecorationSpan extends CharacterStyle implements UpdateAppearance {

  private final WXTextDecoration decoration;

  public DecorationSpan(@NonNull WXTextDecoration decoration) {
    this.decoration = decoration;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    // Each case sets both flags explicitly, clearing whichever one it does not want, so earlier
    // underline or strike-through settings never leak through.
    switch (decoration) {
      case NONE:
        ds.setUnderlineText(false);
        ds.setStrikeThruText(false);
        break;
      case UNDERLINE:
        ds.setUnderlineText(true);
        ds.setStrikeThruText(false);
        break;
      case LINETHROUGH:
        ds.setUnderlineText(false);
        ds.setStrikeThruText(true);
        break;
    }
  }
}
