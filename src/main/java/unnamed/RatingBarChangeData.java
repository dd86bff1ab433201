/*
 * Immutable value type carrying a rating bar change: the view, the new rating and whether the user
 * made it. It compares equal to any RatingBarChangeEvent with the same three values.
 */
package unnamed;

import android.widget.RatingBar;

import androidx.annotation.NonNull;

final class RatingBarChangeData extends RatingBarChangeEvent {
    private final RatingBar view;
    private final float rating;
    private final boolean fromUser;

    RatingBarChangeData(RatingBar view, float rating, boolean fromUser) {
        // A null view is rejected here, so equals and hashCode can dereference view without
        // checks.
        if (view == null) {
            throw new NullPointerException("Null view");
        } else {
            this.view = view;
            this.rating = rating;
            this.fromUser = fromUser;
        }
    }

    @Override
    public boolean isFromUser() {
        return this.fromUser;
    }

    @Override
    public float getRating() {
        return this.rating;
    }

    @Override
    @NonNull
    public RatingBar getView() {
        return this.view;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof RatingBarChangeEvent) {
            RatingBarChangeEvent other = (RatingBarChangeEvent) o;
            // Ratings are compared by their float bit patterns, so NaN equals NaN while 0.0 and
            // -0.0 differ.
            return this.view.equals(other.getView()) && Float.floatToIntBits(this.rating) == Float.floatToIntBits(other.getRating()) && this.fromUser == other.isFromUser();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each field is folded in by multiplying by 1000003 and XOR-ing; 1231 and 1237 are the
        // Boolean.hashCode values for true and false.
        h = h * 1000003 ^ this.view.hashCode();
        h = h * 1000003 ^ Float.floatToIntBits(this.rating);
        h = h * 1000003 ^ (this.fromUser ? 1231 : 1237);
        return h;
    }

    @Override
    public String toString() {
        return "RatingBarChangeEvent{view=" + this.view + ", rating=" + this.rating + ", fromUser=" + this.fromUser + "}";
    }
}
