/*
 * Maps a CSS justify-content keyword string to the matching Weex flex-layout CSSJustify constant.
 */
package unnamed;

import android.text.TextUtils;

import com.taobao.weex.dom.flex.CSSJustify;

/**
 * @description 子视图在父容器里面的排列方式
 */

class JustifyParser {

    public static CSSJustify parseJustify(String params) {
        // FLEX_START is the fallback for null, empty, "flex-start" and any unmatched text;
        // matching is exact and case-sensitive, so "Center" or "space-evenly" both give
        // FLEX_START.
        CSSJustify justify = CSSJustify.FLEX_START;
        if (!TextUtils.isEmpty(params) && !params.equals("flex-start")) {
            if (params.equals("flex-end")) {
                justify = CSSJustify.FLEX_END;
            } else if (params.equals("center")) {
                justify = CSSJustify.CENTER;
            } else if (params.equals("space-between")) {
                justify = CSSJustify.SPACE_BETWEEN;
            } else if (params.equals("space-around")) {
                justify = CSSJustify.SPACE_AROUND;
            }
        }

        return justify;
    }
}
