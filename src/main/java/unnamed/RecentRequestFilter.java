/*
 * Suppresses repeats of the same payload for the same action within 60 seconds. Each key is the
 * MD5 hex of the bytes joined with the action tag. Keys are stored with their first-seen time in a
 * shared static map that is locked on every access, and stale keys are evicted on each check.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecentRequestFilter {
   private static final Map<String, Long> recentKeys = new HashMap<>();

   // Drops keys recorded more than 60 seconds ago.
   private static void evictExpired() {
      long now = SystemClock.elapsedRealtime();
      Map<String, Long> map = recentKeys;
      // Keys are collected first and removed afterwards, because removing from the map while
      // iterating its entry set would throw ConcurrentModificationException.
      List<String> expiredKeys = new ArrayList<>(map.size());
      Iterator<Map.Entry<String, Long>> iterator = map.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<String, Long> current = iterator.next();
         if (now - current.getValue() > 60000L) {
            expiredKeys.add(current.getKey());
         }
      }

      Iterator<String> keyIterator = expiredKeys.iterator();

      while(keyIterator.hasNext()) {
         String key = keyIterator.next();
         recentKeys.remove(key);
      }

   }

   public static boolean isDuplicate(byte[] data, String actionTag) {
      boolean duplicate = false;
      // Null or empty data or tag returns false and records nothing.
      if (data != null && data.length > 0 && !TextUtils.isEmpty(actionTag)) {
         String digest = StringUtils3.md5Hex(data);
         if (!TextUtils.isEmpty(digest)) {
            synchronized(recentKeys) {
               // Eviction runs before the lookup, so an entry over 60 s old never counts as a
               // duplicate.
               evictExpired();
               if (recentKeys.get(digest + actionTag) != null) {
                  // A hit does not refresh the stored time, so the window runs from the first
                  // sighting. For example, with a key recorded at 0 s, a repeat at 30 s is a
                  // duplicate, while one at 61 s is evicted and recorded afresh.
                  duplicate = true;
               } else {
                  recentKeys.put(digest + actionTag, SystemClock.elapsedRealtime());
               }
            }
         }
      }

      return duplicate;
   }
}
