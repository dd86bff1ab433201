/*
 * Reads packaged assets and raw resources into strings or line lists, and copies them into files
 * on disk, all through the application context from AppContextHolder. Each public method opens a
 * stream and passes it to a private helper, which closes it. readAllBytes and readLines do the
 * reading, and writeStream creates any missing parent directories and the target file before
 * copying in 8192-byte chunks. Errors are logged with MxLog and turned into false, null or an
 * empty string rather than thrown.
 */
package unnamed;

import androidx.annotation.RawRes;

import com.welbefen.android.core.common.utils.AppContextHolder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class FileIoUtils {

    private static final int BUFFER_SIZE = 8192;

    private FileIoUtils() {
        // Throwing here also stops instantiation through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Opens the raw resource and overwrites dstFilePath, since append is false; writeStream closes
     * the stream.
     */
    public static boolean copyRawResourceTo(@RawRes int resId, String dstFilePath) {
        return FileIoUtils.writeStreamToPath(dstFilePath, AppContextHolder.getContext().getResources().openRawResource(resId), false);
    }

    /**
     * Copies an asset file or a whole tree recursively. A non-empty list means srcAssetDir is a
     * directory, and each child is copied to the same relative name under dstDirPath; an empty
     * list makes it be opened as a single file. For a directory a holding x and y, it copies a/x
     * to dst/x and a/y to dst/y.
     */
    public static boolean copyAssetsTo(String srcAssetDir, String dstDirPath) {
        boolean result = true;
        try {
            String[] fileNames = AppContextHolder.getContext().getAssets().list(srcAssetDir);
            if (fileNames.length > 0) {
                for (String fileName : fileNames) {
                    // &= keeps copying the remaining children after a failure, but the overall
                    // result stays false.
                    result &= copyAssetsTo(srcAssetDir + "/" + fileName, dstDirPath + "/" + fileName);
                }
            } else {
                result = writeStreamToPath(dstDirPath, AppContextHolder.getContext().getAssets().open(srcAssetDir), false);
            }
        } catch (IOException e) {
            MxLog.errorThrowable("mx_app_warning", e);
            result = false;
        }

        return result;
    }

    /**
     * Succeeds for an existing directory or when mkdirs creates it along with its parents; an
     * existing regular file at that path yields false.
     */
    private static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.exists()) {
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * An existing regular file is accepted as it is, and writeStream's FileOutputStream then
     * truncates or appends to it; otherwise the parent directories are created first so that
     * createNewFile can succeed.
     */
    private static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            MxLog.errorThrowable("mx_app_warning", e);
            return false;
        }
    }

    private static File toFile(String path) {
        // Blank paths map to null, which ensureFile rejects, so writeStreamToPath returns false
        // for them.
        return isBlank(path) ? null : new File(path);
    }

    /**
     * Reads to the end of the stream and closes the input in every case; returns null for a null
     * stream or a read error.
     */
    private static byte[] readAllBytes(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream os = null;
        try {
            try {
                os = new ByteArrayOutputStream();
                byte[] b = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(b, 0, BUFFER_SIZE)) != -1) {
                    os.write(b, 0, len);
                }
                return os.toByteArray();
            } catch (IOException e) {
                MxLog.errorThrowable("mx_app_warning", e);
                return null;
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                MxLog.errorThrowable("mx_app_warning", e);
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    MxLog.errorThrowable("mx_app_warning", e);
                }
            }
        }
    }

    /**
     * Returns each line without its terminator, or null on a read error.
     */
    private static List<String> readLines(InputStream is, String encoding) {
        BufferedReader br = null;
        try {
            try {
                List<String> list = new ArrayList<String>();
                // A blank encoding falls back to the platform default charset.
                if (isBlank(encoding)) {
                    br = new BufferedReader(new InputStreamReader(is));
                } else {
                    br = new BufferedReader(new InputStreamReader(is, encoding));
                }
                String line;
                while ((line = br.readLine()) != null) {
                    list.add(line);
                }
                return list;
            } catch (IOException e) {
                MxLog.errorThrowable("mx_app_warning", e);
                return null;
            }
        } finally {
            // Closing the reader also closes the wrapped stream. is is closed directly only when
            // the reader was never built, as when InputStreamReader rejects the encoding with
            // UnsupportedEncodingException.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    MxLog.errorThrowable("mx_app_warning", e);
                }
            } else if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MxLog.errorThrowable("mx_app_warning", e);
                }
            }
        }
    }


    /**
     * True for null, an empty string or all-whitespace text, so a string of tabs and spaces is
     * blank and " a " is not.
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        int length = str.length();
        for (int i = 0; i < length; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    public static List<String> readAssetLines(String assetsFilePath) {
        return readAssetLinesWithEncoding(assetsFilePath, null);
    }


    /**
     * Returns null when the asset cannot be opened, and readLines also returns null when reading
     * fails.
     */
    public static List<String> readAssetLinesWithEncoding(String assetsFilePath, String encoding) {
        InputStream is;
        try {
            is = AppContextHolder.getContext().getResources().getAssets().open(assetsFilePath);
            return readLines(is, encoding);
        } catch (IOException e) {
            MxLog.errorThrowable("mx_app_warning", e);
        }
        return null;
    }


    public static String readAssetString(String assetsFilePath) {
        return readAssetStringWithEncoding(assetsFilePath, null);
    }


    /**
     * Callers get null when opening or reading fails, and an empty string when the encoding name
     * is unsupported; "UTF-8" decodes explicitly, and null uses the platform default.
     */
    public static String readAssetStringWithEncoding(String assetsFilePath, String encoding) {
        InputStream is;
        try {
            is = AppContextHolder.getContext().getAssets().open(assetsFilePath);
        } catch (IOException e) {
            MxLog.errorThrowable("mx_app_warning", e);
            return null;
        }
        byte[] bytes = readAllBytes(is);
        if (bytes == null) {
            return null;
        }
        if (isBlank(encoding)) {
            return new String(bytes);
        } else {
            try {
                return new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                MxLog.errorThrowable("mx_app_warning", e);
                return "";
            }
        }
    }

    public static List<String> readRawLines(@RawRes int resId) {
        return readRawLinesWithEncoding(resId, null);
    }


    public static List<String> readRawLinesWithEncoding(@RawRes int resId, String encoding) {
        return readLines(AppContextHolder.getContext().getResources().openRawResource(resId), encoding);
    }

    public static String readRawString(@RawRes int resId) {
        return readRawStringWithEncoding(resId, null);
    }


    /**
     * Same contract as readAssetStringWithEncoding, for a raw resource id.
     */
    public static String readRawStringWithEncoding(@RawRes int resId, String encoding) {
        byte[] bytes = readAllBytes(AppContextHolder.getContext().getResources().openRawResource(resId));
        if (bytes == null) {
            return null;
        }
        if (isBlank(encoding)) {
            return new String(bytes);
        } else {
            try {
                return new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                MxLog.errorThrowable("mx_app_warning", e);
                return "";
            }
        }
    }

    private static boolean writeStream(File file, InputStream is, boolean append) {
        // The input is closed even on this early exit, so callers never close it themselves.
        if (!ensureFile(file) || is == null) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MxLog.errorThrowable("mx_app_warning", e);
                }
            }
            return false;
        }

        OutputStream os = null;
        try {
            try {
                // append false truncates an existing file; true writes after its current content.
                os = new BufferedOutputStream(new FileOutputStream(file, append));
                byte[] b = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(b, 0, BUFFER_SIZE)) != -1) {
                    os.write(b, 0, len);
                }
                // The buffered output is flushed into the file when the finally block closes os.
                return true;
            } catch (IOException e) {
                MxLog.errorThrowable("mx_app_warning", e);
                return false;
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                MxLog.errorThrowable("mx_app_warning", e);
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    MxLog.errorThrowable("mx_app_warning", e);
                }
            }
        }
    }

    private static boolean writeStreamToPath(String path, InputStream is, boolean append) {
        return writeStream(toFile(path), is, append);
    }

}
