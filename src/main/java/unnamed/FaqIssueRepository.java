package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The suggested issues of the FAQ cards, by card id and issue source; null for a card whose issues
 * are not held.
 */
public final class FaqIssueRepository {
    private static final FaqIssueRepository INSTANCE = new FaqIssueRepository();

    private final Map<String, List<String>> issues = new ConcurrentHashMap<>();

    private FaqIssueRepository() {
    }

    public static FaqIssueRepository getInstance() {
        return INSTANCE;
    }

    public List<String> getIssues(String cardId, String issue) {
        return issues.get(cardId + "\n" + issue);
    }
}
