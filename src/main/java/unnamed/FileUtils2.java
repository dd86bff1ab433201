package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.model.GlideUrl;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.GifInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import android.graphics.BitmapFactory;

/**
 * File helpers shared across the kit: names, types and icons of files, local copies of chat files,
 * permission checks for the pickers, saving to the album, zip archives, and the camera cache,
 * whose files are kept encrypted (AES-GCM under a key made at random for the running process).
 */
public final class FileUtils2 {

    /**
     * Chunk size of copy, which every stream copy in this class goes through.
     */
    private static final int BUFFER_SIZE = 8192;
    /** Server path under which the file type icons are served, e.g. "/images/file_icons/pdf.png". */
    private static final String FILE_ICON_PATH = "/images/file_icons/";
    private static final String FILE_SCHEME = "file://";

    /**
     * GCM both encrypts and carries an authentication tag, so no padding is needed and the cipher
     * text is as long as the plain text plus the tag.
     */
    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * 12 bytes of IV, written at the head of every encrypted file and read back from there by
     * openDecrypting.
     */
    private static final int IV_LENGTH = 12;
    /**
     * The tag is 128 bits, so doFinal adds 16 bytes after the cipher text.
     */
    private static final int TAG_BITS = 128;
    /**
     * Null until first use; every encryption and decryption in the process shares this one key.
     */
    private static SecretKey cacheKey;

    private FileUtils2() {
    }

    // ---- strings and paths ----

    public static boolean isEmpty(String s) {
        // Only null and "" count; "  " is not empty, unlike isBlank.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String stripScheme(String path) {
        if (path != null && path.startsWith(FILE_SCHEME)) {
            return path.substring(FILE_SCHEME.length());
        }
        return path;
    }

    /** True for a non-empty path, with or without "file://", naming an existing file. */
    public static boolean isFileExists(String path) {
        // File.exists is true for folders too, so an existing directory path also passes.
        return !TextUtils.isEmpty(path) && new File(stripScheme(path)).exists();
    }

    public static boolean exists(String path) {
        return isFileExists(path);
    }

    public static boolean fileExists(String path) {
        return isFileExists(path);
    }

    public static boolean isLocalFileExists(String path) {
        return isFileExists(path);
    }

    public static boolean isPathValid(String path) {
        return isFileExists(path);
    }

