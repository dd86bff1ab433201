/*
 * Carries a TabLayout and its newly selected tab; the constructor is private, so create is the
 * only way to build one.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab was selected.
 */
public final class TabSelectedEvent extends TabSelectionEvent {

    private TabSelectedEvent(TabLayout view, TabLayout.Tab tab) {
        super(view, tab);
    }

    public static TabSelectedEvent create(TabLayout view, TabLayout.Tab tab) {
        return new TabSelectedEvent(view, tab);
    }
}
