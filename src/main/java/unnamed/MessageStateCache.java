/*
 * Process-wide singleton holding two in-memory maps keyed by a "messageId-uid" string: one holds
 * per-message counts and the other holds select-last flags. getCount returns 0 for an unknown key,
 * while getSelectLastFlag returns null. Only instance creation is synchronized; the HashMaps
 * themselves have no locking.
 */
package unnamed;

import com.welbefen.kit.ui.widget.CompositeMessageView;

import java.util.HashMap;
import java.util.Map;

public class MessageStateCache {
    private static volatile MessageStateCache instance;
    private final Map<String, Integer> countsByKey = new HashMap<>();
    private final Map<String, CompositeMessageView.SelectLastFlag> selectLastFlags = new HashMap<>();

    public static MessageStateCache getInstance() {
        if (instance == null) {
            synchronized (MessageStateCache.class) {
                if (instance == null) {
                    instance = new MessageStateCache();
                }
            }
        }
        return instance;
    }

    public int getCount(int messageId, String uid) {
        // With messageId 12 and uid "a" the key is "12-a". The flag methods build the same format
        // from an int uid, so uid 7 gives "12-7".
        String key = messageId + "-" + uid;
        Integer count = countsByKey.get(key);
        if (count == null) {
            return 0;
        }
        return count;
    }

    public CompositeMessageView.SelectLastFlag getSelectLastFlag(int messageId, int uid) {
        String key = messageId + "-" + uid;
        return selectLastFlags.get(key);
    }

    public void putSelectLastFlag(int messageId, int uid, int state) {
        String key = messageId + "-" + uid;
        // Every stored flag is created with its second argument set to true; only the state
        // varies.
        CompositeMessageView.SelectLastFlag flag = new CompositeMessageView.SelectLastFlag(state, true);
        selectLastFlags.put(key, flag);
    }

    public void putCount(int messageId, String uid, int count) {
        String key = messageId + "-" + uid;
        countsByKey.put(key, count);
    }

    public void removeSelectLastFlag(int messageId, int uid) {
        String key = messageId + "-" + uid;
        selectLastFlags.remove(key);
    }

    private MessageStateCache() {

    }
}
