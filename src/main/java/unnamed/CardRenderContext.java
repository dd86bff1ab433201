package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The view factories of one card render, by node type.
 */
public class CardRenderContext {
    private final Map<String, CardViewFactory2> factories = new HashMap<>();

    public CardRenderContext register(String type, CardViewFactory2 factory) {
        factories.put(type, factory);
        return this;
    }

    /**
     * Null when no factory renders this node type.
     */
    public CardViewFactory2 get(String type) {
        return factories.get(type);
    }
}
