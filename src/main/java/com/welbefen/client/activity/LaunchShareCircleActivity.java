/*
 * Takes share and view intents from other apps, sorts them by action and MIME type, and turns the
 * shared content into text, one image URI, one file path or a list of URIs for the circle-sharing
 * API. The payload goes through the ObjectHolder singleton: each share method stores a value there
 * and then calls shareByType with a numeric code, which picks both the cast and the MXAPI call, so
 * the stored value's type must match the code. shareByType also routes to password entry or login
 * when needed and passes the code along. onCreate must fill the intent, action and mimeType fields
 * before dispatchIncomingIntent reads them, and onActivityResult runs the dispatch again with the
 * same fields. Each handler calls finish once its branch has run.
 */
package com.welbefen.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.FileUtils4;
import unnamed.LoginHelper2;
import unnamed.ObjectHolder;
import unnamed.UriPathUtils;

public class LaunchShareCircleActivity extends RootActivity {

    /**
     * Set once in onCreate and read by dispatchIncomingIntent, both on first launch and again from
     * onActivityResult.
     */
    private Intent intent;
    private String action;
    private String mimeType;

    /**
     * Routes by action first and then by MIME type. For SEND or VIEW, "text/plain" goes to
     * shareText, "image/png" to shareSingleImage, exactly "application/mx-share" to the link
     * share, and anything else, such as "application/pdf", to shareStream. When the type is null,
     * no SEND, VIEW or SEND_MULTIPLE branch runs and control falls through to the custom-action
     * check.
     */
    private void dispatchIncomingIntent() {
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            if (mimeType != null) {
                if (mimeType.startsWith("text/")) {
                    shareText(intent);
                } else if (mimeType.startsWith("image/")) {
                    shareSingleImage(intent);
                } else if ("application/mx-share".equals(mimeType)) {
                    // Handle share links to circles scenario
                    shareLinkToCircle(intent);
                } else {
                    // Handle other types of files
                    shareStream(intent);
                }
                // Returning here keeps a handled SEND or VIEW intent from also reaching the
                // custom-action check below.
                return;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (mimeType != null) {
                if (mimeType.startsWith("image/")) {
                    // Multiple items whose type starts with "image/" go to the image-list path,
                    // and every other type goes to the file-list path.
                    shareImageList(intent);
                } else {
                    shareMultipleStreams(intent);
                }
                return;
            }
        }
        // The two custom actions act only on the "application/mx-share" type; with any other type
        // nothing is dispatched.
        if ("com.welbefen.intent.action.SHARE".equals(action) || "com.welbefen.intent.action.share.CIRCLE".equals(action)) {
            if (mimeType != null) {
                // Handle share links to circles scenario
                if ("application/mx-share".equals(mimeType)) {
                    // Share link to circle
                    shareLinkToCircle(intent);
                }
            }
        }
    }

    private void shareFromDataUri(Intent intent) {
        String data = intent.getData().getPath();
        if(!TextUtils.isEmpty(data)){
            ObjectHolder.getInstance().setValue(data);
            shareByType(10);
        }else{
            // This category of files is not supported for the time being
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }
        finish();
    }

    /**
     * With a logged-in user, the title, URL, description, thumbnail and app-name extras are copied
     * into a ShareLink and sent to the circle. With no user, only the login screen is opened,
     * flagged as app-to-app, and the link extras are not passed to it.
     */
    private void shareLinkToCircle(Intent intent){
        MXCurrentUser currentUser = MXAPI.getInstance(LaunchShareCircleActivity.this).currentUser();
        if (currentUser != null) {
            // Get the title
            String title = intent.getStringExtra("com.welbefen.intent.action.data.share.TITLE");
            // Get the link address
            String url = intent.getStringExtra("com.welbefen.intent.action.data.share.URL");
            // Get the description
            String desc = intent.getStringExtra("com.welbefen.intent.action.data.share.DESCRIPTION");
            // Get the cover
            String thumbnailUrl = intent.getStringExtra("com.welbefen.intent.action.data.share.THUMBNAIL_URL");
            // Get the name of the app providing the share
            String appId = intent.getStringExtra("com.welbefen.intent.share.APP_NAME");

            intent.putExtra("com.welbefen.intent.share.APP_NAME", appId);
            // Build the link to share
            ShareLink shareLink = new ShareLink();
            shareLink.setTitle(title);
            shareLink.setThumbnail(thumbnailUrl);
            shareLink.setUrl(url);
            shareLink.setDesc(desc);

            MXAPI.getInstance(LaunchShareCircleActivity.this).shareToCircle(this, shareLink, appId, true);
        } else {
            Intent loginIntent = LoginHelper2.getInstance().getLoginIntent(this);
            loginIntent.putExtra("start_type_app2app", true);
            startActivity(loginIntent);
        }
        finish();
    }

