/*
 * Runs the mail flow end to end against a GreenMail server with SMTP and IMAP on free loopback
 * ports. First it checks that the licensed Mail plugin refuses: nothing starts and the licence
 * toast shows. Then Alice's inbox gets one delivered report, and the local server's `mail.test`
 * entry is given GreenMail's ports. From `MXMail.loadApp`, each started intent is built by hand in
 * turn: loading screen, account setup, loading again, message list, opened message, attachment
 * viewer, search, and the composer reached through a mailto link. The sent mail is checked as the
 * second mail GreenMail received. `waitAdvancing` polls while moving the main looper's clock, and
 * `find` and `textView` search view trees depth first.
 */
package com.welbefen.kit.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.MailSearchActivity;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.search.SearchResult;
import com.welbefen.kit.plugin.android.mail.Mail;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;
import java.util.function.Supplier;

import localserver.MailApis;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 50: mail, against a GreenMail server on this machine (IMAP and SMTP). The mail plugin is
 * licensed and refuses; behind it, the mail app is set up from the address and password, the
 * inbox's mail is fetched, listed and opened with its attachment, and a written mail is sent.
 */
public class MailJobTest extends SignedIn {
    /**
     * Kept in a field so that `stopMail` can stop the server even when the test fails partway.
     */
    private GreenMail mail;

    @After
    public void stopMail() {
        // Null when the test failed before the server was created.
        if (mail != null) {
            mail.stop();
        }
    }

    @Test
    public void mailIsSetUpFetchedOpenedAndSent() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MXAppInfo info = new MXAppInfo();
        info.setAppID("mail");
        // The empty string and null are passed as they are; the call should start nothing and only
        // show the licence toast.
        new Mail().start(host, info, "", null);
        // Runs the posted work so that the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.mx_license_content), ShadowToast.getTextOfLatestToast());

        mail = new GreenMail(new ServerSetup[]{new ServerSetup(freePort(), "127.0.0.1", "smtp"),
                new ServerSetup(freePort(), "127.0.0.1", "imap")});
        mail.start();
        // `setUser` creates Alice's mailbox, and `deliver` puts `report()` in her inbox; this is
        // the first mail GreenMail counts.
        mail.setUser("alice@mail.test", "mail-pass-1").deliver(report());
        // The local server's entry for the `mail.test` domain gets GreenMail's IMAP port, and the
        // SMTP port on the next line, for the setup of a `mail.test` address to use.
        MailApis.mailServer(server, "mail.test").put("mailbox_port", mail.getImap().getPort());
        MailApis.mailServer(server, "mail.test").put("smtp_port", mail.getSmtp().getPort());

