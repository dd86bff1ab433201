package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewFactory {
    
    /**
     * Callers must handle null, since no view may be produced.
     */
    @Nullable
    CardView2 create(@NotNull JavaClassInfo javaClassInfo);
}
