/*
 * Tracks which apps are downloading and which TextViews show each app's download progress, all
 * held in process-wide state behind a lazily created singleton. Views register per app id through
 * addProgressView. startProgress, updateProgress and stopProgress then post visibility and text
 * changes for that id's views to the main looper, so callers on other threads only need a Context.
 * The list of downloading ids is kept separately from the views and does not affect them.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCenterDownloadManager {
    private static AppCenterDownloadManager instance;
    /**
     * Maps an app id to the views currently showing its progress; addProgressView keeps each view
     * under at most one id.
     */
    private Map<String, List<TextView>> currentShowAppProgressViews = new HashMap<String, List<TextView>>();
    /**
     * This is a list, not a set. Adding an id twice stores it twice, and removeDownloadingApps
     * removes one occurrence, so appIsDownloading stays true until every copy is removed.
     */
    private List<String> downloadingApps = new ArrayList<String>();

    private AppCenterDownloadManager() {

    }

    public static AppCenterDownloadManager getInstance() {
        if (instance == null) {
            instance = new AppCenterDownloadManager();
        }
        return instance;
    }

    public void addDownloadingApps(String appid) {
        downloadingApps.add(appid);
    }

    /**
     * A view matched by hashCode under any key is first removed from that key's list, so a view
     * rebound to another app stops getting the old app's progress.
     */
    public void addProgressView(String appID, TextView progressView) {
        Collection<String> keys = currentShowAppProgressViews.keySet();
        List<String> removeKeys = new ArrayList<String>();
        for (String key : keys) {
            List<TextView> views = currentShowAppProgressViews.get(key);
            if (views != null) {
                for (TextView view : views) {
                    if (view.hashCode() == progressView.hashCode()) {
                        removeKeys.add(key);
                    }
                }
            }
        }

        for (String key : removeKeys) {
            List<TextView> views = currentShowAppProgressViews.get(key);
            if (views != null) {
                views.remove(progressView);
            }
        }

        List<TextView> views = currentShowAppProgressViews.get(appID);
        if (views == null) {
            views = new ArrayList<TextView>();
        }
        views.add(progressView);
        currentShowAppProgressViews.put(appID, views);
    }

    public boolean appIsDownloading(String appID) {
        return downloadingApps.contains(appID);
    }

    public void removeDownloadingApps(String appID) {
        downloadingApps.remove(appID);
    }

    public void startProgress(Context context, String appID) {
        // The runnable holds this list by reference, so views added to the same id before it runs
        // are also affected.
        final List<TextView> views = currentShowAppProgressViews.get(appID);
        if (views != null) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TextView view : views) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void stopProgress(Context context, String appID) {
        final List<TextView> views = currentShowAppProgressViews.get(appID);
        if (views != null) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TextView view : views) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void updateProgress(Context context, String appID, final String progress) {
        final List<TextView> views = currentShowAppProgressViews.get(appID);
        if (views != null) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TextView view : views) {
                        view.setVisibility(View.VISIBLE);
                        view.setText(progress);
                    }
                }
            });
        }
    }
}
