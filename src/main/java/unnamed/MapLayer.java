/*
 * Describes one map layer and, in the constructor, derives a numeric layer type from its name and
 * a grouping key from its kind and levels array.
 */
package unnamed;

import android.text.TextUtils;

public final class MapLayer {
    int kind;

    int key;

    // 图层类型
    int layerType;

    int[] levels;

    // 图层名称
    String layerName;

    // 图层名称为空时使用的名称
    String fallbackName;

    String source;

    public MapLayer(int kind, int[] levels, String layerName, String fallbackName, String source) {
        this.kind = kind;
        this.levels = levels;
        this.layerName = layerName;
        this.fallbackName = fallbackName;
        this.source = source;

        // A null or empty layerName falls back to fallbackName. Names outside the six listed keep
        // the type -1000.
        String name = TextUtils.isEmpty(layerName) ? fallbackName : layerName;
        layerType = -1000;
        if ("regions".equals(name)) {
            layerType = 1001;
        } else if ("water".equals(name)) {
            layerType = 1002;
        } else if ("buildings".equals(name)) {
            layerType = 1003;
        } else if ("roads".equals(name)) {
            layerType = 1004;
        } else if ("labels".equals(name)) {
            layerType = 1005;
        } else if ("borders".equals(name)) {
            layerType = 1006;
        }

        // Arrays use identity hashCode, so two layers with equal level contents but different
        // array instances get different keys.
        key = kind * 1000 + levels.hashCode();
    }
}
