package unnamed;

/**
 * Told when one upload of the cloud-drive upload queue ends, whether it failed or succeeded.
 */
public interface UploadFinishListener {
    void onUploadFinish(UploadRecord uploadRecord);
}
