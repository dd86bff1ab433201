/*
 * Turns Android Uris into file-system paths and checks storage permissions. getPathFromUri returns
 * the path of a file Uri and passes content Uris to getDocumentPath. That method handles media and
 * downloads document providers and queries other content Uris directly. Each of these queries goes
 * through getDataColumn, which reads the data column of the first row. getPathFromFileProvider
 * reaches into FileProvider through reflection. checkAllFilesAccess asks for all-files access on
 * Android 11 and later, and hasPersistedTreePermission looks for a persisted grant on an app-data
 * or downloads tree.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.welbefen.client.R;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class UriPathUtils {

    /**
     * The percent-encoded document Uri prefix for Android/data on primary storage, encoded the
     * same way as the tree Uri in hasPersistedTreePermission.
     */
    public static final String ANDROID_DATA_URI_PREFIX = "content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fdata%2F";

    /**
     * Returns true below Android 11 or when access is already granted. Otherwise it shows the
     * dialog and returns false at once, so the result does not reflect what the user then chooses.
     */
    public static boolean checkAllFilesAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11
            if (!Environment.isExternalStorageManager()) {
                MXDialog.Builder builder = new MXDialog.Builder(context);
                builder.setTitle(context.getString(R.string.mx_system_tip));
                builder.setMessage(context.getString(R.string.mx_manage_all_files_access_message));
                // The positive button opens the all-files-access settings page for this package
                // and then closes the dialog.
                builder.setPositiveButton(R.string.mx_ok, (dialog, which) -> {
                    openAllFilesAccessSettings(context, dialog, which);
                });
                builder.setNegativeButton(R.string.mx_cancel, (dialog, which) -> {
                    dismissDialog(dialog, which);
                });
                builder.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Queries only the data column and returns the first row's string. It returns null when the
     * cursor is null or empty, or when any exception is thrown. The cursor is closed in finally on
     * every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Files.FileColumns.DATA;
        String[] projection = {column};

        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws when the provider has no such column; the catch turns that into a null
                // result.
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        // 以 file:// 开头的
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
            return path;
        }

        // 以 content:// 开头的
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDocumentPath(context, uri);
        }
        return null;
    }

    /**
     * Media documents are looked up in the images, video or audio table named by the part of the
     * id before ':', using the part after ':' as the row id, e.g. "image:42" gives "42". Downloads
     * documents with a "raw:" id give the path after that prefix; others use the whole id as the
     * row id, and a non-numeric id gives null.
     * Other content URIs are queried directly.
     */
    @SuppressLint("NewApi")
    private static String getDocumentPath(Context context, Uri uri) {
        String path = null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                final String[] split = docId.split(":");
                // Images is the default, so any type other than "video" or "audio" is looked up in
                // the images table.
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The _ID column comes from the shared base columns, so the same "_id=?" selection
                // works for the video and audio tables too.
                final String selection = MediaStore.Images.Media._ID + "=?";
                final String[] selectionArgs = new String[]{split[1]};
                path = getDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Long.valueOf throws NumberFormatException for a non-numeric id; that gives null.
                if (docId.startsWith("raw:")) {
                    // substring(4) drops the four characters of "raw:", so
                    // "raw:/sdcard/Download/a.pdf" gives "/sdcard/Download/a.pdf".
                    path = docId.substring(4);
                } else {
                    try {
                        uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        path = getDataColumn(context, uri, null, null);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            // A content Uri that isn't a document Uri is queried as is, with no selection.
            path = getDataColumn(context, uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        }

        return path;
    }

    /**
     * A shortcut for getDataColumn with no selection, giving the data column of the first row or
     * null.
     */
    private static String getContentPath(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Calls FileProvider's private static getPathStrategy with the Uri's authority, then the
     * strategy's getFileForUri, both through reflection. It returns the File's absolute path, or
     * null when a member can't be found or accessed, when the invoked method throws, or when the
     * result isn't a File.
     */
    public static String getPathFromFileProvider(Context context, Uri uri) {
        try {
            Class[] argClasses = {Context.class, String.class};
            Method method = FileProvider.class.getDeclaredMethod("getPathStrategy", argClasses);
            method.setAccessible(true);
            Object strategy = method.invoke(null, context, uri.getAuthority());

            if (strategy != null) {
                // The nested PathStrategy type is found by its binary name, joined with '$'.
                Class<?> pathStrategyClass = Class.forName(FileProvider.class.getName() + "$PathStrategy");
                Method getFileForUriMethod = pathStrategyClass.getDeclaredMethod("getFileForUri", Uri.class);
                getFileForUriMethod.setAccessible(true);
                Object file = getFileForUriMethod.invoke(strategy, uri);
                if (file instanceof File) {
                    return ((File) file).getAbsolutePath();
                }
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException |
                 ClassNotFoundException e) {
        }

        return null;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Looks for a persisted grant whose URI equals the expected string built from the fixed tree
     * path and treeId. appendPath percent-encodes "primary:Android/data" into
     * "primary%3AAndroid%2Fdata", which is why the literal uses the encoded form.
     */
    public static boolean hasPersistedTreePermission(Context context, String treeId) {
        String uriString = "";
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            uriString = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/" + treeId;
            path = "primary:Android/data";
        } else {
            uriString = "content://com.android.providers.downloads.documents/tree/downloads/" + treeId;
            path = "downloads";
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Only persisted grants are listed, and whether a grant is for reading or writing is not
        // checked.
        List<UriPermission> permissions = contentResolver.getPersistedUriPermissions();
        for (UriPermission permission : permissions) {
            String scheme = permission.getUri().getScheme();
            String authority = permission.getUri().getAuthority();
            // The rebuilt Uri uses the grant's own scheme and authority, so it matches only grants
            // under the expected provider. appendPath also encodes treeId, so a treeId containing
            // characters that need encoding won't equal the plain string.
            Uri.Builder builder = new Uri.Builder();
            Uri treeUri = builder.scheme(scheme)
                    .authority(authority)
                    .appendPath("tree")
                    .appendPath(path)
                    .appendPath(treeId)
                    .build();
            // Both the rebuilt form and the grant's actual Uri must equal the expected string.
            if (uriString.equals(treeUri.toString()) && uriString.equals(permission.getUri().toString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static void openAllFilesAccessSettings(Context context, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // The "package:" data Uri opens the settings page for this app rather than the general
        // list.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
