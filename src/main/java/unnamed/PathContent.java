package unnamed;

import android.graphics.Path;

/**
 * Content that contributes a path to its group.
 */
public interface PathContent extends Content2 {
    Path getPath();
}
