package unnamed;

/**
 * The TUS upload engine FileUploader2 selects when the upload goes to MXInterface.UPLOAD_FILE_TUS.
 * FileUploader already uploads over tus, so this adds nothing of its own.
 */
public class TusFileUploader extends FileUploader {
}
