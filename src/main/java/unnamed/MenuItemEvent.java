package unnamed;

import android.view.MenuItem;

import androidx.annotation.NonNull;

/**
 * An expand or collapse event of a menu item's action view.
 */
public abstract class MenuItemEvent {
    MenuItemEvent() {
    }

    @NonNull
    public abstract MenuItem menuItem();
}
