/*
 * Carries a TabLayout and the tab that just lost selection; the constructor is private, so create
 * is the only way to build one.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab was unselected.
 */
public final class TabUnselectedEvent extends TabSelectionEvent {

    private TabUnselectedEvent(TabLayout view, TabLayout.Tab tab) {
        super(view, tab);
    }

    public static TabUnselectedEvent create(TabLayout view, TabLayout.Tab tab) {
        return new TabUnselectedEvent(view, tab);
    }
}
