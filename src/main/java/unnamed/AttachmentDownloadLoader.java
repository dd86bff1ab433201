/*
 * Copies an attachment's content, read from its uri through the content resolver, into a new
 * temporary file in the app cache directory on a background thread. It reports the result by
 * changing and returning the same Attachment object. On success that object holds the file's
 * absolute path and state COMPLETE. After an IOException it holds a null path and state CANCELLED.
 * onStartLoading decides whether to hand back a finished result and whether to start a new copy.
 */
package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AttachmentDownloadLoader extends AsyncTaskLoader<Attachment> {
    private static final String TEMP_FILE_PREFIX = "attachment";

    private final Attachment attachment;

    public AttachmentDownloadLoader(Context context, Attachment attachment) {
        super(context);
        this.attachment = attachment;
    }

    @Override
    public Attachment loadInBackground() {
        Context context = getContext();
        try {
            // A null suffix makes File.createTempFile end the name in ".tmp". deleteOnExit only
            // removes the file when the VM exits normally.
            File tempFile = File.createTempFile(TEMP_FILE_PREFIX, null, context.getCacheDir());
            tempFile.deleteOnExit();

            if (MXMail.DEBUG) {
                MXLog.v("MXMail", "Saving attachment to " + tempFile.getAbsolutePath());
            }

            InputStream in = context.getContentResolver().openInputStream(attachment.uri);
            // The nested finally blocks close the output before the input, and both run even if
            // the copy throws.
            try {
                FileOutputStream out = new FileOutputStream(tempFile);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            attachment.tempFilePath = tempFile.getAbsolutePath();
            attachment.state = Attachment.LoadingState.COMPLETE;
            return attachment;
        } catch (IOException e) {
            MXLog.e("mx_app_warning",e);
        }

        // Reached only after a caught IOException, so the attachment carries no path to a file
        // that may be incomplete.
        attachment.tempFilePath = null;
        attachment.state = Attachment.LoadingState.CANCELLED;
        return attachment;
    }

    @Override
    protected void onStartLoading() {
        // A finished attachment goes straight back to the client without copying again.
        if (attachment.state == Attachment.LoadingState.COMPLETE) {
            deliverResult(attachment);
        }

        // takeContentChanged also clears the pending-change flag. A copy starts only on a content
        // change or when the state is METADATA, so a COMPLETE or CANCELLED attachment with no
        // change is not copied again.
        boolean contentChanged = takeContentChanged();
        if (contentChanged || attachment.state == Attachment.LoadingState.METADATA) {
            forceLoad();
        }
    }
}
