/*
 * Immutable value event carrying the menu item whose action view collapsed, with equality and hash
 * based on that item alone.
 */
package unnamed;

import android.view.MenuItem;

import androidx.annotation.NonNull;

final class MenuItemCollapseEvent extends MenuItemEvent {
    private final MenuItem menuItem;

    MenuItemCollapseEvent(MenuItem menuItem) {
        // Rejects null at construction, so menuItem, equals and hashCode can assume a non-null
        // item.
        if (menuItem == null) {
            throw new NullPointerException("Null menuItem");
        }
        this.menuItem = menuItem;
    }

    @NonNull
    static MenuItemCollapseEvent create(@NonNull MenuItem menuItem) {
        return new MenuItemCollapseEvent(menuItem);
    }

    @NonNull
    @Override public MenuItem menuItem() {
        return menuItem;
    }

    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MenuItemCollapseEvent) {
            return menuItem.equals(((MenuItemCollapseEvent) o).menuItem());
        }
        return false;
    }

    @Override public int hashCode() {
        // Mixes the item's hash with a fixed odd constant, which keeps equal events, those with
        // equal items, at equal hashes.
        return 1000003 ^ menuItem.hashCode();
    }

    @Override public String toString() {
        return "MenuItemActionViewCollapseEvent{menuItem=" + menuItem + "}";
    }
}
