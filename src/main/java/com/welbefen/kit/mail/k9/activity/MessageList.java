/*
 * Shows either a list of stored messages or a single message in a vertical layout, with only one
 * of them visible at a time. The list is built once from a LocalSearch extra by reading each
 * matching account's folders from its local store. Rows and the references list are filled side by
 * side, so a row position finds its message. A message reference extra skips the list and opens
 * that message directly. As the message view fragment's listener, the activity turns reply,
 * reply-all and forward requests into MessageCompose launches and closes when the message is
 * deleted.
 */
package com.welbefen.kit.mail.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.mail.MailAttachmentInfo;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.crypto.PgpData;
import com.welbefen.kit.mail.k9.fragment.MessageViewFragment;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.view.MessageHeader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactEntry;

/**
 * Lists the stored messages of a search's folders, over its accounts or all accounts, and shows
 * the one tapped, or the one a search result opens, in a message view.
 */
public class MessageList extends K9FragmentActivity implements MessageViewFragment.MessageViewListener {
    private static final String EXTRA_SEARCH = "search";
    private static final String EXTRA_NO_THREADING = "no_threading";
    /**
     * A fixed view id is given to the message container so the fragment transaction in showMessage
     * can name it as its target.
     */
    private static final int MESSAGE_VIEW_ID = 0x7f0a7701;

    /**
     * Parallel to the adapter rows: entry i belongs to row i, and the click listener relies on
     * that.
     */
    private final List<MessageReference> references = new ArrayList<>();
    private ListView listView;
    private FrameLayout messageContainer;

