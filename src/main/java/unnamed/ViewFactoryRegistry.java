package unnamed;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps markdown node types to the factory that makes a view for a node of that type. A node whose
 * type has no factory gets no view (null).
 */
public final class ViewFactoryRegistry {
    private static final ViewFactoryRegistry INSTANCE = new ViewFactoryRegistry();

    private final Map<Class<? extends Node2>, EntryViewFactory> factories = new HashMap<>();

    private ViewFactoryRegistry() {
    }

    public static ViewFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Class<? extends Node2> nodeType, EntryViewFactory factory) {
        factories.put(nodeType, factory);
    }

    public View createView(Context context, Markwon markwon, Node2 node) {
        EntryViewFactory factory;
        synchronized (this) {
            factory = factories.get(node.getClass());
        }
        return factory == null ? null : factory.createView(context, markwon, node);
    }
}
