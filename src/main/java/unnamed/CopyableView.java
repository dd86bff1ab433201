/*
 * Style holder that can copy alignment, style, padding and color from another BaseStyle and keeps
 * a reference to that source.
 */
package unnamed;

import android.content.Context;

public abstract class CopyableView extends BaseStyle {
    public BaseStyle source;

    // copy apply
    public void copyFrom(BaseStyle style) {
        // A null style leaves every field unchanged.
        if (style == null) return;
        alignment = style.alignment;
        source = style;
        this.style = style.style;
        padding = style.padding;
        color = style.color;
    }

    public CopyableView(Context context) {
        super(context);
    }

    public CopyableView(BaseStyle style) {
        copyFrom(style);
    }

    public CopyableView() {
        super();
    }
}