    public static void showSearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        context.startActivity(intentDisplaySearch(context, search, noThreading, newTask));
    }

    public static void openSearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        showSearch(context, search, noThreading, newTask);
    }

    /**
     * Opens the inbox of the default account.
     */
    public static void openDefault(Context context) {
        // Without a default account nothing opens.
        Account account = AccountManager.getInstance(context).getDefaultAccount();
        if (account == null) {
            return;
        }
        LocalSearch search = new LocalSearch(account.getInboxFolderName());
        search.addAccountUuid(account.getUuid());
        search.addFolder(account.getInboxFolderName());
        // newTask true adds FLAG_ACTIVITY_NEW_TASK, which a start from a context that is not an
        // activity needs.
        showSearch(context, search, false, true);
    }

    public static Intent intentDisplaySearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        Intent intent = new Intent(context, MessageList.class);
        // The search travels as a Serializable extra and is read back with getSerializableExtra in
        // onCreate.
        intent.putExtra(EXTRA_SEARCH, search);
        intent.putExtra(EXTRA_NO_THREADING, noThreading);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        messageContainer = new FrameLayout(this);
        messageContainer.setId(MESSAGE_VIEW_ID);
        // -1 is MATCH_PARENT. Both children carry weight 1, and one of them is always set GONE, so
        // the visible one fills the screen.
        layout.addView(listView, new LinearLayout.LayoutParams(-1, -1, 1));
        layout.addView(messageContainer, new LinearLayout.LayoutParams(-1, -1, 1));
        setContentView(layout);
        listView.setOnItemClickListener((parent, view, position, id) -> showMessage(references.get(position)));

        // A reference handed over by MailSearchActivity opens that message alone, and the list is
        // never filled.
        MessageReference reference = getIntent().getParcelableExtra(MailSearchActivity.EXTRA_MESSAGE_REFERENCE);
        if (reference != null) {
            showMessage(reference);
        } else {
            listMessages((LocalSearch) getIntent().getSerializableExtra(EXTRA_SEARCH));
        }
    }

    private void listMessages(LocalSearch search) {
        List<String> rows = new ArrayList<>();
        if (search != null) {
            for (Account account : AccountManager.getInstance(this).getAccounts()) {
                // An empty account uuid set means every account; otherwise only the listed
                // accounts are read.
                if (!search.getAccountUuids().isEmpty() && !search.getAccountUuids().contains(account.getUuid())) {
                    continue;
                }
                // When no folder is named, each account's inbox is read; named folders are read in
                // every matched account.
                List<String> folders = search.getFolderNames().isEmpty()
                        ? java.util.Collections.singletonList(account.getInboxFolderName()) : search.getFolderNames();
                for (String folder : folders) {
                    // A failing folder is logged and skipped while the others still list. Rows and
                    // references are added together for each message, so they stay aligned.
                    try {
                        for (LocalStore.LocalMessage message : account.getLocalStore().getFolder(folder).getMessages()) {
                            ContactEntry[] from = message.getFrom();
                            // The row text is the first From entry, then the subject on a second
                            // line; with no sender only the subject shows.
                            rows.add((from.length > 0 ? from[0] + "\n" : "") + message.getSubject());
                            MessageReference reference = new MessageReference();
                            reference.accountUuid = account.getUuid();
                            reference.folderName = folder;
                            reference.uid = message.getUid();
                            references.add(reference);
                        }
                    } catch (MessagingException e) {
                        MXLog.log("mxmail", "[MessageList] folder {} failed: {}", folder, e);
                    }
                }
            }
            setTitle(search.getName());
        }
        // With a null search the list is set empty. The container is hidden so the list takes the
        // whole screen.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        messageContainer.setVisibility(View.GONE);
    }

    private void showMessage(MessageReference reference) {
        listView.setVisibility(View.GONE);
        messageContainer.setVisibility(View.VISIBLE);
        // replace swaps in a fresh view fragment built from the reference, dropping any earlier
        // one in the container.
        getFragmentManager().beginTransaction()
                .replace(MESSAGE_VIEW_ID, MessageViewFragment.newInstance(reference)).commit();
    }

    /** A reply to the sender, or to all, written in MessageCompose. */
    private void reply(Message message, boolean all) {
        StringBuilder to = new StringBuilder();
        // Senders are always included; reply-all adds the To recipients. A failure reading them is
        // logged and the reply goes to the senders alone.
        List<ContactEntry> recipients = new ArrayList<>(java.util.Arrays.asList(message.getFrom()));
        if (all) {
            try {
                recipients.addAll(java.util.Arrays.asList(message.getRecipients(Message.RecipientType.TO)));
            } catch (MessagingException e) {
                MXLog.log("mxmail", "[MessageList][reply] recipients failed: {}", e);
            }
        }
        for (ContactEntry entry : recipients) {
            to.append(to.length() > 0 ? "," : "").append(entry.getAddress());
        }
        // The explicit class sends the SENDTO intent straight to MessageCompose, so no app chooser
        // is involved.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to), this, MessageCompose.class);
        // "Re: " is always prefixed, even to a subject that already starts with it; a null subject
        // gives "Re: ".
        intent.putExtra(MessageCompose.EXTRA_SUBJECT, "Re: " + (message.getSubject() == null ? "" : message.getSubject()));
        startActivity(intent);
    }

    @Override
    public void onMessageUpdated(Message message) {
        // This fires only when a title update listener is registered with MXMail.
        if (MXMail.getInstance().getOnTitleUpdateListener() != null) {
            MXMail.getInstance().getOnTitleUpdateListener().onTitleUpdate();
        }
    }

    @Override
    public void onBeforeDelete() {
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    @Override
    public void onHeaderReady(MessageHeader header) {
    }

    @Override
    public void onForwardRequested(Message message, PgpData pgpData, List<MailAttachmentInfo> attachments) {
        // The account is found again through the uuid of the stored message's account. Only the
        // preview text becomes the forwarded body; the PGP data and attachments are not passed on.
        Account account = AccountManager.getInstance(this).getAccount(((LocalStore.LocalMessage) message).getAccount().getUuid());
        MessageCompose.actionForward(this, account, message, message.getPreview());
    }

    @Override
    public void onSubjectChanged(String subject) {
        setTitle(subject);
    }

    @Override
    public void onMessageDeleted(MessageReference reference) {
        // The screen closes once its message is deleted.
        finish();
    }

    @Override
    public void onReplyRequested(Message message, PgpData pgpData) {
        reply(message, false);
    }

    @Override
    public void onReplyAllRequested(Message message, PgpData pgpData) {
        reply(message, true);
    }
}
