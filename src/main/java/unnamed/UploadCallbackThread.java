/*
 * Runs the tus upload for a prepared chunk on its own thread, unless the uploader was cancelled
 * before the thread started.
 */
package unnamed;

class UploadCallbackThread extends Thread {
    final UploadCallback uploadCallback;

    UploadCallbackThread(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void run() {
        if (uploadCallback.fileUploader.cancelled) {
            return;
        }
        FileUploader.runUpload(uploadCallback.fileUploader, uploadCallback.chunk, uploadCallback.callback);
    }
}
