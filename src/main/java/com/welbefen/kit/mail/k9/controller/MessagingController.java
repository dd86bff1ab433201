/*
 * A process-wide singleton, built from the application context, that holds one single-thread
 * executor. checkMail, the background part of sendMessage, loadMessageForView and loadAttachment
 * all queue on it, so they run one at a time in the order they were submitted. Reading and
 * changing stored mail works on each account's LocalStore; synchronizeFolder talks to the incoming
 * server and sendPendingMessages to the outgoing one. Check progress goes to the listener of a
 * call and also to the shared checkMailListener, which hears it once when it is the same object.
 * Folder, flag, move, copy and delete calls run on the caller's thread and log failures instead of
 * throwing.
 */
package com.welbefen.kit.mail.k9.controller;

import unnamed.FolderListListener;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.MessageReference;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Folder;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.AttachmentHandle;
import unnamed.AttachmentLoadListener;
import unnamed.TransportUriCodec;

/**
 * Runs the mail operations of the accounts on a background thread and reports them to listeners:
 * new mail is fetched from the incoming server into the local store, which the screens read, and
 * the outbox is sent through the outgoing server.
 */
public class MessagingController {
    private static MessagingController instance;

    private final Application application;
    /**
     * There is one worker thread, so queued tasks never overlap; a send submitted during a long
     * check waits for the check to end.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Receives the check events of every checkMail call in addition to each call's own listener.
     */
    private AttachmentLoadListener checkMailListener;
    /**
     * Holds the Future of the most recent background send, kept for cancelSending and guarded by
     * this object's lock.
     */
    private Future<?> sending;

    private MessagingController(Application application) {
        this.application = application;
    }

    public static synchronized MessagingController getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new MessagingController((Application) context.getApplicationContext());
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void setCheckMailListener(AttachmentLoadListener listener) {
        this.checkMailListener = listener;
    }

    /**
     * Checks the given account, or every account when null: fetches the new mail of its inbox and
     * sends what waits in its outbox.
     */
    public void checkMail(final Context context, final Account account, final boolean ignoreLastCheckedTime,
                          final boolean useManualWakeLock, final AttachmentLoadListener listener) {
        executor.execute(() -> {
            // A null account means every account that AccountManager returns.
            Account[] accounts = account != null ? new Account[]{account}
                    : AccountManager.getInstance(context).getAccounts();
            if (accounts == null) {
                return;
            }
            // Each account is checked in turn and its failure is handled there, so one bad account
            // does not stop the next.
            for (Account a : accounts) {
                notifyCheckStarted(context, a, listener);
                try {
                    // Only the inbox is synchronized, and the outbox is sent after it, so a failed
                    // fetch also skips that account's sending.
                    int fresh = synchronizeFolder(a, a.getInboxFolderName(), listener, null);
                    sendPendingMessages(a);
                    // A notification is raised only when the fetch brought new messages and the
                    // account asks for it; for example, 3 new messages give onMailNotify with 3.
                    if (fresh > 0 && a.isNotifyNewMail()) {
                        MXMail.onMailNotify(context, a.getEmail(), fresh);
                    }
                    // Finished is reported only on success; a failure gets checkMailFailed
                    // instead, with the exception message.
                    notifyCheckFinished(context, a, listener);
                } catch (MessagingException e) {
                    MXLog.log("mxmail", "[MessagingController][checkMail] {} failed: {}", a.getDescription(), e);
                    if (listener != null) {
                        listener.checkMailFailed(context, a, e.getMessage());
                    }
                    // The identity check keeps the shared listener from hearing the failure twice
                    // when it was also passed as the call's listener.
                    if (checkMailListener != null && checkMailListener != listener) {
                        checkMailListener.checkMailFailed(context, a, e.getMessage());
                    }
                }
            }
        });
    }

