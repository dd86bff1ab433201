/*
 * Builds a composite group avatar: each entry of the input list is looked up as a person ID in the
 * person cache, that person's avatar is resolved to a local image file and decoded, and up to nine
 * bitmaps are drawn onto one 120-pixel square canvas. generate drives the flow: loadMemberBitmaps,
 * then drawGroupAvatar, which asks getAvatarRect for each slot from the number of bitmaps actually
 * loaded, then saveGroupAvatar, which writes a PNG under the kit cache root named by conversation
 * ID. On the main thread, loading uses only the image cache; elsewhere it may also read the Glide
 * disk cache or download.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheSyncTask;
import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊头像合成生成器。
 *
 * <p>根据群成员 ID 列表查找成员头像，将前 1~9 张头像按九宫格/不规则布局合成一张群头像，
 * 并保存到 {cacheRoot}/groupAvatar/{conversationId}.png，返回 file:// 格式的路径字符串。</p>
 */
public final class GroupAvatarGenerator {

    /**
     * Upper bound handed to the synchronous download, used only off the main thread.
     */
    private static final long DOWNLOAD_TIMEOUT_MS = 25_000L;

    /**
     * Side length in pixels of the square composite; every layout rectangle below is computed
     * inside 0..120.
     */
    private static final int CANVAS_SIZE = 120;

    private static final int ONE_AVATAR_SIZE = 60;

    private static final int FOUR_AVATAR_SIZE = 45;

    private static final int NINE_AVATAR_SIZE = 30;

    /**
     * Gap between neighbouring tiles, so adjacent columns are size + 4 apart, e.g. 49 for 45-pixel
     * tiles and 34 for 30-pixel tiles.
     */
    private static final int GRID_SPACING = 4;

    /**
     * Throwing rather than leaving the body empty stops instantiation even through reflection; the
     * class is used only through its static methods.
     */
    private GroupAvatarGenerator() {
        throw new AssertionError();
    }

