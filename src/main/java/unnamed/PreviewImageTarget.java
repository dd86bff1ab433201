/*
 * Glide target for the normal-size image started by ThumbnailLoadTask. Once the image is ready, it
 * opens the conversation image detail screen for the task's chat message and conversation on the
 * global thread pool. If Glide's disk cache then holds a file for the normal URL, it points the
 * attachment at the message's local file, marks it URI_ONLY and refreshes the attachment view. A
 * failed load does nothing.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheSyncTask;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

class PreviewImageTarget extends SimpleTarget<Drawable> {
    final AttachmentListAdapter.ThumbnailLoadTask loadTask;
    final String normalUrl;


    PreviewImageTarget(AttachmentListAdapter.ThumbnailLoadTask task, String str) {
        super();
        loadTask = task;
        normalUrl = str;
    }

    @Override
    public void onLoadFailed(
            @Nullable Drawable errorDrawable) {
    }

    @Override
    public void onResourceReady(
            @NonNull Drawable resource,
            @Nullable Transition<? super Drawable> transition) {
        // Moves off the callback thread, where the database query, the activity start and the
        // cache-file lookup below all run.
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            openImageDetail(normalUrl);
        });
    }

    private void openImageDetail(String str) {
        final Intent intent = new Intent(AttachmentListAdapter.contextOf(
                loadTask.getAdapter()), ConversationImageDetailActivity.class);
        intent.putExtra(
                "activity_start_anim",
                MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        intent.putExtra(
                ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE,
                loadTask.getConversationMessage());
        // Loads the conversation by the message's conversation id so the detail screen gets both
        // extras.
        Conversation conversation = ChatDatabase.getInstance(
                AttachmentListAdapter.contextOf(loadTask.getAdapter()))
                .queryConversation(
                        loadTask.getConversationMessage().getConversation_id());
        intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION, conversation);
        AttachmentListAdapter.contextOf(loadTask.getAdapter()).startActivity(intent);
        File imageCacheFile = GlideDiskCacheSyncTask.getImageCacheFile(
                AttachmentListAdapter.contextOf(loadTask.getAdapter()), str);
        // The cache file is only checked to exist. The uri is built from the message's file path,
        // not from the cache file.
        if (imageCacheFile != null && imageCacheFile.exists()) {
            String imagePath = StoragePaths.getMessageFilePath(AttachmentListAdapter.contextOf(
                    loadTask.getAdapter()), loadTask.getConversationMessage());
            loadTask.getAttachment().state = Attachment.LoadingState.URI_ONLY;
            Uri fileUri = null;
            if (fileUri == null) {
                try {
                    // On failure the exception is only logged, and the attachment is still marked
                    // URI_ONLY with a null uri.
                    fileUri = FileProvider.getUriForFile(AttachmentListAdapter.contextOf(loadTask.getAdapter()), WBSysUtils.getFileProviderAuthority(AttachmentListAdapter.contextOf(loadTask.getAdapter())), new File(imagePath));
                } catch (Exception e) {
                    MXLog.log("mxmail", "find file path exception!!");
                }
            }
            loadTask.getAttachment().uri = fileUri;
            loadTask.getAttachment().fileName = loadTask.getConversationMessage().getName();
            loadTask.getAttachment().contentType = MimeUtils.resolveContentType(AttachmentListAdapter.contextOf(loadTask.getAdapter()), loadTask.getAttachment().uri, loadTask.getAttachment().contentType, loadTask.getAttachment().getName());
            MXLog.log("mxmail", "[UploadAttachmentAdapter][ShowPreviewClickListener] reset attachment contentType {} ", loadTask.getAttachment().contentType);
            // Size and name come from the chat message rather than from the file on disk.
            loadTask.getAttachment().size = loadTask.getConversationMessage().getSize();
            MXMail.getInstance().refreshAttachmentView(loadTask.getAttachment().id, true, false, loadTask.getAttachment());
        }
    }
}
