/*
 * Downloads mail attachments one after another, then saves, records or opens them.
 * downloadAttachments picks attachments by size, enqueues one loadAttachment task per attachment
 * on a SerialTaskRunner and starts only the first; each task asks MessagingController to load its
 * attachment, and the listener's save callback or its failure callback calls runNext to start the
 * next task. saveAttachment copies the bytes from the attachment provider into the message's
 * folder and into a shared folder, may record the file in a database through reportDownloadedFile,
 * and then either reports completion or opens the file. One instance, bound to the application
 * context, is shared through getInstance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;

/*
 *  For load attachment
 */
public class AttachmentDownloader {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AttachmentDownloader instance;
    private Context context;
    /**
     * Runs each task on the calling thread; the one-at-a-time order comes from the
     * SerialTaskRunner, not from extra threads.
     */
    private final Executor executor = runnable -> runnable.run();
    /**
     * Replaced on every downloadAttachments call; queued tasks hold the runner that was current
     * when they were enqueued, so a later call does not redirect their runNext calls.
     */
    private SerialTaskRunner queue;

    /**
     * Keeps only the application context, so the shared instance does not hold on to an Activity.
     */
    private AttachmentDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AttachmentDownloader getInstance(Context context){
        if(instance == null){
            synchronized (AttachmentDownloader.class){
                if(instance == null) instance = new AttachmentDownloader(context);
            }
        }
        return instance;
    }

    /**
     * Fetches with save set to true, so a queued download is saved without being opened in a
     * viewer.
     */
    private void loadAttachment(Message message,Account account,LocalStore.LocalAttachmentBodyPart attachment,SerialTaskRunner runner){
        fetchAttachment(message, account, attachment, true, runner);
    }

