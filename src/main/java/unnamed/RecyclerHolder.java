/*
 * Exposes a non-null item view and a non-null RecyclerView; its package-private constructor means
 * only classes in this package can subclass it.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerHolder {

    RecyclerHolder() {
    }

    @NonNull
    public abstract View getItemView();

    @NonNull
    public abstract RecyclerView getRecyclerView();
}
