/*
 * Callbacks are grouped by operation. The account comes with each one, along with what identifies
 * the item: folder and uid for message loads, and the message, the attachment handle and the
 * caller's tag for attachment downloads.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Message;

/**
 * Listener for the mail controller's progress: mail checks, message loads for display and
 * attachment downloads. Every callback does nothing here; a listener overrides the ones it needs.
 */
public class AttachmentLoadListener {

    public void checkMailStarted(Context context, Account account) {
    }

    public void checkMailFinished(Context context, Account account) {
    }

    /**
     * The reason is passed as plain text.
     */
    public void checkMailFailed(Context context, Account account, String reason) {
    }

    /**
     * Reports the counts of old and new messages, and whether the sync fetched from the server.
     */
    public void synchronizeMailboxFinished(Account account, String folderServerId, boolean fetchFromServer,
            int numOldMessages, int numNewMessages) {
    }

    public void loadMessageForViewStarted(Account account, String folder, String uid) {
    }

    public void loadMessageForViewHeadersAvailable(Account account, String folder, String uid, Message message) {
    }

    public void loadMessageForViewBodyAvailable(Account account, String folder, String uid, Message message) {
    }

    public void loadMessageForViewFinished(Account account, String folder, String uid, Message message) {
    }

    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
    }

    /**
     * requiresDownload tells whether the attachment has to be fetched before it is available.
     */
    public void loadAttachmentStarted(Account account, Message message, AttachmentHandle attachment, Object tag,
            boolean requiresDownload) {
    }

    public void loadAttachmentFinished(Account account, Message message, AttachmentHandle attachment, Object tag) {
    }

    /**
     * Carries the caller's tag back, so the failure can be matched to its request.
     */
    public void loadAttachmentFailed(Account account, Message message, AttachmentHandle attachment, Object tag,
            String reason) {
    }
}
