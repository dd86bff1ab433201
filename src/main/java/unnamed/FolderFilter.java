package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-folder cache of messages to hide and of column values that override what the database holds,
 * per message id and per thread root id. One instance is kept per folder id.
 */
public class FolderFilter {

    private static final Map<String, FolderFilter> instances = new HashMap<>();

    private final Map<Long, Map<String, String>> messageOverrides = new HashMap<>();
    private final Map<Long, Map<String, String>> rootOverrides = new HashMap<>();
    private final Map<Long, Long> hiddenMessages = new HashMap<>();

    private FolderFilter() {
    }

    public static synchronized FolderFilter create(String folderId, Context context) {
        FolderFilter filter = instances.get(folderId);
        if (filter == null) {
            filter = new FolderFilter();
            instances.put(folderId, filter);
        }
        return filter;
    }

    /**
     * True when the message is hidden while it sits in the given folder.
     */
    public synchronized boolean isHidden(long id, long folderId) {
        Long hiddenFolderId = hiddenMessages.get(id);
        return hiddenFolderId != null && hiddenFolderId == folderId;
    }

    public synchronized String getOverride(long id, String columnName) {
        Map<String, String> values = messageOverrides.get(id);
        return values == null ? null : values.get(columnName);
    }

    public synchronized String getRootOverride(long rootId, String columnName) {
        Map<String, String> values = rootOverrides.get(rootId);
        return values == null ? null : values.get(columnName);
    }
}
