/*
 * A lazily created singleton. Its reducer makes each new state from the previous one plus a
 * change, applying puts, then deletes, then data node replacements, then queued text, then
 * connection status. getValue reads the latest state by casting the base class's stream to a
 * BehaviorSubject.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.BaseUI;
import com.welbefen.kit.internal.state.bean.MXCardDataChangeData;
import com.welbefen.kit.internal.state.bean.MXCardDataState;
import com.welbefen.kit.internal.state.bean.MXCardDataStore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.reactivex.subjects.BehaviorSubject;

/**
 * The state of the data cards (streamed AI answers and the like), by card id. A change puts or
 * deletes whole entries, replaces an entry's data node, queues text waiting to be shown, or sets
 * an entry's stream connection status; entries a change names but the state lacks are skipped.
 */
public class CardDataStateStore extends StateStore<MXCardDataState, MXCardDataChangeData> {
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile CardDataStateStore instance;

    private CardDataStateStore() {
    }

    public static CardDataStateStore getInstance() {
        if (instance == null) {
            synchronized (CardDataStateStore.class) {
                if (instance == null) {
                    instance = new CardDataStateStore();
                }
            }
        }
        return instance;
    }

    public MXCardDataState getValue() {
        return ((BehaviorSubject<MXCardDataState>) getStream$()).getValue();
    }

    @Override
    public MXCardDataState getInitialState() {
        return new MXCardDataState();
    }

    @Override
    public MXCardDataState reducer(MXCardDataState prevState, MXCardDataChangeData change) {
        if (change == null) {
            return prevState;
        }
        // The new state's map gets all previous entries, so puts and deletes leave the previous
        // map unchanged. The entry objects themselves are shared, however, so the replace, append
        // and status steps also change entries the previous state still holds.
        MXCardDataState state = new MXCardDataState();
        Map<String, MXCardDataStore> stores = state.getCardDataStoreMap();
        stores.putAll(prevState.getCardDataStoreMap());
        // Puts run before deletes, so an id both put and deleted in one change ends up deleted.
        // The later steps run after both, so they can act on entries put in the same change.
        if (change.puts != null) {
            stores.putAll(change.puts);
        }
        if (change.deletes != null) {
            for (MXCardDataStore store : change.deletes) {
                // Entries are removed by getId(), so a deletion only takes effect when that id
                // equals the entry's map key.
                stores.remove(store.getId());
            }
        }
        if (change.replace != null) {
            for (Map.Entry<String, com.welbefen.kit.internal.card.node.MXCardDataNode> entry : change.replace.entrySet()) {
                MXCardDataStore store = stores.get(entry.getKey());
                if (store != null) {
                    store.setCardDataNode(entry.getValue());
                    // The entry's status follows the new node's status; a replace value must not
                    // be null, or this call throws.
                    store.setStatus(entry.getValue().getStatus());
                }
            }
        }
        if (change.appendWaitShow != null) {
            for (Map.Entry<String, List<BaseUI>> entry : change.appendWaitShow.entrySet()) {
                MXCardDataStore store = stores.get(entry.getKey());
                if (store != null) {
                    // The queue is created on the first append; later appends add to the end in
                    // list order.
                    if (store.getShowTextQueue() == null) {
                        store.setShowTextQueue(new ConcurrentLinkedQueue<>());
                    }
                    store.getShowTextQueue().addAll(entry.getValue());
                }
            }
        }
        if (change.sseConnectionStatus != null) {
            for (Map.Entry<String, String> entry : change.sseConnectionStatus.entrySet()) {
                MXCardDataStore store = stores.get(entry.getKey());
                if (store != null) {
                    store.setSseConnectStatus(entry.getValue());
                }
            }
        }
        return state;
    }
}
