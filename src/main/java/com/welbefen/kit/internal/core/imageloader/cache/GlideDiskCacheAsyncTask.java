package com.welbefen.kit.internal.core.imageloader.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import java.io.File;

/**
 * Looks up an image in Glide's disk cache off the main thread and hands the file (or null) to
 * the callback.
 */
public class GlideDiskCacheAsyncTask extends AsyncTask<String, Void, File> {

    private final Context context;
    private final MXCommonCallBack callBack;

    public GlideDiskCacheAsyncTask(Context context, MXCommonCallBack callBack) {
        this.context = context.getApplicationContext();
        this.callBack = callBack;
    }

    @Override
    protected File doInBackground(String... urls) {
        return GlideDiskCacheSyncTask.getImageCacheFile(context, urls[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        if (callBack != null) {
            callBack.onSuccess(file);
        }
    }
}
