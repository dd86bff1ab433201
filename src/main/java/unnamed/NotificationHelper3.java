/*
 * Registers a low-importance notification channel and builds a notification on it with the system
 * info icon, the given text and a shown timestamp. NotificationChannel requires Android 8.0 (API
 * 26) or later.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public final class NotificationHelper3 {
    public static Notification createNotification(Context context, String channelId, String channelName, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering an existing channel id again does not create a duplicate channel, so
        // repeated calls with the same id are harmless.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        // Without a manager the channel is not registered, but the notification is still built
        // against that channel id.
        if (manager != null) {
            manager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentText(content)
                .setShowWhen(true);

        return builder.build();
    }
}
