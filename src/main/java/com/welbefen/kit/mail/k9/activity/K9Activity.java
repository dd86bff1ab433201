package com.welbefen.kit.mail.k9.activity;

import com.welbefen.kit.internal.BaseActivity;

/**
 * Base of the mail screens.
 */
public class K9Activity extends BaseActivity {

    /**
     * Sets up the action bar; screens with their own bar override it.
     */
    protected void initActionBar() {
    }

    /**
     * Ends an action bar setup: the options menu is built again for the new bar.
     */
    protected void finishActionBarSetup() {
        invalidateOptionsMenu();
    }
}
