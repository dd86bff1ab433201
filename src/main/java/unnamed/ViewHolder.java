package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public abstract class ViewHolder {

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    ViewHolder() {
    }

    /**
     * @return the held view
     */
    @NonNull
    public abstract View getView();

    /**
     * @return the container of the held view
     */
    @NonNull
    public abstract ViewGroup getContainer();
}
