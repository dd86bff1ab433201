package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Type value whose result is a CardView2, declared never null.
 */
public interface HasResult extends TypeValue {
    @NotNull
    CardView2 getResult();
}
