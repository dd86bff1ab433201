package unnamed;

import android.content.Context;

import com.welbefen.kit.mail.k9.Account;

/**
 * Reads the sender side of a mail for the mail lists: whether addresses are the account's own, and
 * the name to show for a mail.
 */
public class MessageInfoHelper {

    private static MessageInfoHelper instance;

    private final Context context;

    private MessageInfoHelper(Context context) {
        this.context = context;
    }

    public static synchronized MessageInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessageInfoHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether one of the entries carries the account's address (compared ignoring case). */
    public boolean containsOwnAddress(Account account, ContactEntry[] entries) {
        if (account == null || account.getEmail() == null || entries == null) {
            return false;
        }
        for (ContactEntry entry : entries) {
            if (entry != null && account.getEmail().equalsIgnoreCase(entry.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first sender's name, else its address. For a mail the account sent, the first
     * recipient's instead. Empty when there is no entry to show.
     */
    public CharSequence getDisplaySender(Account account, ContactEntry[] senders, ContactEntry[] recipients) {
        ContactEntry[] shown = senders;
        if (containsOwnAddress(account, senders) && recipients != null && recipients.length > 0) {
            shown = recipients;
        }
        if (shown == null || shown.length == 0 || shown[0] == null) {
            return "";
        }
        String name = shown[0].getName();
        return name != null ? name : shown[0].getAddress();
    }
}
