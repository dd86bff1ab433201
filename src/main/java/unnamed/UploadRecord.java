package unnamed;

/**
 * The outcome of one cloud-drive upload: whether it failed, the server's answer (or the failure
 * details), the error message, and the tag the caller gave the upload.
 */
public class UploadRecord {

    private boolean failed;
    private Object data;
    private String errorMessage;
    private String tag;

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public Object getResult() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
