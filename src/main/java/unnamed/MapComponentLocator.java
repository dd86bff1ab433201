/*
 * Resolves CardNodeHandler instances by name from a fixed map. The nested builder collects
 * name-handler pairs, where a null handler removes the name, and build() wraps its HashMap in an
 * unmodifiable view for a new locator.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Location component. This is based on simple map, that is treated as read-only.
 *
 */
public class MapComponentLocator implements ResourceRegistry {

    private final Map<String, CardNodeHandler> components;

    MapComponentLocator(@NonNull final Map<String, CardNodeHandler> components) {
        this.components = components;
    }

    @Nullable
    @Override
    public CardNodeHandler get(final String name) {
        // Unknown names give null.
        return components.get(name);
    }

    static class MapComponentLocatorBuilder implements Builder {

        private final Map<String, CardNodeHandler> components = new HashMap<>(3);

        @NonNull
        @Override
        public Builder put(final String name, @Nullable final CardNodeHandler handler) {
            if (handler == null) {
                components.remove(name);
            } else {
                components.put(name, handler);
            }
            return this;
        }

        @NonNull
        @Override
        public ResourceRegistry build() {
            // The view is not a copy, so later put calls on the same builder show through in
            // locators it already built.
            return new MapComponentLocator(Collections.unmodifiableMap(components));
        }
    }
}
