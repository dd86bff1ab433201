/*
 * Caches message graphs in one process-wide instance, keyed by source type followed by source id.
 * resolveMessageGraph and resolveGraph swap a graph for its cached copy when one exists.
 * fetchMissingGraphs first loads uncached graphs from ChatDatabase via cacheGraphs. It then asks
 * GraphMessageSender to load the cloud-file graphs that the current identity has no cached
 * authorization for. cacheGraphs stores what the database returns and broadcasts a refresh intent
 * so listeners can redraw.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageGraphCache {
    /**
     * The key is getSource_type() + getSource_id(); for example, type "file" and id "42" give
     * "file42", and every method here builds it the same way.
     */
    private Map<String, MXChatMessageGraph> graphsBySourceKey;

    private MessageGraphCache() {
        this.graphsBySourceKey = new ArrayMap<String, MXChatMessageGraph>();
    }

    private static volatile MessageGraphCache instance;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside the lock keeps two racing threads from creating two instances.
     */
    public static MessageGraphCache getInstance() {
        if (instance == null) {
            synchronized (MessageGraphCache.class) {
                if (instance == null) {
                    instance = new MessageGraphCache();
                }
            }
        }
        return instance;
    }

    public MXChatMessageGraph resolveMessageGraph(ConversationMessage msg) {
        if (msg == null) {
            return null;
        }
        MXChatMessageGraph graph = msg.getMessageGraph();
        if (graph == null) {
            return null;
        }
        String graphId = graph.getSource_id();
        String graphType = graph.getSource_type();
        String key = graphType + graphId;
        MXChatMessageGraph result = graphsBySourceKey.get(key);
        // Falls back to the message's own graph, so the result is null only when the message or
        // its graph is null.
        return result != null ? result : graph;
    }

    public MXChatMessageGraph resolveGraph(MXChatMessageGraph graph) {
        if (graph == null) {
            return null;
        }
        String graphId = graph.getSource_id();
        String graphType = graph.getSource_type();
        String key = graphType + graphId;
        MXChatMessageGraph result = graphsBySourceKey.get(key);
        return result != null ? result : graph;
    }

    public void fetchMissingGraphs(Context context, List<MXChatMessageGraph> graphs) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        // Returns early with nothing loaded when there is no user or identity; otherwise this id
        // is compared against each authorization below.
        final int currentIdentityId = userAccount.getCurrentIdentity().getId();
        List<String> visibleIds = new ArrayList<String>();
        List<MXChatMessageGraph> missingFromCache = new ArrayList<MXChatMessageGraph>();
        for (MXChatMessageGraph graph : graphs) {
            if (graph == null) {
                continue;
            }
            String graphId = graph.getSource_id();
            String graphType = graph.getSource_type();
            String key = graphType + graphId;
            if (!graphsBySourceKey.containsKey(key)) {
                missingFromCache.add(graph);
            }
        }
        // Runs before the authorization pass so that graphs just read from the database count as
        // cached there.
        cacheGraphs(context, missingFromCache);

        // Collect cloud files for which the current identity has no cached authorization
        for (MXChatMessageGraph graph : graphs) {
            // Graphs whose type is not cloud_file never reach the loader.
            if (graph == null || !TextUtils.equals(graph.getGraph_type(), "cloud_file")) {
                continue;
            }
            String graphId = graph.getSource_id();
            String graphType = graph.getSource_type();
            String key = graphType + graphId;
            MXChatMessageGraph cached = graphsBySourceKey.get(key);
            if (cached == null) {
                visibleIds.add(graphId);
                continue;
            }
            List<MXChatGraphUserAuth> userAuths = cached.getUserAuths();
            if (userAuths == null || userAuths.isEmpty()) {
                visibleIds.add(graphId);
                continue;
            }
            // A graph counts as covered only if one authorization's user id equals the current
            // identity id; uncached graphs and null or empty authorization lists are queued too.
            boolean visible = false;
            for (MXChatGraphUserAuth auth : userAuths) {
                if (auth.getUserId() == currentIdentityId) {
                    visible = true;
                    break;
                }
            }
            if (!visible) {
                visibleIds.add(graphId);
            }
        }

        GraphMessageSender.getInstance().loadGraphs(context, visibleIds);
    }

    public String getSourceId(ConversationMessage message) {
        if (message == null) {
            return null;
        }
        MXChatMessageGraph graph = message.getMessageGraph();
        if (graph == null) {
            return null;
        }
        return graph.getSource_id();
    }

    public void cacheGraphs(Context context, List<MXChatMessageGraph> list) {
        // The list is replaced by the database result, and only that result is cached and
        // broadcast.
        list = ChatDatabase.getInstance(context).queryChatMessageGraphs(list);
        // When nothing is found, the map is not changed and no refresh broadcast is sent.
        if (list.size() == 0)
            return;
        for (MXChatMessageGraph graph : list) {
            if (graph == null) {
                continue;
            }
            String graphId = graph.getSource_id();
            String graphType = graph.getSource_type();
            String key = graphType + graphId;
            graphsBySourceKey.put(key, graph);
        }
        // Sent once per batch, and only to receivers that hold the app's signature permission.
        context.sendBroadcast(new Intent("com.welbefen.action.message.graph_refresh"), MXKit.getInstance().getAppSignaturePermission());
    }

    public String getGraphType(ConversationMessage message) {
        if (message == null) {
            return null;
        }
        MXChatMessageGraph graph = message.getMessageGraph();
        if (graph == null) {
            return null;
        }
        return graph.getGraph_type();
    }

}
