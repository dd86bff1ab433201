package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * View holder for a sent file message in a list that can enter forward-selection mode: the file's
 * type icon, name and size, and a tap that opens the file. The rest (the upload progress while it
 * is sent, the selection) is FileSendViewHolder's.
 */
public final class SendFileSelectable extends FileSendViewHolder {

    @Override
    protected void showFile(Context context, final ConversationMessage message) {
        fileThumbView.setImageResource(FileUtils2.getFileIconResId(message.getName()));
        noFileNameView.setVisibility(View.GONE);
        fileNameView.setVisibility(View.VISIBLE);
        fileNameView.setText(message.getName());
        fileSizeView.setVisibility(View.VISIBLE);
        fileSizeView.setText(FileUtils2.formatFileSize(message.getSize()));
        fileClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFileClickEvent(message.getFile_id(), message.getCurrent_user_id(), message.getMessage_id());
            }
        });
    }
}
