/*
 * Returns the device model from Build.MODEL under a class-wide lock. The value is read again at
 * most once every 24 hours, and an empty string is returned in place of null.
 */
package unnamed;

import android.os.Build;

public class DeviceModelCache {
   private static long lastRefreshTime = 0;
   private static String model;

   public synchronized static String getModel(){
       long now = System.currentTimeMillis();
       // The start value of 0 makes the first call always load. Math.abs makes a clock set back by
       // more than a day count like elapsed time.
       long diff = Math.abs(now - lastRefreshTime);
       if (diff > 24 * 60 * 60 * 1000){
           lastRefreshTime = now;
           model = Build.MODEL;
       }
       return model == null ? "" : model;
   }
}
