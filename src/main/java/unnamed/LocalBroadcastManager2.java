/*
 * Delivers intents to receivers registered in the same process, without going through the system
 * broadcast path. Registration keeps two maps in step, filters by receiver for unregistering and
 * records by action for matching, all guarded by the receiverFilters monitor. sendBroadcast
 * matches under that lock, queues a PendingBroadcast and posts a message to a Handler on the main
 * looper, so onReceive runs later on the main thread, never inside sendBroadcast. One instance,
 * bound to the application context, is shared through getInstance.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class LocalBroadcastManager2 {
   /**
    * The message code the handler drains on; the handler and sendBroadcast use the literal 1, so
    * all three must stay equal.
    */
   private static final int MSG_EXEC_PENDING = 1;
   private static LocalBroadcastManager2 instance;
   /**
    * Each action maps to one record per filter registration naming it, in registration order,
    * which is also the delivery order.
    */
   private final HashMap<String, ArrayList<LocalBroadcastManager2.ReceiverRecord>> actionReceivers = new HashMap();
   private final Context context;
   private final Handler handler;
   private static final Object lock = new Object();
   private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters = new HashMap();
   private final ArrayList<LocalBroadcastManager2.PendingBroadcast> pendingBroadcasts = new ArrayList();

   private LocalBroadcastManager2(Context context) {
      this.context = context;
      this.handler = new Handler(context.getMainLooper()) {
         @Override
         public void handleMessage(Message msg) {
            if (msg.what == 1) {
               LocalBroadcastManager2.this.executePendingBroadcasts();
            } else {
               super.handleMessage(msg);
            }

         }
      };
   }

   private void executePendingBroadcasts() {
      while (true) {
         LocalBroadcastManager2.PendingBroadcast[] broadcasts;
         // The queue is copied and cleared under the lock but receivers run outside it, so
         // onReceive may register, unregister or send without deadlock; broadcasts sent meanwhile
         // are picked up by the next turn of the loop, which ends only when the queue is empty.
         synchronized (this.receiverFilters) {
            int count = this.pendingBroadcasts.size();
            if (count <= 0) {
               break;
            }

            broadcasts = new LocalBroadcastManager2.PendingBroadcast[count];
            this.pendingBroadcasts.toArray(broadcasts);
            this.pendingBroadcasts.clear();
         }

         int i = 0;

         for (; i < broadcasts.length; ++i) {
            LocalBroadcastManager2.PendingBroadcast broadcast = broadcasts[i];

            for (int j = 0; j < broadcast.receivers.size(); ++j) {
               broadcast.receivers.get(j).receiver.onReceive(this.context, broadcast.intent);
            }
         }
      }

   }

   public static LocalBroadcastManager2 getInstance(Context context) {
      synchronized (lock) {
         if (instance == null) {
            // Holding the application context keeps the singleton from holding an activity; later
            // calls ignore their context argument.
            instance = new LocalBroadcastManager2(context.getApplicationContext());
         }

         return instance;
      }
   }

   /**
    * One receiver may be registered with several filters; each call adds a new record, and a
    * filter that names an action twice puts that record in the action's list twice.
    */
   public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
      synchronized (this.receiverFilters) {
         LocalBroadcastManager2.ReceiverRecord record = new LocalBroadcastManager2.ReceiverRecord(filter, receiver);
         ArrayList filters = (ArrayList) this.receiverFilters.get(receiver);
         ArrayList list = filters;
         if (filters == null) {
            list = new ArrayList(1);
            this.receiverFilters.put(receiver, list);
         }

         list.add(filter);

         for (int i = 0; i < filter.countActions(); ++i) {
            String action = filter.getAction(i);
            ArrayList records = (ArrayList) this.actionReceivers.get(action);
            list = records;
            if (records == null) {
               list = new ArrayList(1);
               this.actionReceivers.put(action, list);
            }

            list.add(record);
         }

      }
   }

   public boolean sendBroadcast(Intent intent) {
      synchronized (this.receiverFilters) {
         String action = intent.getAction();
         // Matching uses the intent's action, resolved MIME type, scheme, data and categories;
         // only records listed under the intent's exact action are tested.
         String type = intent.resolveTypeIfNeeded(this.context.getContentResolver());
         Uri data = intent.getData();
         String scheme = intent.getScheme();
         Set categories = intent.getCategories();
         ArrayList entries = (ArrayList) this.actionReceivers.get(intent.getAction());
         if (entries != null) {
            ArrayList matched = null;

            for (int i = 0; i < entries.size(); ++i) {
               LocalBroadcastManager2.ReceiverRecord record = (LocalBroadcastManager2.ReceiverRecord) entries.get(i);
               // scheduled keeps a record listed twice under one action from matching twice in a
               // single send; match returns a negative code when it fails, and its last argument
               // is only a log tag.
               if (!record.scheduled && record.filter.match(action, type, scheme, data, categories, "LocalBroadcastManager") >= 0) {
                  ArrayList receivers = matched;
                  if (matched == null) {
                     receivers = new ArrayList();
                  }

                  receivers.add(record);
                  record.scheduled = true;
                  matched = receivers;
               }
            }

            if (matched != null) {
               // Flags are reset before returning so the next send can match the same records
               // again.
               for (int i = 0; i < matched.size(); ++i) {
                  ((LocalBroadcastManager2.ReceiverRecord) matched.get(i)).scheduled = false;
               }

               this.pendingBroadcasts.add(new LocalBroadcastManager2.PendingBroadcast(intent, matched));
               // One posted message drains the whole queue, so no second one is posted while one
               // is waiting.
               if (!this.handler.hasMessages(1)) {
                  this.handler.sendEmptyMessage(1);
               }

               // true only when at least one receiver matched; no match, or no record for the
               // action, gives false and queues nothing.
               return true;
            }
         }

         return false;
      }
   }

   public void unregisterReceiver(BroadcastReceiver receiver) {
      synchronized (this.receiverFilters) {
         // Removes every registration of the receiver under all its filters, and drops action
         // lists left empty; an unknown receiver is a no-op.
         ArrayList filters = (ArrayList) this.receiverFilters.remove(receiver);
         if (filters != null) {
            for (int i = 0; i < filters.size(); ++i) {
               IntentFilter filter = (IntentFilter) filters.get(i);

               for (int j = 0; j < filter.countActions(); ++j) {
                  String action = filter.getAction(j);
                  ArrayList records = (ArrayList) this.actionReceivers.get(action);
                  if (records != null) {
                     for (int k = 0; k < records.size(); ++k) {
                        LocalBroadcastManager2.ReceiverRecord record = (LocalBroadcastManager2.ReceiverRecord) records.get(k);
                        if (record.receiver == receiver) {
                           records.remove(k);
                           // Stepping back after removal rechecks the element shifted into index
                           // k.
                           --k;
                        }
                     }

                     if (records.size() <= 0) {
                        this.actionReceivers.remove(action);
                     }
                  }
               }
            }
         }

      }
   }

   private static class PendingBroadcast {
      final Intent intent;
      final ArrayList<LocalBroadcastManager2.ReceiverRecord> receivers;

      PendingBroadcast(Intent intent, ArrayList<LocalBroadcastManager2.ReceiverRecord> receivers) {
         this.intent = intent;
         this.receivers = receivers;
      }
   }

   private static class ReceiverRecord {
      final IntentFilter filter;
      final BroadcastReceiver receiver;
      boolean scheduled;

      ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
         this.filter = filter;
         this.receiver = receiver;
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder(128);
         builder.append("Receiver{");
         builder.append(this.receiver);
         builder.append(" filter=");
         builder.append(this.filter);
         builder.append("}");
         return builder.toString();
      }
   }
}
