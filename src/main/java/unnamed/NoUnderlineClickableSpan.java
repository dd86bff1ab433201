/*
 * Clickable span for subclasses that supply the click action; it keeps the default link styling
 * but removes the underline and sets a fixed color.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    /**
     * 外观设置
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        //设置没下划线
        ds.setUnderlineText(false);
        //设置字体颜色
        ds.setColor(Color.parseColor("#808080"));
    }
}
