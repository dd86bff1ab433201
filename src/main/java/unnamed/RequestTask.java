/*
 * Check with one step, always reported as available. The constructor builds a single VerifyTask
 * from the key, the request, the log writer and the session's server key. getCode returns 1000
 * only when a cache file for the key exists, Checker accepts the key, and the request source
 * matches the server key. Otherwise it returns 1003. cleanup queues the key and the source for
 * asynchronous logging.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class RequestTask extends StepChecker {
  private Session session;
  private AsyncLogWriter store;
  private Request request;
  private String key;
  private List<Step> tasks = new ArrayList<>();

  public RequestTask(Session session, AsyncLogWriter store, Request request, String key) {
    this.session = session;
    this.store = store;
    this.request = request;
    this.key = key;
    VerifyTask v = new VerifyTask(key, request, store, session.getServerKey());
    // The list is cleared before adding, so getItems returns exactly this one step.
    this.tasks.clear();
    this.tasks.add(v);
  }

  @Override
  protected final boolean isAvailable() {
    return true;
  }

  @Override
  protected final List<Step> getItems() {
    return tasks;
  }

  final static class VerifyTask implements Step {
    private AsyncLogWriter store;
    private Request request;
    private String expected;
    private String token;

    public VerifyTask(String key, Request gateway, AsyncLogWriter store2, String serverKey) {
      this.token = key;
      this.request = gateway;
      this.store = store2;
      this.expected = serverKey;
    }

    @Override
    public final int getCode() {
      if (!CacheFiles.exists(token)) {
        return 1003;
      }
      if (!Checker.isValid(token)) {
        return 1003;
      }

      String source = request.getSource();
      // The source is written to the cache before the comparison, so the file is updated even when
      // the match then fails and 1003 is returned.
      CacheFiles.write(token, source);
      if (!CacheFiles.matches(expected, source)) {
        return 1003;
      }
      return 1000;
    }

    @Override
    public final void cleanup() {
      store.writeLogAsync(token);
      store.writeLogAsync(request.getSource());
    }
  }
}
