package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Resolves a link (or user id) tapped in rendered markdown text.
 */
public interface AtClickListener {

    void resolve(@NonNull View view, @NonNull String link);
}
