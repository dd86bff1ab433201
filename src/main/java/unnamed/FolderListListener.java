package unnamed;

import com.welbefen.kit.mail.k9.Account;

/**
 * Hears the end of listing a mail account's folders. Does nothing unless overridden.
 */
public abstract class FolderListListener {

    public void listFoldersFinished(Account account) {
    }
}
