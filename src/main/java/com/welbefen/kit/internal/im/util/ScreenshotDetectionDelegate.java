/*
 * Detects screenshots and screen recordings by watching the MediaStore external image and video
 * collections for changes, then reports qualifying files to a listener. startScreenshotDetection
 * registers two ContentObservers, and stopScreenshotDetection unregisters them. On each change, an
 * observer first needs a live activity and a signed-in user with a current identity. On Android R
 * and later, without all-files access or read permission, it parks the URI and asks for storage
 * permission; a grant later replays the parked URIs, and a denial notifies the listener instead.
 * Processing resolves the file path, checks the file and its path, shows a hint, and lets
 * checkCallback suppress repeats before calling the listener.
 */
package com.welbefen.kit.internal.im.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welbefen.kit.helper.MXScreenShotHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotDetectionDelegate {

    /**
     * Held weakly so the delegate does not keep the activity alive; every observer callback and
     * the permission callback re-read it and stop when it has been cleared.
     */
    private WeakReference<Activity> activityWeakReference;

    /**
     * Window in milliseconds (500 ms) during which a second qualifying capture is ignored by
     * checkCallback.
     */
    private static final long ONE_SECOND_MILIS = 500;

    /**
     * Bare file names (not full paths) already reported to the listener; cleared on start and
     * stop, and trimmed in checkCallback so it stays near 20 entries.
     */
    private final List<String> mHasCallbackPaths = new ArrayList<String>();

    /**
     * onScreenCaptured receives the full file path; onScreenCapturedWithDeniedPermission fires
     * when the storage request ends in denial or in a rationale prompt.
     */
    public interface ScreenshotDetectionListener {
        void onScreenCaptured(String path);

        void onScreenCapturedWithDeniedPermission();
    }

    /**
     * May be null; the private onScreenCaptured wrappers check it before calling.
     */
    private ScreenshotDetectionListener listener;

    public ScreenshotDetectionDelegate(Activity context, ScreenshotDetectionListener screenshotDetectionListener) {
        this.activityWeakReference = new WeakReference<>(context);
        this.listener = screenshotDetectionListener;
    }

    /**
     * Each slot keeps only the most recent URI seen while permission was missing, so earlier
     * changes that arrive during one request are overwritten and never processed.
     */
    private Uri pendingImageUri = null;
    private Uri pendingVideoUri = null;
    /**
     * Shared by both observers so that image and video changes arriving together trigger a single
     * permission request; reset in every permission outcome and when the activity is null.
     */
    private boolean isRequestingPermission = false;

    /**
     * Returns true when the capture should be suppressed, false when it is new and has just been
     * recorded. The time check runs first, then the name check against mHasCallbackPaths.
     */
    private boolean checkCallback(String imagePath) {

        MXLog.log("mxdebug", "[ScreenshotDetectionDelegate]checkCallback imagePath: " + imagePath);
        long t = System.currentTimeMillis();
        MXLog.log("mxdebug", "check call back last time: " + mLastScreenShotTime + " diff: " + (t - mLastScreenShotTime));
        // Example: last capture at 1000 ms and now 1300 ms gives a diff of 300, which is under
        // 500, so it is ignored. A zero timestamp means nothing has been seen yet, so the first
        // call always passes this check.
        if (mLastScreenShotTime > 0 && (t - mLastScreenShotTime) < ONE_SECOND_MILIS) {
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate]time so short and ignore");
            return true;
        }
        // The timestamp is updated before the duplicate check, so even a capture later rejected as
        // a duplicate restarts the 500 ms window.
        mLastScreenShotTime = t;

        // Only the last path segment is kept, e.g.
        // "/storage/emulated/0/Pictures/Screenshots/a.png" becomes "a.png", so the same file
        // reached through different paths compares equal.
        if (imagePath != null && imagePath.contains("/")) {
            imagePath = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate]new imagePath: " + imagePath);
        }
        for (String hasCallbackPath : mHasCallbackPaths) {
            // Uses substring matching rather than equality, so a stored name that merely contains
            // the new name also counts as already reported.
            if (imagePath != null && hasCallbackPath != null && hasCallbackPath.contains(imagePath)) {
                MXLog.log("mxdebug", "[ScreenshotDetectionDelegate]contains imagePath and ignore");
                return true;
            }
        }
        //避免 list 过大造成内存过大
        if (mHasCallbackPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                mHasCallbackPaths.remove(0);
            }
        }
        MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] add image path: " + imagePath);
        mHasCallbackPaths.add(imagePath);
        return false;
    }


    /**
     * new Handler() binds to the Looper of the thread that constructs the delegate, so onChange
     * runs on that thread and the delegate must be created on a thread that has a Looper.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

        }

        // The URI-carrying overload does the work; super forwards to onChange(boolean), which does
        // nothing beyond its own super call.
        public void onChange(boolean selfChange, Uri uri) {

            super.onChange(selfChange, uri);

            Activity activity = activityWeakReference.get();
            if (activity == null) {
                MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Activity is null, skip screenshot detection");
                return;
            }

            UserAccount account =
                    MXCacheManager.getInstance().getCurrentUser();
            // Changes are ignored entirely while no user with a current identity is signed in.
            if (account == null || account.getCurrentIdentity() == null) {
                return;
            }

            // Below R, or with all-files access, the URI is processed at once; only on R and later
            // without that access does the read permission gate apply.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                if (!PermissionRequest.isReadExternalStoragePermissionGranted(activity)) {
                    MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Read external storage permission not granted, request permission");
                    pendingImageUri = uri;
                    // Further changes during an outstanding request only update the pending URI.
                    if (!isRequestingPermission) {
                        isRequestingPermission = true;
                        requestReadExternalStoragePermission(activity);
                    }
                    return;
                }
                processUriWithPermission(activity, uri);
            } else {
                processUriWithPermission(activity, uri);
            }
        }
    };

    /**
     * Mirrors contentObserver for the video collection, storing into pendingVideoUri and
     * processing through the video path lookup.
     */
    private ContentObserver screenRecordObserver = new ContentObserver(new Handler()) {

        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

        }

        public void onChange(boolean selfChange, Uri uri) {

            super.onChange(selfChange, uri);

            Activity activity = activityWeakReference.get();
            if (activity == null) {
                MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Activity is null, skip screen record detection");
                return;
            }

            UserAccount account =
                    MXCacheManager.getInstance().getCurrentUser();
            if (account == null || account.getCurrentIdentity() == null) {
                return;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                if (!PermissionRequest.isReadExternalStoragePermissionGranted(activity)) {
                    MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Read external storage permission not granted for screen record, request permission");
                    // Shares isRequestingPermission with the image observer, so if an image
                    // request is already running, this URI is replayed by that same request's
                    // grant.
                    pendingVideoUri = uri;
                    if (!isRequestingPermission) {
                        isRequestingPermission = true;
                        requestReadExternalStoragePermission(activity);
                    }
                    return;
                }
                processVideoUriWithPermission(activity, uri);
            } else {
                processVideoUriWithPermission(activity, uri);
            }
        }
    };

    private String getDisplayNameFromUri(Context context, Uri uri) {
        if (uri == null || context == null) {
            return null;
        }

        try {
            String[] projection;
            if (uri.toString().contains("video")) {
                projection = new String[]{
                        MediaStore.Video.Media.DISPLAY_NAME
                };
            } else {
                projection = new String[]{
                        MediaStore.Images.Media.DISPLAY_NAME
                };
            }

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index;
                if (uri.toString().contains("video")) {
                    index = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                } else {
                    index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                }

                if (index >= 0) {
                    String displayName = cursor.getString(index);
                    cursor.close();
                    return displayName;
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] SecurityException when querying DISPLAY_NAME: " + e.getMessage());
        } catch (IllegalStateException e) {
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] IllegalStateException when querying DISPLAY_NAME: " + e.getMessage());
        } catch (Exception e) {
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Exception when querying DISPLAY_NAME: " + e.getMessage());
        }

        return null;
    }

    /**
     * Reads the DATA column of the first row for the given image URI and returns it, or null when
     * the cursor is null or empty.
     */
    private String getFilePathFromContentResolver(Context context, Uri uri) {
        try {

            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATA
                    },
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                return path;
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (IllegalStateException e) {
            // ignore
        }

        return null;
    }

    /**
     * Same lookup as getFilePathFromContentResolver but with the Video columns, used for screen
     * recordings.
     */
    private String getVideoFilePathFromContentResolver(Context context, Uri uri) {
        try {

            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATA
                    },
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                cursor.close();
                return path;
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (IllegalStateException e) {
            // ignore
        }

        return null;
    }

    private boolean isMediaUri(Uri uri) {
        if (uri == null)
            return false;

        String uriString = uri.toString();
        return uriString.contains("media/external/images") ||
                uriString.contains("media/external/video") ||
                uriString.contains("media/internal/images") ||
                uriString.contains("media/internal/video");
    }

    /**
     * Matches by case-insensitive substrings of the whole path, so a folder name such as
     * "Screenshots" qualifies every file inside it.
     */
    private boolean isScreenshotPath(String path) {
        if (path == null) {
            return false;
        }

        String lower = path.toLowerCase();

        // 优先排除 "pending"
        if (lower.contains("pending")) {
            return false;
        }

        // Example: "/DCIM/ScreenRecorder/rec.mp4" lowercases to contain "screenrecorder" and
        // matches, while any path containing "pending" was already rejected above.
        return lower.contains("screenshots") ||
                lower.contains("screenrecorder") ||
                lower.contains("screen_shot") ||
                lower.contains("screen-shot") ||
                lower.contains("screencapture") ||
                lower.contains("screencap");
    }

    /**
     * Turns a changed image URI into a file path and reports it when the file is a non-empty
     * existing screenshot that checkCallback does not suppress.
     */
    private void processUriWithPermission(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return;
        }

        String filePath = getFilePathFromContentResolver(activity, uri);

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        // The existence and size check skips entries whose file is missing or still empty when the
        // change notification arrives.
        if (file.exists() && file.length() > 0 && isScreenshotPath(filePath)) {

            // The hint is shown before the duplicate and time checks, so repeated notifications
            // for one file still show it even when the listener is not called again.
            MXScreenShotHelper.getInstance().showScreenShotHint(activity);

            if (!checkCallback(filePath)) {

                onScreenCaptured(filePath);

            }

        }

    }

    /**
     * Video counterpart of processUriWithPermission; it uses the same keyword filter and the same
     * checkCallback state, so a screenshot and a recording share the 500 ms window.
     */
    private void processVideoUriWithPermission(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return;
        }

        String filePath = getVideoFilePathFromContentResolver(activity, uri);

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (file.exists() && file.length() > 0 && isScreenshotPath(filePath)) {

            MXScreenShotHelper.getInstance().showScreenShotHint(activity);

            if (!checkCallback(filePath)) {

                onScreenCaptured(filePath);

            }

        }

    }

    /**
     * Both wrappers skip silently when no listener was supplied.
     */
    private void onScreenCaptured(String path) {
        if (listener != null) {
            listener.onScreenCaptured(path);
        }
    }

    private void onScreenCapturedWithDeniedPermission() {
        if (listener != null) {
            listener.onScreenCapturedWithDeniedPermission();
        }
    }

    private void requestReadExternalStoragePermission(final Activity activity) {
        if (activity == null) {
            // Clearing the flag here lets a later change start a new request.
            isRequestingPermission = false;
            return;
        }

        PermissionRequest permissionRequest = new PermissionRequest(activity);
        String[] storagePermissions = PermissionRequest.getStoragePermissions();
        permissionRequest.requestPermissions(storagePermissions, new PermissionListener() {
            @Override
            public void onGranted() {
                MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Read external storage permission granted");
                isRequestingPermission = false;

                Activity willProcessActivity = activityWeakReference.get();
                if (willProcessActivity != null) {
                    // The pending URIs are replayed 100 ms after the grant on a Handler bound to
                    // the current thread's Looper, and the activity is read again inside the
                    // runnable because it may be gone by then.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity act = activityWeakReference.get();
                            if (act == null) {
                                return;
                            }

                            // Each slot is cleared before processing, so a replay handles a URI at
                            // most once; the image is handled before the video.
                            if (pendingImageUri != null) {
                                Uri uri = pendingImageUri;
                                pendingImageUri = null;
                                processUriWithPermission(act, uri);
                            }

                            if (pendingVideoUri != null) {
                                Uri uri = pendingVideoUri;
                                pendingVideoUri = null;
                                processVideoUriWithPermission(act, uri);
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Read external storage permission denied");
                isRequestingPermission = false;
                pendingImageUri = null;
                pendingVideoUri = null;
                onScreenCapturedWithDeniedPermission();
            }

            @Override
            public void onShouldShowRationale(List<String> permissions) {
                MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Read external storage permission should show rationale");
                isRequestingPermission = false;
                pendingImageUri = null;
                pendingVideoUri = null;
                onScreenCapturedWithDeniedPermission();
            }
        });
    }

    /**
     * Millisecond time of the last capture accepted past the time check; zero means none yet, and
     * start and stop do not reset it.
     */
    private long mLastScreenShotTime = 0;

    /**
     * Does nothing unless a user with a current identity is signed in and the activity is still
     * reachable.
     */
    public void startScreenshotDetection() {
        UserAccount account =
                MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }

        Activity activity = activityWeakReference.get();
        if (activity == null) {
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Activity is null, cannot start screenshot detection");
            return;
        }

        // Starting afresh forgets previously reported names, so a file reported before a stop can
        // be reported again.
        mHasCallbackPaths.clear();

        ContentResolver cr = activity.getContentResolver();
        // notifyForDescendants is true so that changes to single items under the collection URI,
        // not just the collection itself, reach the observer.
        cr.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                contentObserver
        );
        cr.registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                true,
                screenRecordObserver
        );
    }

    public void stopScreenshotDetection() {
        UserAccount account =
                MXCacheManager.getInstance().getCurrentUser();
        // Observers are unregistered whenever the activity is still reachable, even when no user
        // with a current identity exists.
        if (account == null || account.getCurrentIdentity() == null) {
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] No current identity, still stopping screenshot detection");
        }

        Activity activity = activityWeakReference.get();
        if (activity == null) {
            MXLog.log("mxdebug", "[ScreenshotDetectionDelegate] Activity is null, cannot stop screenshot detection");
            return;
        }

        // Forgets reported names before detaching both observers from the activity's resolver.
        mHasCallbackPaths.clear();

        ContentResolver cr = activity.getContentResolver();
        cr.unregisterContentObserver(contentObserver);
        cr.unregisterContentObserver(screenRecordObserver);
    }
}
