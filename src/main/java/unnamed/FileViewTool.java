/*
 * Opens local files, mail attachments and media with a suitable viewer, picked by file type or
 * content type. Audio and video go straight to ACTION_VIEW intents that carry FileProvider content
 * URIs with a read grant. Images go to the in-app image detail screen. Other files try an office
 * viewer class loaded by name when the office library is present, and otherwise fall back to a
 * generic ACTION_VIEW that skips share activities. Mail attachments served by the attachment
 * provider are first copied from the account's attachment storage into a temp directory and then
 * opened as local files.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.mail.store.StorageManager;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class FileViewTool {
    /**
     * Read only by showAudio and showVideo; every other method uses the Context passed to it.
     */
    private Context context;

    /**
     * Intent extra key under which the office viewer activity receives the file path.
     */
    private static final String EXTRA_FILE_PATH = "FILE";
    /**
     * launchViewActivity skips any resolved activity whose class name ends with either suffix, so
     * a share screen is not chosen as the viewer.
     */
    private static final String SHARE_ACTIVITY_SUFFIX = "LaunchShareActivity";
    private static final String SHARE_CIRCLE_ACTIVITY_SUFFIX = "LaunchShareCircleActivity";

    public FileViewTool(Context context) {
        this.context = context;
    }

    /**
     * Returns the office viewer class for the file's extension. It returns null when the path is
     * empty, has no dot, has an unknown extension or the class cannot be loaded.
     */
    private Class<?> resolveOfficeActivityClass(String filePath) {
        if (TextUtils.isEmpty(filePath) || !filePath.contains(".")) {
            return null;
        }

        // Takes everything from the last dot and lower-cases it. "/a/Report.DOCX" gives ".docx",
        // which matches the word viewer. "/dir.v2/file" gives ".v2/file", which matches nothing,
        // so null is returned.
        String extension = filePath.substring(filePath.lastIndexOf('.')).toLowerCase(Locale.US);
        try {
            if (extension.endsWith(".doc") || extension.endsWith(".docx") || extension.endsWith(".txt")) {
                return Class.forName("com.olivephone.sdk.demo.WordActivity");
            }
            if (extension.endsWith(".xls") || extension.endsWith(".xlsx")) {
                return Class.forName("com.olivephone.sdk.demo.SpreadsheetActivity");
            }
            if (extension.endsWith(".ppt") || extension.endsWith(".pptx")) {
                return Class.forName("com.olivephone.sdk.demo.PresentationActivity");
            }
            if (extension.endsWith(".pdf")) {
                return Class.forName("com.olivephone.sdk.demo.PDFActivity");
            }
        } catch (ClassNotFoundException e) {
            MXLog.log("mxmail", "[FileViewTool][resolveOfficeActivityClass] office activity not found");
        }
        return null;
    }

    /**
     * Starts the first activity, in the order the PackageManager returns them, that accepts the
     * intent as a default action and is not a share activity. It copies the intent and pins it to
     * that component. When none qualifies it throws ActivityNotFoundException, which
     * showAttachmentFile turns into a toast.
     */
    private void launchViewActivity(Context context, Intent sourceIntent) {
        List<ResolveInfo> matchedActivities =
                context.getPackageManager().queryIntentActivities(sourceIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo matchedActivity : matchedActivities) {
            ActivityInfo activityInfo = matchedActivity.activityInfo;
            if (activityInfo == null) {
                continue;
            }

            String activityName = activityInfo.name;
            if (activityName != null
                    && (activityName.endsWith(SHARE_ACTIVITY_SUFFIX) || activityName.endsWith(SHARE_CIRCLE_ACTIVITY_SUFFIX))) {
                continue;
            }

            Intent launchIntent = new Intent(sourceIntent);
            launchIntent.setComponent(new ComponentName(matchedActivity.activityInfo.packageName, matchedActivity.activityInfo.name));
            // Starting an activity from a non-Activity Context requires a new task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            return;
        }
        throw new ActivityNotFoundException("No suitable view activity");
    }

    private void showImage(Context context, String imagePath, int position) {
        if (TextUtils.isEmpty(imagePath))
            return;
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http")) {
            imagePath = "file://" + imagePath;
        }

        ArrayList<ImageUrl> urlList = new ArrayList<ImageUrl>();

        ImageUrl imageUrl = new ImageUrl();
        imageUrl.setThumbnailUrl(imagePath);
        imageUrl.setOrignalUrl(imagePath);
        imageUrl.setNormalUrl(imagePath);
        urlList.add(imageUrl);

        Intent intent = new Intent(context, ImageDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("image_position", 0);
        intent.putExtra("image_urls", urlList);
        intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        context.startActivity(intent);

    }

    /**
     * Takes the office viewer route only when the library is present, the type is a supported
     * document and a viewer class is found. A launch exception there is logged and falls through
     * to the generic viewer. The generic route wraps the file in a content URI with a read grant
     * so the receiving app can open it.
     */
    private void showAttachmentFile(final File attachmentFile, String contentType, Context context) {
        MXLog.log("mxmail", "[showAttachmentFile]");
        final String filePath = attachmentFile.getPath();
        String resolvedContentType = resolveContentType(filePath, contentType);
        MXLog.log("mxmail", "[FileViewTool][showAttachmentFile] contentType {}", resolvedContentType);
        boolean isOfficeAppEnable = MXKit.getInstance().isOfficeLibraryExits();
        MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]isOfficeAppEnable:" + isOfficeAppEnable);
        MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]filePath:" + filePath);
        if (isOfficeAppEnable
                && isSupportedFileType(filePath, resolvedContentType)) {
            Class<?> activityClass = resolveOfficeActivityClass(filePath);
            if (activityClass != null) {
                try {
                    Intent intent = new Intent(context, activityClass);
                    intent.putExtra(EXTRA_FILE_PATH, filePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    MXLog.log("mxmail", "[FileViewTool][showAttachmentFile] launch office activity failed {}", e);
                }
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths, and nothing here catches it.
        Uri fileURI = FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), attachmentFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]contentType:{} fileURI:", resolvedContentType, fileURI.toString());
        intent.setDataAndType(fileURI, resolvedContentType);
        try {
            launchViewActivity(context, intent);
        } catch (ActivityNotFoundException e) {
            MXLog.log("mxmail", "[FileViewTool][showAttachmentFile]ActivityNotFoundException!!");
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    /**
     * True when any one of the document checks matches the path or content type.
     */
    private boolean isSupportedFileType(String filePath, String contentType) {
        return FileUtils2.isWordFile(filePath, contentType)
                || FileUtils2.isTextFile(filePath, contentType)
                || FileUtils2.isExcelFile(filePath, contentType)
                || FileUtils2.isPowerPointFile(filePath, contentType)
                || FileUtils2.isPdfFile(filePath, contentType);
    }

    private String resolveContentType(String filePath, String contentType) {
        if (TextUtils.isEmpty(contentType) || TextUtils.equals("folder", contentType)) {
            String guessedContentType = FileUtils2.getMimeType(filePath);
            return TextUtils.isEmpty(guessedContentType) ? "*/*" : guessedContentType;
        }
        return contentType;
    }

    private void showLocalFile(String filePath, String contenType, Context context) {
        final File attachmentFile = new File(filePath);
        showAttachmentFile(attachmentFile, contenType, context);
    }

    private void showAudio(String filePath, String contentType) {
        MXLog.e("FileViewTool", "[showAUDIO]");
        Intent filIntent = new Intent(android.content.Intent.ACTION_VIEW);
        filIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        filIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        filIntent.putExtra("oneshot", 0);
        filIntent.putExtra("configchange", 0);
        MXLog.e("FileViewTool", "[showAUDIO]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
        Uri fileURI = FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), new File(filePath));
        filIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        filIntent.setDataAndType(fileURI, "audio/*");
        try {
            context.startActivity(filIntent);
        } catch (ActivityNotFoundException e) {
            MXLog.e("FileViewTool", "[showAUDIO]ActivityNotFoundException!!");
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    private void showVideo(String filePath, String contentType) {
        MXLog.e("FileViewTool", "[showVIDEO]");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MXLog.e("FileViewTool", "[showVIDEO]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
        Uri fileURI = FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), new File(filePath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileURI, "video/*");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MXLog.e("FileViewTool", "[showVIDEO]ActivityNotFoundException!!");
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Expects the URI path to hold the account ID, then the attachment ID; for example
     * ".../1a2b/42" gives account "1a2b" and attachment "42". A copy already in the temp directory
     * is opened directly. Otherwise the file is copied from the account's attachment storage, and
     * a missing source throws FileNotFoundException. A URI with fewer than two path segments
     * throws IndexOutOfBoundsException.
     */
    public void tryToOpenMailAttachment(Context context, Uri uri, String contentType) throws IOException {
        MXLog.log("mxmail", "[FileViewTool][tryToOpenMailAattachment] uri {}contentType {}", uri.toString(), contentType);
        List<String> segmentList = uri.getPathSegments();
        String accountId = segmentList.get(0);
        String attachmentId = segmentList.get(1);
        AccountManager accountManager = AccountManager.getInstance(context);
        Account account = accountManager.getAccount(accountId);
        File tempDirectory = new File(AttachmentProvider.getTempDirectoryPath(accountId, attachmentId));
        File attachmentFile = new File(tempDirectory, attachmentId);
        if (attachmentFile.exists()) {
            showAttachmentFile(attachmentFile, contentType, context);
            return;
        }

        File cacheDir = StorageManager.getInstance(MXMail.app).getAttachmentDirectory(accountId, account.getStorageProviderId());
        File cachedAttachmentFile = new File(cacheDir, attachmentId);
        if (!cachedAttachmentFile.exists()) {
            throw new FileNotFoundException(cachedAttachmentFile.getAbsolutePath());
        }
        InputStream inputStream = new BufferedInputStream(new FileInputStream(cachedAttachmentFile));
        File outputFile;
        try {
            // Copies under a temporary name and renames afterwards. The final name appears only
            // once the copy is complete, which the exists check above relies on.
            outputFile = File.createTempFile("att", null, tempDirectory);
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            try {
                IOUtils.copy(inputStream, outputStream);
            } finally {
                // The output stream is closed in the inner finally, before the input. Errors while
                // closing the input are ignored.
                outputStream.close();
            }
        } finally {
            try {
                inputStream.close();
            } catch (Throwable ignore) {
            }
        }
        outputFile.renameTo(attachmentFile);
        MXLog.log("mxmail", "[FileViewTool][retryToOpenMailAattachment] attachmentFile{}", attachmentFile.getAbsolutePath());
        showAttachmentFile(attachmentFile, contentType, context);
    }

    /**
     * Tries the local-copy route only when the URI host matches this app's attachment provider
     * authority, compared ignoring case. Any exception on that route is logged, and the original
     * URI is then handed to a generic ACTION_VIEW with a read grant. A start failure shows the
     * cannot-open toast.
     */
    public void showMailAttachment(Uri uri, Attachment attachmentInfo, Context context) {
        MXLog.log("mxmail", "[FileViewTool][showMailAttachment] uri{}", uri);
        String contentType = attachmentInfo.contentType;
        // The authority is normally the package name plus a fixed suffix; for one specific package
        // name the suffix alone is used.
        String authority = context.getPackageName() + ".com.fsck.k9.mx.attachmentprovider";
        if ("com.welbefen.client".equals(context.getPackageName())) {
            authority = "com.fsck.k9.mx.attachmentprovider";
        }
        if (authority.equalsIgnoreCase(uri.getHost())) {
            try {
                tryToOpenMailAttachment(context, uri, attachmentInfo.contentType);
                return;
            } catch (Exception e) {
                MXLog.log("mxmail", "[FileViewTool][showMailAttachment] tryToOpenMailAattachment fail {}", e);
                e.printStackTrace();
            }
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setDataAndType(uri, contentType);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            MXLog.log("mxmail", "[FileViewTool][showMailAttachment] ActivityNotFoundException{}", e);
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    public void showFileFromPo(String filePath, FilePO filePO, Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        // Only the content type of the FilePO is used; the path decides which file is opened.
        showLocalFile(filePath, filePO.getContent_type(), context);
    }

    public void showAttachmentMessage(String filePath, WBNormalMessageAttachmentPO attachmentPO, Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        // Audio and video attachments go to the external players; every other file type takes the
        // document route.
        switch (attachmentPO.getFileType()) {
            case AUDIO:
                showAudio(filePath, attachmentPO.getContent_type());
                break;
            case VIDEO:
                showVideo(filePath, attachmentPO.getContent_type());
                break;
            default:
                showLocalFile(filePath, attachmentPO.getContent_type(), context);
        }
    }

    public void showConversationFile(String filePath, ConversationMessage message, Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        // Video is detected from the MIME type guessed from the path. Other files are opened with
        // the message's own content type.
        String contentType = FileUtils2.getMimeType(filePath);
        if (FileUtils2.isVideo(contentType)) {
            showVideo(filePath, contentType);
        } else {
            showLocalFile(filePath, message.getContent_type(), context);
        }
    }

    public void showFileByType(String filePath, String contentType, Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        showLocalFile(filePath, contentType, context);
    }

    public void showMedia(String filePath, String type, String contentType, int position, String title,
                          Context context) {
        MXLog.d("FileViewTool", "filePath=" + filePath);
        // The type string is compared exactly and case-sensitively; any other value, including
        // null, takes the document route.
        if ("video".equals(type)) {
            showVideo(filePath, contentType);
        } else if ("audio".equals(type)) {
            showAudio(filePath, contentType);
        } else if ("image".equals(type)) {
            showImage(context, filePath, position);
        } else {
            showLocalFile(filePath, contentType, context);
        }
    }

    public void showMailAttachmentFile(File attachmentFile, String contentType, Context context) {
        MXLog.log("mxmail", "[FileViewTool][showMailAttachment]1 file {}contentType {}", attachmentFile.getPath(), contentType);
        // Classified from the given content type, with video checked before audio. The rest go to
        // showAttachmentFile.
        if (FileUtils2.isVideo(contentType)) {
            showVideo(attachmentFile.getPath(), contentType);
        } else if (FileUtils2.isAudio(contentType)) {
            showAudio(attachmentFile.getPath(), contentType);
        } else {
            showAttachmentFile(attachmentFile, contentType, context);
        }
    }
}
