/*
 * Runs on the sender's worker thread. It first uploads the message's attachments through
 * ConversationService and blocks on a CountDownLatch until onComplete or onFail releases it. It
 * then runs MessageSendTask synchronously on the same thread, but only after a successful upload.
 * While the upload runs, each progress step stores the reporting UploadChunker in the shared
 * pendingUploads map under the message id, and completion removes that entry. The map is locked on
 * every write because other threads read it.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads a message's attachment, then sends the message, on the sender's worker thread. The
 * thread blocks until the upload ends. Progress goes to the listener when it takes file progress,
 * else to the sender's progress listener; the message's chunker in the pending map is replaced by
 * the one reporting and removed once the upload is done.
 */
class MessageUploadTask implements Runnable {
    private final Context context;
    private final ConversationMessage message;
    private final Conversation conversation;
    private final HashMap<Integer, UploadChunker> pendingUploads;
    private final boolean isImage;
    private final ConversationMessageSender.MessageActionListener listener;

    MessageUploadTask(Context context, ConversationMessage message, Conversation conversation,
                      HashMap<Integer, UploadChunker> pendingUploads, boolean isImage,
                      ConversationMessageSender.MessageActionListener listener) {
        this.context = context;
        this.message = message;
        this.conversation = conversation;
        this.pendingUploads = pendingUploads;
        this.isImage = isImage;
        this.listener = listener;
    }

    private ConversationMessageSender.MessageActionListener callback() {
        // An explicit listener wins; otherwise the sender's shared progress listener is used,
        // which may be null, hence the null check in onFail.
        return listener != null ? listener : ConversationMessageSender.getInstance().getProgressListener();
    }

    @Override
    public void run() {
        final ConversationMessageSender.MessageActionListener callback = callback();
        List<?> uploadFiles = message.getUploadFiles();
        // A message with no files to upload skips straight to sending.
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            final CountDownLatch done = new CountDownLatch(1);
            // A one-element array, because the anonymous listener can only capture effectively
            // final locals. Its write becomes visible here after await through the latch's
            // countDown/await ordering.
            final boolean[] uploaded = {false};
            new ConversationService().uploadAttachments(context, message, new FileUploader2.UploadListener() {
                @Override
                public void onSingleComplete(UploadChunker info, String path) {
                    // The service records the file id on the message.
                }

                @Override
                public void onComplete(UploadChunker info) {
                    synchronized (pendingUploads) {
                        pendingUploads.remove(message.getMessage_id());
                    }
                    uploaded[0] = true;
                    done.countDown();
                }

                @Override
                public void onProgress(UploadChunker info) {
                    synchronized (pendingUploads) {
                        pendingUploads.put(message.getMessage_id(), info);
                    }
                    // If the chosen callback does not take file progress, the sender's progress
                    // listener is tried instead; if neither does, progress is stored in the map
                    // but not reported.
                    Object target = callback instanceof ConversationMessageSender.FileProgressListener
                            ? callback : ConversationMessageSender.getInstance().getProgressListener();
                    if (target instanceof ConversationMessageSender.FileProgressListener) {
                        ((ConversationMessageSender.FileProgressListener) target).onFileProgressUpdate(message, info);
                    }
                }

                @Override
                public void onFail(UploadChunker info, MXError error) {
                    if (callback != null) {
                        callback.onMessageSendFail(error);
                    }
                    // Releases the latch without setting uploaded, so run returns without sending;
                    // the failure was already reported through onMessageSendFail.
                    done.countDown();
                }

                @Override
                public void onReupload(UploadChunker info) {
                }
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                MXLog.e("mx_app_warning", e);
                return;
            }
            if (!uploaded[0]) {
                return;
            }
        }
        MXLog.log("mxdebug", "[MessageUploadTask] send message {} image {}", message.getMessage_id(), isImage);
        // A plugin message goes as text with its attachment ids; others send their uploaded file.
        boolean textMode = "plugin_message".equals(message.getMessage_type());
        // Sending runs on this same thread, after the upload, so a message is never sent before
        // its files exist on the server.
        new MessageSendTask(context, conversation, message, textMode, false, callback).run();
    }
}