    private void shareSingleImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (imageUri != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {

                if (imageUri.toString().startsWith("content://")) {
                    // Try to resolve a path from the content uri
                    String openPath = UriPathUtils.getPathFromUri(LaunchShareCircleActivity.this, imageUri);
                    if (TextUtils.isEmpty(openPath)) {
                        // Non shared folder, direct parsing
                        openPath = imageUri.toString();
                    }
                    // The name comes from the resolved path or, failing that, from the raw URI's
                    // last segment; localFileName shows a worked example.
                    String localName = localFileName(openPath);// Here is the file name without any prefix
                    String fileLocalPath = getExternalFilesDir(null) + File.separator + localName;

                    boolean copied = false;
                    // try-with-resources closes the stream even when the copy throws; any failure
                    // leaves copied false, which leads to the unsupported toast.
                    try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                        FileUtils4.writeStreamToFile(new File(fileLocalPath), inputStream);
                        copied = true;
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    // Both checks are needed: when localName is empty the target path names the
                    // directory itself, which isFile rejects.
                    if (copied && new File(fileLocalPath).isFile()) {
                        // Successfully obtained local path
                        // Open internal share to circle page
                        String selectedImageLocalUrl = "file://".concat(fileLocalPath);
                        imageUri = Uri.parse(selectedImageLocalUrl);
                        ObjectHolder.getInstance().setValue(imageUri);
                        shareByType(5);
                    } else {
                        // This category of files is not supported for the time being
                        AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
                    }
                } else {
                    // This category of files is not supported for the time being
                    AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
                }
            } else if (!isPrivateFileUri(imageUri)) {
                // On these lower API levels the caller's URI itself is stored, with no local copy.
                ObjectHolder.getInstance().setValue(imageUri);
                shareByType(5);
            } else {
                // This category of files is not supported for the time being
                AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
            }

        } else {
            // This category of files is not supported for the time being
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }

