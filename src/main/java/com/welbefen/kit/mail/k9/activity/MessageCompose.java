/*
 * Builds a plain compose form in code (recipient, subject, text and a send button) and fills it
 * from the starting intent. The account comes from its uuid extra, else from the sender address
 * extra, else the default account. A mailto link gives the recipients and subject; it comes from
 * the intent data, or else from a one-shot ChatSettings payload. Subject and text extras then
 * override the link. send builds a MIME message from the form and hands it to MessagingController,
 * which queues it in the outbox and sends it on its own thread.
 */
package com.welbefen.kit.mail.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Date;
import java.util.Properties;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import unnamed.ChatSettings;

/**
 * Writes a mail: recipients, subject and text, taken from a mailto link or the message being
 * forwarded. Sending puts the mail in the account's outbox, which is then sent.
 */
public class MessageCompose extends K9Activity {
    public static final String EXTRA_MESSAGE_FROM = "extra_new_message_from";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_SUBJECT = "subject";
    public static final String EXTRA_TEXT = "text";
    private static final int REQUEST_PICK_ATTACHMENT = 1;

    public enum Action {
        COMPOSE, REPLY, REPLY_ALL, FORWARD, FORWARD_BY_SERVER, EDIT_DRAFT
    }

    private Account account;
    private EditText toView;
    private EditText subjectView;
    private EditText textView;

    /**
     * Opens the screen to forward the message with the given text.
     */
    public static void actionForward(Context context, Account account, Message message, String text) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        // A null subject gives just "Fwd: ". The text is passed as given and becomes the body.
        intent.putExtra(EXTRA_SUBJECT, "Fwd: " + (message.getSubject() == null ? "" : message.getSubject()));
        intent.putExtra(EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager accountManager = AccountManager.getInstance(this);
        Intent intent = getIntent();
        account = accountManager.getAccount(intent.getStringExtra(EXTRA_ACCOUNT));
        String from = intent.getStringExtra(EXTRA_MESSAGE_FROM);
        // The loop goes on after a hit, so when several accounts share the address the last one in
        // getAccounts order wins.
        if (account == null && from != null) {
            for (Account a : accountManager.getAccounts()) {
                if (from.equals(a.getEmail())) {
                    account = a;
                }
            }
        }
        // When neither extra matches, the default account is used; if there is none, account stays
        // null and send does nothing.
        if (account == null) {
            account = accountManager.getDefaultAccount();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        toView = new EditText(this);
        subjectView = new EditText(this);
        textView = new EditText(this);
        Button sendButton = new Button(this);
        sendButton.setText(android.R.string.ok);
        sendButton.setOnClickListener(v -> send());
        layout.addView(toView);
        layout.addView(subjectView);
        layout.addView(textView);
        layout.addView(sendButton);
        setContentView(layout);

        // MXAPI.shareToMail hands its mailto link over in the ChatSettings payload.
        Object payload = ChatSettings.getInstance().getPayload();
        // Intent data wins over the payload, and the payload is used only when it is a Uri.
        Uri data = intent.getData() != null ? intent.getData() : payload instanceof Uri ? (Uri) payload : null;
        // This is an identity check: the payload is cleared only when it was the source, so the
        // link is consumed once and a later screen does not pick it up again.
        if (data == payload) {
            ChatSettings.getInstance().clearPayload();
        }
        if (data != null && "mailto".equalsIgnoreCase(data.getScheme())) {
            String ssp = data.getSchemeSpecificPart();
            int query = ssp.indexOf('?');
            toView.setText(Uri.decode(query >= 0 ? ssp.substring(0, query) : ssp));
            // The subject is read from the still-encoded form, so an encoded '&' or '=' inside it
            // cannot split the query; "?subject=Hi%20there" is parsed as a query and
            // getQueryParameter decodes it to "Hi there".
            String encodedSsp = data.getEncodedSchemeSpecificPart();
            int encodedQuery = encodedSsp.indexOf('?');
            String subject = encodedQuery >= 0
                    ? Uri.parse(encodedSsp.substring(encodedQuery)).getQueryParameter("subject") : null;
            if (subject != null) {
                subjectView.setText(subject);
            }
        }
        // This runs after the mailto step, so a subject extra, as actionForward and MessageList's
        // reply set it, replaces a subject taken from the link.
        if (intent.getStringExtra(EXTRA_SUBJECT) != null) {
            subjectView.setText(intent.getStringExtra(EXTRA_SUBJECT));
        }
        if (intent.getStringExtra(EXTRA_TEXT) != null) {
            textView.setText(intent.getStringExtra(EXTRA_TEXT));
        }
    }

    /**
     * Lets the user choose a file to attach.
     */
    public void pickAttachment() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_ATTACHMENT);
    }

    private void send() {
        // Without an account or a recipient the tap is ignored and no message is shown.
        if (account == null || TextUtils.isEmpty(toView.getText())) {
            return;
        }
        try {
            // The session only serves to build the message; sending goes through the account's
            // transport in MessagingController.
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            message.setFrom(new InternetAddress(account.getEmail(), account.getName(), "UTF-8"));
            // Takes a comma-separated list, as MessageList's reply produces. An address that
            // cannot be parsed throws an AddressException, a kind of MessagingException, which
            // ends in the failure toast below with the screen left open.
            message.setRecipients(jakarta.mail.Message.RecipientType.TO, InternetAddress.parse(toView.getText().toString()));
            message.setSubject(subjectView.getText().toString(), "UTF-8");
            message.setSentDate(new Date());
            message.setText(textView.getText().toString(), "UTF-8");
            // saveChanges fills the headers derived from the content before the message is stored.
            message.saveChanges();
            // The listener is null, so a failure of the later background send reaches only the
            // log; the screen closes once the message is handed over.
            MessagingController.getInstance(this).sendMessage(account, message, null);
            finish();
        } catch (jakarta.mail.MessagingException | java.io.UnsupportedEncodingException e) {
            MXLog.log("mxmail", "[MessageCompose][send] failed: {}", e);
            Toast.makeText(this, R.string.mx_mail_send_failure, Toast.LENGTH_LONG).show();
        }
    }
}
