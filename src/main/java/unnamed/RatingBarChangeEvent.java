package unnamed;

import android.widget.RatingBar;

import androidx.annotation.NonNull;

/**
 * One rating change of a RatingBar: the view, the new rating and whether the user made it.
 */
public abstract class RatingBarChangeEvent {
    RatingBarChangeEvent() {
    }

    @NonNull
    public static RatingBarChangeEvent create(@NonNull RatingBar view, float rating, boolean fromUser) {
        return new RatingBarChangeData(view, rating, fromUser);
    }

    @NonNull
    public abstract RatingBar getView();

    public abstract float getRating();

    public abstract boolean isFromUser();
}
