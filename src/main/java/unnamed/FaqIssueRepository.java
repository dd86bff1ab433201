package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The suggested issues of the FAQ cards, by card id and the card's issue link. A card whose issues
 * are not held yet gets null, and they are fetched from its link off the main thread; once they
 * are held the chat is told to refresh, and the card shows them.
 */
public final class FaqIssueRepository {
    private static final FaqIssueRepository INSTANCE = new FaqIssueRepository();

    private final Map<String, List<String>> issues = new ConcurrentHashMap<>();
    private final Set<String> fetching = ConcurrentHashMap.newKeySet();

    private FaqIssueRepository() {
    }

    public static FaqIssueRepository getInstance() {
        return INSTANCE;
    }

    public List<String> getIssues(String cardId, String issue) {
        String key = cardId + "\n" + issue;
        List<String> held = issues.get(key);
        if (held == null && !TextUtils.isEmpty(issue) && fetching.add(key)) {
            ThreadPoolManager.getGlobalThreadPool().execute(() -> fetch(key, issue));
        }
        return held;
    }

    /** The link answers with the list of issues; a failed fetch is tried again at the next showing. */
    private void fetch(String key, String link) {
        Context context = ContextProvider.getContext();
        try {
            RequestBuilder2 builder = new RequestBuilder2();
            builder.setMethod(MXMethod.GET);
            builder.setHeaders(null);
            builder.setUrl(link);
            builder.setRawMode(true);
            Object answer = new MXHttpClient().request2(context, builder);
            if (answer instanceof JSONArray) {
                JSONArray values = (JSONArray) answer;
                List<String> list = new ArrayList<>();
                for (int i = 0; i < values.size(); i++) {
                    if (values.getString(i) != null) {
                        list.add(values.getString(i));
                    }
                }
                issues.put(key, list);
                context.sendBroadcast(new Intent("com.welbefen.action.message.refresh"), MXKit.getInstance().getAppSignaturePermission());
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            fetching.remove(key);
        }
    }
}
