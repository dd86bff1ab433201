package unnamed;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Renders markdown into the views of a container.
 */
public abstract class ViewRenderer {

    public abstract void render(@NonNull LinearLayout container, @NonNull Markwon markwon, @NonNull String markdown);
}
