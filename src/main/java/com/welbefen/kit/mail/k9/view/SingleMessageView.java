/*
 * Builds a vertical stack of header, status line, body text, download-remainder button and
 * attachment list, in that order. setMessage fills it for one stored message: it populates the
 * header, picks the body text, shows the button only for a partly downloaded message and makes an
 * AttachmentView for each part that is not inline. resetView and resetHeaderView clear the body
 * and the header separately, and reset does both.
 */
package com.welbefen.kit.mail.k9.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.crypto.PgpData;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttachmentLoadListener;

/**
 * Shows one message: its header, its text, a button to load the rest of a partly loaded message
 * and its attachments.
 */
public class SingleMessageView extends LinearLayout {
    private final MessageHeader headerView;
    private final TextView statusView;
    private final TextView bodyView;
    private final Button downloadRemainderButton;
    private final LinearLayout attachmentsView;
    /**
     * Filled by setMessage and cleared by resetView; getAttachmentLists hands out this live list,
     * so callers see those changes.
     */
    private final List<LocalStore.LocalPart> attachments = new ArrayList<>();
    private AttachmentView.SaveCallback attachmentCallback;
    private View.OnClickListener listener;
    private View.OnClickListener onFlagListener;
    /**
     * Set to the attachment list's size by setMessage, but setAttachmentCount can overwrite it and
     * resetView leaves it as it was.
     */
    private int attachmentCount;

    public SingleMessageView(Context context) {
        this(context, null);
    }

    public SingleMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = new MessageHeader(context);
        statusView = new TextView(context);
        // The status line and the button start hidden and become visible only through
        // showStatusMessage and setShowDownloadButton.
        statusView.setVisibility(GONE);
        bodyView = new TextView(context);
        downloadRemainderButton = new Button(context);
        downloadRemainderButton.setVisibility(GONE);
        attachmentsView = new LinearLayout(context);
        attachmentsView.setOrientation(VERTICAL);
        addView(headerView);
        addView(statusView);
        addView(bodyView);
        addView(downloadRemainderButton);
        addView(attachmentsView);
    }

    public MessageHeader getMessageHeaderView() {
        return headerView;
    }

    public Button getDownloadRemainderButton() {
        return downloadRemainderButton;
    }

    public boolean isDownloadRemainderVisible() {
        return downloadRemainderButton.getVisibility() == VISIBLE;
    }

    public void setAttachmentCallback(AttachmentView.SaveCallback callback) {
        this.attachmentCallback = callback;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setOnFlagListener(View.OnClickListener listener) {
        this.onFlagListener = listener;
    }

    public void setHeaders(Message message, Account account) {
        headerView.populate(message, account);
    }

    /**
     * Only a partly downloaded message offers to load the rest.
     */
    public void setShowDownloadButton(Message message) {
        // Both flags are checked, so a message marked fully downloaded hides the button even if it
        // also carries the partial flag.
        boolean partial = message.isSet(Flag.X_DOWNLOADED_PARTIAL) && !message.isSet(Flag.X_DOWNLOADED_FULL);
        downloadRemainderButton.setVisibility(partial ? VISIBLE : GONE);
    }

    public void showStatusMessage(String status) {
        statusView.setText(status);
        statusView.setVisibility(VISIBLE);
    }

    /**
     * Shows the message's text (the decrypted text when there is one, else its HTML with the
     * inline images its cid: links name, else its plain text) and its attachments.
     */
    public void setMessage(Account account, LocalStore.LocalMessage message, PgpData pgpData,
                           MessagingController controller, AttachmentLoadListener listener) throws MessagingException {
        setHeaders(message, account);
        List<LocalStore.LocalPart> parts = message.getParts();
        // Decrypted PGP text wins over everything, then HTML, then plain text, and the preview
        // only when there is no plain text either.
        if (pgpData != null && pgpData.getDecryptedData() != null) {
            bodyView.setText(pgpData.getDecryptedData());
        } else if (message.getHtmlContent() != null) {
            // Each image source in the HTML is resolved by inlineImage against this message's
            // parts.
            bodyView.setText(Html.fromHtml(message.getHtmlContent(), Html.FROM_HTML_MODE_LEGACY, source -> inlineImage(parts, source), null));
        } else {
            bodyView.setText(message.getTextContent() != null ? message.getTextContent() : message.getPreview());
        }
        setShowDownloadButton(message);
        attachmentsView.removeAllViews();
        attachments.clear();
        for (LocalStore.LocalPart part : parts) {
            // Parts that MimeUtils counts as inline get no AttachmentView and are not counted.
            if (MimeUtils.isInline(part)) {
                continue;
            }
            attachments.add(part);
            AttachmentView view = new AttachmentView(getContext());
            // Uses the callback set at this moment; with none set, clicking the attachment does
            // nothing, and a later setAttachmentCallback does not reach views already made.
            view.setAttachment(part, attachmentCallback);
            attachmentsView.addView(view);
        }
        attachmentCount = attachments.size();
    }

    /** The stored image whose Content-ID a "cid:" source names, or null. */
    private Drawable inlineImage(List<LocalStore.LocalPart> parts, String source) {
        // Example: "cid:logo1" is matched against a Content-ID header of "<logo1>"; any other
        // source, such as an http link, gets no image.
        if (source == null || !source.startsWith("cid:")) {
            return null;
        }
        for (LocalStore.LocalPart part : parts) {
            String[] contentId = part.getHeader("Content-ID");
            // Only the first Content-ID value of each part is compared, and the first matching
            // part with a body ends the search even if its image cannot be decoded.
            if (contentId.length > 0 && contentId[0].equals("<" + source.substring(4) + ">") && part.getBody() != null) {
                try (java.io.InputStream in = part.getBody().getInputStream()) {
                    Drawable image = Drawable.createFromStream(in, part.getName());
                    if (image != null) {
                        // A drawable's bounds start empty, so without this the image would be laid
                        // out with no size.
                        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    }
                    return image;
                } catch (java.io.IOException | MessagingException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public List<LocalStore.LocalPart> getAttachmentLists() {
        return attachments;
    }

    public void setAttachmentCount(int count) {
        this.attachmentCount = count;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // Never consumes a key event.
        return false;
    }

    public void resetView() {
        statusView.setVisibility(GONE);
        // The status text is only hidden, not cleared; showStatusMessage sets new text before
        // showing it again.
        bodyView.setText(null);
        downloadRemainderButton.setVisibility(GONE);
        attachmentsView.removeAllViews();
        attachments.clear();
    }

    public void resetHeaderView() {
        headerView.populate(null, null);
    }

    public void reset() {
        resetView();
        resetHeaderView();
    }
}