    /**
     * 合成群头像 Bitmap
     *
     * @param bitmaps 成员头像 bitmap 列表，最多使用前 9 张
     * @return 合成后的 Bitmap，失败返回 null
     */
    private static Bitmap drawGroupAvatar(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        // The layout is chosen from the number of bitmaps loaded, not the number of members
        // requested, so three members with one missing avatar get the two-tile layout.
        int count = Math.min(bitmaps.size(), 9);
        final Bitmap bitmap = Bitmap.createBitmap(CANVAS_SIZE, CANVAS_SIZE, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Light grey fill shows through wherever a tile is skipped or the layout leaves margins.
        canvas.drawColor(Color.parseColor("#F5F5F5"));
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Rect srcRect = new Rect();
        final Rect dstRect = new Rect();
        for (int i = 0; i < count; i++) {
            final Bitmap member = bitmaps.get(i);
            // A null or recycled entry leaves its slot empty, showing only the background, while
            // later entries keep their own slot positions.
            if (member == null || member.isRecycled()) {
                continue;
            }
            final Rect rect = getAvatarRect(count, i);
            if (rect == null) {
                continue;
            }
            // The whole source image is scaled into the destination tile, so non-square avatars
            // are stretched rather than cropped.
            srcRect.set(0, 0, member.getWidth(), member.getHeight());
            dstRect.set(rect.left, rect.top, rect.right, rect.bottom);
            canvas.drawBitmap(member, srcRect, dstRect, paint);
        }
        return bitmap;
    }

    private static Rect centeredRect(int size) {
        // For size 60, r = (120 - 60) / 2 = 30, giving a tile from 30 to 90 on both axes.
        final int r = (CANVAS_SIZE - size) / 2;
        return new Rect(r, r, r + size, r + size);
    }

    /**
     * 根据成员总数和索引返回对应的头像绘制区域 Rect
     */
    private static Rect getAvatarRect(int count, int index) {
        // Counts above 9 cannot reach here because drawGroupAvatar caps count at 9, so default
        // handles exactly the nine-tile grid.
        return switch (count) {
            case 1 -> centeredRect(ONE_AVATAR_SIZE);
            case 2 -> twoLayoutRect(index);
            case 3 -> threeLayoutRect(index);
            case 4 -> gridRect(2, 2, index, FOUR_AVATAR_SIZE);
            case 5 -> fiveLayoutRect(index);
            case 6 -> gridRect(3, 2, index, NINE_AVATAR_SIZE);
            case 7 -> sevenLayoutRect(index);
            case 8 -> eightLayoutRect(index);
            default -> gridRect(3, 3, index, NINE_AVATAR_SIZE);
        };
    }

    /** 通用网格位置计算，用于 4/6/9 宫格 */
    private static Rect gridRect(int cols, int rows, int index, int size) {
        // Indexes fill row by row. For a 2x2 grid of 45-pixel tiles, index 3 gives col 1, row 1;
        // totalW = 2*45 + 4 = 94, startX = (120 - 94) / 2 = 13, so left = 13 + 49 = 62 and the
        // tile spans 62..107.
        final int col = index % cols;
        final int row = index / cols;
        final int totalW = cols * size + (cols - 1) * GRID_SPACING;
        final int totalH = rows * size + (rows - 1) * GRID_SPACING;
        // Integer division floors odd margins, so a 3x2 grid of 30-pixel tiles (98 by 64) starts
        // at x 11, y 28.
        final int startX = (CANVAS_SIZE - totalW) / 2;
        final int startY = (CANVAS_SIZE - totalH) / 2;
        final int left = startX + col * (size + GRID_SPACING);
        final int top = startY + row * (size + GRID_SPACING);
        return new Rect(left, top, left + size, top + size);
    }

    private static Rect twoLayoutRect(int index) {
        // Two 45-pixel tiles side by side at x 13..58 and 62..107, matching the 2x2 grid columns,
        // vertically centred at y 37..82.
        return new Rect(index * 49 + 13, 37, index * 49 + 13 + 45, 37 + 45);
    }

    private static Rect threeLayoutRect(int index) {
        if (index == 0) {
            // Index 0 sits alone, centred on top (x 37..82, y 13..58); indexes 1 and 2 form the
            // bottom row at y 62 using the 2x2 grid columns.
            return new Rect(37, 13, 37 + 45, 13 + 45);
        }
        return new Rect((index - 1) * 49 + 13, 62, (index - 1) * 49 + 13 + 45, 62 + 45);
    }

    private static Rect fiveLayoutRect(int index) {
        // Indexes 2..4 form a bottom row of three at x 11, 45, 79 and y 62; indexes 0 and 1 form a
        // centred top pair at x 28 and 62, y 28.
        if (index >= 2) {
            final int col = index - 2;
            return new Rect(col * 34 + 11, 62, col * 34 + 11 + 30, 62 + 30);
        }
        return new Rect(index * 34 + 28, 28, index * 34 + 28 + 30, 28 + 30);
    }

    private static Rect sevenLayoutRect(int index) {
        // Rows of one, three and three: index 0 centred at x 45, y 11; indexes 1..3 at y 45;
        // indexes 4..6 at y 79, all on the nine-grid columns 11, 45, 79.
        if (index == 0) {
            return new Rect(45, 11, 45 + 30, 11 + 30);
        }
        if (index >= 1 && index <= 3) {
            final int col = index - 1;
            return new Rect(col * 34 + 11, 45, col * 34 + 11 + 30, 45 + 30);
        }
        final int col = index - 4;
        return new Rect(col * 34 + 11, 79, col * 34 + 11 + 30, 79 + 30);
    }

    private static Rect eightLayoutRect(int index) {
        // Rows of two, three and three: indexes 0 and 1 at x 28 and 62, y 11; indexes 2..4 at y
        // 45; indexes 5..7 at y 79.
        if (index < 2) {
            return new Rect(index * 34 + 28, 11, index * 34 + 28 + 30, 11 + 30);
        }
        if (index >= 2 && index <= 4) {
            final int col = index - 2;
            return new Rect(col * 34 + 11, 45, col * 34 + 11 + 30, 45 + 30);
        }
        final int col = index - 5;
        return new Rect(col * 34 + 11, 79, col * 34 + 11 + 30, 79 + 30);
    }

    /**
     * 将 Bitmap 保存到 {cacheRoot}/groupAvatar/{conversationId}.png
     *
     * @param conversationId 会话 ID
     * @param bitmap         要保存的群头像 Bitmap
     * @return 保存成功时返回文件绝对路径，失败返回 null
     */
    private static String saveGroupAvatar(int conversationId, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        final File dir = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "groupAvatar");
        // The directory is created on first use; if it is missing and cannot be created, the
        // method returns null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The file name depends only on the conversation ID, so regenerating an avatar overwrites
        // the previous PNG for that conversation.
        final File file = new File(dir, conversationId + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return null;
        } finally {
            // Closing happens whether writing succeeded or threw; a failure while closing is
            // swallowed so the path or null already chosen is still returned.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 主入口：根据成员 ID 列表合成群头像，返回 file:// 格式的 Uri 字符串
     *
     * <p>在主线程调用时只使用已有的图片缓存，不会同步读取 Glide 磁盘缓存或下载头像。</p>
     */
    public static String generate(
            Context context,
            int conversationId,
            List<String> memberAvatarUrls) {
        MXLog.log("glide", "[GroupAvatarGenerator] generate start, convId={}, memberCount={}",
                conversationId, memberAvatarUrls != null ? memberAvatarUrls.size() : 0);
        // Non-positive conversation IDs are rejected along with empty input, before any cache
        // lookup happens.
        if (context == null || conversationId <= 0 || memberAvatarUrls == null || memberAvatarUrls.isEmpty()) {
            return null;
        }
        if (memberAvatarUrls.size() > 9) {
            // Only the first nine entries are considered because the largest layout holds nine
            // tiles; subList is a view over the caller's list.
            memberAvatarUrls = memberAvatarUrls.subList(0, 9);
        }
        final List<Bitmap> loadedBitmaps = loadMemberBitmaps(context, memberAvatarUrls);
        if (loadedBitmaps.isEmpty()) {
            MXLog.log("glide", "[GroupAvatarGenerator] generate abort: no bitmap loaded from cache, convId={}, memberCount={}",
                    conversationId, memberAvatarUrls.size());
            return null;
        }
        try {
            final Bitmap composed = drawGroupAvatar(loadedBitmaps);
            if (composed == null) {
                MXLog.log("glide", "[GroupAvatarGenerator] generate abort: drawGroupAvatar returned null, convId={}",
                        conversationId);
                return null;
            }
            final String path = saveGroupAvatar(conversationId, composed);
            if (TextUtils.isEmpty(path)) {
                MXLog.log("glide", "[GroupAvatarGenerator] generate abort: saveGroupAvatar returned empty path, convId={}",
                        conversationId);
                return null;
            }
            MXLog.log("glide", "[GroupAvatarGenerator] generate success, convId={}, path={}", conversationId, path);
            // The absolute path is prefixed so callers receive a file URI string rather than a
            // bare path.
            return "file://" + path;
        } catch (Exception e) {
            MXLog.log("glide", "[GroupAvatarGenerator] generate error, convId={}", conversationId);
            MXLog.e("mx_app_warning", e);
            return null;
        } finally {
            // Member bitmaps are recycled on every exit path once the composite exists or has
            // failed; the composite itself is a separate bitmap and stays usable.
            for (Bitmap bitmap : loadedBitmaps) {
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                bitmap.recycle();
            }
        }
    }

    /**
     * 按成员 ID 查找缓存的成员信息并加载其头像 Bitmap，
     * 依次尝试本地文件、图片缓存、Glide 磁盘缓存和同步下载（后两者仅限非主线程）。
     */
    private static List<Bitmap> loadMemberBitmaps(Context context, List<String> memberAvatarUrls) {
        final List<Bitmap> bitmaps = new ArrayList<>();
        if (memberAvatarUrls == null || memberAvatarUrls.isEmpty()) {
            return bitmaps;
        }
        // Computed once before the loop and used to skip the Glide disk-cache read and the
        // download, which are only attempted off the main thread.
        boolean isOnMainThread = Looper.myLooper() == Looper.getMainLooper();
        for (String memberAvatarUrl : memberAvatarUrls) {
            try {
                // Each list entry is used as a person ID; the avatar URL comes from the cached
                // person record, and entries without a record or URL are skipped.
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, memberAvatarUrl);
                if (cachePerson == null) {
                    MXLog.log("glide", "[GroupAvatarGenerator][loadMemberBitmaps] person is null and continue!!!!");
                    continue;
                }
                String avatarUrl = cachePerson.getAvatar_url();
                if (TextUtils.isEmpty(avatarUrl)) {
                    MXLog.log("glide", "[GroupAvatarGenerator][loadMemberBitmaps] avatar url is null and continue!!!!");
                    continue;
                }
                MXLog.log("glide", "[GroupAvatarGenerator][loadMemberBitmaps] avatar url is: " + avatarUrl);
                File file = null;
                if (avatarUrl.startsWith("file://")) {
                    file = new File(avatarUrl.replace("file://", ""));
                    if (!file.exists()) {
                        file = null;
                    }
                } else {
                    if (!avatarUrl.startsWith("http")) {
                        // URLs not starting with http are passed through
                        // AvatarPrefetcher.resolveUrl, and the result is used only if it then
                        // starts with http.
                        avatarUrl = AvatarPrefetcher.resolveUrl(avatarUrl);
                    }
                    if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
                        // Lookup order is the image cache first, then the Glide disk cache, then a
                        // download bounded by the timeout, each step running only when the
                        // previous one produced no existing file.
                        file = ImageCacheUtils.getImage(avatarUrl);
                        if (file == null || !file.exists()) {
                            if (!isOnMainThread) {
                                file = GlideDiskCacheSyncTask.getImageCacheFile(context, avatarUrl);
                            }
                        }
                        if (file == null || !file.exists()) {
                            if (!isOnMainThread) {
                                file = GlideDiskCacheSyncTask.getImageCacheFileWithDownload(context, avatarUrl, DOWNLOAD_TIMEOUT_MS);
                            }
                        }
                    }
                }
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                } else {
                    MXLog.log("glide", "[GroupAvatarGenerator][loadMemberBitmaps] cache file is null and continue!!!!");
                }
            } catch (Exception e) {
                MXLog.log("glide", "[GroupAvatarGenerator][loadMemberBitmaps] error !!!! : " + e);
                MXLog.e("mx_app_warning", e);
            }
        }
        return bitmaps;
    }
}
