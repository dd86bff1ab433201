/*
 * A process-wide, eagerly created listener registry; notifyChanged calls each registered listener
 * once, in registration order, on the caller's thread.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells open chats that the agents of group conversations changed.
 */
public final class GroupAgentManager {

    /** Hears that the group agents changed. */
    public interface GroupAgentListener {
        void onGroupAgentChanged();
    }

    private static final GroupAgentManager INSTANCE = new GroupAgentManager();

    /**
     * Copy-on-write, so a listener may unregister itself during notifyChanged; addListener refuses
     * null and duplicates.
     */
    private final List<GroupAgentListener> listeners = new CopyOnWriteArrayList<>();

    private GroupAgentManager() {
    }

    public static GroupAgentManager getInstance() {
        return INSTANCE;
    }

    public void addListener(GroupAgentListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GroupAgentListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (GroupAgentListener listener : listeners) {
            listener.onGroupAgentChanged();
        }
    }
}
