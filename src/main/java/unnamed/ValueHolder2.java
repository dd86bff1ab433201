/*
 * An element exposing a single value that may be null.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public interface ValueHolder2 extends Element {

    @Nullable
    Object getValue();

}
