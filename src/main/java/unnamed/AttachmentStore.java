package unnamed;

import android.content.Context;
import android.net.Uri;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalPart;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * The file name of a stored mail attachment, and whether its content is saved in the local store.
 */
public class AttachmentStore {

    private static AttachmentStore instance;

    public static synchronized AttachmentStore getInstance() {
        if (instance == null) {
            instance = new AttachmentStore();
        }
        return instance;
    }

    /**
     * The "name" parameter of the content type, else "filename" of the content disposition, else
     * "noname" plus the type's extension, e.g. "noname.pdf".
     */
    public String getFileName(LocalPart part) {
        String contentType = MimeUtils.unfoldAndDecode(part.getContentType());
        String contentDisposition = null;
        try {
            contentDisposition = MimeUtils.unfoldAndDecode(part.getContentDisposition());
        } catch (MessagingException e) {
            MXLog.e("mx_app_warning", e);
        }
        String name = MimeUtils.getHeaderParameter(contentType, "name");
        if (name == null) {
            name = MimeUtils.getHeaderParameter(contentDisposition, "filename");
        }
        if (name == null) {
            String extension = MimeUtils.getExtensionByMimeType(contentType);
            name = "noname" + ((extension != null) ? "." + extension : "");
        }
        return name;
    }

    /**
     * True when the attachment provider can open the part's content.
     */
    public boolean isSaved(Context context, Account account, LocalPart part) {
        Uri uri = AttachmentProvider.getAttachmentUri(account, part.getAttachmentId());
        try {
            context.getContentResolver().openInputStream(uri).close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
