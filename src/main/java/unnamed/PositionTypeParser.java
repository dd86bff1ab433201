/*
 * Maps a CSS position keyword to a CSSPositionType: absolute and fixed become ABSOLUTE. Null,
 * empty, relative, sticky and any unknown value stay RELATIVE.
 */
package unnamed;

import android.text.TextUtils;

import com.taobao.weex.dom.flex.CSSPositionType;

class PositionTypeParser {

    public static CSSPositionType parsePositionType(String value) {
        CSSPositionType result = CSSPositionType.RELATIVE;
        if (TextUtils.isEmpty(value)) {
            return result;
        } else if (value.equals("relative") || value.equals("sticky")) {
            result = CSSPositionType.RELATIVE;
        } else if (value.equals("absolute") || value.equals("fixed")) {
            result = CSSPositionType.ABSOLUTE;
        }

        return result;
    }
}
