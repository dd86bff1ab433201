/*
 * Singleton applier that copies each parent param into the node's style map unless the node
 * already has that key, then notifies the node.
 */
package unnamed;

import java.util.Map;

/**
 * 从parent取属性应用给己
 */
class ParamsMerger implements ComponentNode.Applier {

    static ParamsMerger INSTANCE;

    private ParamsMerger() {
    }

    public static ParamsMerger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ParamsMerger();
        }
        return INSTANCE;
    }

    @Override
    public void apply(ComponentNode node) {
        StyleMap styleMap = node.getStyleMap();
        Map<String, String> params = node.getParentParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!styleMap.containsKey(entry.getKey())) {
                    styleMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // The check is on the whole map, so onParamsChanged fires even when nothing was copied but
        // the node had its own styles.
        if (node.getStyleMap().size() > 0) {
            node.onParamsChanged();
        }
    }

}