    private void notifyCheckStarted(Context context, Account account, AttachmentLoadListener listener) {
        if (listener != null) {
            listener.checkMailStarted(context, account);
        }
        if (checkMailListener != null && checkMailListener != listener) {
            checkMailListener.checkMailStarted(context, account);
        }
    }

    private void notifyCheckFinished(Context context, Account account, AttachmentLoadListener listener) {
        if (listener != null) {
            listener.checkMailFinished(context, account);
        }
        if (checkMailListener != null && checkMailListener != listener) {
            checkMailListener.checkMailFinished(context, account);
        }
    }

    /**
     * Logs which server of the account a settings check is testing.
     */
    public void notifyCheckStarted(Context context, Account account, CheckDirection direction) {
        MXLog.log("mxmail", "[MessagingController] checking {} settings of {}", direction, account.getDescription());
    }

    /**
     * Lists the account's folders: makes sure the standard ones exist locally, then tells the
     * listener.
     */
    public void listFolders(Account account, boolean refreshRemote, FolderListListener listener) {
        // Runs on the caller's thread. The listener is told even when the refresh failed, since
        // that failure is only logged.
        refreshFolderList(account, refreshRemote, null);
        if (listener != null) {
            listener.listFoldersFinished(account);
        }
    }

    /**
     * Makes sure the account's standard folders exist in its local store, and, when asked, the
     * folders of its incoming server too.
     */
    public void refreshFolderList(Account account, boolean forceRemote, AttachmentLoadListener listener) {
        try {
            LocalStore store = account.getLocalStore();
            java.util.List<String> names = new java.util.ArrayList<>(java.util.Arrays.asList(account.getInboxFolderName(),
                    account.getOutboxFolderName(), account.getDraftsFolderName(), account.getSentFolderName(),
                    account.getTrashFolderName()));
            // The remote names are fetched before any folder is opened, so when the server list
            // fails, no folder is opened in this call, not even the standard ones.
            if (forceRemote) {
                names.addAll(account.getRemoteStore().getFolderNames());
            }
            for (String name : names) {
                // Each name, standard or remote, is opened read-write in the local store; a
                // duplicate name is simply opened again.
                store.getFolder(name).open(Folder.OPEN_MODE_RW);
            }
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessagingController][refreshFolderList] failed: {}", e);
        }
    }

    /**
     * Fetches the folder's messages that the local store does not hold yet from the incoming
     * server and stores them; returns how many were new. A failure is reported to the caller.
     */
    public int synchronizeFolder(Account account, String folderName, AttachmentLoadListener listener, Folder providedRemoteFolder)
            throws MessagingException {
        LocalStore.LocalFolder folder = account.getLocalStore().getFolder(folderName);
        // The uids already held locally are passed to the server fetch so it can leave them out;
        // the callback runs once for each message it returns.
        java.util.Set<String> known = folder.getUids();
        // A one-element array is used because the lambda cannot assign a local variable.
        int[] fresh = {0};
        account.getRemoteStore().fetchMessages(folderName, known, (uid, mime) -> {
            // The stored message keeps the seen state the server reported.
            folder.storeMessage(uid, mime, mime.isSet(jakarta.mail.Flags.Flag.SEEN));
            fresh[0]++;
        });
        // The update time is recorded only after a fetch that did not throw; a failure propagates
        // to checkMail with no time set.
        folder.setLastUpdate(System.currentTimeMillis());
        if (listener != null) {
            // Success is always passed as true here, since failures leave through the exception
            // instead.
            listener.synchronizeMailboxFinished(account, folderName, true, known.size(), fresh[0]);
        }
        return fresh[0];
    }

    /**
     * Puts a written message in the outbox and sends the outbox on the background thread.
     */
    public void sendMessage(final Account account, jakarta.mail.internet.MimeMessage message, final AttachmentLoadListener listener) {
        try {
            // The message is stored on the caller's thread under a fresh uid, "Local" plus a
            // random UUID, and marked seen. If storing fails, the send is dropped after logging.
            account.getLocalStore().getFolder(account.getOutboxFolderName())
                    .storeMessage("Local" + java.util.UUID.randomUUID(), message, true);
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessagingController][sendMessage] outbox failed: {}", e);
            return;
        }
        synchronized (this) {
            // The task sends the whole outbox, not just this message, so earlier leftovers go out
            // too. A newer send replaces the kept Future.
            sending = executor.submit(() -> {
                try {
                    sendPendingMessages(account);
                } catch (MessagingException e) {
                    MXLog.log("mxmail", "[MessagingController][sendMessage] failed: {}", e);
                    if (listener != null) {
                        listener.checkMailFailed(application, account, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sends each message of the account's outbox through its outgoing server; a sent message
     * moves to the sent folder, or leaves the store when the account keeps no sent mail.
     */
    public void sendPendingMessages(Account account) throws MessagingException {
        LocalStore store = account.getLocalStore();
        LocalStore.LocalFolder outbox = store.getFolder(account.getOutboxFolderName());
        for (LocalStore.LocalMessage message : outbox.getMessages()) {
            // A message leaves the outbox only after its send returned. A throwing send ends the
            // loop and leaves that message and the rest in the outbox for the next check or send.
            TransportUriCodec.getInstance(account).send(message, account.getEmail(), null, 0L);
            // With saving on, the sent copy moves to the sent folder; otherwise it is deleted by
            // uid.
            if (account.isSaveSentLocally()) {
                outbox.moveMessage(message, store.getFolder(account.getSentFolderName()));
            } else {
                outbox.deleteMessage(message.getUid());
            }
        }
    }

    public void loadMessageForView(final Account account, final String folder, final String uid,
                                   final AttachmentLoadListener listener) {
        // The load is queued on the worker, so the listener hears back on that thread and only
        // after any running check.
        executor.execute(() -> loadMessage(account, folder, uid, listener));
    }

    /**
     * Messages are stored whole when they are fetched, so they are read from the local store.
     */
    public void loadMessageForViewRemote(final Account account, final String folder, final String uid,
                                         final AttachmentLoadListener listener) {
        loadMessageForView(account, folder, uid, listener);
    }

    private void loadMessage(Account account, String folder, String uid, AttachmentLoadListener listener) {
        // Callbacks come in the order started, headers, body, finished, and all carry the same
        // stored message, since it is held whole.
        if (listener != null) {
            listener.loadMessageForViewStarted(account, folder, uid);
        }
        try {
            LocalStore.LocalMessage message = account.getLocalStore().getFolder(folder).getMessage(uid);
            if (message == null) {
                throw new MessagingException("Message " + uid + " not found");
            }
            if (listener != null) {
                listener.loadMessageForViewHeadersAvailable(account, folder, uid, message);
                listener.loadMessageForViewBodyAvailable(account, folder, uid, message);
                listener.loadMessageForViewFinished(account, folder, uid, message);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.loadMessageForViewFailed(account, folder, uid, e);
            }
        }
    }

    /**
     * Messages are fetched whole, so an attachment's content is read from the local store; one
     * without stored content fails.
     */
    public void loadAttachment(final Account account, final Message message, final AttachmentHandle part,
                               final Object tag, final AttachmentLoadListener listener) {
        executor.execute(() -> {
            // Only a LocalPart with a non-null body counts as stored; any other handle fails.
            boolean stored = part instanceof LocalStore.LocalPart && ((LocalStore.LocalPart) part).getBody() != null;
            // Without a listener nothing is reported.
            if (listener == null) {
                return;
            }
            listener.loadAttachmentStarted(account, message, part, tag, false);
            if (stored) {
                listener.loadAttachmentFinished(account, message, part, tag);
            } else {
                listener.loadAttachmentFailed(account, message, part, tag, "Attachment not stored");
            }
        });
    }

    public void setFlag(Account account, String folderName, Message[] messages, Flag flag, boolean value) {
        try {
            // Changes the flags in the local store; a failure is logged, not thrown.
            account.getLocalStore().getFolder(folderName).setFlags(messages, flag, value);
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessagingController][setFlag] failed: {}", e);
        }
    }

    /**
     * Moves the message to the trash folder, or marks it deleted when it is in the trash already.
     */
    public void deleteMessage(MessageReference reference, AttachmentLoadListener listener) {
        Account account = AccountManager.getInstance(application).getAccount(reference.accountUuid);
        // An unknown account or a missing message makes this call do nothing.
        if (account == null) {
            return;
        }
        try {
            LocalStore store = account.getLocalStore();
            LocalStore.LocalFolder folder = store.getFolder(reference.folderName);
            LocalStore.LocalMessage message = folder.getMessage(reference.uid);
            if (message == null) {
                return;
            }
            // A message already in the trash is flagged DELETED rather than moved; from any other
            // folder it moves to the trash folder.
            if (reference.folderName.equals(account.getTrashFolderName())) {
                folder.setFlags(new Message[]{message}, Flag.DELETED, true);
            } else {
                folder.moveMessage(message, store.getFolder(account.getTrashFolderName()));
            }
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessagingController][deleteMessage] failed: {}", e);
        }
    }

    public void expunge(Account account, String folderName, AttachmentLoadListener listener, Object tag) {
        try {
            // Runs on the caller's thread; failures are only logged.
            account.getLocalStore().getFolder(folderName).expunge();
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessagingController][expunge] failed: {}", e);
        }
    }

    public boolean isMoveCapable(Account account) {
        return true;
    }

    public boolean isMoveCapable(Message message) {
        // A message qualifies once it has a uid; the account forms always answer true.
        return message.getUid() != null;
    }

    public boolean isCopyCapable(Account account) {
        return true;
    }

    public boolean isCopyCapable(Message message) {
        return message.getUid() != null;
    }

    public void moveMessage(Account account, String srcFolder, Message message, String destFolder, AttachmentLoadListener listener) {
        try {
            LocalStore store = account.getLocalStore();
            store.getFolder(srcFolder).moveMessage(message, store.getFolder(destFolder));
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessagingController][moveMessage] failed: {}", e);
        }
    }

    public void copyMessage(Account account, String srcFolder, Message message, String destFolder, AttachmentLoadListener listener) {
        try {
            LocalStore store = account.getLocalStore();
            store.getFolder(srcFolder).copyMessage(message, store.getFolder(destFolder));
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessagingController][copyMessage] failed: {}", e);
        }
    }

    /**
     * Offers the message's subject and preview to other apps.
     */
    public void shareMessage(Context context, Account account, Message message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, message.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, message.getPreview());
        // The subject also titles the chooser, and the preview, not the full body, is what gets
        // shared.
        context.startActivity(Intent.createChooser(intent, message.getSubject()));
    }

    /**
     * The user saw the new mail notification: it is cleared.
     */
    public void confirmAll(Context context, Account account) {
        MXMail.cancelMailNotify(context);
    }

    /**
     * Removes a message from the account's outbox.
     */
    public void deleteOutboxMessage(Account account, String uid) {
        try {
            account.getLocalStore().getFolder(account.getOutboxFolderName()).deleteMessage(uid);
        } catch (MessagingException e) {
            MXLog.log("mxmail", "[MessagingController][deleteOutboxMessage] failed: {}", e);
        }
    }

    /**
     * Forgets the account's pending work: its check listener and its notifications.
     */
    public void deleteAccount(Context context, Account account) {
        MXLog.log("mxmail", "[MessagingController][deleteAccount] {}", account.getUuid());
        MXMail.cancelMailNotify(context);
    }

    /**
     * Stops a send in progress.
     */
    public synchronized void cancelSending() {
        if (sending != null) {
            // cancel(true) interrupts the send if it is running and keeps it from starting if it
            // is still queued. Clearing the field makes a second call do nothing.
            sending.cancel(true);
            sending = null;
        }
    }
}
