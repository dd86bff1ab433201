/*
 * Value object for a menu item expand event: create and the constructor reject a null item, and
 * equals, hashCode and toString depend only on that item.
 */
package unnamed;

import android.view.MenuItem;

import androidx.annotation.NonNull;

final class MenuItemExpandEvent extends MenuItemEvent {
    private final MenuItem menuItem;

    MenuItemExpandEvent(MenuItem menuItem) {
        if (menuItem == null) {
            throw new NullPointerException("Null menuItem");
        }
        this.menuItem = menuItem;
    }

    @NonNull
    static MenuItemExpandEvent create(@NonNull MenuItem menuItem) {
        return new MenuItemExpandEvent(menuItem);
    }

    @NonNull
    @Override public MenuItem menuItem() {
        return menuItem;
    }

    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares only against other expand events, so an event of another subclass with the
        // same item is not equal.
        if (o instanceof MenuItemExpandEvent) {
            MenuItemExpandEvent that = (MenuItemExpandEvent) o;
            return menuItem.equals(that.menuItem());
        }
        return false;
    }

    /**
     * 1 * 1000003 XOR the item hash, e.g. an item hash of 0 gives 1000003; equal items give equal
     * hashes, matching equals.
     */
    @Override public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= menuItem.hashCode();
        return h;
    }

    @Override public String toString() {
        return "MenuItemActionViewExpandEvent{"
            + "menuItem=" + menuItem
            + "}";
    }
}
