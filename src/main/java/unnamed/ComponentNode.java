package unnamed;

import com.taobao.weex.dom.flex.CSSNode;

import java.util.Map;

/**
 * A layout node of one component: its type ("cell", "header"...), its own styles, and the params
 * handed down from its parent.
 */
public class ComponentNode extends CSSNode {

    /**
     * Applies something to a node.
     */
    public interface Applier {
        void apply(ComponentNode node);
    }

    private String type;
    private final StyleMap styleMap = new StyleMap();
    private Map<String, String> parentParams;

    public String getType() {
        return type;
    }

    public StyleMap getStyleMap() {
        return styleMap;
    }

    /**
     * Null when the parent handed nothing down.
     */
    public Map<String, String> getParentParams() {
        return parentParams;
    }

    /**
     * Called after the node's styles changed; subclasses that keep derived values refresh them here.
     */
    public void onParamsChanged() {
    }
}
