/*
 * Process-wide sender for chat messages. Most send methods wrap the message in a MessageSendTask
 * or MessageUploadTask and submit it to one shared cached thread pool. A few call
 * ConversationService directly, with a WBViewCallBack that forwards the result to a
 * MessageActionListener. File messages first get an UploadChunker for their first upload file,
 * kept in a map keyed by message id that is handed to the upload task. Draft conversations are
 * created on the server before sending, and the background thread waits on the message object
 * until creation reports back.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.bean.MXGraphMessageParam;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConversationMessageSender {
    /**
     * Keyed by message id, so a new chunker for the same id replaces the earlier one. This same
     * map object is handed to every MessageUploadTask and returned by getPendingUploads.
     */
    private HashMap<Integer, UploadChunker> pendingUploads;
    private static volatile ConversationMessageSender instance;
    /**
     * Static, but assigned only inside getInstance before the instance is created. Because the
     * constructor is private, any instance method can rely on it being set.
     */
    private static ExecutorService executor;
    private ConversationService chatService;
    private ConversationMessageSender.FileProgressListener progressListener;

    /**
     * The same listener as MessageSendListener, under the name other callers use.
     */
    public interface MessageActionListener {
        void onMessageReplySuccess(Conversation conversation, ConversationMessage message);

        void onMessageSendFail(MXError error);

        void onNewConversationSuccess(Conversation conversation);
    }

    public interface MessageSendListener extends ConversationMessageSender.MessageActionListener {
    }

    public interface FileProgressListener extends ConversationMessageSender.MessageSendListener {
        void onFileProgressUpdate(ConversationMessage message, UploadChunker upload);
    }

    private ConversationMessageSender() {
        this.pendingUploads = new HashMap();
        this.chatService = null;
        this.chatService = new ConversationService();
    }

    /**
     * Only the first upload file becomes a task. It resumes at the message's stored start index
     * and gets the conversation id as its suffix. A message with no files yields an empty list, so
     * nothing is added to the map.
     */
    private List<UploadChunker> buildUploadTasks(ConversationMessage message) {
        List<UploadFile> uploadFiles = message.getUploadFiles();
        ArrayList tasks = new ArrayList();
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            UploadFile file = uploadFiles.get(0);
            UploadChunker task = new UploadChunker(file);
            task.setOffset(message.getFile_upload_start_index());
            task.setUniqueSuffix(message.getConversation_id() + "");
            tasks.add(task);
            return tasks;
        } else {
            return tasks;
        }
    }

    /**
     * Double-checked locking on the class with a volatile field. The executor is created inside
     * the lock before the instance is published.
     */
    public static ConversationMessageSender getInstance() {
        if (instance == null) {
            synchronized (ConversationMessageSender.class) {
                if (instance == null) {
                    executor = Executors.newCachedThreadPool();
                    instance = new ConversationMessageSender();
                }
            }
        }

        return instance;
    }

    private void submitSendTask(Context context, Conversation conversation, ConversationMessage message, boolean isDraft, boolean isForward, MessageActionListener listener) {
        MessageSendTask task = new MessageSendTask(context, conversation, message, isDraft, isForward, listener);
        executor.submit(task);
    }

    /**
     * Blocks until notifyOn is called on the same object. An interrupt is logged and ends the wait
     * early.
     */
    private void waitOn(Object lock) {
        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    private void notifyOn(Object lock) {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * The two flags passed on are isDraft and isForward; this call sets only isDraft.
     */
    public void queueDraftSend(Context context, Conversation conversation, ConversationMessage message, MessageActionListener listener) {
        this.submitSendTask(context, conversation, message, true, false, listener);
    }

    public void queueForwardSend(Context context, Conversation conversation, ConversationMessage message, MessageActionListener listener) {
        this.submitSendTask(context, conversation, message, false, true, listener);
    }

    /**
     * The chunker is registered before the task is submitted, so the upload task finds it in the
     * shared map under the message id.
     */
    public void sendWithUploads(Context context, Conversation conversation, ConversationMessage message, MessageActionListener listener) {
        List<UploadChunker> tasks = this.buildUploadTasks(message);
        Iterator iterator = tasks.iterator();

        while (iterator.hasNext()) {
            UploadChunker task = (UploadChunker) iterator.next();
            this.pendingUploads.put(message.getMessage_id(), task);
        }

        MessageUploadTask uploadTask = new MessageUploadTask(context, message, conversation, this.pendingUploads, false, listener);
        executor.submit(uploadTask);
    }

    public void sendImageMessage(Context context, Conversation conversation, ConversationMessage message) {
        List<UploadChunker> tasks = this.buildUploadTasks(message);
        Iterator iterator = tasks.iterator();

        while (iterator.hasNext()) {
            UploadChunker task = (UploadChunker) iterator.next();
            this.pendingUploads.put(message.getMessage_id(), task);
        }

        // Passes the message's image flag and a null listener to the upload task.
        boolean isImage = message.isImage();
        MessageUploadTask uploadTask = new MessageUploadTask(context, message, conversation, this.pendingUploads, isImage, null);
        executor.submit(uploadTask);
    }

    public void sendMessageWithCallback(final Context context, final Conversation conversation, final ConversationMessage message, final String storedValue, final MessageActionListener listener) {
        // The message is made to carry this conversation's id. For example, a message holding id 0
        // sent into conversation 42 leaves with 42.
        if (message.getConversation_id() != conversation.getConversation_id()) {
            message.setConversation_id(conversation.getConversation_id());
        }

        WBViewCallBack callback = new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                // A null result, or an MXError delivered as a success, is routed to failure. A
                // null result reaches failure as a null error.
                if (result != null && !(result instanceof MXError)) {
                    // On success the stored value for this message is removed; on failure it is
                    // saved again under the message id.
                    ChatMessageUtils.removeStoredValue(context, message.getMessage_id());
                    listener.onMessageReplySuccess(conversation, message);
                } else {
                    this.failure((MXError) result);
                }

            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                ChatMessageUtils.saveStoredValue(this.getContext(), message.getMessage_id(), storedValue);
                listener.onMessageSendFail(error);
            }
        };
        this.chatService.sendReplyMessage(null, false, false, false, false, false, message, storedValue, callback);
    }

    public void sendInBackground(final Context context, final Conversation conversation, final ConversationMessage message, final MessageActionListener listener) {
        ConversationMessageSender.executor.submit(new Runnable() {
            @Override
            public void run() {
                // The thread holds the message's monitor while createConversationAndSend starts,
                // then waits on it. A callback's notifyOn needs that same monitor, which wait
                // releases, so the signal cannot arrive before the wait begins.
                if (conversation.isDraft()) {
                    synchronized (message) {
                        ConversationMessageSender.this.createConversationAndSend(context, conversation, message, listener);

                        // Blocks until createConversationAndSend signals on the message
                        ConversationMessageSender.this.waitOn(message);
                    }
                } else {
                    ConversationMessageSender.this.sendNormal(context, conversation, message, listener);
                }
            }
        });
    }

    public void sendByIdentifier(final Context context, final Conversation conversation, String identifier, final MessageActionListener listener) {
        // In cloud-document mode the identifier goes through sendWpsCloudToConversation, whose
        // callbacks skip the base WBViewCallBack handling. Otherwise sendMessageAndRefresh is
        // used, and the base handling runs before the listener.
        if (CloudDocHelper.getInstance().isWpsMode()) {
            ConversationService service = new ConversationService();
            service.sendWpsCloudToConversation(identifier, new WBViewCallBack(context) {
                @Override
                public void failure(MXError error) {
                    if (listener != null) {
                        listener.onMessageSendFail(error);
                    }

                }

                @Override
                public void success(Object result) {
                    if (listener != null) {
                        listener.onMessageReplySuccess(conversation, result == null ? null : (ConversationMessage) result);
                    }

                }
            });
        } else {
            ConversationService service = new ConversationService();
            service.sendMessageAndRefresh(context, identifier, false, new WBViewCallBack(context) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    if (listener != null) {
                        listener.onMessageSendFail(error);
                    }

                }

                @Override
                public void success(Object result) {
                    super.success(result);
                    if (listener != null) {
                        listener.onMessageReplySuccess(conversation, result == null ? null : (ConversationMessage) result);
                    }

                }
            });
        }
    }

    /**
     * Forwarding to several conversations runs as one ForwardSendMessageRunnable on the shared
     * pool.
     */
    public void sendSelectedConversations(Context context, List<ConversationSelecterActivity.MessageConversationPair> pairs, WBViewCallBack callback) {
        ForwardSendMessageRunnable runnable = new ForwardSendMessageRunnable(context, pairs, callback);
        executor.submit(runnable);
    }

    /**
     * Each non-null param becomes its own task on the cached pool, so the messages can send
     * concurrently and finish in any order. Null entries are skipped.
     */
    public void sendGraphMessages(Context context, List<MXGraphMessageParam> params, MessageActionListener listener) {
        Iterator iterator = params.iterator();

        while (iterator.hasNext()) {
            MXGraphMessageParam param = (MXGraphMessageParam) iterator.next();
            if (param != null) {
                this.submitSendTask(context, param.getConversation(), param.getGraphMessage(), false, false, listener);
            }
        }

    }

    /**
     * Unlike sendMessageWithCallback, the second argument is true and no stored value is passed.
     */
    public void sendWithCallback(ConversationMessage message, WBViewCallBack callback) {
        this.chatService.sendReplyMessage(null, true, false, false, false, false, message, null, callback);
    }

    /**
     * Guarded by this instance's monitor, so a listener set on one thread is visible to
     * getProgressListener on another.
     */
    public void setProgressListener(ConversationMessageSender.FileProgressListener listener) {
        synchronized (this) {
            this.progressListener = listener;
        }
    }

    public ConversationMessageSender.FileProgressListener getProgressListener() {
        synchronized (this) {
            return this.progressListener;
        }
    }

    /**
     * Delegates to sendImageMessage, so the upload runs on the pool rather than on the caller's
     * thread.
     */
    public void sendImmediately(final Context context, final Conversation conversation, final ConversationMessage message) {
        this.sendImageMessage(context, conversation, message);
    }

    public void sendNormal(Context context, Conversation conversation, ConversationMessage message, MessageActionListener listener) {
        this.submitSendTask(context, conversation, message, false, false, listener);
    }

    /**
     * The service result is treated as a list, and its first element is reported; a null or empty
     * result gives a null message.
     */
    public void sendByIdentifierWithCallback(final Context context, final Conversation conversation, String identifier, final MessageActionListener listener) {
        ConversationService service = new ConversationService();
        service.sendWpsCloudToConversation(identifier, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                if (listener != null) {
                    listener.onMessageSendFail(error);
                }

            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (listener != null) {
                    ConversationMessage message = null;
                    if (result != null) {
                        List messages = (List) result;
                        if (!messages.isEmpty()) {
                            message = (ConversationMessage) messages.get(0);
                        }
                    }

                    listener.onMessageReplySuccess(conversation, message);
                }

            }
        });
    }

    /**
     * Registers chunkers with state 0 in the shared map without submitting any task.
     */
    public void prepareUploads(ConversationMessage message) {
        List<UploadChunker> tasks = this.buildUploadTasks(message);
        Iterator iterator = tasks.iterator();

        while (iterator.hasNext()) {
            UploadChunker task = (UploadChunker) iterator.next();
            task.setState(0);
            this.pendingUploads.put(message.getMessage_id(), task);
        }

    }

    /**
     * Returns the live map itself, so changes made by callers affect the pending uploads.
     */
    public HashMap<Integer, UploadChunker> getPendingUploads() {
        return this.pendingUploads;
    }

    /**
     * Every outcome calls notifyOn(message), which releases a thread blocked in sendInBackground.
     * A null result counts as a failure with a null error.
     */
    public void createConversationAndSend(final Context context, final Conversation conversation, final ConversationMessage message, final MessageActionListener listener) {
        this.chatService.createNewConversation(false, false, message, conversation.getInterlocutor_user_ids(), null, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                listener.onMessageSendFail(error);
                ConversationMessageSender.this.notifyOn(message);
            }

            @Override
            public void success(Object result) {
                if (result == null) {
                    listener.onMessageSendFail(null);
                    ConversationMessageSender.this.notifyOn(message);
                } else {
                    Conversation created = (Conversation) result;
                    ChatDatabase database = ChatDatabase.getInstance(context);
                    // If the local conversation already has a row id, the created conversation
                    // takes that id and replaces the record under the old conversation id.
                    // Otherwise it is synced into the database.
                    if (conversation.getId() != ChatMessageUtils.INVALID_ID) {
                        created.setId(conversation.getId());
                        database.updateConversationRecord(conversation.getConversation_id(), created);
                    } else {
                        database.syncConversation(created, true);
                    }

                    listener.onNewConversationSuccess(created);
                    ConversationMessageSender.this.notifyOn(message);
                }
            }
        });
    }

    /**
     * Only pauses through the service; the message's chunker stays in pendingUploads.
     */
    public void cancelSend(ConversationMessage message) {
        this.chatService.pauseMessageUploads(message);
    }

    /**
     * sendAsReply, sendAsForward, sendAsCopy and sendNormal all submit the same non-draft,
     * non-forward task. Only queueForwardSend sets the forward flag.
     */
    public void sendAsReply(Context context, Conversation conversation, ConversationMessage message, MessageActionListener listener) {
        this.submitSendTask(context, conversation, message, false, false, listener);
    }

    public void sendAsForward(Context context, Conversation conversation, ConversationMessage message, MessageActionListener listener) {
        this.submitSendTask(context, conversation, message, false, false, listener);
    }

    public void sendAsCopy(Context context, Conversation conversation, ConversationMessage message, MessageActionListener listener) {
        this.submitSendTask(context, conversation, message, false, false, listener);
    }
}
