/*
 * Receives items that other apps send through the system share actions or an app-specific share
 * action. It sorts them by action and MIME type into text, images, files or an app link, and
 * forwards them to the chat share calls of MXAPI. Handlers validate or copy the incoming Uri, put
 * the result into the ObjectHolder singleton and call shareByType with a type code; shareByType
 * casts that value back according to the code, so value and code must match. Without a logged-in
 * user, the code goes to LoginActivity instead. Intent, action and MIME type are kept in fields so
 * that onActivityResult can rerun the dispatch.
 */
package com.welbefen.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.welbefen.client.LoginActivity;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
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
import unnamed.ObjectHolder;
import unnamed.UriPathUtils;

/**
 * 功能：实现Android系统原生系统功能的分享，例如从Gallery，Downloads，文件管理器，音频/视频播放器等APP，分享到本应用.<br/>
 */
public class LaunchShareActivity extends RootActivity {

    /**
     * Kept from onCreate so that handleShareAction can run again from onActivityResult with the
     * same input.
     */
    private Intent intent;

    private String action;

    private String mimeType;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network connection the share is refused before the intent is read, so none of
        // the fields are set.
        if (!AppUtils.isNetworkConnected(LaunchShareActivity.this)) {
            AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.error_no_network),
                    Toast.LENGTH_SHORT);
            finish();
            return;
        }
        intent = getIntent();
        action = intent.getAction();
        mimeType = intent.getType();
        handleShareAction();
    }

    /**
     * Any request code is accepted. On RESULT_OK the chosen tree Uri gets a persistable read and
     * write grant, so the access outlasts this process, and the stored share is then dispatched
     * again through handleShareAction.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Get the URI that points to the selected directory
            Uri treeUri = data.getData();
            // Take permission on selected directory
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            DocumentFile documentFile = DocumentFile.fromTreeUri(this, treeUri);
            //列出权限目录中的文件。
            documentFile.listFiles();
            handleShareAction();
        }
    }

    /**
     * The prefix checks send every text/ subtype, such as text/plain, down the text path, and
     * application/mx-share is reached only because it matches neither prefix. Nothing is
     * dispatched when the MIME type is null or the action matches no branch.
     */
    private void handleShareAction() {
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            if (mimeType != null) {
                if (mimeType.startsWith("text/")) {
                    handleText(intent);
                } else if (mimeType.startsWith("image/")) {
                    handleImageStream(intent);
                } else if ("application/mx-share".equals(mimeType)) {
                    shareAppLink(intent);
                } else {
                    handleFileStream(intent);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (mimeType != null) {
                if (mimeType.startsWith("image/")) {
                    handleMultipleImages(intent);
                } else {
                    handleMixedMultipleStreams(intent);
                }
            }
        } else if ("com.welbefen.intent.action.SHARE".equals(action)
                || "com.welbefen.intent.action.share.CHAT".equals(action)) {
            if (mimeType != null) {
                if ("application/mx-share".equals(mimeType)) {
                    shareAppLink(intent);
                }
            }
        }
    }

    /**
     * Shares the decoded path of the intent's data Uri as a single file with type 9, storing the
     * path string, which is the type that shareByType casts code 9 to.
     */
    private void handleLocalPath(Intent intent) {
        Uri uri = intent.getData();
        String uriString = uri.getPath();
        if (!TextUtils.isEmpty(uriString)) {
            ObjectHolder.getInstance().setValue(uriString);
            shareByType(9);
        } else {
            AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                    Toast.LENGTH_SHORT);
        }
        finish();
    }

    private void shareAppLink(Intent intent) {
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(LaunchShareActivity.this).currentUser();
        if (mxCurrentUser != null) {
            String title = intent.getStringExtra("com.welbefen.intent.action.data.share.TITLE");
            String url = intent.getStringExtra("com.welbefen.intent.action.data.share.URL");
            String des = intent.getStringExtra("com.welbefen.intent.action.data.share.DESCRIPTION");
            String thumbnail = intent.getStringExtra("com.welbefen.intent.action.data.share.THUMBNAIL_URL");
            String appName = intent.getStringExtra("com.welbefen.intent.share.APP_NAME");
            String appId = intent.getStringExtra("com.welbefen.intent.share.APP_ID");
            // -1 is the default when an extra is absent, and it marks the conversation or file id
            // as not given.
            int chatId = intent.getIntExtra("com.welbefen.intent.share.CONVERSATION_ID", -1);
            int fileId = intent.getIntExtra("com.welbefen.intent.share.FILE_ID", -1);
            ShareLink shareLink = new ShareLink();
            shareLink.setTitle(title);
            shareLink.setThumbnail(thumbnail);
            shareLink.setUrl(url);
            shareLink.setDesc(des);
            if (!TextUtils.isEmpty(appId)) {
                StringBuilder builder = new StringBuilder();
                builder.append("launchApp://");
                builder.append(appId);
                if (fileId != -1) {
                    builder.append("?file_id=").append(fileId);
                }
                shareLink.setAppUrl(builder.toString());
            }

            // A given conversation id sends the link straight to that chat through shareToChatAuto
            // with a SimpleJsonCallback. Without one, shareToChat is called with the app name and
            // true.
            if (chatId != -1) {
                MXAPI.getInstance(this)
                     .shareToChatAuto(LaunchShareActivity.this, shareLink, chatId,
                             new MXJsonCallBack.SimpleJsonCallback());
            } else {
                MXAPI.getInstance(LaunchShareActivity.this)
                     .shareToChat(LaunchShareActivity.this, shareLink, appName, true);
            }
        } else {
            // This login intent carries start_type_app2app but no app2app_data_type, unlike the
            // one in shareByType.
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("start_type_app2app", true);
            startActivity(loginIntent);
        }
        finish();
    }

    private void handleImageStream(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                if (uri.toString().startsWith("content://")) {
                    //先将uri对应的图片复制到应用自己的目录中，以便后续的文件发送
                    String uriPath = UriPathUtils.getPathFromUri(this, uri);
                    if (TextUtils.isEmpty(uriPath)) {
                        uriPath = uri.toString();
                    }
                    String fileName = Uri.decode(uriPath.substring((uriPath.lastIndexOf("/") + 1)));
                    String path = getExternalFilesDir(null) + File.separator + fileName;
                    // The canonical check rejects a name whose target resolves outside the
                    // external files directory, for example one containing ../, and nothing is
                    // written then.
                    boolean inFilesDir = isInExternalFilesDir(new File(path));
                    boolean copied = false;
                    if (inFilesDir) {
                        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                            FileUtils4.writeStreamToFile(new File(path), inputStream);
                            copied = true;
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        }
                    }
                    if (inFilesDir && copied && new File(path).exists()) {
                        ObjectHolder.getInstance().setValue(Uri.parse("file://" + path));
                        shareByType(1);
                    } else {
                        AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                            Toast.LENGTH_SHORT);
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme()) && isInPrivateDir(uri.getPath())) {
                // Reached for file Uris that point into the app's own data directory, and also for
                // ones whose canonical path cannot be resolved, because isInPrivateDir returns
                // true on IOException.
                AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                        Toast.LENGTH_SHORT);
            } else {
                ObjectHolder.getInstance().setValue(uri);
                shareByType(1);
            }
        } else {
            AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                    Toast.LENGTH_SHORT);
        }
        finish();
    }

    /**
     * 处理多个图片和混合文件的分享，按文件或图片分类进行文件预览或者图片预览的分享。<br/>
     */
    private void handleMixedMultipleStreams(Intent intent) {
        // A missing extra is treated as an empty list, which leads to the unsupported-share toast
        // below.
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris == null) {
            uris = new ArrayList<>();
        }

        ArrayList<Uri> shareUri = new ArrayList<>();
        boolean isAllImage = true;
        for (Uri uri : uris) {
            if (uri.toString().startsWith("content://")) {
                String uriString = Uri.parse(uri.toString())
                                      .toString();
                String filePath =
                        FileUtils4.getFilePathFromUri(LaunchShareActivity.this, Uri.parse(uriString));
                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                    filePath = UriPathUtils.getPathFromFileProvider(LaunchShareActivity.this, Uri.parse(uriString));
                }
                if (filePath != null && new File(filePath).exists()) {
                    String type = getContentResolver().getType(uri);
                    // One non-image entry switches the whole batch to the file share. A null or
                    // non-image content type, or a path matched by isTextFile, isExcelFile,
                    // isPptFile, isWordFile or isPdfFile, clears isAllImage.
                    if (type == null || !type.startsWith("image/")
                            || FileUtils4.isTextFile(filePath, null)
                            || FileUtils4.isExcelFile(filePath, null)
                            || FileUtils4.isPptFile(filePath, null)
                            || FileUtils4.isWordFile(filePath, null)
                            || FileUtils4.isPdfFile(filePath, null)) {
                        isAllImage = false;
                    }

                    shareUri.add(Uri.parse("file://" + filePath));
                }
            } else if (uri.toString().startsWith("file://")) {
                String uriString = uri.toString();
                try {
                    String path = URLDecoder.decode(uriString.replaceAll("file://", ""), "UTF-8");
                    File file = new File(path);
                    if (file.exists() && !isInPrivateDir(path)) {
                        shareUri.add(uri);
                        isAllImage = false;
                    }
                } catch (Exception e) {
                    // A failing entry is only logged, and the loop carries on with the rest.
                    e.printStackTrace();
                }
            }
        }

        // An all-image batch gets type 2 and any other batch gets type 12; both pass the same List
        // of Uris through ObjectHolder. One image plus one PDF, for example, gives type 12.
        if (!shareUri.isEmpty()) {
            ObjectHolder.getInstance().setValue(shareUri);
            if (isAllImage) {
                shareByType(2);
            } else {
                shareByType(12);
            }
        } else {
            AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                    Toast.LENGTH_SHORT);
        }
        finish();
    }

    /**
     * 处理分享过来的一组图片，并将图片的uri集合信息跳转分享给IM的SDK<br/>
     */
    private void handleMultipleImages(Intent intent) {
        // Only file Uris inside the app's data directory are removed, and content Uris are kept as
        // received. If every entry is removed, the empty list gets the unsupported-share toast.
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            imageUris.removeIf(uri -> "file".equalsIgnoreCase(uri.getScheme()) && isInPrivateDir(uri.getPath()));
        }
        if (imageUris != null && !imageUris.isEmpty()) {
            ObjectHolder.getInstance().setValue(imageUris);
            shareByType(2);
        } else {
            AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                    Toast.LENGTH_SHORT);
        }
        finish();
    }

    private void handleText(Intent intent) {
        // Without EXTRA_TEXT, a text type is treated as a file share, and handleFileStream decides
        // what happens.
        String shareContent = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (shareContent != null) {
            ObjectHolder.getInstance().setValue(shareContent);
            shareByType(0);
        } else {
            handleFileStream(intent);
        }
        finish();
    }

    private void handleFileStream(Intent intent) {
        // EXTRA_STREAM is preferred, and the intent's data Uri is the fallback, which is where
        // ACTION_VIEW carries its target.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            uri = intent.getData();
        }
        if (uri != null) {
            try {
                if (uri.toString().startsWith("content://")) {
                    String uriPath = null;
                    String uriString = uri.toString();

                    // For document-like names and the listed archive, log and csv extensions, the
                    // name comes from the URL-decoded Uri string itself rather than from a
                    // resolved file path. Other Uris go through UriPathUtils.getPathFromUri, with
                    // the raw string as the fallback.
                    if (FileUtils4.isTextFile(uriString, null)
                            || FileUtils4.isExcelFile(uriString, null)
                            || FileUtils4.isPptFile(uriString, null)
                            || FileUtils4.isWordFile(uriString, null)
                            || FileUtils4.isPdfFile(uriString, null)
                            || uriString.endsWith(".zip")
                            || uriString.endsWith(".log")
                            || uriString.endsWith(".csv")
                            || uriString.endsWith(".rar")) {
                        uriPath = URLDecoder.decode(uriString, "UTF-8");
                    } else {
                        uriPath = UriPathUtils.getPathFromUri(this, uri);
                        if (TextUtils.isEmpty(uriPath)) {
                            uriPath = uri.toString();
                        }
                    }

                    // The copy takes the decoded last path segment as its name inside
                    // getExternalFilesDir(null), and the canonical check keeps the target within
                    // that directory, as in the single-image path.
                    String fileName = Uri.decode(uriPath.substring((uriPath.lastIndexOf("/") + 1)));
                    String path = getExternalFilesDir(null) + File.separator + fileName;
                    boolean inFilesDir = isInExternalFilesDir(new File(path));
                    InputStream inputStream = null;
                    boolean copied = false;
                    // The stream is closed in finally whether or not the copy succeeds. A copy
                    // failure is only logged and leaves copied false.
                    if (inFilesDir) {
                        try {
                            inputStream = getContentResolver().openInputStream(uri);
                            FileUtils4.writeStreamToFile(new File(path), inputStream);
                            copied = true;
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                    // Unlike the image path, the stored value is the plain path string, since
                    // shareByType casts type 9 to String.
                    if (inFilesDir && copied && new File(path).exists()) {
                        ObjectHolder.getInstance().setValue(path);
                        shareByType(9);
                    } else {
                        AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                                Toast.LENGTH_SHORT);
                    }
                } else if (uri.toString().startsWith("file://")) {
                    //解码文件路径信息，防止包含中文或者是空格的文件在分享时找不到。
                    String path = uri.toString()
                                     .replaceAll("file://", "");
                    path = URLDecoder.decode(path, "UTF-8");
                    if (new File(path).exists() && !isInPrivateDir(path)) {
                        ObjectHolder.getInstance().setValue(path);
                        shareByType(9);
                    } else {
                        AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                                Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception e) {
                // Decoding, stream and closing errors end here with the unsupported-share toast.
                e.printStackTrace();
                AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                        Toast.LENGTH_SHORT);
            }
        } else {
            AppUtils.showToastMessage(LaunchShareActivity.this, getString(R.string.share_message_unsupport),
                    Toast.LENGTH_SHORT);
        }
        // A Uri whose scheme is neither content nor file matches no branch above and reaches this
        // point without any toast.
        finish();
    }

    /**
     * Returns true only when the canonical path lies below the canonical external files directory.
     * The trailing separator stops a sibling such as files2 from matching files, and a missing
     * directory or an IOException gives false.
     */
    private boolean isInExternalFilesDir(File file) {
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Applies the same prefix test against the canonical app data directory, but failures go the
     * other way: a null path counts as not private, while an IOException counts as private, so the
     * caller refuses the file.
     */
    private boolean isInPrivateDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 根据分享的类型调用对应的分享操作；未登录时跳转到登录页<br/>
     * 类型：0 文本，1 单张图片，2 多张图片，9 单个文件，12 多个文件
     */
    private void shareByType(int startType) {
        MXAPI api = MXAPI.getInstance(LaunchShareActivity.this);
        MXCurrentUser mxCurrentUser = api.currentUser();
        if (mxCurrentUser != null) {
            if (MXKit.getInstance().needShowPwdEntry(this, mxCurrentUser.getLoginName())) {
                // When password entry is required, it is shown with the type code only if
                // BackgroundDetector reports that the time limit was exceeded or that it is not
                // yet initialized. Otherwise the share goes ahead directly, just as for a user who
                // needs no password entry. This method never clears ObjectHolder, so the value
                // stays in place while the password entry is shown.
                if (BackgroundDetector.getInstance().isOverTimes() || !BackgroundDetector.getInstance()
                                                                                          .isInitDetector()) {
                    MXKit.getInstance().showPasswordEntry(this, mxCurrentUser.getLoginName(), -1, startType);
                } else {
                    // Each code casts the ObjectHolder value to the type its handler stored:
                    // String for 0 and 9, Uri for 1, and a List of Uris for 2 and 12. An unknown
                    // code matches no case and does nothing.
                    switch (startType) {
                        case 0:
                            api.shareTextToChat(LaunchShareActivity.this, (String) ObjectHolder.getInstance().getValue());
                            break;
                        case 9:
                            api.shareFileToChat(LaunchShareActivity.this, (String) ObjectHolder.getInstance().getValue());
                            break;
                        case 1:
                            api.shareImageToChat(LaunchShareActivity.this, (Uri) ObjectHolder.getInstance().getValue());
                            break;
                        case 2:
                            api.shareImagesToChat(LaunchShareActivity.this,
                                    (List<Uri>) ObjectHolder.getInstance().getValue());
                            break;
                        case 12:
                            api.shareFilesToChat(LaunchShareActivity.this,
                                    (List) ObjectHolder.getInstance().getValue());
                            break;
                    }
                }
            } else {
                switch (startType) {
                    case 0:
                        api.shareTextToChat(LaunchShareActivity.this, (String) ObjectHolder.getInstance().getValue());
                        break;
                    case 9:
                        api.shareFileToChat(LaunchShareActivity.this, (String) ObjectHolder.getInstance().getValue());
                        break;
                    case 1:
                        api.shareImageToChat(LaunchShareActivity.this, (Uri) ObjectHolder.getInstance().getValue());
                        break;
                    case 2:
                        api.shareImagesToChat(LaunchShareActivity.this,
                                (List<Uri>) ObjectHolder.getInstance().getValue());
                        break;
                    case 12:
                        api.shareFilesToChat(LaunchShareActivity.this,
                                (List) ObjectHolder.getInstance().getValue());
                        break;
                }
            }
        } else {
            // With no current user, the type code travels as app2app_data_type on a LoginActivity
            // intent, and ObjectHolder still holds the value.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("start_type_app2app", true);
            intent.putExtra("app2app_data_type", startType);
            startActivity(intent);
        }
    }
}