    /** The last path segment, query and fragment removed. */
    public static String getFileName(String path) {
        // Null in gives null out, which getFileExtension turns into "".
        if (path == null) {
            return null;
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    public static String getFileNameFromPath(String path) {
        return getFileName(path);
    }

    public static String getFileNameFromUrl(String url) {
        // Percent escapes are decoded after the name is cut, so "my%20file.pdf" becomes "my
        // file.pdf" and an escaped slash inside the name is not taken for a folder.
        return Uri.decode(getFileName(url));
    }

    /** Callers pass the result as the message's file name: it is the file name of the path. */
    public static String getImageSize(String path) {
        return getFileName(path);
    }

    /** The extension of a name or path, lower case and without the dot, or "" if none. */
    public static String getFileExtension(String name) {
        // The dot search runs on the name only, so a dot in a folder name is ignored:
        // "/a.b/README" gives ""; "archive.tar.gz" gives "gz" and ".nomedia" gives "nomedia".
        String fileName = getFileName(name);
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Locale.ROOT keeps the lowering the same in every device language, so "PDF" always
        // becomes "pdf".
        return dot >= 0 ? fileName.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    public static String getExtension(String name) {
        return getFileExtension(name);
    }

    public static String resolvePath(String path) {
        // A relative path is made absolute against the process's working directory; the file need
        // not exist.
        return new File(stripScheme(path)).getAbsolutePath();
    }

    /** The local path of a "file://" URL whose file exists, otherwise null. */
    public static String resolveLocalPath(String url) {
        // Plain paths without the scheme give null here, even when the file exists.
        if (url == null || !url.startsWith(FILE_SCHEME)) {
            return null;
        }
        String path = stripScheme(url);
        return new File(path).exists() ? path : null;
    }

    /**
     * The time stamp a package URL carries: the last run of digits in its file name. For example
     * ".../skin_1700000000000.zip" gives "1700000000000". "0" when there is none.
     */
    public static String extractTimeFromUrl(String url) {
        String name = getFileName(url);
        String found = "0";
        if (name != null) {
            // find walks every digit run and keeps the last one, so "theme_2_57.zip" gives "57".
            Matcher m = Pattern.compile("\\d+").matcher(name);
            while (m.find()) {
                found = m.group();
            }
        }
        return found;
    }

    public static String extractTimestamp(String url) {
        return extractTimeFromUrl(url);
    }

    /** The last all-digit segment of a URL's path, e.g. "/api/v1/files/42/download" gives "42". */
    public static String extractIdFromUrl(String url) {
        // Only the path is read, so a query such as "?id=7" adds nothing; split gives an empty
        // first segment for the leading slash, which the length test passes over. Null when no
        // segment is all digits.
        String path = Uri.parse(url).getPath();
        String id = null;
        if (path != null) {
            for (String seg : path.split("/")) {
                if (seg.length() > 0 && TextUtils.isDigitsOnly(seg)) {
                    id = seg;
                }
            }
        }
        return id;
    }

    // ---- types ----

    /** The MIME type guessed from a name, path or bare extension, or "application/octet-stream". */
    public static String getMimeType(String name) {
        // A bare extension has no dot, so "pdf" is looked up as "a.pdf"; a name or path that
        // already has a dot goes in as its file name.
        String fileName = getFileName(name);
        if (fileName != null && fileName.indexOf('.') < 0) {
            fileName = "a." + fileName;
        }
        return MimeUtils.getMimeTypeByFileName(fileName);
    }

    public static String getContentType(String name) {
        return getMimeType(name);
    }

    public static String getContentTypeByName(String name) {
        return getMimeType(name);
    }

    public static String getFileType(String name) {
        return getMimeType(name);
    }

    /** The MIME type read from the file's first bytes, or from its name when they say nothing. */
    public static String getRealMimeType(String path) {
        String type = null;
        // guessContentTypeFromStream inspects only streams that support mark and reset, which is
        // why the file stream is buffered; it returns null for content it does not recognise.
        try (InputStream in = new BufferedInputStream(new FileInputStream(stripScheme(path)))) {
            type = java.net.URLConnection.guessContentTypeFromStream(in);
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
        if (type == null) {
            // With inJustDecodeBounds only the image header is read and no pixels are allocated;
            // outMimeType stays null when the file is not a decodable image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(stripScheme(path), options);
            type = options.outMimeType;
        }
        // The name is the last resort, so a file with unrecognised content still gets a type from
        // its extension.
        return type != null ? type : getMimeType(path);
    }

    public static String getExtensionFromMime(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // The platform table is asked first, and MimeUtils only for types it lacks; null in gives
        // null.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext != null ? ext : MimeUtils.getExtensionByMimeType(mimeType);
    }

    /** Whether the text is a MIME type (its subtype may hold dots, as the office ones do) rather than a file name. */
    private static boolean isMimeType(String lower) {
        // Only the five listed top-level types count, and the subtype may not contain a slash:
        // "application/vnd.ms-excel" is a MIME type, "report.xls" and "a/b/c" are not.
        return lower.matches("(application|audio|image|text|video)/[^/]+");
    }

    /** The MIME type of a MIME type, or of a file name or extension. */
    private static String toMime(String s) {
        if (s == null) {
            return "";
        }
        // Lower-cased first so "Image/PNG" and "image/png" are treated alike.
        String lower = s.toLowerCase(Locale.ROOT);
        if (isMimeType(lower)) {
            return lower;
        }
        // For names the part after the last slash is looked up, and a bare extension gets the "a."
        // prefix, as in getMimeType.
        return MimeUtils.getMimeTypeByFileName(lower.indexOf('.') < 0 ? "a." + lower : getFileName(lower)).toLowerCase(Locale.ROOT);
    }

    /**
     * The kind of file a MIME type, name or extension names: image, video, audio, pdf, doc, xls,
     * ppt, txt, zip, folder or unknown. The kind names themselves are accepted too.
     */
    private static String kindOf(String s) {
        if (s == null) {
            return "unknown";
        }
        String lower = s.toLowerCase(Locale.ROOT);
        // The ten kind names map to themselves, so a value already turned into a kind can be
        // passed in again and keeps it.
        switch (lower) {
            case "image": case "video": case "audio": case "pdf": case "doc": case "xls":
            case "ppt": case "txt": case "zip": case "folder":
                return lower;
            default:
                break;
        }
        // A MIME type gets an empty extension, so only the MIME tests below can match it; "docx"
        // alone is read as "a.docx" and yields "docx".
        String ext = isMimeType(lower) ? "" : getFileExtension(lower.indexOf('.') < 0 ? "a." + lower : lower);
        String mime = toMime(lower);
        // The tests run in this order and the first match wins: media top-level types first, then
        // the office kinds, then text, then archives.
        if (mime.startsWith("image/")) return "image";
        if (mime.startsWith("video/")) return "video";
        if (mime.startsWith("audio/")) return "audio";
        if (mime.contains("pdf") || ext.equals("pdf")) return "pdf";
        if (mime.contains("msword") || mime.contains("wordprocessing") || ext.equals("doc") || ext.equals("docx")) return "doc";
        // The csv extension is tested here, ahead of the text/ test, so a ".csv" name counts as
        // xls unless its MIME type matched an earlier kind; the MIME type "text/csv" alone has no
        // extension and ends as txt.
        if (mime.contains("excel") || mime.contains("spreadsheet") || ext.equals("xls") || ext.equals("xlsx") || ext.equals("csv")) return "xls";
        if (mime.contains("powerpoint") || mime.contains("presentation") || ext.equals("ppt") || ext.equals("pptx")) return "ppt";
        if (mime.startsWith("text/") || ext.equals("txt")) return "txt";
        // "application/x-tar" and "application/x-7z-compressed" match by substring; "folder" is
        // never produced here, only accepted by name above.
        if (mime.contains("zip") || mime.contains("rar") || mime.contains("7z") || mime.contains("tar")
                || ext.equals("zip") || ext.equals("rar") || ext.equals("7z")) return "zip";
        return "unknown";
    }

    /**
     * Through kindOf this takes a MIME type, a file name or a bare extension alike.
     */
    public static boolean isImage(String contentType) {
        return "image".equals(kindOf(contentType));
    }

    public static boolean isVideo(String contentType) {
        return "video".equals(kindOf(contentType));
    }

    public static boolean isAudio(String contentType) {
        return "audio".equals(kindOf(contentType));
    }

    public static boolean isImageType(String type) {
        return isImage(type);
    }

    public static boolean isVideoType(String type) {
        return isVideo(type);
    }

    /**
     * The name goes through getMimeType first, so only the extension decides, not the content.
     */
    public static boolean isVideoFile(String path) {
        return isVideo(getMimeType(path));
    }

    private static boolean isKind(String kind, String filePath, String contentType) {
        // Either input is enough: a generic "application/octet-stream" type with the path "a.docx"
        // still counts as doc. A null path gives kindOf(null), which is unknown.
        return kind.equals(kindOf(contentType)) || kind.equals(kindOf(getFileName(filePath)));
    }

    public static boolean isWordFile(String filePath, String contentType) {
        return isKind("doc", filePath, contentType);
    }

    public static boolean isExcelFile(String filePath, String contentType) {
        return isKind("xls", filePath, contentType);
    }

    public static boolean isPowerPointFile(String filePath, String contentType) {
        return isKind("ppt", filePath, contentType);
    }

    public static boolean isPdfFile(String filePath, String contentType) {
        return isKind("pdf", filePath, contentType);
    }

    public static boolean isTextFile(String filePath, String contentType) {
        return isKind("txt", filePath, contentType);
    }

    /** The media part of a MIME type, e.g. "video" for "video/mp4"; for a file name its extension. */
    public static String getFileSuffix(String type) {
        // "video/mp4" gives "video"; "clip.MP4" has no slash and gives "mp4"; null gives "".
        if (type == null || type.indexOf('/') < 0) {
            return getFileExtension(type);
        }
        return type.substring(0, type.indexOf('/')).toLowerCase(Locale.ROOT);
    }

    /** image, video, audio, doc (documents and text), or other. */
    public static String getFileCategory(String contentType) {
        // pdf, xls, ppt and txt are folded into doc; zip, folder and unknown all become other.
        String kind = kindOf(contentType);
        switch (kind) {
            case "image": case "video": case "audio":
                return kind;
            case "pdf": case "doc": case "xls": case "ppt": case "txt":
                return "doc";
            default:
                return "other";
        }
    }

    public static String getCatalog(String contentType) {
        return getFileCategory(contentType);
    }

    public static String getFileCatalog(String contentType) {
        return getFileCategory(contentType);
    }

    /** The name of the file kind shown as the file's thumbnail, e.g. "pdf". */
    public static String getFileTypeName(String mimeType) {
        return kindOf(mimeType);
    }

    public static boolean isGifFile(String path) {
        // Decided by the first six bytes of the file, not by its name or extension.
        return readGifInfo(path).isGif;
    }

    public static boolean isGif(String path) {
        return isGifFile(path);
    }

    /** Whether the file starts with a GIF signature, and the image's size in pixels. */
    public static GifInfo getGifInfo(String path) {
        GifInfo info = new GifInfo();
        if (TextUtils.isEmpty(path)) {
            return info;
        }
        String local = stripScheme(path);
        // Both GIF signatures, GIF87a and GIF89a, start with "GIF8". A single read that returns
        // fewer than six bytes counts as not a GIF.
        byte[] head = new byte[6];
        try (InputStream in = new FileInputStream(local)) {
            info.isGif = in.read(head) == 6 && new String(head, "US-ASCII").startsWith("GIF8");
        } catch (IOException e) {
            // When the file cannot be opened the info is returned as constructed, with no size
            // read.
            return info;
        }
        // The size comes from a bounds-only decode, so it is filled for any decodable image, GIF
        // or not.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(local, options);
        info.width = options.outWidth;
        info.height = options.outHeight;
        return info;
    }

    public static GifInfo readGifInfo(String path) {
        return getGifInfo(path);
    }

    public static GifInfo getImageInfo(String path) {
        return getGifInfo(path);
    }

    public static GifInfo parseImageInfo(String path) {
        return getGifInfo(path);
    }

    /** The duration of an audio file in milliseconds, 0 when it cannot be read. */
    public static long getAmrDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Duration metadata is a decimal string of milliseconds. A source that cannot be set
            // or a value that is not a number throws a RuntimeException (NumberFormatException is
            // one), which gives 0.
            retriever.setDataSource(stripScheme(path));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release runs in finally on every path; a failure there is ignored so it cannot
            // replace the result.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    // ---- icons ----

    public static String getFileIconUrl(String type) {
        // The kind is the icon's file name, e.g. "report.xlsx" gives "/images/file_icons/xls.png"
        // and anything unrecognised "/images/file_icons/unknown.png".
        return FILE_ICON_PATH + kindOf(type) + ".png";
    }

    public static String getFileIcon(String type) {
        return getFileIconUrl(type);
    }

    public static String getIconName(String type) {
        return getFileIconUrl(type);
    }

    public static String getFileIconName(String type) {
        return getFileIconUrl(type);
    }

    public static String getFileIconPath(String type) {
        return getFileIconUrl(type);
    }

    public static String resourcePathFor(String contentType) {
        return getFileIconUrl(contentType);
    }

    public static String getThumbnailUrl(String contentType) {
        return getFileIconUrl(contentType);
    }

    /** Cloud documents use the same icons; a folder has its own. */
    public static String getCloudDocIconUrl(String type) {
        return getFileIconUrl(type);
    }

    public static String getCloudDocIcon(String type) {
        return getFileIconUrl(type);
    }

    public static int getFileIconResId(String type) {
        // Same kinds as the icon URLs; folder and unknown share the generic attachment drawable.
        switch (kindOf(type)) {
            case "image":
                return R.drawable.mx_file_image_90x90;
            case "video":
                return R.drawable.mx_file_video_90x90;
            case "audio":
                return R.drawable.mx_file_audio_90x90;
            case "pdf":
                return R.drawable.mx_file_pdf_90x90;
            case "doc":
                return R.drawable.mx_file_doc_90x90;
            case "xls":
                return R.drawable.mx_file_xls_90x90;
            case "ppt":
                return R.drawable.mx_file_ppt_90x90;
            case "txt":
                return R.drawable.mx_file_txt_90x90;
            case "zip":
                return R.drawable.mx_file_zip_90x90;
            default:
                return R.drawable.mx_file_attach_90x90;
        }
    }

    public static int getFileIconRes(String type) {
        return getFileIconResId(type);
    }

    public static int getFileIconResource(String type) {
        return getFileIconResId(type);
    }

    public static int getIconFlag(String icon) {
        return getFileIconResId(icon);
    }

    // ---- permissions ----

    /** Below Android 13 the split media permissions are covered by READ_EXTERNAL_STORAGE. */
    public static boolean checkPermission(Context context, String permission) {
        String checked = permission;
        // For example READ_MEDIA_IMAGES on Android 12 is checked as READ_EXTERNAL_STORAGE, since
        // the media permissions exist only from Android 13 (TIRAMISU) on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permission != null && permission.startsWith("android.permission.READ_MEDIA_")) {
            checked = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return ContextCompat.checkSelfPermission(context, checked) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission);
    }

    /** Reading picked files needs READ_EXTERNAL_STORAGE below Android 13 and nothing from 13. */
    public static boolean hasFilePermission(Context context) {
        // The version test comes first, so on Android 13 and later no permission is looked up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || checkPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkFilePermission(Context context) {
        return hasFilePermission(context);
    }

    public static boolean canPickFiles(Context context) {
        return hasFilePermission(context);
    }

    public static boolean isPickerAvailable(Context context) {
        return hasFilePermission(context);
    }

    public static void setSecureWindow(Activity activity) {
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // preview.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    // ---- chat files ----

    /**
     * The local path of a chat file already downloaded for this user: the record with the file's
     * id first, then the one with its URL. Null when neither names an existing file.
     */
    public static String getLocalFilePath(Context context, int currentUserId, String fileId, String downloadUrl) {
        FileDbService db = FileDbService.getInstance(context);
        // The id lookup is tried first; a record whose file has since been deleted is passed over,
        // so the URL lookup still gets a chance.
        if (!TextUtils.isEmpty(fileId)) {
            FilePO po = db.findFileByUnique(currentUserId, fileId);
            if (po != null && isFileExists(po.getLocal_file_path())) {
                return po.getLocal_file_path();
            }
        }
        // With both fileId and downloadUrl empty the database is asked nothing and null comes
        // back.
        if (!TextUtils.isEmpty(downloadUrl)) {
            FilePO po = db.findFileByUrl(currentUserId, downloadUrl);
            if (po != null && isFileExists(po.getLocal_file_path())) {
                return po.getLocal_file_path();
            }
        }
        return null;
    }

    public static String getDownloadedFilePath(Context context, int currentUserId, String fileId, String downloadUrl) {
        return getLocalFilePath(context, currentUserId, fileId, downloadUrl);
    }

    // ---- reading and writing ----

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; each caller owns and closes its own streams.
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static void writeStreamToFile(File file, InputStream in) throws IOException {
        // Missing parent folders are made first; if that fails, opening the output throws
        // FileNotFoundException, an IOException, to the caller.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The caller's stream is closed here too, so it is handed over and must not be used
        // afterwards. An existing file is overwritten from the start.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            copy(input, out);
        }
    }

    /** Copies the stream into the file; false when it fails. */
    public static boolean writeToFile(File file, InputStream in) {
        // A null stream is refused before any file is created.
        if (in == null) {
            return false;
        }
        try {
            writeStreamToFile(file, in);
            return true;
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return false;
        }
    }

    /** Writes the chunks one after another to dir/name; null when it fails. */
    public static File writeToFile(List<byte[]> chunks, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Chunks are written in list order, so the file is their concatenation; an existing file
        // of that name is overwritten.
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            for (byte[] chunk : chunks) {
                out.write(chunk);
            }
            return file;
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    public static boolean writeFile(File file, byte[] data) {
        // Null data is refused, while an empty array writes an empty file.
        if (data == null) {
            return false;
        }
        return writeToFile(file, new ByteArrayInputStream(data));
    }

    /** The plain bytes of a file, or null. */
    public static byte[] readBytes(File file) {
        // The whole file is held in memory; a missing or unreadable file gives null.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    /** The decrypted bytes of a camera cache file, or null. */
    public static byte[] readBytes(String path) {
        // This overload takes a String path and decrypts, while readBytes(File) reads plain bytes,
        // so the argument type picks the meaning. Decryption runs as copy reads, and the plain
        // result is held whole in memory.
        try (InputStream in = openDecrypting(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    public static byte[] readFile(String path) {
        return readBytes(path);
    }

    /** A zip entry's text, or null when the archive or the entry cannot be read. */
    public static String readEntryAsString(File zip, String entryName) {
        // ZipFile is closed by the try, also on the early null return for a missing entry. The
        // text is decoded as UTF-8.
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    // ---- camera cache encryption ----

    private static synchronized SecretKey getCacheKey() throws Exception {
        // The method is synchronized so two threads arriving first together make one key, not two;
        // a second key would leave files made with the first unreadable.
        if (cacheKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 256-bit AES key.
            generator.init(256);
            cacheKey = generator.generateKey();
        }
        return cacheKey;
    }

    /** Writes src encrypted to dest: the IV, then the cipher text. */
    public static boolean encryptFile(String src, String dest) {
        // The whole source is read into memory; a missing source gives false before any output is
        // made.
        byte[] plain = readBytes(new File(stripScheme(src)));
        if (plain == null) {
            return false;
        }
        try {
            // A fresh random IV for every file: GCM must never use the same IV twice under one
            // key, and the key here stays the same for the whole process.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, getCacheKey(), new GCMParameterSpec(TAG_BITS, iv));
            // doFinal returns the cipher text with the 16-byte tag appended, so a 1000-byte photo
            // becomes 12 + 1000 + 16 = 1028 bytes on disk.
            byte[] sealed = cipher.doFinal(plain);
            try (OutputStream out = new FileOutputStream(dest)) {
                out.write(iv);
                out.write(sealed);
            }
            return true;
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return false;
        }
    }

    /** A stream of the decrypted content of a file written by encryptFile; null when it fails. */
    public static InputStream openInputStream(String path) {
        // Callers get null rather than an exception, and must close the stream they get.
        try {
            return openDecrypting(path);
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    private static InputStream openDecrypting(String path) throws IOException {
        InputStream in = new FileInputStream(stripScheme(path));
        byte[] iv = new byte[IV_LENGTH];
        int read = 0;
        // read may return fewer bytes than asked, so it loops until all 12 IV bytes are in; a file
        // shorter than 12 bytes ends early, the stream is closed and an IOException is thrown.
        while (read < IV_LENGTH) {
            int n = in.read(iv, read, IV_LENGTH - read);
            if (n < 0) {
                in.close();
                throw new IOException("truncated file " + path);
            }
            read += n;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, getCacheKey(), new GCMParameterSpec(TAG_BITS, iv));
            // The returned stream owns the file stream; decryption happens as it is read, and
            // closing it closes the file.
            return new CipherInputStream(in, cipher);
        } catch (Exception e) {
            // Any cipher setup failure closes the file and is wrapped, so callers deal with
            // IOException alone.
            in.close();
            throw new IOException(e);
        }
    }

    // ---- copying, folders and deleting ----

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True when something already exists at the path, or when mkdirs made it with all missing
        // parents.
        return dir.exists() || dir.mkdirs();
    }

    public static boolean createDirs(String path) {
        return createDirectory(path);
    }

    /** Copies src to dest; false when it fails. */
    public static boolean copyFile(File src, File dest) {
        try {
            copyOrThrow(src, dest);
            return true;
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return false;
        }
    }

    private static void copyOrThrow(File src, File dest) throws IOException {
        // FileInputStream opens src before the copy, so a missing source throws before dest is
        // created; writeStreamToFile then closes it.
        writeStreamToFile(dest, new FileInputStream(src));
    }

    /** Copies a file or folder into the folder, keeping its name. */
    public static void copyToDirectory(File src, File dir) throws IOException {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Copying /a/pics into /b makes /b/pics with the same tree; a plain file becomes /b/ plus
        // its name.
        if (src.isDirectory()) {
            copyDirectory(src, new File(dir, src.getName()));
        } else {
            copyOrThrow(src, new File(dir, src.getName()));
        }
    }

    public static void copyDirectory(File src, File dest) throws IOException {
        if (!dest.exists()) {
            dest.mkdirs();
        }
        // listFiles gives null when src is not a readable folder; dest has been made by then and
        // is left empty.
        File[] children = src.listFiles();
        if (children == null) {
            return;
        }
        // Folders recurse and files copy one by one; the first failing copy throws and stops the
        // rest, leaving what was already copied.
        for (File child : children) {
            if (child.isDirectory()) {
                copyDirectory(child, new File(dest, child.getName()));
            } else {
                copyOrThrow(child, new File(dest, child.getName()));
            }
        }
    }

    /**
     * When the picked path is not readable here, the content of the URI is copied to the cache
     * root under the path's file name, and that copy's path is returned; null when it fails.
     */
    public static String copyToLocalFile(Context context, String filePath, Uri uri) {
        String name = getFileName(filePath);
        // Without a file name in the path the current time in milliseconds becomes the name; a
        // second copy with the same name overwrites the first.
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File target = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), name);
        try {
            // openInputStream can return null, and throws SecurityException when the grant on the
            // URI is gone; both end in null here.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            writeStreamToFile(target, in);
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        // Null, or a path where nothing exists, gives false.
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first, since File.delete fails on a folder that still holds
        // anything; listFiles is null for a plain file, so that step is skipped. Only the last
        // delete decides the result.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static void deleteFile(String path) throws IOException {
        File file = new File(stripScheme(path));
        // A missing path is not an error; only a failed delete of an existing one throws.
        if (file.exists() && !deleteFile(file)) {
            throw new IOException("cannot delete " + path);
        }
    }

    public static boolean deleteDir(File dir) {
        return deleteFile(dir);
    }

    public static boolean deleteDirectory(File dir) {
        return deleteFile(dir);
    }

    public static boolean deleteFolder(File dir) {
        return deleteFile(dir);
    }

    public static boolean deleteRecursively(File dir) {
        return deleteFile(dir);
    }

    /** The bytes held by a file or folder. */
    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file counts its length; a folder is the sum over everything beneath it, found by
        // recursion.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    public static long getAppCacheSize(Context context) {
        // getExternalCacheDir may return null when shared storage is not available; getDirSize
        // turns that into 0.
        return getDirSize(context.getCacheDir()) + getDirSize(context.getExternalCacheDir());
    }

    /** Empties the app's internal and external cache folders, leaving the folders. */
    public static void clearAppCache(Context context) {
        // The same two folders as getAppCacheSize; a null external folder is skipped.
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            if (dir == null) {
                continue;
            }
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
    }

    /** "0B", "512B", "1.50KB", "2.00MB", "1.25GB". */
    public static String formatFileSize(long size) {
        // The thresholds are powers of 1024. 1536 gives "1.50KB"; 1048575 gives "1024.00KB", since
        // 1023.999 rounds up at two decimals. Locale.US keeps the dot as decimal separator in
        // every device language.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static String formatFileSize(double size) {
        // The cast drops the fraction: 1023.9 becomes 1023 and prints "1023B".
        return formatFileSize((long) size);
    }

    // ---- zip ----

    private static void zipInto(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An empty folder is stored as an entry ending in "/" so that it comes back on
            // extraction; a folder with content gets no entry of its own, only its files do.
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(entryName + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                // Entry names are built with "/" whatever the platform separator, rooted at the
                // source's own name: zipping "/x/docs" gives entries like "docs/a.txt".
                zipInto(child, entryName + "/" + child.getName(), out);
            }
            return;
        }
        // putNextEntry starts the entry before its bytes are written, and closeEntry finishes it
        // so the next one can start.
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /** Zips a file, or a folder with what it holds, into the archive at dest. */
    public static void zipFolder(String src, String dest) throws IOException {
        File source = new File(src);
        // An archive already at dest is overwritten.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            zipInto(source, source.getName(), out);
        }
    }

    public static void zip(String src, String dest) throws IOException {
        zipFolder(src, dest);
    }

    /** Extracts the archive into the folder; entries leading out of it are skipped. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        // The separator is appended so a sibling whose name starts the same, such as "/data/app2"
        // for "/data/app", fails the prefix test. Canonical paths resolve "..", so an entry named
        // "../x" lands outside and is skipped.
        String destCanonical = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }
                // Parents are made for each file because an archive may list a file before, or
                // without, its folder entry.
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (OutputStream os = new FileOutputStream(out)) {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // copy takes just this entry's bytes; only os is closed here, leaving the
                        // archive open for the next entry.
                        copy(in, os);
                    }
                }
            }
        }
    }

    // ---- views, album and sharing ----

    /** Draws the view into a PNG in the cache root named prefix + time; null when it fails. */
    public static File captureViewToFile(View view, String prefix) {
        // A view not yet laid out has zero size, and Bitmap.createBitmap throws for a zero width
        // or height, so such a view gives null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), prefix + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        } finally {
            // The bitmap is recycled on every path, after the PNG is written or has failed.
            bitmap.recycle();
        }
    }

    public static File saveViewToTempFile(View view, String prefix) {
        return captureViewToFile(view, prefix);
    }

    /** Decodes Base64 (a "data:" URL prefix is dropped) into a file in the cache root. */
    public static File saveBase64ToFile(String base64) {
        String data = base64;
        // For "data:image/png;base64,AAAA" only "AAAA" is decoded; without the "data:" prefix the
        // whole text is decoded, commas included. Malformed Base64 throws IllegalArgumentException
        // from Base64.decode, which is not caught here.
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // The file has no extension; saveToMediaStore adds one when it publishes the file.
        File file = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), "base64_" + System.currentTimeMillis());
        return writeFile(file, bytes) ? file : null;
    }

    public static boolean saveBase64ImageToAlbum(String dataUrl) {
        File file = saveBase64ToFile(dataUrl);
        if (file == null) {
            return false;
        }
        boolean saved = saveToMediaStore(MXKit.getInstance().getApplicationContext(), file,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/png", ".png");
        // The temporary file is deleted whether or not the album accepted it.
        file.delete();
        return saved;
    }

    private static boolean saveToMediaStore(Context context, File file, Uri collection, String mimeType, String suffix) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String name = file.getName();
        // The suffix is added only when the name has none, so "base64_123" becomes
        // "base64_123.png" while "a.jpg" stays.
        if (getFileExtension(name).isEmpty() && suffix != null) {
            name = name + suffix;
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // insert makes the row first and the bytes come after; when copying fails the row is
        // deleted, so no empty item stays in the album.
        Uri item = resolver.insert(collection, values);
        if (item == null) {
            return false;
        }
        try (OutputStream out = resolver.openOutputStream(item); InputStream in = new FileInputStream(file)) {
            if (out == null) {
                return false;
            }
            copy(in, out);
            return true;
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            resolver.delete(item, null, null);
            return false;
        }
    }

    /**
     * Saves the image of the URL to the album: a local file, or the copy in the image cache, or
     * else that of the second URL. False when neither is at hand.
     */
    public static boolean saveImageFile(Context context, String url, String fallbackUrl) {
        File file = ImageCacheUtils.getImage(url);
        // The second URL is tried only when the first has no file at hand.
        if ((file == null || !file.exists()) && fallbackUrl != null) {
            file = ImageCacheUtils.getImage(fallbackUrl);
        }
        if (file == null || !file.exists()) {
            return false;
        }
        // The type is read from the content; anything that is not an image is saved as JPEG, and
        // the extension added to a name without one follows the chosen type, e.g. "image/png"
        // gives ".png".
        String mime = getRealMimeType(file.getAbsolutePath());
        if (mime == null || !mime.startsWith("image/")) {
            mime = "image/jpeg";
        }
        return saveToMediaStore(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mime, "." + getExtensionFromMime(mime));
    }

    public static boolean saveImageToAlbum(Context context, String url, String fallbackUrl) {
        return saveImageFile(context, url, fallbackUrl);
    }

    public static boolean saveVideoFile(Context context, File file) {
        // The MIME type is video/mp4 whatever the file holds.
        return saveToMediaStore(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", ".mp4");
    }

    public static boolean saveFile(Context context, File file) {
        String mime = getMimeType(file.getName());
        // An audio MIME type goes to the audio collection with that type; every other type goes to
        // the video collection as video/mp4.
        Uri collection = mime.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return saveToMediaStore(context, file, collection, mime.startsWith("audio/") ? mime : "video/mp4", ".mp4");
    }

    /** Puts a local image into the image cache under a remote URL, so that URL loads at once. */
    public static void cacheImageFile(Context context, String url, String localPath) {
        // A local path is looked up through the image cache like a URL, so the source file is
        // whatever getImage resolves for it.
        final File source = ImageCacheUtils.getImage(localPath);
        if (TextUtils.isEmpty(url) || source == null || !source.exists()) {
            return;
        }
        ImageCacheUtils.getDiskCache()
                .put(new GlideUrl(url), file -> {
                    return copyFile(source, file);
                });
    }

    /** The image-cache copy of a URL's image, or the file of a local path; null otherwise. */
    public static File getFileFromUrl(String url) {
        File file = ImageCacheUtils.getImage(url);
        return file != null && file.exists() ? file : null;
    }

    public static Uri getUriForFile(Context context, File file) {
        try {
            // The authority is the package name plus ".fileprovider" and has to match the
            // FileProvider declared for the app; a file outside the provider's configured paths
            // throws IllegalArgumentException, which gives null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    /** Opens the file of the URI in an app that can view it. */
    public static void openFileFromUri(Context context, String uri, String mimeType) {
        File file = new File(stripScheme(uri));
        Uri contentUri = getUriForFile(context, file);
        if (contentUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, mimeType != null ? mimeType : getMimeType(file.getName()));
        // The read grant lets the viewing app open the content URI, and NEW_TASK lets this start
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no app able to view the type, the failure is only logged.
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    // ---- URIs ----

    /** The "_data" column of a content URI, or null. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // The cursor is closed by the try, also when query returns null; any provider error gives
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without the _data column gives index -1 and so null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            MXLog.e("mx_app_warning", e);
        }
        return null;
    }

    /** The file path of a file URI, a primary-storage document URI or a media URI; else null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file URIs give their path directly, with no lookup.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // A document id such as "primary:Download/a.pdf" becomes the external storage folder
            // plus "/Download/a.pdf"; ids of other volumes give null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getRealPathFromURI(context, uri);
        }
        return null;
    }

    /** A path as is, or the file path of a URI string; null when it does not resolve. */
    public static String getPathFromUri(Context context, String uriOrPath) {
        if (TextUtils.isEmpty(uriOrPath)) {
            return null;
        }
        if (uriOrPath.startsWith("/")) {
            return uriOrPath;
        }
        return getPath(context, Uri.parse(uriOrPath));
    }
}
