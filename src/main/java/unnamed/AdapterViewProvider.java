/*
 * Supplies a non-null AdapterView; only same-package classes can subclass it.
 */
package unnamed;

import android.widget.AdapterView;

import androidx.annotation.NonNull;

public abstract class AdapterViewProvider {
    AdapterViewProvider() {
    }

    @NonNull
    public abstract AdapterView<?> getAdapterView();
}
