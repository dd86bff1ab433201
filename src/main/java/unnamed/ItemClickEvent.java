/*
 * Immutable value holding one AdapterView item click: the parent, the clicked view, the position
 * and the row id. Callers build it through create, and the AutoValue-generated subclass supplies
 * the fields, equality and accessors.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ItemClickEvent {

    /**
     * A package-private constructor keeps subclasses, such as the generated
     * AutoValue_ItemClickEvent, inside this package.
     */
    ItemClickEvent() {
    }

    @CheckResult
    @NonNull
    public static ItemClickEvent create(@NonNull AdapterView<?> parent, @NonNull View clickedView, int position, long id) {
        return new AutoValue_ItemClickEvent(parent, clickedView, position, id);
    }

    @NonNull
    public abstract AdapterView<?> getParent();

    @NonNull
    public abstract View getView();

    public abstract int getPosition();

    public abstract long getId();
}
