/*
 * Collector registered under the single name "sub" that returns a new SubscribeResult for each
 * call and ignores the context, store and node.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;

public class SubscribeProcessor extends ContextAwareCollector {

    @NonNull
    @Override
    public Collection<String> getNames() {
        return Collections.singleton("sub");
    }

    @Nullable
    @Override
    public Object collectFrom(@NonNull RenderContext renderContext, @NonNull TypedStore typedStore, @NonNull ParseNode parseNode) {
        return new SubscribeResult();
    }
}
