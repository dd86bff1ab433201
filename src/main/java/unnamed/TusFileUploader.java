package unnamed;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The TUS upload engine FileUploader2 selects when the upload goes to MXInterface.UPLOAD_FILE_TUS.
 * Before FileUploader sends a file over tus it asks the file server for the file's record
 * (pre_upload_file); after the transfer it asks for the stored file's record by the upload's
 * fingerprint (post_upload_file), whose id the message then attaches.
 */
public class TusFileUploader extends FileUploader {

    @Override
    protected boolean onPrepareUpload(UploadChunker task, RequestBuilder2 config, final ResultCallback callback) {
        File file = task.getUploadFile().getFile();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", task.getUploadFile().getFileName() != null
                ? task.getUploadFile().getFileName() : file.getName()));
        params.add(new BasicNameValuePair("size", String.valueOf(file.length())));
        post(MXInterface.UPLOAD_FILE_PRE_UPLOAD, params, (WBViewCallBack) callback);
        return true;
    }

    @Override
    protected boolean onBeforeUpload(final UploadChunker task, final WBViewCallBack callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fingerprint", task.getFilePo().getFingerprint()));
        post(MXInterface.UPLOAD_FILE_UPLOADED, params, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                callback.failure(error);
            }

            @Override
            public void success(Object files) {
                // The stored file's record replaces the one given before the upload, so its id is attached.
                task.setFilePo(((List<FilePO>) files).get(0));
                callback.success(task);
            }
        });
        return true;
    }

    /** Posts the form and hands the answer's records to the callback as an ArrayList of FilePO; an empty answer fails. */
    private void post(MXInterface api, List<NameValuePair> params, final WBViewCallBack callback) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setInterface(api);
        builder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                callback.failure(error);
            }

            @Override
            public void success(Object body) {
                ArrayList<FilePO> files = body == null ? new ArrayList<FilePO>()
                        : (ArrayList<FilePO>) new FilePO().collectionConvert(body, FilePO.class);
                if (files.isEmpty()) {
                    callback.failure(null);
                } else {
                    callback.success(files);
                }
            }
        };
        apiCallback.setViewCallBack(callback);
        new RequestExecutor(apiCallback).execute(builder);
    }
}
