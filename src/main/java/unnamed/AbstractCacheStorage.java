/*
 * Builds the folder and file paths for a storage cache, with one root on external storage and one
 * in the app's private files folder. Each root is the base folder, then the subclass's folder
 * name, then a hash key taken from the config. The h and m folders sit under the external root and
 * the i folder under the internal one. The png name is appended to h and m to give full file
 * paths. Each getter keeps its first non-empty result in a field and gets the parts it needs by
 * calling the other getters, so callers can use them in any order.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public abstract class AbstractCacheStorage {

    protected Context context;

    /**
     * One builder is shared by all getters, and each path starts a new chain with fromFile or
     * fromPath before any append and build.
     */
    protected PathBuilder pathBuilder;
    /**
     * sdcard路径
     */
    private String externalRoot;
    /**
     * 内部存储根目录
     */
    private String internalRoot;
    /**
     * 目录名
     */
    private String dirName;
    private String hashKey = null;
    private String pngPath = null;
    /**
     * Only its a() and e() values are read here, and only to form the hash key.
     */
    private com.amap.api.col.n3.e1 config;
    private String externalHDir = null;
    private String externalMDir = null;
    private String internalIDir = null;
    private String externalHPngDir = null;
    private String externalMPngDir = null;

    public AbstractCacheStorage(Context context, com.amap.api.col.n3.e1 config) {
        this.context = context;
        this.config = config;
        pathBuilder = new PathBuilder();
    }

    /**
     * Called from getDirName the first time a name is needed, and called again on a later request
     * if it returned null or an empty string.
     */
    protected abstract String createDirName();

    /**
     * 得到文件目录名
     *
     * @return 文件目录名
     */
    private String getDirName() {
        if (TextUtils.isEmpty(dirName)) {
            dirName = createDirName();
        }
        return dirName;
    }

    /**
     * 生成目录路径的hashKey
     *
     * @return hashKey字符串
     */
    protected final String getHashKey() {
        // The key depends only on the config, so it is worked out once and reused for every root
        // and for the png name.
        if (!TextUtils.isEmpty(hashKey)) {
            return hashKey;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(config.a()).append(config.e());
        // The input is a() followed directly by e(), with no separator.
        hashKey = com.amap.api.col.n3.b1.d(sb.toString());
        return hashKey;
    }

    /**
     * 获取sdcard根目录
     *
     */
    protected final String getExternalRoot() {
        if (!TextUtils.isEmpty(externalRoot)) {
            return externalRoot;
        }

        // With no context nothing is cached, so each call returns an empty string.
        if (context == null) {
            return "";
        }
        // This call does not use the context; the context check above still decides whether a root
        // is built at all.
        File rootDir = Environment.getExternalStorageDirectory();
        externalRoot = pathBuilder.fromFile(rootDir).append(getDirName()).append(getHashKey()).build();
        return externalRoot;
    }

    /**
     * 获取私有存储根目录
     *
     */
    protected final String getInternalRoot() {
        if (!TextUtils.isEmpty(internalRoot)) {
            return internalRoot;
        }
        if (context == null) {
            return "";
        }
        // Unlike the external root, this one lies in the app's own files folder.
        String rootDir = context.getFilesDir().getAbsolutePath();
        internalRoot = pathBuilder.fromPath(rootDir).append(getDirName()).append(getHashKey()).build();
        return internalRoot;
    }

    /**
     * 获取由png和hashKey生成的名称
     */
    public final String getPngPath() {
        if (!TextUtils.isEmpty(pngPath)) {
            return pngPath;
        }
        if (context == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("png").append(getHashKey());
        // The name comes from passing "png" plus the hash key through b1.d, then handing that
        // result and the context to CacheFiles.nameFor.
        pngPath = CacheFiles.nameFor(context, com.amap.api.col.n3.b1.d(sb.toString()));
        return pngPath;
    }

    /**
     * 获取sdcard h文件存储路径
     */
    public final String getExternalHDir() {
        if (!TextUtils.isEmpty(externalHDir)) {
            return externalHDir;
        }
        externalHDir = pathBuilder.fromPath(getExternalRoot()).append("h").build();
        return externalHDir;
    }

    /**
     * 获取sdcard m文件存储路径
     */
    public final String getExternalMDir() {
        if (!TextUtils.isEmpty(externalMDir)) {
            return externalMDir;
        }
        externalMDir = pathBuilder.fromPath(getExternalRoot()).append("m").build();
        return externalMDir;
    }

    /**
     * 获取私有存储i文件存储路径
     */
    public final String getInternalIDir() {
        if (!TextUtils.isEmpty(internalIDir)) {
            return internalIDir;
        }
        internalIDir = pathBuilder.fromPath(getInternalRoot()).append("i").build();
        return internalIDir;
    }

    /**
     * png h文件存储的完整路径
     */
    public final String getExternalHPngDir() {
        if (!TextUtils.isEmpty(externalHPngDir)) {
            return externalHPngDir;
        }
        // The full chain is the external storage folder, the folder name, the hash key, "h", then
        // the png name; getExternalMPngDir is the same with "m" in place of "h".
        externalHPngDir = pathBuilder.fromPath(getExternalHDir()).append(getPngPath()).build();
        return externalHPngDir;
    }

    /**
     * png m文件存储的完整路径
     */
    public final String getExternalMPngDir() {
        if (!TextUtils.isEmpty(externalMPngDir)) {
            return externalMPngDir;
        }
        externalMPngDir = pathBuilder.fromPath(getExternalMDir()).append(getPngPath()).build();
        return externalMPngDir;
    }
}
