/*
 * Resolves Android file-system paths. getDocumentPath turns a file Uri or a document content Uri
 * into a path: it tries the external storage, downloads and media providers in that order and
 * reads the _data column through getDataColumn. The other getters return absolute paths of shared
 * public directories, app-specific external and internal directories, and system directories. The
 * app-specific getters read the context from ContextHolder, so that holder must be set first. The
 * class cannot be instantiated.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import com.welbefen.android.core.common.utils.ContextHolder;

public class PathUtils {

    /**
     * Throws even when reached by reflection, so the class stays a static-only holder.
     */
    private PathUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 用户各自自定义的铃声存放目录
     */
    public static String getPublicRingtonesPath() {
        // Shared ringtones directory on primary external storage; it is not created here and may
        // not exist yet.
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_RINGTONES)
                .getAbsolutePath();
    }

    /**
     * 获取外部存储的ExternalStorage目录
     */
    public static String getExternalStoragePath() {
        // Root of the primary shared external storage, under which the public directories below
        // sit.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Checks the file scheme first, then only content document Uris, matched by provider
     * authority; every unmatched case gives null.
     */
    public static String getDocumentPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        "content".equals(uri.getScheme());
        // Anything that is not both content-scheme and a DocumentsContract document Uri, such as a
        // plain MediaStore content Uri, gives null.
        if ((!"content".equals(uri.getScheme()))
                || (!DocumentsContract.isDocumentUri(context, uri))) {
            return null;
        }
        if (isExternalStorageDocument(uri)) {
            // Limit 2 keeps later colons in the relative path: primary:DCIM/a:b.jpg splits into
            // primary and DCIM/a:b.jpg, giving the storage root plus /DCIM/a:b.jpg.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Only the primary volume is mapped; ids for other volumes, such as a removable card,
            // give null.
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        // The downloads document id is looked up as a numeric row id; any other id, such as
        // msf:12 or raw:/path, gives null.
        if (isDownloadsDocument(uri)) {
            try {
                return getDataColumn(context,
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (isMediaDocument(uri)) {
            // A media id has the form type:rowId, e.g. image:42 queries the Images table for
            // _id=42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String type = split[0];
            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            // Media types other than image, video and audio have no table here and give null.
            if (contentUri == null) {
                return null;
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{
                    split[1]
            });
        }
        // Document Uris from any other provider authority are not resolved.
        return null;
    }

    /**
     * Each authority check compares against the exact name of one system document provider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * 返回应用专属Alarms存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/Alarms</p>
     */
    public static String getAlarmsFilesPath() {
        // getExternalFilesDir returns null when shared storage is unavailable, so this needs
        // mounted storage; the folder lies in the app's own area and is removed with the app.
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_ALARMS)
                .getAbsolutePath();
    }

    /**
     * 下载缓存路径
     */
    public static String getDownloadCachePath() {
        // System-wide download cache directory from Environment, not part of the app's own
        // storage.
        return Environment.getDownloadCacheDirectory().getAbsolutePath();
    }

    /**
     * 返回数据目录
     */
    public static String getDataPath() {
        // System user-data directory, not the app's own files directory (see getFilesPath).
        return Environment.getDataDirectory().getAbsolutePath();
    }

    /**
     * 系统根目录
     */
    public static String getRootPath() {
        // Root of the system partition holding the operating system, read-only for apps.
        return Environment.getRootDirectory().getAbsolutePath();
    }

    /**
     * 返回应用专属的Obb文件存放目录
     */
    public static String getObbPath() {
        // App-specific OBB directory on shared storage, meant for large expansion files.
        return ContextHolder.getContext().getObbDir().getAbsolutePath();
    }

    /**
     * 返回应用专属的外部存储器Cache路径
     *
     * @return 返回结果是
     * /storage/emulated/0/Android/data/com.xxx.xxx/cache<br>
     */
    public static String getExternalCachePath() {
        // getExternalCacheDir also returns null when shared storage is unavailable; unlike
        // getCachePath, this cache is on shared storage.
        return ContextHolder.getContext().getExternalCacheDir().getAbsolutePath();
    }

    /**
     * 返回应用专属相机存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/DCIM</p>
     */
    public static String getDcimFilesPath() {
        // App-specific counterpart of getPublicDcimPath, with the same storage requirement as
        // getAlarmsFilesPath.
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM)
                .getAbsolutePath();
    }

    /**
     * 返回应用专属Documents存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/Documents</p>
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String getDocumentsFilesPath() {
        // Environment.DIRECTORY_DOCUMENTS exists only from API 19, hence the KitKat requirement.
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                .getAbsolutePath();
    }

    /**
     * 返回应用专属Downloads存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/Downloads</p>
     */
    public static String getDownloadsFilesPath() {
        // DIRECTORY_DOWNLOADS names the folder Download, so the real path ends in files/Download,
        // not Downloads.
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
    }

    /**
     * 返回应用专属的外部存储器files目录
     *
     * @return 返回结果是
     * /storage/emulated/0/Android/data/com.xxx.xxx/files<br>
     */
    public static String getExternalFilesPath() {
        // A null type gives the root of the app's external files directory; the typed getters
        // return subfolders of it.
        return ContextHolder.getContext().getExternalFilesDir(null)
                .getAbsolutePath();
    }

    /**
     * 返回应用专属Movies存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/Movies</p>
     */
    public static String getMoviesFilesPath() {
        // Subfolder of getExternalFilesPath for DIRECTORY_MOVIES; like every getExternalFilesDir
        // call it needs available storage.
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                .getAbsolutePath();
    }

    /**
     * 返回应用专属Music存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/Music</p>
     */
    public static String getMusicFilesPath() {
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                .getAbsolutePath();
    }

    /**
     * 返回应用专属Notifications存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/Notifications</p>
     */
    public static String getNotificationsFilesPath() {
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS)
                .getAbsolutePath();
    }

    /**
     * 返回应用专属Pictures存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/Pictures</p>
     */
    public static String getPicturesFilesPath() {
        // Same pattern with DIRECTORY_PICTURES; the folder is private to the app, unlike
        // getPublicPicturesPath.
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath();
    }

    /**
     * 返回应用专属Podcasts存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/Podcasts</p>
     */
    public static String getPodcastsFilesPath() {
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS)
                .getAbsolutePath();
    }

    /**
     * 返回应用专属Ringtones存放路径
     * <p>一般为/storage/emulated/0/Android/data/com.xxx.xxx/files/Ringtones</p>
     */
    public static String getRingtonesFilesPath() {
        return ContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_RINGTONES)
                .getAbsolutePath();
    }

    /**
     * 返回内部存储器/data/data/package/cache
     */
    public static String getCachePath() {
        // Internal cache that the system may clear when storage runs low.
        return ContextHolder.getContext().getCacheDir().getAbsolutePath();
    }

    /**
     * 返回指定名称数据库的路径<br>
     * @param name 数据库名称，例如 test.db
     */
    public static String getDatabasePath2(String name) {
        // getDatabasePath only builds the path and the file need not exist yet, e.g. test.db gives
        // the app's databases folder plus /test.db.
        return ContextHolder.getContext().getDatabasePath(name).getAbsolutePath();
    }

    /**
     * 返回内部存储器/data/data/包名/files
     */
    public static String getFilesPath() {
        // Private internal files directory, not visible to other apps and removed with the app.
        return ContextHolder.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Reads the _data column of the first matching row; returns null when the query gives no
     * cursor or no rows.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the provider's result has no _data column.
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            // Closing in finally releases the cursor on the return path and on any exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 闹钟的公共路径，即所有公用的在外部存储器里的闹钟路径
     */
    public static String getPublicAlarmsPath() {
        // Shared top-level alarms directory, distinct from the app-specific one from
        // getAlarmsFilesPath.
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_ALARMS)
                .getAbsolutePath();
    }

    /**
     * Shared DCIM directory, where camera images are conventionally kept; it may not exist yet.
     */
    public static String getPublicDcimPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath();
    }

    /**
     * Same API 19 requirement as getDocumentsFilesPath, for DIRECTORY_DOCUMENTS.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String getPublicDocumentsPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                .getAbsolutePath();
    }

    /**
     * Shared Download folder on primary external storage, returned without being created.
     */
    public static String getPublicDownloadsPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
    }

    public static String getPublicMoviesPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                .getAbsolutePath();
    }

    public static String getPublicMusicPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                .getAbsolutePath();
    }

    public static String getPublicNotificationsPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS)
                .getAbsolutePath();
    }

    public static String getPublicPicturesPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath();
    }

    /**
     * Shared Podcasts directory, also returned without checking that it exists.
     */
    public static String getPublicPodcastsPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS)
                .getAbsolutePath();
    }
}
