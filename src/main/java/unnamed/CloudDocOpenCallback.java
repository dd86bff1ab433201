/*
 * Opens a cloud document preview once a password check succeeds. It keeps the file and
 * conversation details that CollectionListAdapter gathered, then opens the preview in that
 * adapter's context.
 */
package unnamed;

import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;

class CloudDocOpenCallback implements MXCommonCallBack {

    final CollectionListAdapter adapter;
    final String fileId;
    final String fileName;
    final String conversationName;
    final String conversationType;

    CloudDocOpenCallback(CollectionListAdapter adapter, String fileId, String fileName, String conversationName, String conversationType) {
        this.adapter = adapter;
        this.fileId = fileId;
        this.fileName = fileName;
        this.conversationName = conversationName;
        this.conversationType = conversationType;
    }

    @Override
    public void mxError(Object data) {

    }

    @Override
    public void onSuccess(Object data) {
        // Uses the same fixed arguments, true and 1303, as the non-secret path in
        // CollectionListAdapter.openCloudDocPreview, so both paths open the preview the same way.
        ChatController.getInstance().requestCloudDocPreviewUrlAndOpen(CollectionListAdapter.contextOf(adapter), fileId, fileName,
                conversationName, conversationType, true, 1303);
    }

}
