package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.ArrayList;

/**
 * Upload listener of a plugin message's attachments: each uploaded file's id is added to the
 * message's attachment ids, which the send carries as attached[]. The other events go on to the
 * caller's listener; a failure first updates the stored send state.
 */
class UploadCompletionListener implements FileUploader2.UploadListener {
    private final ConversationService service;
    private final FileUploader2.UploadListener listener;
    private final ConversationMessage message;
    private final Context context;

    UploadCompletionListener(ConversationService service, FileUploader2.UploadListener listener,
                             ConversationMessage message, Context context) {
        this.service = service;
        this.listener = listener;
        this.message = message;
        this.context = context;
    }

    @Override
    public void onSingleComplete(UploadChunker info, String rstJson) {
        FilePO filePO;
        if (!TextUtils.isEmpty(rstJson)) {
            Object json = JSON.parseObject(rstJson, Object.class);
            ArrayList<FilePO> files = (ArrayList) new FilePO().collectionConvert(json, FilePO.class);
            filePO = files.get(0);
        } else {
            filePO = info.getFilePo();
        }
        int fileId = filePO.getId() != 0 ? filePO.getId() : filePO.getFile_id();
        ArrayList<String> attachIds = message.getAttachIds();
        attachIds.add(String.valueOf(fileId));
        message.setAttachIds(attachIds);
    }

    @Override
    public void onComplete(UploadChunker info) {
        if (listener != null) listener.onComplete(info);
    }

    @Override
    public void onProgress(UploadChunker info) {
        if (listener != null) listener.onProgress(info);
    }

    @Override
    public void onFail(UploadChunker info, MXError error) {
        service.updateMessageSendState(context, message);
        if (listener != null) listener.onFail(info, error);
    }

    @Override
    public void onReupload(UploadChunker info) {
        if (listener != null) listener.onReupload(info);
    }
}
