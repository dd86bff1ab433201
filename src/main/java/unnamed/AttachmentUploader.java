package unnamed;

/**
 * Callbacks of an attachment upload.
 */
public final class AttachmentUploader {

    private AttachmentUploader() {
    }

    /**
     * FileUploader2's upload listener under the name the senders use.
     */
    public interface UploadCallback extends FileUploader2.UploadListener {
    }
}
