package unnamed;

import android.content.Context;

/**
 * The style values a view copies from another (CopyableView.copyFrom): alignment, text style,
 * padding and colour.
 */
public class BaseStyle {
    protected Context context;
    public int alignment;
    public int style;
    public int padding;
    public int color;

    public BaseStyle() {
    }

    public BaseStyle(Context context) {
        this.context = context;
    }
}
