/*
 * Glide target for the thumbnail load started by ThumbnailLoadTask. When the thumbnail is ready,
 * it moves to the global thread pool and looks up Glide's disk-cache file for the normal-size URL,
 * not the thumbnail URL. It writes nothing back to the attachment or the adapter.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheSyncTask;

import java.io.File;

class ThumbnailTarget extends SimpleTarget<Drawable> {
    final AttachmentListAdapter.ThumbnailLoadTask loadTask;
    final String normalUrl;

    ThumbnailTarget(AttachmentListAdapter.ThumbnailLoadTask task, String str) {
        super();
        loadTask = task;
        normalUrl = str;
    }

    @Override
    public void onResourceReady(
            @NonNull Drawable resource,
            @Nullable Transition<? super Drawable> transition) {
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            cacheImageFile(normalUrl);
        });
    }

    /**
     * getImageCacheFile can return null, so it is checked before exists() is called.
     */
    private void cacheImageFile(String str) {
        File imageCacheFile = GlideDiskCacheSyncTask.getImageCacheFile(
                AttachmentListAdapter.contextOf(loadTask.getAdapter()), str);
        if (imageCacheFile != null)
            imageCacheFile.exists();
    }
}
