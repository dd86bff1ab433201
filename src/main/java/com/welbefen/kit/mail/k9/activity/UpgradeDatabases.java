package com.welbefen.kit.mail.k9.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * The local stores upgrade themselves when they are opened, so no separate upgrade screen is ever
 * needed.
 */
public class UpgradeDatabases extends K9Activity {

    /**
     * Returns true when an upgrade screen was started in place of the caller; never here.
     */
    public static boolean startIfNecessary(Activity context, Intent startIntent) {
        return false;
    }
}
