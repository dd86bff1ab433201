/*
 * Android notification helpers for push messages. One builds a group-summary notification whose
 * small icon comes from a push notification builder. Others look up the NotificationManager and
 * check whether a notification with a given ID is currently active.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.service.notification.StatusBarNotification;

import com.heytap.msp.push.notification.PushNotification;

public class NotificationHelper2 {

    public static Notification buildGroupSummary(Context context, String group, PushNotification.Builder param) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setChannelId("Heytap PUSH");
        builder.setGroup(group);
        builder.setGroupSummary(true);
        boolean smallIconStatue = applySmallIcon(builder, param);
        // If no usable small icon is found, no notification is built and null is returned, so
        // callers must check the result for null.
        if (!smallIconStatue) {
            return null;
        }
        return builder.build();
    }

    public static NotificationManager getNotificationManager(Context context) {
        try {
            NotificationManager manager = null;
            if (context != null) {
                // "notification" is the value of Context.NOTIFICATION_SERVICE. A null context, or
                // any Throwable during the lookup, gives null.
                manager = (NotificationManager)context.getSystemService("notification");
            }

            return manager;
        } catch (Throwable e) {
            return null;
        }
    }


    /**
     * Icon precedence: an Icon object wins, then a resource with a nonzero level, then the
     * resource alone. The result is false only when there is no Icon and iconRes is 0; for
     * example, iconRes 0 with level 5 reaches the last branch and fails.
     */
    private static boolean applySmallIcon(Notification.Builder builder, PushNotification.Builder param) {
        int iconRes = param.getIconRes();
        int iconLevel = param.getIconLevel();
        Icon icon = param.getIcon();
        if (icon != null) {
            builder.setSmallIcon(icon);
        } else if (iconRes != 0 && iconLevel != 0) {
            builder.setSmallIcon(iconRes, iconLevel);
        } else {
            if (iconRes == 0) {
                return false;
            }

            builder.setSmallIcon(iconRes);
        }

        return true;
    }

    public static boolean isNotificationActive(NotificationManager manager, String tag, int notificationId) {
        StatusBarNotification[] notifications = getActiveNotifications(manager, tag);
        // Returns true at the first active notification whose ID equals notificationId. A null or
        // empty array gives false.
        if (notifications != null && notifications.length != 0) {
            StatusBarNotification[] array = notifications;
            int length = notifications.length;

            for(int index = 0; index < length; ++index) {
                StatusBarNotification notification = array[index];
                if (notification.getId() == notificationId) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public static StatusBarNotification[] getActiveNotifications(NotificationManager manager, String tag) {
        // The manager must be non-null. NotificationManager.getActiveNotifications returns the
        // notifications this app currently shows.
        return manager.getActiveNotifications();
    }
}
