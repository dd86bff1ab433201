/*
 * Maps node classes to span factories. Builder fills a mutable HashMap, and build hands an
 * unmodifiable view of that same map to a new registry. The map is not copied, so later builder
 * changes show through the built registry. A second factory for the same class turns the entry
 * into a MultipleSpanFactory, whose process returns an array with one result per factory, in list
 * order. Lookups use the exact class as the key, so a subclass does not find its parent's factory.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SpanFactoryRegistry implements SpanFactories {

    private final Map<Class<? extends Node2>, RequestHandler2> factories;

    //region Inner Classes

    static class Builder implements SpanFactories.Builder {

        //region Fields

        private final Map<Class<? extends Node2>, RequestHandler2> factories;

        //endregion

        //region Ctor

        Builder() {
            // Starts with capacity 3; the HashMap grows as more node classes are added.
            this.factories = new HashMap<Class<? extends Node2>, RequestHandler2>(3);
        }

        //endregion

        //region Public Methods

        @Override
        @NonNull
        public <N extends Node2> RequestHandler2 requireFactory(@NonNull Class<N> node) {

            final RequestHandler2 factory = getFactory(node);
            if (factory == null) {
                // The exception message is the class name, which shows which node type has no
                // factory.
                throw new NullPointerException(node.getName());
            }

            return factory;

        }

        @Override
        @Nullable
        public <N extends Node2> RequestHandler2 getFactory(@NonNull Class<N> node) {
            return factories.get(node);
        }

        @Override
        @NonNull
        public SpanFactories build() {
            return new SpanFactoryRegistry(Collections.unmodifiableMap(
                    factories
            ));
        }

        @Override
        @NonNull
        public <N extends Node2> SpanFactories.Builder addFactory(@NonNull Class<N> node, @NonNull RequestHandler2 factory) {

            // Adding A and then B gives Multiple[A, B], and a further C gives [A, B, C]; the first
            // factory for a class is stored alone.
            final RequestHandler2 old = factories.get(node);
            if (old == null) {
                factories.put(node, factory);
            } else {
                if (old instanceof MultipleSpanFactory) {
                    ((MultipleSpanFactory) old).spanFactories.add(factory);
                } else {
                    final MultipleSpanFactory multipleSpanFactory = new MultipleSpanFactory(old, factory);
                    factories.put(node, multipleSpanFactory);
                }
            }

            return this;
        }

        @Deprecated
        @Override
        @NonNull
        public <N extends Node2> SpanFactories.Builder appendFactory(@NonNull Class<N> node, @NonNull RequestHandler2 factory) {
            return addFactory(node, factory);
        }

        @Override
        @NonNull
        public <N extends Node2> SpanFactories.Builder setFactory(@NonNull Class<N> node, @Nullable RequestHandler2 factory) {
            // Replaces any chain that is already there, and null removes the class entirely.
            if (factory == null) {
                factories.remove(node);
            } else {
                factories.put(node, factory);
            }
            return this;
        }

        @Override
        @NonNull
        public <N extends Node2> SpanFactories.Builder prependFactory(@NonNull Class<N> node, @NonNull RequestHandler2 factory) {

            // With A present, prepending B gives [B, A]; with a list, the new factory goes to
            // index 0.
            final RequestHandler2 old = factories.get(node);
            if (old == null) {
                factories.put(node, factory);
            } else {
                if (old instanceof MultipleSpanFactory) {
                    ((MultipleSpanFactory) old).spanFactories.add(0, factory);
                } else {
                    final MultipleSpanFactory multipleSpanFactory = new MultipleSpanFactory(factory, old);
                    factories.put(node, multipleSpanFactory);
                }
            }

            return this;
        }

        //endregion
    }

    static class MultipleSpanFactory implements RequestHandler2 {

        //region Fields

        final List<RequestHandler2> spanFactories;

        //endregion

        //region Ctor

        MultipleSpanFactory(@NonNull RequestHandler2 _first, @NonNull RequestHandler2 _next) {
            this.spanFactories = new ArrayList<RequestHandler2>(3);
            spanFactories.add(_first);
            spanFactories.add(_next);
        }

        //endregion

        //region Public Methods

        @Nullable
        @Override
        public Object process(@NonNull RenderContext renderContext, @NonNull TypedStore properties) {

            // Each factory runs in order, and a null result stays a null entry in the returned
            // array.
            final int size = spanFactories.size();
            final Object[] array = new Object[size];
            for (int i = 0;i < size;i++) {
                array[i] = spanFactories.get(i).process(renderContext, properties);
            }

            return array;
        }

        //endregion
    }

    //endregion

    //region Ctor

    SpanFactoryRegistry(@NonNull Map<Class<? extends Node2>, RequestHandler2 > factories) {
        // Keeps the map it is given as is, so lookups see whatever map the builder passed in.
        this.factories = factories;
    }

    //endregion

    //region Public Methods

    @Nullable
    @Override
    public <N extends Node2> RequestHandler2 getFactory(@NonNull Class<N> node) {
        return factories.get(node);
    }

    @Override
    @NonNull
    public <N extends Node2> RequestHandler2 requireFactory(@NonNull Class<N> node) {

        final RequestHandler2 factory = getFactory(node);
        if (factory == null) {
            throw new NullPointerException(node.getName());
        }

        return factory;
    }

    //endregion

}
