/*
 * Shows an attachment's name and, on a click, hands itself to the SaveCallback; saveToFile then
 * streams the stored part's body into the given file. setAttachment needs a non-null part, since
 * it reads the part's name at once.
 */
package com.welbefen.kit.mail.k9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One attachment of a shown message; it can be saved to a file.
 */
public class AttachmentView extends FrameLayout {

    public interface SaveCallback {
        void onSaveRequested(AttachmentView view);
    }

    private final TextView nameView;
    private LocalStore.LocalPart part;
    private SaveCallback callback;

    public AttachmentView(Context context) {
        this(context, null);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        addView(nameView);
        // A click only asks the callback; nothing is written until saveToFile is called.
        setOnClickListener(v -> download());
    }

    public void setAttachment(LocalStore.LocalPart part, SaveCallback callback) {
        this.part = part;
        this.callback = callback;
        nameView.setText(part.getName());
    }

    /**
     * Asks where to save the attachment.
     */
    public void download() {
        if (callback != null) {
            callback.onSaveRequested(this);
        }
    }

    /**
     * Copies the stored attachment to the file.
     */
    public void saveToFile(File file) {
        // No part or no body means nothing is written and no file is created.
        if (part == null || part.getBody() == null) {
            return;
        }
        boolean opened = false;
        // The body stream is opened before the file, so a failure to read the body leaves an
        // existing file untouched.
        try (InputStream in = part.getBody().getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // Set only once both resources are open, so the delete below only removes a file that
            // this call truncated or created.
            opened = true;
            if (in == null) {
                throw new FileNotFoundException("attachment content not found");
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | MessagingException e) {
            MXLog.log("mxmail", "[AttachmentView][saveToFile] failed: {}", e);
            // Errors are logged and not thrown, so the caller gets no signal that the save failed.
            if (opened && file.exists() && !file.delete()) {
                MXLog.log("mxmail", "[AttachmentView][saveToFile] could not delete partial file");
            }
        }
    }
}
