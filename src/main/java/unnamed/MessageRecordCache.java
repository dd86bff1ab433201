/*
 * Process-wide singleton holding a list of keyed counters in memory, plus string extras kept in
 * the "mipush_extra" SharedPreferences under each type's name(). Lookups build a probe CacheEntry
 * with only its key set and rely on CacheEntry.equals to find the stored entry. List work locks
 * the list itself, while the extras methods lock the instance, so the two never block each other.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mipush.sdk.v;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageRecordCache {

   /**
    * volatile makes the double-checked locking in getInstance publish a fully built instance to
    * other threads.
    */
   private static volatile MessageRecordCache instance;
   private List<CacheEntry> entries = new ArrayList<>();
   private Context context;

   private MessageRecordCache(Context context) {
      // The application context is kept so the singleton does not pin the caller's component. The
      // given context is used only if that is null.
      this.context = context.getApplicationContext();
      if(this.context == null) {
         this.context = context;
      }

   }

   /**
    * The context matters only on the very first call; later calls return the existing instance and
    * ignore their argument.
    */
   public static MessageRecordCache getInstance(Context context) {
      if (instance == null) {
         synchronized (MessageRecordCache.class) {
            if (instance == null) {
               instance = new MessageRecordCache(context);
            }
         }
      }
      return instance;
   }

   /**
    * Returns 0 when no entry matches the key.
    */
   public int getHitCount(String key) {
      synchronized (this.entries) {
         CacheEntry entry = new CacheEntry();
         entry.key = key;
         if (this.entries.contains(entry)) {
            Iterator<CacheEntry> iterator = this.entries.iterator();
            while (iterator.hasNext()) {
               CacheEntry existing = iterator.next();
               if (existing.equals(entry)) {
                  return existing.count;
               }
            }
         }
         return 0;
      }
   }

   public synchronized String getExtra(v type) {
      // Returns an empty string when nothing is stored for the type.
      return this.context.getSharedPreferences("mipush_extra", Context.MODE_PRIVATE).getString(type.name(), "");
   }

   public synchronized void putExtra(v type, String value) {
      SharedPreferences preferences = this.context.getSharedPreferences("mipush_extra", Context.MODE_PRIVATE);
      String name = type.name();
      // apply() writes asynchronously, so a crash right after this call may lose the value.
      preferences.edit().putString(name, value).apply();
   }

   public void recordEntry(String key) {
      synchronized (this.entries) {
         CacheEntry entry = new CacheEntry();
         // Recording replaces any existing entry with a fresh one at count 0 at the end of the
         // list.
         entry.count = 0;
         entry.key = key;
         if (this.entries.contains(entry)) {
            this.entries.remove(entry);
         }
         this.entries.add(entry);
      }
   }

   public boolean containsEntry(String key) {
      synchronized (this.entries) {
         CacheEntry entry = new CacheEntry();
         entry.key = key;
         if (!this.entries.contains(entry)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Example: an absent key is added with count 1, and a key at count 3 goes to 4 and moves to the
    * end of the list.
    */
   public void incrementEntry(String key) {
      synchronized (this.entries) {
         CacheEntry entry = new CacheEntry();
         entry.key = key;
         if (this.entries.contains(entry)) {
            Iterator<CacheEntry> iterator = this.entries.iterator();
            while (iterator.hasNext()) {
               CacheEntry existing = iterator.next();
               if (entry.equals(existing)) {
                  entry = existing;
                  break;
               }
            }
         }
         entry.count++;
         // remove() drops the first equal element, and add() then appends it, which moves the
         // entry to the end.
         this.entries.remove(entry);
         this.entries.add(entry);
      }
   }

   public void removeEntry(String key) {
      synchronized (this.entries) {
         CacheEntry entry = new CacheEntry();
         entry.key = key;
         if (this.entries.contains(entry)) {
            this.entries.remove(entry);
         }
      }
   }
}
