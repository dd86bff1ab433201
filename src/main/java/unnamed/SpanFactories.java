package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The span factories of the markdown renderer, one per node type.
 */
public interface SpanFactories {

    @Nullable
    <N extends Node2> RequestHandler2 getFactory(@NonNull Class<N> node);

    @NonNull
    <N extends Node2> RequestHandler2 requireFactory(@NonNull Class<N> node);

    @Nullable
    default <N extends Node2> RequestHandler2 get(@NonNull Class<N> node) {
        return getFactory(node);
    }

    @Nullable
    default <N extends Node2> RequestHandler2 getHandler(@NonNull Class<N> node) {
        return getFactory(node);
    }

    interface Builder {

        @NonNull
        <N extends Node2> Builder setFactory(@NonNull Class<N> node, @Nullable RequestHandler2 factory);

        @NonNull
        <N extends Node2> Builder addFactory(@NonNull Class<N> node, @NonNull RequestHandler2 factory);

        @NonNull
        <N extends Node2> Builder appendFactory(@NonNull Class<N> node, @NonNull RequestHandler2 factory);

        @NonNull
        <N extends Node2> Builder prependFactory(@NonNull Class<N> node, @NonNull RequestHandler2 factory);

        @Nullable
        <N extends Node2> RequestHandler2 getFactory(@NonNull Class<N> node);

        @NonNull
        <N extends Node2> RequestHandler2 requireFactory(@NonNull Class<N> node);

        @NonNull
        SpanFactories build();
    }
}
