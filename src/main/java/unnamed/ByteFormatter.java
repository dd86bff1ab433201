/*
 * Turns byte counts into readable size strings, copies files, directory trees, assets and streams
 * through buffered read/write loops, decodes a downsampled bitmap from a content or file URI,
 * resolves a URI to a file path, and classifies documents by extension or MIME type. Bitmap
 * decoding takes two passes. readImageBounds fills only the image dimensions into a
 * BitmapFactory.Options, decodeSampledBitmap derives a sample size from them, and decodeBitmap
 * then decodes pixels with that same options object. A path is found either by mapping a
 * FileProvider URI through that provider's internal path strategy via reflection or by reading the
 * media data column. The only shared state is the constant unit table used by formatSize.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

public final class ByteFormatter {
    /**
     * Units reached after the bytes are converted to megabytes; the index equals how many extra
     * divisions by 1024 formatSize performed, so index 0 is MB.
     */
    private static final String[] SIZE_UNITS = new String[]{"MB", "GB", "TB", "PB"};

    /**
     * Expresses the size in megabytes, then divides by 1024 while the value stays above 1024,
     * printing two decimals. For 5,000,000 bytes: 5,000,000 / 1,048,576 = 4.768, giving "4.77MB".
     * For 2,147,483,648 bytes: 2048 MB is above 1024, and one division gives 2.0, so "2.00GB".
     * Because the test is strictly greater, exactly 1,073,741,824 bytes stays "1024.00MB".
     */
    public static String formatSize(long size) {
        // Zero and negative sizes both report no space.
        if (size < 1) {
            return "0.00MB";
        } else if (size > 0 && size < 10485.76) {
            return "0.01MB";
        }
        DecimalFormat formater = new DecimalFormat("0.00");
        double base = 1024.0 * 1024.0;
        int i = 0;
        double result = size / base;
        while (result > 1024) {
            result = result / 1024;
            i++;
        }
        return formater.format(result) + SIZE_UNITS[i];
    }

    /**
     * Picks the largest binary unit not exceeding the size, divides by that power of 1024 in
     * floating point and trims the number through formatDecimal, so 1536 gives "1.5 Kb" and 2048
     * gives "2 Kb". Negative sizes are below 1024 and land in the byte branch, so -5 gives "-5
     * byte".
     */
    public static String formatBytes(long size) {

        String sizeString;
        if (size < 1024) {// Byte
            sizeString = formatDecimal(size) + " byte";
        } else if (size >= 1024 && size < 1024 * 1024) {// KiloByte

            sizeString = formatDecimal((double) size / (double) 1024) + " Kb";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {// MegaByte
            sizeString = formatDecimal((double) size / (double) (1024 * 1024)) + " Mb";
        } else if (size >= 1024 * 1024 * 1024 && size < 1024L * 1024L * 1024L * 1024L) {// GigaByte
            sizeString = formatDecimal((double) size / (double) (1024 * 1024 * 1024)) + " Gb";
        } else if (size >= 1024L * 1024L * 1024L * 1024L && size < 1024L * 1024L * 1024L * 1024L * 1024L) {// TeraByte
            sizeString = formatDecimal((double) size / (double) (1024L * 1024L * 1024L * 1024L)) + " Tb";
        } else if (size >= 1024L * 1024L * 1024L * 1024L * 1024L && size < 1024l * 1024l * 1024l * 1024l * 1024l * 1024l) {// PetaByte
            sizeString = formatDecimal((double) size / (double) (1024L * 1024L * 1024L * 1024L * 1024L)) + " Pb";
        } else if (size >= 1024l * 1024l * 1024l * 1024l * 1024l * 1024l) {// ExaByte
            sizeString = formatDecimal((double) size / (double) (1024L * 1024L * 1024L * 1024L * 1024L * 1024L)) + " Eb";
        } else {
            sizeString = "???";
        }
        return sizeString;
    }

    /**
     * Prints at most two decimals and drops trailing zeros, so 2.0 gives "2", 1.5 gives "1.5" and
     * 0.126 gives "0.13". The decimal separator follows the default locale.
     */
    public static String formatDecimal(double number) {
        return new DecimalFormat("#.##").format(number);
    }

    /**
     * 复制目录到指定目录
     */
    public static void copyDirectory(String oldPath, String newPath) throws IOException {
        (new File(newPath)).mkdirs(); // 如果文件夹不存在则创建
        // listFiles returns null when oldPath is not a directory or cannot be read, which becomes
        // an IOException here; by then the destination directory has already been created.
        File a = new File(oldPath);
        File[] file = a.listFiles();
        if (file == null) {
            throw new IOException("Not a readable directory: " + oldPath);
        }
        File temp = null;

        // Plain files are copied under the same name into newPath, and subdirectories recurse with
        // both paths extended by the child name; entries that are neither are skipped. An
        // IOException from any copy stops the walk and leaves whatever was already copied in
        // place.
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                temp = new File(new File(newPath).getAbsolutePath() + File.separator + (file[i]).getName());
                copyFile(file[i], temp);
            }
            if (file[i].isDirectory()) {// 如果是子文件夹
                copyDirectory(oldPath + "/" + file[i].getName(), newPath + "/" + file[i].getName());
            }
        }
    }

    /**
     * 复制文件
     */
    public static void copyFile(File oldFile, File newFile) throws IOException {
        // Streams the file through a 5 KB buffer until read returns -1. FileOutputStream truncates
        // an existing target, and the target's parent directory must already exist. The streams
        // are closed in finally, so they are released on failure as well.
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(new FileInputStream(oldFile));
            os = new BufferedOutputStream(new FileOutputStream(newFile));
            byte[] tempbytes = new byte[5 * 1024];// 每次截取5k
            while (true) {
                int temp = is.read(tempbytes);
                if (temp == -1)
                    break;
                os.write(tempbytes, 0, temp);
            }
            // Pushes the buffered tail to disk before the streams are closed.
            os.flush();

        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * 拷贝文件或文件夹：如果目标是文件夹，则递归拷贝
     */
    public static void copyFileOrDirectory(File oldFile, File newFile) {
        // Chooses by the destination only. An existing directory receives the contents of oldFile
        // copied into it, not a new subdirectory named after oldFile; anything else is treated as
        // a target file. Failures are logged and not reported to the caller.
        if (newFile.exists() && newFile.isDirectory()) {
            try {
                copyDirectory(oldFile.getPath(), newFile.getPath());
            } catch (IOException e) {
                MXLog.e("mx_app_warning", e);
            }
        } else {
            try {
                copyFile(oldFile, newFile);
            } catch (IOException e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    /**
     * 把asset目录下的文件复制到指定路径
     *
     * @param context
     * @param newPath         要创建的文件的路径，包括文件名
     * @param assetsSourceDir asset目录下的文件名，包括assets路径
     */
    public static void copyAssetToFile(Context context, String newPath, String assetsSourceDir) throws
            IOException {
        // The output file is created before the asset is opened, so an asset that cannot be opened
        // still leaves an empty file at newPath. The nested finally closes the output even when
        // closing the input throws.
        OutputStream myOutput = new FileOutputStream(newPath);
        InputStream myInput = null;
        try {
            myInput = context.getResources().getAssets().open(assetsSourceDir);
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            // read returns -1 at end of stream, which ends the loop.
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
        } finally {
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } finally {
                myOutput.close();
            }
        }
    }

    /**
     * Reads the image size first, then picks the smallest integer sample size at which both width
     * and height are no more than 1.4 times the requested size, and decodes with it. For a
     * 4000×3000 image with 1000×1000 requested: size 2 leaves a width of 2000, which is above
     * 1400; size 3 gives 1333 and 1000, so 3 is used.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri photoUri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // If no bounds could be read, outWidth and outHeight are not positive, so the loop below
        // keeps sample size 1.
        readImageBounds(context, photoUri, options);
        int inSampleSize = 1;
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            // For positive requested sizes the second comparison of each pair implies the first,
            // so only the 1.4 margin decides; integer division truncates each scaled dimension.
            if ((options.outWidth / inSampleSize > reqWidth && options.outWidth / inSampleSize > (reqWidth * 1.4)) || (options.outHeight / inSampleSize > reqHeight && options.outHeight / inSampleSize > (reqHeight * 1.4))) {
                inSampleSize++;
            } else {
                break;
            }
        }
        options.inSampleSize = inSampleSize;
        // The same options object is reused, so the bounds flag must be cleared or the second pass
        // would again return no pixels.
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        // Catching Throwable also turns an OutOfMemoryError during decoding into a null result.
        try {
            bitmap = decodeBitmap(context, photoUri, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Searches installed packages for a content provider whose authority equals the URI's. When
     * that provider's class name is FileProvider, its private path strategy is fetched by
     * reflection and asked for the File behind the URI, and the file's absolute path is returned.
     * Any other outcome ends in null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_PROVIDERS makes each PackageInfo carry its provider array, which is null for
            // packages that declare none.
            List<PackageInfo> packInfos = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos != null) {
                String fileProviderClassName = FileProvider.class.getName();
                for (PackageInfo pi : packInfos) {
                    ProviderInfo[] providers = pi.providers;
                    if (providers == null) {
                        continue;
                    }
                    for (ProviderInfo providerInfo : providers) {
                        if (!uri.getAuthority().equals(providerInfo.authority)) {
                            continue;
                        }
                        String providerName = providerInfo.name;
                        // The class name must equal FileProvider's exactly apart from case, so
                        // providers declared with a subclass of FileProvider are not resolved.
                        if (providerName.equalsIgnoreCase(fileProviderClassName)) {
                            // 通过反射调用FileProvider内部的PathStrategy解析出文件路径
                            try {
                                Method pathStrategyMethod = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                pathStrategyMethod.setAccessible(true);
                                // The null receiver relies on getPathStrategy being static; the
                                // authority selects that provider's path configuration.
                                Object strategyInvokeRet = pathStrategyMethod.invoke(null, context, uri.getAuthority());
                                if (strategyInvokeRet != null) {
                                    Class pathStrategyClass = Class.forName(FileProvider.class.getName() + "$PathStrategy");
                                    Method getFileForUriMethod = pathStrategyClass.getDeclaredMethod("getFileForUri", Uri.class);
                                    getFileForUriMethod.setAccessible(true);
                                    Object invokeRet = getFileForUriMethod.invoke(strategyInvokeRet, uri);
                                    if (invokeRet instanceof File) {
                                        File file = (File) invokeRet;
                                        return file.getAbsolutePath();
                                    }
                                }
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // After the first authority match in a package, that package's remaining
                        // providers are skipped whether or not the match was a FileProvider; the
                        // scan then continues with the next package.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A URI without authority makes the equals call above throw NullPointerException,
            // which ends here and yields null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queries the MediaStore data column for the URI and returns the first row's value, or null
     * when the query yields no rows. managedQuery ties the cursor to the activity's lifecycle, so
     * it is not closed here.
     */
    public static String getDataColumn(Activity context, Uri uri) {
        Cursor cursor = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        cursor = context.managedQuery(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String returnValue = cursor.getString(column_index);

            return returnValue;
        } else {

            return null;
        }
    }

    /**
     * Matches by file name suffix first, case-sensitively, and falls back to the MIME type; either
     * alone is enough, and a null or empty argument simply fails its check.
     */
    public static boolean isExcelFile(String fileName, String mimeType) {
        if (!TextUtils.isEmpty(fileName) && (fileName.endsWith(".xls") || fileName.endsWith(".xlsx"))) {
            return true;
        } else if ("application/vnd.ms-excel".equals(mimeType) || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
            return true;
        }
        return false;
    }

    public static boolean isPptFile(String fileName, String mimeType) {
        if (!TextUtils.isEmpty(fileName) && (fileName.endsWith(".ppt") || fileName.endsWith(".pptx"))) {
            return true;
        } else if ("application/vnd.ms-powerpoint".equals(mimeType) || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType)) {
            return true;
        }
        return false;
    }

    public static boolean isWordFile(String fileName, String mimeType) {
        // A .txt name counts as a Word file here and also passes isTextFile, while a text/plain
        // MIME type passes only isTextFile.
        if (!TextUtils.isEmpty(fileName) && (fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".txt"))) {
            return true;
        } else if ("application/msword".equals(mimeType) || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)) {
            return true;
        }
        return false;
    }

    public static boolean isPdfFile(String fileName, String mimeType) {
        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".pdf")) {
            return true;
        } else if ("application/pdf".equals(mimeType)) {
            return true;
        }
        return false;
    }

    public static boolean isTextFile(String fileName, String mimeType) {
        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".txt")) {
            return true;
        } else if ("text/plain".equals(mimeType)) {
            return true;
        }
        return false;
    }

    /**
     * Only content and file URIs are opened through the ContentResolver; with inJustDecodeBounds
     * set, decodeStream fills outWidth and outHeight without allocating pixels. Other schemes, a
     * null URI or a failure to open leave the options unchanged.
     */
    private static void readImageBounds(Context context, Uri uri, BitmapFactory.Options options) {
        if (uri == null) {
            return;
        }

        final String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(is, null, options);
            } catch (Exception e) {
                new StringBuilder().append("Unable to open content: ").append(uri);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        new StringBuilder().append("Unable to close content: ").append(uri);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            new StringBuilder().append("Unable to close content: ").append(uri);
        } else {
            new StringBuilder().append("Unable to close content: ").append(uri);
        }
    }

    /**
     * Opens the stream the same way as readImageBounds but keeps the decoded bitmap. Returns null
     * for a null URI, for schemes other than content and file, or for a stream that fails to open
     * or decode.
     */
    private static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) {

        if (uri == null) {
            return null;
        }

        final String scheme = uri.getScheme();
        Bitmap bitmap = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (Exception e) {
                new StringBuilder().append("Unable to open content: ").append(uri);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        new StringBuilder().append("Unable to close content: ").append(uri);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            new StringBuilder().append("Unable to close content: ").append(uri);
        } else {
            new StringBuilder().append("Unable to close content: ").append(uri);
        }
        return bitmap;
    }

    /**
     * 将数据流写到文件里
     *
     * @param file
     * @param is
     */
    public static void writeStreamToFile(File file, InputStream is) {
        // A failed create is only logged; opening the FileOutputStream below would then fail as
        // well and be logged too.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                MXLog.e("mx_app_warning", e);
            }
        }
        FileOutputStream os = null;
        // Copies in 1 KB chunks and overwrites any existing content. The input stream is read to
        // its end but left open for the caller to close. All errors are logged rather than thrown,
        // so the caller cannot tell a partial write from success.
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = -1;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.flush();
        } catch (FileNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        }
    }
}
