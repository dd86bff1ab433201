package com.welbefen.kit.mail.k9.helper;

import java.io.Serializable;
import java.util.List;

/**
 * A contact picked for a mail: its name and addresses.
 */
public class ContactItem implements Serializable {
    public final String displayName;
    public final List<String> emailAddresses;

    public ContactItem(String displayName, List<String> emailAddresses) {
        this.displayName = displayName;
        this.emailAddresses = emailAddresses;
    }
}