        // Behind the licence: what the plugin opens, with no account yet, is the setup screen,
        // which shows the send progress over other apps (the user has allowed it); attachments are
        // saved to the device's storage.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MXMail.getInstance().loadApp(host, info, null);
        Activity loading = Robolectric.buildActivity(AppLoadingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The loading screen works with delays, so each poll moves the looper clock 25 ms.
        Intent setupIntent = waitAdvancing(() -> shadowOf(loading).getNextStartedActivity());
        assertEquals(AccountSetupBasics.class.getName(), setupIntent.getComponent().getClassName());
        AccountSetupBasics setup = Robolectric.buildActivity(AccountSetupBasics.class, setupIntent).setup().get();
        ((EditText) setup.findViewById(R.id.account_email)).setText("alice@mail.test");
        ((EditText) setup.findViewById(R.id.account_password)).setText("mail-pass-1");
        setup.findViewById(R.id.init_btn).performClick();

        // After the setup button the next screen opens later; it is built as a loading activity
        // below.
        Intent opened = waitAdvancing(() -> shadowOf(setup).getNextStartedActivity());
        // Index 0: the only account, created by the setup above.
        Account account = AccountManager.getInstance(app).getAccounts()[0];
        assertEquals("alice@mail.test", account.getEmail());
        // Registration of the address with the local server happens in the background, so the map
        // is polled for it.
        waitFor(() -> MailApis.registrations(server).containsKey("alice@mail.test"));
        Activity reopened = Robolectric.buildActivity(AppLoadingActivity.class, opened).setup().get();
        Intent listIntent = waitAdvancing(() -> shadowOf(reopened).getNextStartedActivity());
        MessageList list = Robolectric.buildActivity(MessageList.class, listIntent).setup().get();
        // The first visible `ListView` in the window is taken as the message list.
        ListView messages = find(list.getWindow().getDecorView(), ListView.class);
        // Exactly one entry: the report delivered at the start.
        assertEquals(1, messages.getAdapter().getCount());
        assertTrue(messages.getAdapter().getItem(0).toString().contains("Quarterly report"));

        // The click opens the message in the list screen; the wait ends when `report.pdf` is
        // shown.
        shadowOf(messages).performItemClick(0);
        waitAdvancing(() -> textView(list.getWindow().getDecorView(), "report.pdf"));
        assertNotNull(textView(list.getWindow().getDecorView(), "The figures are attached."));
        // The attachment is saved for the message and opens in the device's PDF reader.
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.ViewActivity");
        // ACTION_VIEW plus the DEFAULT category plus `application/pdf` lets the package manager
        // resolve the viewer intent to the registered reader.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, pdf);
        GridView attachments = list.findViewById(R.id.gv_mx_mail_message);
        // The expected file is the attachment folder of the first INBOX message in the local
        // store, plus the attachment's name.
        File saved = new File(MXMail.getAttachFilePath(account.getLocalStore().getFolder("INBOX").getMessages().get(0)), "report.pdf");
        // Polled until the download has written the file.
        waitAdvancing(saved::exists);
        // A null convertView makes the adapter inflate a new view for attachment 0.
        View attachment = attachments.getAdapter().getView(0, null, attachments);
        attachment.findViewById(R.id.rl_mx_mail_compose_file_bg).performClick();
        Intent viewer = waitAdvancing(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(reader, viewer.getComponent());
        assertEquals("application/pdf", viewer.getType());
        // Reads the content URI back; its bytes must be the ASCII body set in `report()`.
        try (InputStream in = app.getContentResolver().openInputStream(viewer.getData())) {
            assertEquals("%PDF-1.4 figures", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }

        // Searching the mail for a word of its subject finds it, and so does a word found only in
        // an attachment's name.
        for (String word : new String[] {"Quarterly", "pdf"}) {
            // Each word gets its own search screen, started from the app context.
            MailSearchActivity.start(app, account.getUuid(), "INBOX", false);
            MailSearchActivity search = Robolectric.buildActivity(MailSearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ((EditText) search.findViewById(R.id.search_input)).setText(word);
            ListView results = search.findViewById(R.id.search_result_list);
            // Results arrive later; the wait needs both an adapter and at least one item.
            waitAdvancing(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
            assertEquals("Quarterly report", ((SearchResult) results.getAdapter().getItem(0)).getSubject());
        }

        // Writing to a colleague: the mailto link reaches the composer, and the mail leaves by SMTP.
        MXAPI.getInstance(app).shareToMail(host, Uri.parse("mailto:bob@mail.test"));
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Form children are taken by position: 0 is the recipient, 1 the subject, 2 the body and 3
        // the send button.
        ViewGroup form = (ViewGroup) ((ViewGroup) compose.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("bob@mail.test", ((EditText) form.getChildAt(0)).getText().toString());
        ((EditText) form.getChildAt(1)).setText("Lunch");
        ((EditText) form.getChildAt(2)).setText("Noon at the canteen?");
        ((Button) form.getChildAt(3)).performClick();
        // Waits up to 10 s until GreenMail has 2 mails in all: the delivered report and the one
        // just sent.
        assertTrue(mail.waitForIncomingEmail(10000, 2));
        // Index 1 is the second mail received, the one sent by the composer.
        MimeMessage sent = mail.getReceivedMessagesForDomain("mail.test")[1];
        assertEquals("bob@mail.test", sent.getAllRecipients()[0].toString());
        assertEquals("Lunch", sent.getSubject());
        assertEquals("alice@mail.test", ((InternetAddress) sent.getFrom()[0]).getAddress());
    }

    /** A mail from Carol to Alice: a text and a PDF attachment. */
    private static MimeMessage report() throws Exception {
        // The session is only used to build the message; GreenMail's `deliver` stores it.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("carol@mail.test", "Carol"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress("alice@mail.test"));
        message.setSubject("Quarterly report");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("The figures are attached.");
        MimeBodyPart pdf = new MimeBodyPart();
        pdf.setContent("%PDF-1.4 figures".getBytes(), "application/pdf");
        pdf.setFileName("report.pdf");
        // The file name and the attachment disposition make the part appear as the attachment
        // `report.pdf`.
        pdf.setDisposition(MimeBodyPart.ATTACHMENT);
        message.setContent(new MimeMultipart(text, pdf));
        // Writes the headers, such as the content types, before the message is delivered.
        message.saveChanges();
        return message;
    }

    private static int freePort() throws java.io.IOException {
        // Port 0 lets the system pick a free port; the socket is closed on return, so that
        // GreenMail can bind the port.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Waits as SignedIn.waitFor does, letting the main looper's clock run with the time waited. */
    private static <T> T waitAdvancing(Supplier<T> what) throws InterruptedException {
        // Each poll first lets 25 ms of looper time pass and runs what falls due, then evaluates
        // `what`.
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            return what.get();
        });
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A matching view that is not VISIBLE is not returned, but its children are still
        // searched.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A shown text view holding the text, or null. */
    private static View textView(View view, String text) {
        // `isShown` also needs every ancestor to be visible; `contains` lets part of a longer text
        // match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
