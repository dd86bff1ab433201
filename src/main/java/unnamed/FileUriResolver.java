package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welbefen.kit.internal.takephoto.model.TException;
import com.welbefen.kit.internal.takephoto.model.TExceptionType;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

public class FileUriResolver {

    /**
     * 通过uri获取文件
     */
    public static File getFileFromUri(Uri uri, Activity activity) {
        File file = null;
        Cursor cursor = null;
        String scheme = uri.getScheme();
        String filePath = null;
        try {
            // Any other scheme leaves filePath null, so the method returns null.
            if ("content".equals(scheme)) {
                //如果URI的schema是content:///
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    boolean hasRow = cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // If the column exists but there is no row, the result is null. Only when the
                    // column is missing is the app's own provider URI mapped by hand.
                    if (columnIndex >= 0) {
                        filePath = hasRow ? cursor.getString(columnIndex) : null;
                    } else {
                        if (TextUtils.equals(uri.getAuthority(),
                                AuthorityHelper.getProviderAuthority(activity))) {
                            filePath = getPathFromUri(activity, uri);
                        }
                    }
                }

            } else if ("file".equals(scheme)) {
                //如果URI的schema是file:///
                filePath = uri.getPath();
            }
        } finally {
            // The cursor is closed even if the query or the reads throw.
            if (cursor != null) {
                cursor.close();
            }
        }

        // A null or empty path yields no File, rather than a File with an empty name.
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }

        return file;
    }

    /**
     * 获取某个uri的path
     *
     * @param context 上下文
     * @param uri     uri
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (TextUtils.equals(uri.getAuthority(), AuthorityHelper.getProviderAuthority(context))) {
            String path = uri.getPath();
            //原始路径
            return new File(path.replace("camera_photos/", "")).getAbsolutePath();
        }
        return uri.getPath();
    }

    public static String getFilePathWithUri(Uri uri, Uri fileUri, Activity activity)
            throws
            TException {
        MXLog.log("mxdebug", "[getFilePathWithUri]uri:{} and fileUri", uri, fileUri);
        if (uri == null) {
            throw new TException(TExceptionType.TYPE_URI_NULL);
        }
        File file = getFileFromUri(uri, activity);
        if (file != null) {
            MXLog.log("mxdebug", "[getFilePathWithUri]picture1.getPath:{} and exist:{}", file
                    .getPath(), file.exists());
        }
        // The fallback is tried when the first Uri yields nothing or a file absent from disk. The
        // fallback's file is not checked for existence before its path is returned.
        if (file == null || !file.exists()) {
            file = getFileFromUri(fileUri, activity);
        }
        if (file != null) {
            MXLog.log("mxdebug", "[getFilePathWithUri]picture2.getPath:{} and exist:{}", file
                    .getPath(), file.exists());
        }

        String imagePath = file == null ? null : file.getPath();
        if (TextUtils.isEmpty(imagePath)) {
            throw new TException(TExceptionType.TYPE_URI_PARSE_FAIL);
        }

        return imagePath;
    }
}
