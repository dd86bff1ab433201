/*
 * Wraps an adapter view as a nothing-selected event; the view is the only thing it carries.
 */
package unnamed;

import android.widget.AdapterView;

import androidx.annotation.NonNull;

/**
 * The selection event of an adapter view that has no item selected.
 */
final class AdapterNothingSelectedEvent extends AdapterViewProvider {
    private final AdapterView<?> adapterView;

    private AdapterNothingSelectedEvent(AdapterView<?> adapterView) {
        this.adapterView = adapterView;
    }

    /**
     * The constructor is private, so this factory is the only way in, and each call returns a new
     * instance.
     */
    @NonNull
    static AdapterViewProvider create(@NonNull AdapterView<?> adapterView) {
        return new AdapterNothingSelectedEvent(adapterView);
    }

    @NonNull
    @Override
    public AdapterView<?> getAdapterView() {
        return adapterView;
    }
}
