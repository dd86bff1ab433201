/*
 * Finishes the preparation step that a subclass runs through onPrepareUpload. A failure, a null
 * result or an empty list fails the chunk through FileUploader; otherwise the first FilePO is
 * stored on the chunk and an UploadCallbackThread runs the tus upload with the completion callback
 * kept here.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

class UploadCallback extends WBViewCallBack {
    final FileUploader fileUploader;
    final UploadChunker chunk;
    final WBViewCallBack callback;

    UploadCallback(FileUploader fileUploader, Context context, UploadChunker chunk, WBViewCallBack callback) {
        super(context);
        this.fileUploader = fileUploader;
        this.chunk = chunk;
        this.callback = callback;
    }

    @Override
    public void failure(MXError error) {
        FileUploader.notifyFailure(fileUploader, chunk, error);
    }

    @Override
    public void success(Object data) {
        ArrayList<FilePO> files;

        if (data == null) {
            // A null error is passed to the listener here.
            FileUploader.notifyFailure(fileUploader, chunk, null);
            return;
        }
        // The data must be an ArrayList of FilePO; any other type throws ClassCastException.
        files = (ArrayList<FilePO>) data;
        // An empty list is also a failure with a null error.
        if (files.isEmpty()) {
            FileUploader.notifyFailure(fileUploader, chunk, null);
            return;
        }
        // Only the first entry is used; further entries are ignored.
        chunk.setFilePo(files.get(0));

        UploadCallbackThread uploadThread = new UploadCallbackThread(this);
        uploadThread.start();
    }
}
