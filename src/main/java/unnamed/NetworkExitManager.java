/*
 * Process-wide singleton that reads two preference flags when init is called. If the Wi-Fi exit
 * flag is on, init registers a connectivity receiver. That receiver starts SafeDialogActivity in a
 * new task whenever a connected network is Wi-Fi or uses an APN outside the R.array.apn_name list.
 * The copy-permission flag is read on every init, whichever way the first flag is set. unregister
 * removes the receiver only if init registered one. The stored context both starts the dialog and
 * unregisters the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbefen.kit.R;
import com.welbefen.kit.SafeConfig.SafeDialogActivity;

import java.util.Arrays;
import java.util.List;

public class NetworkExitManager {
   private Context context;
   private BroadcastReceiver networkReceiver;
   private static NetworkExitManager instance;
   /**
    * Defaults to true, so isAllowCircleAndWebCopy returns true before init runs.
    */
   private boolean allowCircleAndWebCopy = true;

   /**
    * Lazily creates the single instance. The second null check inside the class lock stops a
    * thread that waited on the lock from building another instance.
    */
   public static NetworkExitManager getInstance() {
      if(null == instance) {
         synchronized(NetworkExitManager.class) {
            if(null == instance) {
               instance = new NetworkExitManager();
            }
         }
      }

      return instance;
   }

   private NetworkExitManager() {
   }

   public void init(Context context) {
      this.context = context;
      // Defaults to false, so the receiver is registered only when the preference is explicitly
      // true.
      boolean enabled = PreferenceHelper.getBoolean(context, "mx_is_wifi_exit_app", false);
      if(enabled) {
         // Shows the safe dialog when connected over Wi-Fi or through an APN that is not in the allowed list.
         this.networkReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
               if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                  ConnectivityManager mgr = (ConnectivityManager)context.getSystemService("connectivity");
                  NetworkInfo netInfo = mgr.getActiveNetworkInfo();
                  // A null active network or a network that is not connected triggers nothing.
                  if(null != netInfo && netInfo.isConnected()) {
                     List apns = Arrays.asList(context.getResources().getStringArray(R.array.apn_name));
                     // An APN missing from the list, including null extra info, also shows the dialog.
                     if(netInfo.getType() == ConnectivityManager.TYPE_WIFI || !apns.contains(netInfo.getExtraInfo())) {
                        Intent dialogIntent = new Intent(NetworkExitManager.this.context, SafeDialogActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                        // non-activity context.
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        NetworkExitManager.this.context.startActivity(dialogIntent);
                     }
                  }
               }

            }
         };
         IntentFilter filter = new IntentFilter();
         filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
         // RECEIVER_EXPORTED lets the receiver also accept broadcasts sent by other apps.
         context.registerReceiver(this.networkReceiver, filter, Context.RECEIVER_EXPORTED);
      }

      // Read whether or not the receiver was registered, and defaults to true when the preference
      // is absent.
      this.allowCircleAndWebCopy = PreferenceHelper.getBoolean(context, "mx_is_allow_circle_and_web_copy_message", true);
   }

   public boolean isAllowCircleAndWebCopy() {
      return this.allowCircleAndWebCopy;
   }

   public void unregister() {
      // When the Wi-Fi exit flag was off, no receiver exists and this call does nothing.
      if(null != this.networkReceiver) {
         this.context.unregisterReceiver(this.networkReceiver);
      }

   }
}
