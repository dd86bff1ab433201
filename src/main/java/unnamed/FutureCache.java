/*
 * Serialises asynchronous work per string key: each call chains a function onto the last future
 * stored for that key. Steps for one key therefore run in call order, while different keys run
 * independently. The map holds versions whose exceptions are turned into their Throwable, so a
 * failed step hands that Throwable to the next function instead of breaking the chain. Callers get
 * the unwrapped future, and both public methods are synchronized, which also guards the plain
 * HashMap.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class FutureCache {


  private static volatile FutureCache instance;
  /**
   * Only completes the empty starting futures. The SynchronousQueue hands each task straight to a
   * thread and starts a new one beyond the ten core threads when all are busy, while chained
   * functions run on the default async pool.
   */
  private final Executor executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE,
    0L, TimeUnit.SECONDS,
    new SynchronousQueue<Runnable>());
  private final Map<String, CompletableFuture<Object>> futures = new HashMap<>();


  private FutureCache() {

  }


  public static FutureCache getInstance() {

    if (null == instance) {
      synchronized (FutureCache.class) {
        if (null == instance) {
          instance = new FutureCache();
        }
      }
    }

    return instance;
  }


  private void putFuture(CompletableFuture<Object> cf, String key) {
    this.futures.put(key, cf);
  }

  private static Object toGroupResult(Throwable t) {
    return t;
  }

  private static Object emptyGroupResult() {
    return null;
  }

  private static Object emptyResult() {
    return null;
  }

  private static Object toResult(Throwable t) {
    return t;
  }


  public synchronized CompletableFuture<Object> chain(final String key,
                                         final Function<Object, Object> fn) {

    CompletableFuture<Object> cf = futures.get(key);

    if (null == cf) {
      // A key with no history starts from a null result, so the first fn for it receives null.
      cf = CompletableFuture.supplyAsync(FutureCache::emptyResult, this.executor);
    }


    cf = cf
      .thenApplyAsync(fn);

    futures.put(key, cf.exceptionally(FutureCache::toResult));
    return cf;
  }

  public synchronized CompletableFuture<Object> chainAllKeys(final List<String> keys,
                                                final Function<Object, Object> fn) {


    final CompletableFuture<Object>[] keyFutures = new CompletableFuture[keys.size()];

    for (int i = 0; i < keys.size(); i++) {
      final String key = keys.get(i);
      CompletableFuture<Object> cf = this.futures.get(key);

      if (null == cf) {

        cf = CompletableFuture.supplyAsync(FutureCache::emptyGroupResult,
          this.executor);
      }

      keyFutures[i] = cf;
    }

    // allOf completes with null, so fn receives null rather than the keys' results. Afterwards
    // every listed key points at this one group step, so later chain calls on any of them wait for
    // it.
    CompletableFuture<Object> cf = CompletableFuture.allOf(keyFutures)
      .thenApplyAsync(fn);

    // the cached future swallows errors; the returned one does not
    final CompletableFuture<Object> newFuture = cf.exceptionally(FutureCache::toGroupResult);

    keys.forEach((key) -> {
      putFuture(newFuture, key);
    });


    return cf;

  }

}
