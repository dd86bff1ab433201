package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the app center and the plugins: copy, delete, unzip, sizes as text, and the
 * local path of a bundled certificate.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean copyFile(File src, File dest) {
        return FileUtils2.copyFile(src, dest);
    }

    public static void copyDirectory(File src, File dest) throws IOException {
        FileUtils2.copyDirectory(src, dest);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        return FileUtils2.deleteFile(file);
    }

    public static String formatSize(long size) {
        return FileUtils2.formatFileSize(size);
    }

    public static void unZip(String zipPath, String destDir) throws IOException {
        FileUtils2.unzip(zipPath, destDir);
    }

    /**
     * The path of a file the app carries, by name: the copy in the app's files folder, made from
     * the asset of that name when it is not there yet. "" when there is neither.
     */
    public static String resolveFilePath(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        File file = new File(context.getFilesDir(), name);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        try (InputStream in = context.getAssets().open(name)) {
            FileUtils2.writeStreamToFile(file, in);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Installs a web app package: unzips it into the app's folder for that version, keeping the
     * package there as <version>.zip for later patch upgrades, and empties the temp folder. Unless
     * preserveData, the app's other version folders are removed.
     */
    public static void installWebApp(String packagePath, String tempDir, String appId, int versionCode,
                                     boolean preserveData) throws IOException {
        File appDir = new File(AppcenterUtils.getWebAppInstallRoot() + appId);
        File versionDir = new File(appDir, String.valueOf(versionCode));
        if (versionDir.exists()) {
            deleteFile(versionDir);
        }
        versionDir.mkdirs();
        unZip(packagePath, versionDir.getAbsolutePath());
        copyFile(new File(packagePath), new File(versionDir, versionCode + ".zip"));
        if (!preserveData) {
            File[] others = appDir.listFiles();
            if (others != null) {
                for (File f : others) {
                    if (!f.getName().equals(versionDir.getName())) {
                        deleteFile(f);
                    }
                }
            }
        }
        deleteFile(new File(tempDir));
    }
}
