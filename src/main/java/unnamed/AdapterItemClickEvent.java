/*
 * Immutable value for one click on an AdapterView item, holding the adapter view, the clicked
 * child view, its position and its item id, with the implementation generated by AutoValue.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AdapterItemClickEvent extends AdapterViewProvider {
    AdapterItemClickEvent() {
    }

    @CheckResult
    @NonNull
    public static AdapterViewProvider create(@NonNull AdapterView<?> view, @NonNull View clickedView, int position, long id) {
        // The generated constructor takes its arguments in the order the getters are declared, so
        // the id comes before the position.
        return new AutoValue_AdapterItemClickEvent(view, clickedView, id, position);
    }

    @NonNull
    abstract public View getView();

    abstract public long getItemId();

    abstract public int getPosition();
}
