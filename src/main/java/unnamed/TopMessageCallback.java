package unnamed;

import com.welbefen.kit.internal.im.bean.TopMessageInfo;

/**
 * Told the outcome of a pinned-message call: whether the chat has pinned messages, whether the
 * answer was empty, and the pinned messages.
 */
public interface TopMessageCallback {
    void onResult(boolean isTop, boolean isNull, TopMessageInfo topMessageInfo);
}
