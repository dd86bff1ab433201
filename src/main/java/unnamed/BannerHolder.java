package unnamed;

import android.content.Context;
import android.view.View;

/**
 * One page of a banner: creates the page view, then binds the item at a position to it.
 */
public interface BannerHolder<T> {

    View createView(Context context);

    void onBind(Context context, int position, T data);
}
