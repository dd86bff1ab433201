package unnamed;

import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Paths of a media message's files as shared with others.
 */
public class AudioFileSaver {

    /**
     * The thumbnail address of an image, file or video message: its own thumbnail when it has one,
     * else the picture itself for an image and the type icon for a file.
     */
    public static String getThumbnailPath(ConversationMessage message) {
        if (!TextUtils.isEmpty(message.getThumbnail_url())) {
            return message.getThumbnail_url();
        }
        if ("image".equals(message.getMessage_type())) {
            return message.getDownload_url();
        }
        return FileUtils2.getFileIconUrl(message.getName());
    }
}
