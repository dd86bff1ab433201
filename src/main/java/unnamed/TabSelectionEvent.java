package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * A tab of a TabLayout was selected, reselected or unselected.
 */
public abstract class TabSelectionEvent {

    private final TabLayout view;
    private final TabLayout.Tab tab;

    TabSelectionEvent(TabLayout view, TabLayout.Tab tab) {
        this.view = view;
        this.tab = tab;
    }

    public TabLayout view() {
        return view;
    }

    public TabLayout.Tab tab() {
        return tab;
    }
}
