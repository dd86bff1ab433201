package unnamed;

/**
 * Told when a mail attachment has been written to local storage. The writers report
 * onFinished (or onAttachmentSaved) with the attachment id and whether it was an automatic save
 * that opens no viewer; a callback overrides the form it needs.
 */
public interface AttachmentSaveCallback {

    default void onStart() {
    }

    default void onFinished(long attachmentId, boolean autoSaved) {
        onSaved(attachmentId, autoSaved);
    }

    default void onAttachmentSaved(long attachmentId, boolean autoSaved) {
        onFinished(attachmentId, autoSaved);
    }

    default void onSaved(long attachmentId, boolean autoSaved) {
    }

    default void onSaveFailed() {
    }
}
