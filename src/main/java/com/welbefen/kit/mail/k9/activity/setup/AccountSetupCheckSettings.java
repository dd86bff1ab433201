package com.welbefen.kit.mail.k9.activity.setup;

import com.welbefen.kit.mail.k9.activity.K9Activity;

public class AccountSetupCheckSettings extends K9Activity {

    /**
     * Which server of an account a settings check tests.
     */
    public enum CheckDirection {
        INCOMING, OUTGOING
    }
}
