package unnamed;

import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Turns a local file path into the id a web page gets for it (the path URL-encoded in UTF-8) and
 * back. Pages put the id into a local resource URL (LocalResourceUrlHelper.buildUrl).
 */
public final class FileUrlUtils {

    private static final String CHARSET = "UTF-8";

    private FileUrlUtils() {
    }

    public static String encodeLocalId(String path) throws UnsupportedEncodingException {
        return URLEncoder.encode(path, CHARSET);
    }

    public static String encryptUrl(String path) throws UnsupportedEncodingException {
        return encodeLocalId(path);
    }

    public static String toLocalId(String path) throws UnsupportedEncodingException {
        return encodeLocalId(path);
    }

    public static String toLocalResId(String path) throws UnsupportedEncodingException {
        return encodeLocalId(path);
    }

    /** The path of a local id. */
    public static String decodeLocalId(String localId) throws UnsupportedEncodingException {
        return URLDecoder.decode(localId, CHARSET);
    }

    public static String decodeLocalPath(String localId) throws UnsupportedEncodingException {
        return decodeLocalId(localId);
    }

    public static String buildLocalUrl(String localId) throws UnsupportedEncodingException {
        return decodeLocalId(localId);
    }

    /** The file's content in Base64, or "" when it cannot be read. */
    public static String encodeBase64(File file) {
        byte[] bytes = FileUtils2.readBytes(file);
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
