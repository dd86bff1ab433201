package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKitConfiguration;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheSyncTask;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;

import java.io.File;

/**
 * The app's storage directories (all under the kit's cache root, created on first use) and the
 * helpers that show or keep a message's media.
 */
public class StoragePaths {

    private static String cacheRoot() {
        MXKitConfiguration configuration = MXKit.getInstance().getKitConfiguration();
        if (configuration != null && !TextUtils.isEmpty(configuration.getCacheRoot())) {
            return configuration.getCacheRoot();
        }
        return MXKit.getApp().getExternalFilesDir(null).getAbsolutePath() + "/welbefen/cache";
    }

    private static String dir(String name) {
        File file = new File(cacheRoot(), name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getCacheDir() {
        return dir("");
    }

    public static String getCacheDirectory() {
        return getCacheDir();
    }

    /**
     * Voice messages are kept here as "<file id>.amr" (or their own suffix).
     */
    public static String getVoiceDir() {
        return dir("voice");
    }

    public static String getVoiceDirectory() {
        return getVoiceDir();
    }

    public static String getVoicePath() {
        return getVoiceDir();
    }

    public static String getAudioDir() {
        return getVoiceDir();
    }

    public static String getAudioPath() {
        return getVoiceDir();
    }

    public static String getAudioCachePath() {
        return getVoiceDir();
    }

    public static String getVideoDir() {
        return dir("video");
    }

    public static String getPhotoDir() {
        return dir("photo");
    }

    public static String getThumbnailDir() {
        return dir("thumbnail");
    }

    public static String getImageDir() {
        return dir("image");
    }

    public static String getImageCacheDir() {
        return dir("image_cache");
    }

    public static String getCompressTargetPath() {
        return dir("compress");
    }

    public static String getTempDir() {
        return dir("temp");
    }

    public static String getFileCacheDir() {
        return dir("file");
    }

    /**
     * Directory of edited photos ("<name>edittemp.jpg").
     */
    public static String getDeviceId() {
        return dir("photo_edit");
    }

    public static String getDownloadDir() {
        MXKitConfiguration configuration = MXKit.getInstance().getKitConfiguration();
        String root = configuration == null ? null : configuration.getDownloadFileRoot();
        if (TextUtils.isEmpty(root)) {
            return dir("download");
        }
        File file = new File(root);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * The image file Glide keeps on disk for the message's picture, or null.
     */
    public static String getMessageFilePath(Context context, ConversationMessage message) {
        File file = GlideDiskCacheSyncTask.getImageCacheFile(context, message.getDownload_url());
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * Whether the message's picture is on the device: its local original, or Glide's disk copy.
     */
    public static boolean hasLocalImage(Context context, ConversationMessage message) {
        String local = message.getLocalOriginal();
        if (!TextUtils.isEmpty(local) && new File(local.replaceFirst("^file://", "")).exists()) {
            return true;
        }
        String path = getMessageFilePath(context, message);
        return path != null && new File(path).exists();
    }

    private static String thumbnailOf(ConversationMessage message) {
        if (!TextUtils.isEmpty(message.getLocalThumbnail())) {
            return message.getLocalThumbnail();
        }
        return MXUrlUtils.resolveUrl(message.getThumbnail_url());
    }

    private static String imageOf(ConversationMessage message) {
        if (!TextUtils.isEmpty(message.getLocalOriginal())) {
            return message.getLocalOriginal();
        }
        return MXUrlUtils.resolveUrl(message.getDownload_url());
    }

    public static void displayThumbnail(Context context, ConversationMessage message, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(thumbnailOf(message), imageView, listener);
    }

    public static void displayThumbnail(Context context, ConversationMessage message, ImageView imageView, boolean animate, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(thumbnailOf(message), imageView, listener);
    }

    public static void displayThumbnail(Context context, ConversationMessage message, ImageView imageView, ImageLoadingListener listener, int width, int height) {
        ImageLoader.getInstance().displayImage(thumbnailOf(message), imageView, listener);
    }

    public static void displayEmoji(ImageView imageView, ConversationMessage message, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(imageOf(message), imageView, listener);
    }

    public static void displayEmoji(ImageView imageView, ConversationMessage message, boolean small, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(small ? thumbnailOf(message) : imageOf(message), imageView, listener);
    }

    public static void displayGif(ImageView imageView, ConversationMessage message, ImageLoadingListener listener) {
        imageView.setVisibility(ImageView.VISIBLE);
        ImageLoader.getInstance().displayImage(imageOf(message), imageView, listener);
    }

    public static void loadGifIntoView(ImageView imageView, ConversationMessage message, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(imageOf(message), imageView, listener);
    }

    /**
     * Keeps an uploaded voice file under the name the server gave it, in the voice directory.
     */
    public static void saveVoiceFile(String localName, String fileName) {
        File source = new File(localName);
        if (!source.isAbsolute()) {
            source = new File(getVoiceDir(), localName);
        }
        if (source.exists()) {
            source.renameTo(new File(getVoiceDir(), fileName));
        }
    }

    /**
     * Stores a new avatar ornament for the current user when the pushed user id is theirs.
     */
    public static void saveOrnamentUrl(Context context, int userId, String ornamentUrl) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) return;
        UserIdentity userIdentity = userAccount.getCurrentIdentity();
        if (userIdentity == null || userIdentity.getId() != userId) return;
        userIdentity.setOrnament_url(ornamentUrl);
        userAccount.setCurrentIdentity(userIdentity);
        MXCacheManager.getInstance().cacheUser(userAccount);
    }
}
