/*
 * Exposes a circular progress bar as a Weex component whose only attribute handled here is its
 * colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.taobao.weex.ui.view.refresh.circlebar.CircleProgressBar;
import com.taobao.weex.utils.WXResourceUtils;

@ComponentOptions(lazyload = false)
public class CircleProgressBarComponent extends com.taobao.weex.ui.component.d<CircleProgressBar> {
    public CircleProgressBarComponent(WeexInstance instance, ComponentNode node, com.taobao.weex.ui.component.k parent, boolean lazy) {
        super(instance, node, parent, lazy);
    }

    /**
     * Builds the native view as a new CircleProgressBar for the given context.
     */
    @Override
    protected CircleProgressBar O0(@NonNull Context context) {
        return new CircleProgressBar(context);
    }

    @Override
    protected boolean Q1(String key, Object value) {
        switch (key) {
            case "color":
                String color = AttributeUtils.getString(value, null);
                if (color != null) {
                    setColor(color);
                }
                // The key counts as handled even when the value yields no string, so a null colour
                // never reaches the parent handler.
                return true;
            default:
                return super.Q1(key, value);
        }
    }

    @ComponentProp(name = "color")
    public void setColor(String color) {
        if (null != color && !color.equals("")) {
            // The result of WXResourceUtils.e, given Color.RED as its second argument, becomes the
            // single entry of the colour scheme.
            int mColor = WXResourceUtils.e(color, Color.RED);
            int[] colorScheme = new int[]{mColor};
            A0().setColorSchemeColors(colorScheme);
        }
    }
}
