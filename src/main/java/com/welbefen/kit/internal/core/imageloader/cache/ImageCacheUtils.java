/*
 * Keeps the Glide image cache in a "Glide" folder under the kit's cache root and resolves image
 * paths to files. getImage looks up remote URLs in one lazily created disk cache, and other
 * methods clear memory, the disk cache, single entries or the whole folder. Memory clearing is
 * posted to the main thread, and disk and folder work is moved to ImageLoader's pool when called
 * from the main thread. A preference flag makes the wipe of the old folder retry on later calls
 * until it succeeds.
 */
package com.welbefen.kit.internal.core.imageloader.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.Util;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;

import unnamed.FileUtils2;

public final class ImageCacheUtils {

	/**
	 * Preference key for the wipe: only a missing value or "false" (any case) starts it, so any
	 * other stored value skips it.
	 */
	private static final String CLEAR_OLD_CACHE_FLAG = "clear_old_cache_flag_v2";
	/**
	 * Built once from the kit's cache root and kept for the process.
	 */
	private static String sCacheDir;
	/**
	 * -1 means unset, and getCacheSize fills it on first call.
	 */
	private static long sCacheSize = -1;
	/**
	 * Created under the class lock in getDiskCache and read under the same lock in
	 * deleteCacheFolder.
	 */
	private static DiskCache sDiskCache;

	private ImageCacheUtils() {
		// Blocks instantiation, even by reflection.
		throw new AssertionError();
	}

	public static void clearAll(Context context) {
		// Disk clearing and the folder delete run together on the pool when called from the main
		// thread, so the folder is deleted only after the disk clear finishes.
		clearMemoryCache(context);
		if (Util.isOnMainThread()) {
			ImageLoader.singleThreadPool.execute(() -> clearDiskCacheAndFolder(context));
		} else {
			clearDiskCacheAndFolder(context);
		}
	}

	/**
	 * Runs on the worker; a failed folder delete is logged, not rethrown.
	 */
	private static void clearDiskCacheAndFolder(Context context) {
		clearDiskCache(context);
		try {
			deleteCacheFolder();
		} catch (IOException e) {
			MXLog.log("glide", "ImageCacheUtils#clearAll() failure {}", e);
		}
	}

	/**
	 * The one disk cache kept open on getCacheDir(), shared by every lookup and put, so each sees
	 * the others' entries.
	 */
	public static synchronized DiskCache getDiskCache() {
		if (sDiskCache == null) {
			sDiskCache = DiskLruCacheWrapper.create(getCacheDir(), getCacheSize());
		}
		return sDiskCache;
	}

	/**
	 * 从缓存里删除图片
	 * @param url 需要删除图片的url
	 */
	public static void clearDiskCache(String url){
		File imageCache = GlideDiskCacheSyncTask.getImageCacheFile(ContextProvider.
				getContext(),url);
		if(imageCache != null && imageCache.exists()){
			try {
				// Files on a gallery path are kept, e.g. "/storage/emulated/0/DCIM/a.jpg" is only
				// logged, never deleted.
				if(!TextUtils.isEmpty(imageCache.getAbsolutePath())
						&& (imageCache.getAbsolutePath().contains("DCIM") || imageCache.getAbsolutePath().contains("/Pictures/"))){
					MXLog.log("glide", "clear image cache failure because image is original");
				}else{
					FileUtils2.deleteFile(imageCache.getAbsolutePath());
					MXLog.log("glide","clear image cache success {}, delete path is {}",url,imageCache.getAbsolutePath());

				}
			} catch (Exception e) {
				MXLog.log("glide","clear image cache failure {} and error is {}",url,e);
			}
		}else{
			MXLog.log("glide","image cache for {} doesn't exist",url);
		}
	}
	
	public static void clearMemoryCache(final Context context) {
		// Glide allows clearMemory only on the main thread, so other threads post it there.
		if (Util.isOnMainThread()) {
			Glide.get(context).clearMemory();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Glide.get(context).clearMemory();
				}
			});
		}
	}

	private static void clearOldCache(MXPreferenceEngine preferenceEngine) {
		try {
			deleteCacheFolder();
			preferenceEngine.savePreferenceValue(CLEAR_OLD_CACHE_FLAG, "true");
			MXLog.log("glide","ImageCacheUtils#clearOldCache() success");
		} catch (Exception e) {
			// Storing "false" makes the next clearOldCacheIfExist call try again.
			preferenceEngine.savePreferenceValue(CLEAR_OLD_CACHE_FLAG, "false");
			MXLog.log("glide","ImageCacheUtils#clearOldCache() failure{}", e);
		}
	}

	public static void clearOldCacheIfExist(final Context context) {
		final MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(context);
		String flag = preferenceEngine.readPreferenceValue(CLEAR_OLD_CACHE_FLAG);
		if (flag == null || "false".equalsIgnoreCase(flag)) {
			if (Util.isOnMainThread()) {
				ImageLoader.singleThreadPool.execute(() -> ImageCacheUtils.clearOldCache(preferenceEngine));
			} else {
				clearOldCache(preferenceEngine);
			}
		}
	}
	
	private static void deleteCacheFolder() throws IOException {
		// The shared cache is closed first, so it reopens on an empty folder.
		synchronized (ImageCacheUtils.class) {
			if (sDiskCache != null) {
				sDiskCache.clear();
			}
		}
		// getCacheDir recreates the folder before returning it, so the delete still removes a
		// folder that was absent, and the next call makes it again.
		FileUtils2.deleteFile(getCacheDir().getAbsolutePath());
	}

	public static File getCacheDir() {
		if (sCacheDir == null) {
			// E.g. a cache root of "/data/x/cache" gives "/data/x/cache/Glide".
			sCacheDir = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "Glide";
		}
		File cacheDir = new File(sCacheDir);
		if (!cacheDir.exists()) {
			// mkdir creates only the last level, so the cache root must already exist.
			cacheDir.mkdir();
		}
		return cacheDir;
	}

	public static long getCacheSize() {
		if (sCacheSize <= 0) {
			// 250 * 1024 * 1024 = 262,144,000 bytes (250 MiB), which still fits in an int.
			sCacheSize = 250 * 1024 * 1024;
		}
		return sCacheSize;
	}

	public static File getImage(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		} else if (path.startsWith("file://")) {
			return new File(path.replace("file://", ""));
		} else if (path.startsWith("/")) {
			return new File(path);
		} else {
			// Any other string counts as a remote URL; the result is null when the disk cache
			// holds no entry for it.
			return getDiskCache().get(new GlideUrl(path));
		}
	}

	public static void clearDiskCache(final Context context){
		// Glide allows clearDiskCache only off the main thread, so main-thread calls go to the
		// pool.
		if (Util.isOnMainThread()) {
			ImageLoader.singleThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Glide.get(context).clearDiskCache();
				}
			});
		} else {
			Glide.get(context).clearDiskCache();
		}
	}
}
