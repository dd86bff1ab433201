package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.mail.k9.Account;

/**
 * Keeps a sent message's state, tells whether a message is the account's own, and turns a message's address list into the comma-separated
 * addresses the forward-by-server request sends (revMails, ccMails, bccMails, replyTo); entries
 * without an address are left out.
 */
public class AttachmentPermissionChecker {

    private static AttachmentPermissionChecker instance;

    private final Context context;

    private AttachmentPermissionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AttachmentPermissionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentPermissionChecker(context);
        }
        return instance;
    }

    /**
     * Stores the sending state of a message, e.g. "1" when the user cancelled its sending.
     */
    public void setState(String messageId, String state) {
        MailPreferences.setSendingStatus(context, messageId, state);
    }

    /**
     * True when the account's address is among the given addresses (the message's senders), so
     * the message is one the account sent.
     */
    public boolean matches(Account account, ContactEntry[] entries) {
        if (account == null || entries == null || TextUtils.isEmpty(account.getEmail())) {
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
     * Null for a null or empty list, so the request carries null for that field.
     */
    public String filter(ContactEntry[] entries) {
        if (entries == null || entries.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ContactEntry entry : entries) {
            if (entry == null || TextUtils.isEmpty(entry.getAddress())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getAddress());
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
