/*
 * Detects screenshots by watching the media store's internal and external image tables and passing
 * new screenshot paths to one listener. startListening records a start time and registers two
 * content observers on a main-looper Handler. Each change makes processLatestMedia read the most
 * recently modified image, and onNewMediaDetected runs it through the time and path test in
 * isScreenshotCandidate, then the duplicate check in checkAndRecordPath, before calling onShot.
 * stopListening drops the listener and observers and resets the start time and path history.
 * getInstance and startListening throw unless called on the main thread.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 截屏管理
 */
public class ScreenShotListenManager {

    private final static String TAG = "ScreenShotListenManager";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ScreenShotListenManager instance;

    private static Object LOCK = new Object();

    /**
     * 读取媒体数据库时需要读取的列
     */
    private static final String[] DATA_PROJECTION = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_MODIFIED
    };

    /**
     * Adds width and height to the queried columns, so an image's size can usually be read from
     * the row without decoding the file.
     */
    private static final String[] PROJECTION_WITH_SIZE = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
    };

    /**
     * 截屏依据中的路径判断关键字
     */
    private static final String[] SCREENSHOT_KEYWORDS = new String[]{
            "screenshots", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture","screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "截屏"
    };

    /**
     * The singleton keeps the context of the first getInstance call for as long as it lives;
     * contexts passed later are ignored.
     */
    private Context context;
    private String customPath = null;

    /**
     * When null, detected screenshots are logged but not reported.
     */
    private ScreenShotListener listener;
    /**
     * Milliseconds from System.currentTimeMillis. Images whose effective time is earlier are
     * rejected; it is 0 after stopListening.
     */
    private long startListenTime;

    // 内部存储器内容观察者
    private MediaContentObserver internalObserver;

    // 外部存储器内容观察者
    private MediaContentObserver externalObserver;

    // 运行在 UI 线程的 Handler, 用于运行监听器回调
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 已回调过的路径
    private final List<String> recentPaths = new ArrayList<>();

    // 屏幕真实的分辨率
    private static Point screenRealSize;

    /**
     * 获取 ScreenShotListenManager 实例,
     * 注意，此类是单例模式, 注意内存泄露
     */
    public static ScreenShotListenManager getInstance(Context context) {
        // Throws IllegalStateException off the main thread, before the instance is checked.
        checkMainThread();
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ScreenShotListenManager(context);
                }
            }
        }
        return instance;
    }

    private ScreenShotListenManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context must not be null.");
        }
        this.context = context;

        // 获取屏幕真实的分辨率
        if (screenRealSize == null) {
            // Static, so it is looked up once per process, when the first instance is built.
            screenRealSize = getScreenRealSize();
            if (screenRealSize != null) {
                MXLog.d(TAG, "Screen Real Size: " + screenRealSize.x + " * " + screenRealSize.y);
            } else {
                MXLog.w(TAG, "Get screen real size failed.");
            }
        }
    }

    /**
     * Each observer is bound to one image table URI and, on any change, re-queries that table for
     * its newest row rather than using the changed row.
     */
    private class MediaContentObserver extends ContentObserver {

        private Uri uri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.uri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            processLatestMedia(uri);
        }
    }

    public String getCustomPath() {
        return customPath;
    }

    public void setCustomPath(String customPath) {
        this.customPath = customPath;
    }

    public void setListener(ScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        checkMainThread();
        // Clearing the history lets paths reported in an earlier session be reported again.
        recentPaths.clear();

        // 记录开始监听的时间戳
        startListenTime = System.currentTimeMillis();

        // 注销之前注册的内容观察者
        if (internalObserver != null) {
            // Unregistering first means calling startListening twice never leaves two observers
            // per table firing.
            context.getContentResolver().unregisterContentObserver(internalObserver);
        }
        if (externalObserver != null) {
            context.getContentResolver().unregisterContentObserver(externalObserver);
        }

        // 创建内容观察者
        internalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        // Both observers use the main-looper handler, so onChange, the query and the onShot
        // callback all run on the main thread.
        externalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        // 注册内容观察者
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                true,
                internalObserver
        );
        // Passing true also delivers changes to URIs beneath the table URI, such as a single new
        // image row.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                externalObserver
        );
    }

    public void stopListening() {
        // Clearing the listener first means a change processed after this call reports nothing.
        setListener(null);
        if (internalObserver != null) {
            // A failed unregister is logged and swallowed so the rest of the reset still runs.
            try {
                context.getContentResolver().unregisterContentObserver(internalObserver);
            } catch (Exception exception) {
                MXLog.e("mx_app_warning", exception);
            }
            internalObserver = null;
        }
        if (externalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(externalObserver);
            } catch (Exception exception) {
                MXLog.e("mx_app_warning", exception);
            }
            externalObserver = null;
        }
        startListenTime = 0;
        recentPaths.clear();
    }

    // 获取媒体内容更新的最新的一条媒体的信息，还有再判断是否为截屏动作了
    private void processLatestMedia(Uri contentUri) {
        // Declared outside the try so the finally block can close it on every path.
        Cursor cursor = null;
        try {
            // 数据改变时查询数据库中最后加入的一条数据
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 及以上版本, 使用新的 API 查询
                Bundle queryArgs = new Bundle();
                // On Android 10 and later, sorting and the row limit go in a query Bundle: newest
                // DATE_MODIFIED first, one row.
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        new String[]{MediaStore.Images.Media.DATE_MODIFIED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1); // 只查询最后一条

                cursor = context.getContentResolver().query(
                        contentUri,
                        PROJECTION_WITH_SIZE,
                        queryArgs,
                        null
                );
            } else {
                // 旧版本查询方式
                String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc limit 1";
                // Older versions put the limit inside the sort order text, giving "date_modified
                // desc limit 1".
                cursor = context.getContentResolver().query(
                        contentUri,
                        PROJECTION_WITH_SIZE,
                        null,
                        null,
                        sortOrder
                );
            }

            if (cursor == null) {
                MXLog.e(TAG, "Deviant logic.");
                return;
            }
            // An empty table yields no row, so nothing is reported.
            if (!cursor.moveToFirst()) {
                MXLog.d(TAG, "Cursor no data.");
                return;
            }

            // 获取各列的索引
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
            int dateModifiedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            int widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);

            // 获取行数据
            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);
            // The date added and modified fall back to 0 when their column is absent from the
            // cursor.
            long dateAdded = dateAddedIndex >= 0 ? cursor.getLong(dateAddedIndex) : 0;
            long dateModified = dateModifiedIndex >= 0 ? cursor.getLong(dateModifiedIndex) : 0;

            // 检查是否有宽高数据
            int width = 0;
            int height = 0;
            // Width and height come from the row only when both columns exist; otherwise the
            // file's bounds are decoded.
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                // 如果没有宽高数据，通过解码图片边界获取
                Point imageSize = getImageSize(data);
                width = imageSize.x;
                height = imageSize.y;
            }

            // 处理获取到的第一行数据
            onNewMediaDetected(data, dateTaken, dateAdded, dateModified, width, height);

        } catch (Exception e) {
            // Any failure in the query or the checks is logged, and no callback is made for that
            // change.
            MXLog.e("mx_app_warning", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private Point getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the dimensions without allocating pixels; when the file can't
        // be decoded, outWidth and outHeight are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * The Point is created before the lookup, so if the window service or display call throws, the
     * method returns a point at 0,0 rather than null.
     */
    private Point getScreenRealSize() {
        Point size = null;
        try {
            size = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getRealSize(size);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return size;
    }

    // 判断是否已回调过
    private boolean checkAndRecordPath(String path) {
        // A path already in the history counts as reported, and the caller skips the callback.
        if (recentPaths.contains(path)) {
            return true;
        }

        // The history is capped: at 20 entries the 5 oldest are removed, leaving 15, and the new
        // path makes 16.
        if (recentPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                recentPaths.remove(0);
            }
        }
        recentPaths.add(path);
        return false;
    }

    // 判断依据一：时间判断
    private boolean isScreenshotCandidate(String path, long dateTaken, long dateAdded, long dateModified, int width, int height) {
        // 检查文件最后修改时间
        long currentTime = System.currentTimeMillis();
        // File.lastModified gives milliseconds, and getFileLastModified returns 0 when the file is
        // missing or unreadable; then DATE_TAKEN is used instead.
        long fileLastModified = getFileLastModified(path);

        // 使用文件最后修改时间作为主要时间依据，如果不可用则使用 DATE_TAKEN
        long effectiveTime = fileLastModified > 0 ? fileLastModified : dateTaken;

        // The time check applies only when the effective time is positive. Example: listening
        // began at 1,000,000 and now is 1,040,000; an effective time of 1,005,000 gives a
        // difference of 35,000 ms, over 30,000, so the image is rejected as old. The date added
        // and modified are only logged.
        long timeDiff = currentTime - effectiveTime;

        MXLog.d(TAG, "Time check - dateTaken: " + dateTaken +
                ", dateAdded: " + dateAdded +
                ", dateModified: " + dateModified +
                ", fileLastModified: " + fileLastModified +
                ", effectiveTime: " + effectiveTime +
                ", mStartListenTime: " + startListenTime +
                ", currentTime: " + currentTime +
                ", timeDiff: " + timeDiff + "ms");

        // 如果时间戳有效且早于开始监听时间，则认为是旧截图
        if (effectiveTime > 0 && (effectiveTime < startListenTime || timeDiff > 30000)) {
            MXLog.d(TAG, "Time check failed - effectiveTime < mStartListenTime: " +
                    (effectiveTime < startListenTime) +
                    ", timeDiff > 30s: " + (timeDiff > 30000));
            return false;
        }

        // 判断图片分辨率（结果未使用）
        if (screenRealSize != null && width <= screenRealSize.x) {
            int screenHeight = screenRealSize.y;
        }

        //判断图片路径
        if (TextUtils.isEmpty(path)) {
            // With the time check passed, the path alone decides; an empty or null path is never a
            // screenshot.
            return false;
        }
        // 转换为小写，匹配系统默认截屏关键字
        String lowerPath = path.toLowerCase();
        // Case-insensitive substring match: "/Pictures/Screenshots/a.png" lowercases to contain
        // "screenshots" and passes.
        for (String keyword : SCREENSHOT_KEYWORDS) {
            if (lowerPath.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    // 获取文件的最后修改时间
    private long getFileLastModified(String filePath) {
        try {
            // A null path makes the File constructor throw, which is caught, so the method returns
            // 0.
            File file = new File(filePath);
            if (file.exists()) {
                return file.lastModified();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return 0;
    }

    // 处理获取到的第一行数据
    private void onNewMediaDetected(String data, long dateTaken, long dateAdded, long dateModified, int width, int height) {
        // The path is recorded only after the candidate test passes and a listener is set, so
        // rejected paths, or paths seen with no listener, can still be reported later.
        if (isScreenshotCandidate(data, dateTaken, dateAdded, dateModified, width, height)) {
            MXLog.d(TAG, "ScreenShot: path = " + data + "; size = " + width + " * " + height + "; date = " + dateTaken);
            // 回调通知,需要判断是否已回调过
            if (listener != null && !checkAndRecordPath(data)) {
                listener.onShot(data);
            }
        } else {
            MXLog.w(TAG, "Media content changed, but not screenshot: path = " + data + "; size = " + width + " * " + height + "; date = " + dateTaken);
        }
    }

    /**
     * Index 3 of the stack trace is the caller of the method that called this check: 0 is
     * getStackTrace, 1 this method, 2 getInstance or startListening.
     */
    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            String msg = null;
            if (elements != null && elements.length >= 4) {
                msg = elements[3].toString();
            }
            throw new IllegalStateException("Call the method must be in main thread: " + msg);
        }
    }

    /**
     * onShot receives the image's DATA column path and is called on the main thread.
     */
    public interface ScreenShotListener {
        public void onShot(String imagePath);
    }
}