        finish();
    }

    private void shareMultipleStreams(Intent intent) {
        ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A missing extra becomes an empty list, so the loop is skipped and the empty-result toast
        // shows.
        if (list == null) {
            list = new ArrayList<>();
        }
        ArrayList<Uri> pathList = new ArrayList<>();
        boolean isOtherFile = true;
        for (Uri selectedFile : list) {
            if (selectedFile.toString().startsWith("content://")) {
                Uri uri = Uri.parse(selectedFile.toString());
                String openPath = FileUtils4.getFilePathFromUri(this, uri);
                if(TextUtils.isEmpty(openPath) || !new File(openPath).exists()){
                    openPath = UriPathUtils.getPathFromFileProvider(this, uri);
                }
                // An entry whose path cannot be resolved, or names no existing file, is dropped
                // without a message.
                if (openPath != null && new File(openPath).exists()) {
                    String type = getContentResolver().getType(uri);
                    // A content entry counts as a non-image when its type is unknown or not
                    // "image/", or when its path passes any of the FileUtils4 document checks.
                    if(type == null || !type.startsWith("image/") ||
                            FileUtils4.isTextFile(openPath, null) ||
                            FileUtils4.isExcelFile(openPath, null) ||
                            FileUtils4.isPptFile(openPath, null) ||
                            FileUtils4.isWordFile(openPath, null) ||
                            FileUtils4.isPdfFile(openPath, null)){
                        isOtherFile = false;
                    }
                    selectedFile = Uri.parse("file://".concat(openPath));
                    pathList.add(selectedFile);
                }

            } else if(selectedFile.toString().startsWith("file://")){
                try {
                    String originalPath = URLDecoder.decode(selectedFile.toString().replaceAll("file://", ""), "UTF-8");
                    if (new File(originalPath).exists() && !isInPrivateDir(new File(originalPath))) {
                        pathList.add(selectedFile);
                        isOtherFile = false;
                    }
                } catch (Exception e) {
                    // A decode failure skips only this entry; the loop goes on with the rest.
                    MXLog.e("mx_app_warning", e);
                }
            }
        }

        if (!pathList.isEmpty()) {
            // Codes 6 and 13 both expect a List in the holder.
            ObjectHolder.getInstance().setValue(pathList);
            if(isOtherFile) {
                shareByType(6);
            }else{
                shareByType(13);
            }
        } else {
            // This category of files is not supported for the time being
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }

        finish();
    }

    private void shareImageList(Intent intent) {
        ArrayList<Parcelable> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            // Walking from the end keeps the indices of unvisited items stable when one is
            // removed: with three items, removing index 1 leaves index 0 where it was.
            for (int i = imageUris.size() - 1; i >= 0; i--) {
                if (isPrivateFileUri((Uri) imageUris.get(i))) {
                    imageUris.remove(i);
                }
            }
        }

        if (imageUris != null && !imageUris.isEmpty()) {
            ObjectHolder.getInstance().setValue(imageUris);
            shareByType(6);
        } else {
            // This category of files is not supported for the time being
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }

        finish();
    }

    /**
     * EXTRA_TEXT is stored as a String with code 4. When it is absent, as with a text file sent as
     * a stream, the intent is handed to shareStream instead.
     */
    private void shareText(Intent intent) {
        String message = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (message != null) {
            ObjectHolder.getInstance().setValue(message);
            shareByType(4);
        } else {
            shareStream(intent);
        }
        finish();
    }

    private void shareStream(Intent intent) {
        Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (streamUri == null) {
            // Try data
            streamUri = intent.getData();
        }

        if (streamUri != null) {
            try {
                if (streamUri.toString().startsWith("content://")) {
                    String openPath = streamUri.toString();
                    // When the FileUtils4 checks recognise the URI string as a document, or it
                    // ends in one of the listed extensions, the name is taken from the URL-decoded
                    // URI string; otherwise a path is resolved from the URI, falling back to the
                    // raw string. This only decides the local file name; the copy below always
                    // reads from streamUri.
                    if (FileUtils4.isTextFile(openPath, null) ||
                            FileUtils4.isExcelFile(openPath, null) ||
                            FileUtils4.isPptFile(openPath, null) ||
                            FileUtils4.isWordFile(openPath, null) ||
                            FileUtils4.isPdfFile(openPath, null) ||
                            openPath.endsWith(".zip") ||
                            openPath.endsWith(".log") ||
                            openPath.endsWith(".csv") ||
                            openPath.endsWith(".rar")) {
                        // Special shared file conversion
                        openPath = URLDecoder.decode(openPath, "UTF-8");
                    } else {
                        // Other shares
                        openPath = UriPathUtils.getPathFromUri(LaunchShareCircleActivity.this, streamUri);
                        if (TextUtils.isEmpty(openPath)) {
                            // Non shared folder, direct parsing
                            openPath = streamUri.toString();
                        }
                    }
                    String localName = localFileName(openPath);// Here is the file name without any prefix
                    String fileLocalPath = getExternalFilesDir(null) + File.separator + localName;

                    // The stream is closed in finally; an IOException from close escapes to the
                    // outer catch and shows the unsupported toast.
                    InputStream inputStream = null;
                    boolean copied = false;
                    try {
                        inputStream = getContentResolver().openInputStream(streamUri);
                        FileUtils4.writeStreamToFile(new File(fileLocalPath), inputStream);
                        copied = true;
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }

                    // Code 10 expects a String path in the holder.
                    if (copied && new File(fileLocalPath).isFile()) {
                        // Successfully obtained local path
                        ObjectHolder.getInstance().setValue(fileLocalPath);
                        shareByType(10);
                    } else {
                        // This category of files is not supported for the time being
                        AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
                    }
                } else if (streamUri.toString().startsWith("file://")) {
                    // Other file paths
                    String originalPath = URLDecoder.decode(streamUri.toString().replaceAll("file://", ""), "UTF-8");
                    // The path must exist and lie outside the app's private data directory;
                    // everything else gets the unsupported toast.
                    if (new File(originalPath).exists() && !isInPrivateDir(new File(originalPath))) {
                        ObjectHolder.getInstance().setValue(originalPath);
                        shareByType(10);
                    } else {
                        // This category of files is not supported for the time being
                        AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                // This category of files is not supported for the time being
                AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
            }

        } else {
            // This category of files is not supported for the time being
            AppUtils.showToastMessage(this, getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
        }

        finish();
    }

    /**
     * Takes the text after the last '/', percent-decodes it, and lets File.getName drop any
     * directory part exposed by a decoded %2F. For example "…/docs/a%2Fb%20c.pdf" gives
     * "a%2Fb%20c.pdf", then "a/b c.pdf", then "b c.pdf". "." and ".." become "", so the name never
     * points at the directory or its parent.
     */
    private static String localFileName(String openPath) {
        String name = new File(Uri.decode(openPath.substring(openPath.lastIndexOf("/") + 1))).getName();
        return ("..".equals(name) || ".".equals(name)) ? "" : name;
    }

    /**
     * True only for the file scheme with a path inside the data directory; content URIs always
     * give false.
     */
    private boolean isPrivateFileUri(Uri uri) {
        return "file".equals(uri.getScheme()) && isInPrivateDir(new File(uri.getPath()));
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison, so a path is judged
     * by where it really points. Adding the separator keeps a sibling such as dataDir + "2" from
     * matching. An IOException counts as private, so callers reject paths that cannot be resolved.
     */
    private boolean isInPrivateDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Maps the code to an MXAPI call and a cast of the holder value: 4 is text (String), 5 one
     * image (Uri), 10 one file path (String), 6 an image List and 13 a file List; any other code
     * does nothing. With no user, the login screen gets the code as "app2app_data_type" and the
     * holder value is left in place. When password entry is required, the share runs at once only
     * if the BackgroundDetector is initialised and isOverTimes is false; otherwise the password
     * entry is shown with the code.
     */
    private void shareByType(int shareType){
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if(currentUser != null) {
            if(MXKit.getInstance().needShowPwdEntry(this, currentUser.getLoginName())){
                if(!BackgroundDetector.getInstance().isOverTimes() && BackgroundDetector.getInstance().isInitDetector()) {
                    switch (shareType){
                        case 4:
                            MXAPI.getInstance(this).shareTextToCircle(this, (String) ObjectHolder.getInstance().getValue());
                            break;
                        case 5:
                            MXAPI.getInstance(this).shareImageToCircle(this, (Uri) ObjectHolder.getInstance().getValue());
                            break;
                        case 10:
                            MXAPI.getInstance(this).shareFileToCircle(this, (String) ObjectHolder.getInstance().getValue());
                            break;
                        case 6:
                            MXAPI.getInstance(this).shareImagesToCircle(this, (List) ObjectHolder.getInstance().getValue());
                            break;
                        case 13:
                            MXAPI.getInstance(this).shareFilesToCircle(this, (List) ObjectHolder.getInstance().getValue());
                            break;
                    }
                }else{
                    // The share code goes along to the password entry in place of sharing now.
                    MXKit.getInstance().showPasswordEntry(this, currentUser.getLoginName(), -1, shareType);
                }
            }else{
                // Same mapping as the branch above, used when no password entry is required.
                switch (shareType){
                    case 4:
                        MXAPI.getInstance(this).shareTextToCircle(this, (String) ObjectHolder.getInstance().getValue());
                        break;
                    case 5:
                        MXAPI.getInstance(this).shareImageToCircle(this, (Uri) ObjectHolder.getInstance().getValue());
                        break;
                    case 10:
                        MXAPI.getInstance(this).shareFileToCircle(this, (String) ObjectHolder.getInstance().getValue());
                        break;
                    case 6:
                        MXAPI.getInstance(this).shareImagesToCircle(this, (List) ObjectHolder.getInstance().getValue());
                        break;
                    case 13:
                        MXAPI.getInstance(this).shareFilesToCircle(this, (List) ObjectHolder.getInstance().getValue());
                        break;
                }
            }
        }else {
            Intent loginIntent = LoginHelper2.getInstance().getLoginIntent(this);
            loginIntent.putExtra("start_type_app2app", true);
            loginIntent.putExtra("app2app_data_type", shareType);
            startActivity(loginIntent);
        }
    }

    /**
     * On RESULT_OK, keeps a persistable read and write grant on the returned tree URI, builds a
     * DocumentFile for it and lists its files (the list is not kept), then dispatches the original
     * intent again from the stored fields. Any other result code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Get the read and write permission of the returned URI
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri treeUri = data.getData();
            // Construct DocumentFile instance for the returned directory
            DocumentFile directory = DocumentFile.fromTreeUri(this,treeUri);
            directory.listFiles();
            dispatchIncomingIntent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When offline, the activity finishes before the fields are read, so nothing is
        // dispatched.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showToastMessage(this, getString(R.string.error_no_network), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        intent = getIntent();
        action = intent.getAction();
        mimeType = intent.getType();
        dispatchIncomingIntent();
    }

}
