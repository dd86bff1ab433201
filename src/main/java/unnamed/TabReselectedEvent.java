/*
 * Carries a TabLayout and the tab selected again while already selected; the constructor is
 * private, so create is the only way to build one.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab was reselected.
 */
public final class TabReselectedEvent extends TabSelectionEvent {

    private TabReselectedEvent(TabLayout view, TabLayout.Tab tab) {
        super(view, tab);
    }

    public static TabReselectedEvent create(TabLayout view, TabLayout.Tab tab) {
        return new TabReselectedEvent(view, tab);
    }
}