    /**
     * Writes a second copy into MXMail.getAttachFilePathOut(); a name that is already taken gets a
     * unique name from CursorUtils instead of being overwritten. mkdir creates only the last
     * directory of the path.
     */
    private void copyToAttachmentDirectory(String name, Uri uri) throws IOException{
        File attachFileDir = new File(MXMail.getAttachFilePathOut());
        if(!attachFileDir.exists()){
            attachFileDir.mkdir();
        }
        File file = new File(attachFileDir,name);
        if(file.exists()){
            file = CursorUtils.createUniqueFile(attachFileDir,name);
        }
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             FileOutputStream fos = new FileOutputStream(file)) {
            IOUtils.copy(is,fos);
            fos.flush();
        }
    }

    /**
     * Tries the Content-Type "name" parameter, then the Content-Disposition "filename" parameter,
     * then builds "noname" plus the extension looked up from the MIME type, for example
     * "noname.pdf" when the lookup gives "pdf" and plain "noname" when it gives null. Returns null
     * if decoding a header throws MessagingException.
     */
    public String getAttachmentName(LocalStore.LocalAttachmentBodyPart attachment) {
        String name = null;
        try {
            String contentType = MimeUtils.unfoldAndDecode(attachment.getContentType());
            String contentDisposition = MimeUtils.unfoldAndDecode(attachment.getContentDisposition());
            name = MimeUtils.getHeaderParameter(contentType, "name");
            if (name == null) {
                name = MimeUtils.getHeaderParameter(contentDisposition, "filename");
            }
            if (name == null) {
                String type = MimeUtils.getExtensionByMimeType(contentType);
                name = "noname" + ((type != null)?"." + type:"");
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return name;
    }

    public  void showLoadingToast(){
        WBSysUtils.toast(context,
                context.getString(R.string.mx_mail_message_view_status_attachment_loading),
                Toast.LENGTH_LONG);
    }

    /**
     * Saves one downloaded attachment into the folder file and finishes through the callback's
     * flag: false for excluded content types, true when save is set, and otherwise false followed
     * by opening the file in a viewer. An IOException at any step shows the loading toast and
     * reports false, so the caller's queue can still move on.
     */
    public void saveAttachment(Account account, Message message, LocalStore.LocalAttachmentBodyPart attachment, boolean save, File file, AttachmentSaveCallback loadAttachmentCallback) {
        try {
            String name = getAttachmentName(attachment);
            // The name is cleaned before it becomes a path part inside file.
            name = CursorUtils.sanitizeFilename(name);
            File attachFileDir = new File(file,name);
            if(!file.exists()){
                file.mkdir();
            }
            // A taken name gets a unique file name from CursorUtils, so an earlier saved copy is
            // not overwritten.
            if(attachFileDir.exists()){
                attachFileDir = CursorUtils.createUniqueFile(file,name);
            }
            Uri uri = AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId());
            // Open the attachment content
            // Write the output to a file
            try (InputStream is = context.getContentResolver().openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(attachFileDir)) {
                IOUtils.copy(is, fos);
                fos.flush();
            }
            String mineType = null;
            String contentType = attachment.getContentType();
            // Excluded content types are neither recorded in the file database nor opened; they
            // only report false below.
            if(!ContentTypeChecker.isExcludedType(contentType)){
                // Called before the shared copy is written, but reportDownloadedFile only posts
                // its work to the main looper, so the record is built later.
                reportDownloadedFile(message, account, attachment, attachFileDir.toString(), uri.toString());
            }
            // If MIME resolution throws, mineType stays null and is passed to the viewer as null.
            try {
                mineType = MimeUtils.resolveMimeType(context, uri, MimeUtils.normalizeMimeType(attachment.getMimeType()), name);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            copyToAttachmentDirectory(name,uri);
            boolean viewExternStatus= false;
            viewExternStatus = ContentTypeChecker.isExcludedType(attachment.getContentType());
            if(viewExternStatus){
                loadAttachmentCallback.onFinished(attachment.getAttachmentId(), false);
                return;
            }
            // save means download only: report true and do not open the file.
            if(save){
                loadAttachmentCallback.onFinished(attachment.getAttachmentId(), true);
                return;
            }
            // The callback fires before the viewer is shown, so the next queued download does not
            // wait on the viewer.
            loadAttachmentCallback.onFinished(attachment.getAttachmentId(), false);
            FileViewTool fileViewTool = new FileViewTool(context);
            fileViewTool.showMailAttachmentFile(attachFileDir, mineType, context);
        }catch (IOException e){
            showLoadingToast();
            loadAttachmentCallback.onFinished(attachment.getAttachmentId(), false);
        }
    }

    /**
     * Finds the MIME type first from the resolved file name, falling back to the attachment's
     * normalized type. If the view URI belongs to this app's attachment provider, FileViewTool
     * opens it and the method returns; if that throws, it falls through to a generic ACTION_VIEW
     * intent whose MIME type is recomputed by getMimeTypeForViewing. MessagingException can escape
     * from resolving or reading the MIME type.
     */
    public void openAttachment(final Account account,final LocalStore.LocalAttachmentBodyPart attachment,Context context) throws MessagingException{
        Uri outUri = AttachmentProvider.getAttachmentUriForViewing(account, attachment.getAttachmentId());
        String filename = getAttachmentName(attachment);
        if(TextUtils.isEmpty(filename)) {
            filename = UriFileNameResolver.getFileNameByUri(context, outUri);
        }
        String mineType = null;
        if (!TextUtils.isEmpty(filename)) {
            mineType = MimeUtils.resolveMimeType(this.context, outUri, MimeUtils.normalizeMimeType(attachment.getMimeType()), filename);
        }
        if(TextUtils.isEmpty(mineType)){
            mineType = MimeUtils.normalizeMimeType(attachment.getMimeType());
        }
        // The listed package uses a fixed provider authority; any other package prefixes the same
        // suffix with its own package name, so the host check matches per installed app.
        String providerAuthority = "com.welbefen.client".equals(context.getPackageName()) ? "com.fsck.k9.mx.attachmentprovider" : context.getPackageName() + ".com.fsck.k9.mx.attachmentprovider";
        if(providerAuthority.equalsIgnoreCase(outUri.getHost())){
            try {
                FileViewTool fileViewTool = new FileViewTool(context);
                fileViewTool.tryToOpenMailAttachment(context,outUri,mineType);
                return;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            mineType = MimeUtils.getMimeTypeForViewing(attachment.getMimeType(), getAttachmentName(attachment));
        }catch (MessagingException e){
            e.printStackTrace();
        }
        intent.setDataAndType(outUri, mineType);
        // The read grant lets the receiving app read the content URI; NEW_TASK is needed because
        // the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try{
            context.startActivity(intent);
        } catch(Exception e) {
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }

    }

    public void reportDownloadedFile(final Message message, final Account account, final LocalStore.LocalAttachmentBodyPart attachment, final String filePath, final String url) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String name = getAttachmentName(attachment);
                if (MXMail.getAttachFile(message, name) == null || !isAttachmentAccessible(account, attachment)) {
                    return;
                }
                FilePO f = new FilePO();
                f.setName(name);
                f.setSize(getAttachmentSize(attachment));
                String mineType = null;
                try {
                    mineType = attachment.getMimeType();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                f.setContent_type(MimeUtils.getMimeTypeForViewing(mineType, getAttachmentName(attachment)));
                f.setOriginal_type(String.valueOf(6));
                f.setDownload_at(System.currentTimeMillis());

                File attachFile = MXMail.getAttachFile(message, name);
                f.setLocal_file_path(attachFile.getAbsolutePath());
                f.setDownload_url(url);
                if (FileUtils2.isImageType(MimeUtils.getMimeTypeForViewing(mineType, getAttachmentName(attachment)))) {
                    f.setThumbnail_url("file://" + attachFile.getAbsolutePath());
                }
                FileDbService.getInstance(context).insertFile(f);
            }
        });
    }
    /**
     * With external storage not mounted it shows a toast and returns; with a null message it does
     * nothing.
     */
    public void fetchAttachment(Message message, Account account, LocalStore.LocalAttachmentBodyPart attachment,boolean save,final SerialTaskRunner runner) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Context context = this.context;
            WBSysUtils.toast(context,
                    context.getString(R.string.mx_mail_message_view_status_attachment_not_saved),
                    Toast.LENGTH_SHORT);
            return;
        }
        if (message != null) {
            MessagingController controller = MessagingController.getInstance(MXMail.app);
            // The tag array carries true at index 0 to select the save path, the save flag at
            // index 1 and this downloader at index 2; the listener reads the first two back.
            controller.loadAttachment(account, message, attachment, new Object[]{true,save,this}, new AttachmentLoadListener() {
                @Override
                public void loadAttachmentStarted(Account loadedAccount, Message loadedMessage, AttachmentHandle attachmentHandle, Object tag, boolean requestSuccess) {

                }

                @Override
                public void loadAttachmentFinished(Account loadedAccount, Message loadedMessage, AttachmentHandle attachmentHandle, Object tag) {
                    try {
                        final Object[] params = (Object[]) tag;
                        boolean flag = (boolean) params[0];
                        boolean downloadOnly = false;
                        // A tag without a second element is read as downloadOnly false.
                        if (params.length > 1) {
                            downloadOnly = (boolean) params[1];
                        }
                        LocalStore.LocalAttachmentBodyPart localAttachment = (LocalStore.LocalAttachmentBodyPart) attachmentHandle;
                        if (flag) {
                            saveAttachment(account, message, localAttachment, downloadOnly, new File(MXMail.getAttachFilePath(message)), new AttachmentSaveCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onFinished(long attachmentId, boolean createPNGThumbnail) {
                                    // The boolean argument is ignored; any finish, success or not,
                                    // starts the next queued download.
                                    runner.runNext();
                                }

                            });
                        } else {
                            // With flag false, download-only requests stop here and the rest are
                            // opened directly.
                            if (downloadOnly) {
                                return;
                            }
                            openAttachment(account, localAttachment, context);
                        }
                    }catch (Exception ex){
                        MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentFinished] ex {} ",ex);
                    }

                }

                @Override
                public void loadAttachmentFailed(Account loadedAccount, Message loadedMessage, AttachmentHandle attachmentHandle, Object tag, String reason) {
                    runner.runNext();
                }
            });
        }
    }



    /**
     * Queues an attachment when load is true or its size is at most the int parsed from a string
     * resource. With load false and a limit of 100, a size of 50 is queued and 200 skipped; an
     * attachment with no size header reads as 0 and passes any non-negative limit. A null list
     * returns after the new runner is created.
     */
    public void downloadAttachments(Message message, Account account, boolean load, List<LocalStore.LocalAttachmentBodyPart> attachments,MXCommonCallBack callBack) {
        queue = new SerialTaskRunner(executor, callBack);
        if(attachments == null) return;
        boolean hasInQueue = false;
        for (int i = 0; i < attachments.size(); i++) {
            int size = getAttachmentSize(attachments.get(i));
            if (load
                    || size <= Integer.parseInt(context.getResources().getString(R.string.mx_mail_maximum_auto_download_message_size))) {
                // download in queue immediately, waiting for its turn to be downloaded.
                hasInQueue = true;

                LocalStore.LocalAttachmentBodyPart attachment = attachments.get(i);
                // Each lambda captures this local runner rather than reading the field when it
                // runs.
                final SerialTaskRunner runner = queue;
                queue.enqueue(()-> this.loadAttachment(message,account,attachment,runner));
            }
        }
        if(!hasInQueue) {
            return;
        }
        // Starts only the first task; each later one starts when the previous task calls runNext.
        queue.runNext();
    }


    /**
     * Opens the provider stream and closes it at once; any exception, including one from a null
     * stream, gives false.
     */
    public boolean isAttachmentAccessible(Account account, LocalStore.LocalAttachmentBodyPart attachment) {
        Uri uri = AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId());
        try {
            context.getContentResolver().openInputStream(uri).close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads the Content-Disposition "size" parameter; a missing value, a decoding error or a
     * number that does not parse as an int, for example one above Integer.MAX_VALUE, gives 0.
     */
    public int getAttachmentSize(LocalStore.LocalAttachmentBodyPart attachment) {
        try {
            String contentDisposition = MimeUtils.unfoldAndDecode(attachment.getContentDisposition());
            final String sizeParm = MimeUtils.getHeaderParameter(contentDisposition, "size");
            if (sizeParm != null) {
                try {
                    return Integer.parseInt(sizeParm);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
