package unnamed;

import android.content.Context;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.StickyConversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pinned ("sticky") conversations, per identity or network id as the callers key them: kept
 * in the preferences and cached in memory.
 */
public class StickyConversationManager {

    private static volatile StickyConversationManager instance;

    private final Map<Integer, StickyConversation> cache = new HashMap<>();

    private StickyConversationManager() {
    }

    public static StickyConversationManager getInstance() {
        if (instance == null) {
            synchronized (StickyConversationManager.class) {
                if (instance == null) {
                    instance = new StickyConversationManager();
                }
            }
        }
        return instance;
    }

    public synchronized void save(Context context, int id, StickyConversation stickyConversation) {
        MXPreferenceEngine.getInstance(context).saveSyncTopConversation(id, stickyConversation);
        cache.put(id, stickyConversation);
    }

    public void saveStickyConversation(Context context, int id, StickyConversation stickyConversation) {
        save(context, id, stickyConversation);
    }

    public synchronized boolean isSticky(int id, int conversationId) {
        StickyConversation stickyConversation = cache.get(id);
        if (stickyConversation == null) {
            stickyConversation = MXPreferenceEngine.getInstance(ContextProvider.getContext()).readSyncTopConversation(id);
            if (stickyConversation == null) {
                return false;
            }
            cache.put(id, stickyConversation);
        }
        List<Integer> ids = stickyConversation.getData();
        return ids != null && ids.contains(conversationId);
    }

    /**
     * Drops the memory cache, so the next reads come from the preferences.
     */
    public synchronized void reload() {
        cache.clear();
    }
}
