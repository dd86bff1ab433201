/*
 * Collector registered under the single name "sup". It ignores its context, properties and node,
 * and returns a new PlaceholderNode on every call.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;

public class SupportContextCollector extends ContextAwareCollector {

    @NonNull
    @Override
    public Collection<String> getNames() {
        return Collections.singleton("sup");
    }

    @Nullable
    @Override
    public Object collectFrom(@NonNull RenderContext context, @NonNull TypedStore properties, @NonNull ParseNode node) {
        return new PlaceholderNode();
    }
}
