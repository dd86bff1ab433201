package unnamed;

import android.view.ViewGroup;

/**
 * What scrolling content sees of the refresh layout that holds it: the host layout, where the
 * content's views live and whose nested scrolling can be switched off.
 */
public interface AppBarController {

    /**
     * The refresh layout holding the content.
     */
    Host getHost();

    /**
     * The refresh layout holding the content; the same host as getHost.
     */
    Host getLayout();

    interface Host {
        /**
         * The view group the content's root view is added to.
         */
        ViewGroup getLayout();

        void setScrollEnabled(boolean enabled);
    }
}
