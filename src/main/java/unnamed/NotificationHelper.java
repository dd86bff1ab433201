/*
 * Builds and posts notifications for chat messages. handleMessageNotification and
 * handleAutoOpenNotification return early when no user is logged in or new-message notifications
 * are turned off. Otherwise they decide from the user's time mode whether sound and vibration are
 * allowed, store those flags and the tap Intent in static fields, and call showNotification.
 * showNotification builds the notification and schedules a TimerTask 500 ms later. That task posts
 * the notification under the chat id, then plays the sound and vibrates according to the ringer
 * mode. Since the timer is static and replaced on each call, only the last of several quick calls
 * is posted.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.receiver.MessageNotificationReceiver;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {
    /**
     * Holds at most one pending post. Each showNotification cancels the previous timer before
     * scheduling a new one.
     */
    private static Timer notifyTimer;
    private static long messageTime;
    /**
     * Written by the two handle methods just before showNotification and read by the TimerTask
     * when it fires, so the task sees the flags of the latest call.
     */
    private static boolean soundEnabled;
    private static boolean vibrateEnabled;
    /**
     * Overwritten on every handle call and then passed on to showNotification.
     */
    private static Intent intent;

    private static final String appDetailsAction = "android.settings.APPLICATION_DETAILS_SETTINGS";


    /**
     * Read inside the TimerTask rather than captured when it is scheduled.
     */
    static boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * On entering the login screen: no notification of the previous session stays.
     */
    public static void init(Context context) {
        clearNotifications(context);
    }

    /**
     * Removes every notification this app has posted and clears the NotificationFilter cache that
     * handleMessageNotification fills through addMessage.
     */
    public static void clearNotifications(final Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService((Context.NOTIFICATION_SERVICE));
        notificationManager.cancelAll();
        NotificationFilter.getInstance().clearCache();//清空缓存
    }

    /**
     * The channel id must name a channel already registered with NotificationManager, or Android 8
     * and later will not show the notification.
     */
    private static void showNotification(final Context context, String text, final long messageTime, MXCurrentUser user, final ChatMessage message, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "mx_own_notification_channel_id_message");
        builder.setContentTitle(message.getName())
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .setShowWhen(true);
        PendingIntent pendingIntent;
        // This checks the same flag the caller used to build the Intent. A receiver Intent is
        // wrapped with getBroadcast and an activity Intent with getActivity. With the chat id as
        // request code, each chat gets its own PendingIntent, and FLAG_UPDATE_CURRENT replaces its
        // extras with the newest message. FLAG_IMMUTABLE satisfies the rule on newer Android that
        // every PendingIntent declares its mutability.
        if (MXKit.getInstance().isReactWindowShow()) {
            pendingIntent = PendingIntent.getBroadcast(context, message.getChatID(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, message.getChatID(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        builder.setContentIntent(pendingIntent);
        // getIdentifier returns 0 when no drawable has that name, so the check below falls back to
        // the application icon.
        int icon = context.getResources().getIdentifier("notification_small_icon",
                "drawable", context.getPackageName());
        if (icon <= 0) {
            icon = context.getApplicationInfo().icon;
        }
        builder.setSmallIcon(icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        // The LED blinks green, 500 ms on and 150 ms off.
        builder.setLights(Color.GREEN, 500, 150);
        final Notification notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;//设置LED灯
        // On Android 8 and later the channel settings decide the sound, so this field only matters
        // on older versions. The TimerTask below plays the sound itself.
        if (soundEnabled) {
            //设置声音
            notification.sound = MXAPI.getInstance(context).getNotifySound(context);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;//设置点击自动消失
        // Cancelling drops a task that has not fired yet. Example: two messages 200 ms apart. The
        // first task is cancelled, and only the second notification is posted, 500 ms after it
        // arrived.
        if (notifyTimer != null) {
            notifyTimer.cancel();
            notifyTimer = null;
        }
        // A daemon timer, so a pending task does not keep the process alive.
        notifyTimer = new Timer(true);
        notifyTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                //发出通知，会显示在消息通知栏
                NotificationManager notificationManager = (NotificationManager) context.getSystemService((Context.NOTIFICATION_SERVICE));
                // The chat id is the notification id, so a new message in the same chat replaces
                // that chat's earlier notification instead of adding another.
                notificationManager.notify(message.getChatID(), notification);
                boolean isRingerModeNormal = false;
                boolean isRingerModeNormal_O = false;
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = audioManager.getRingerMode();
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {// 铃音模式
                    isRingerModeNormal = true;
                }
                // With the ringer normal, both sound and vibration may play. In vibrate mode only
                // vibration may. In silent mode neither does.
                isRingerModeNormal_O = isRingerModeNormal || (ringerMode == AudioManager.RINGER_MODE_VIBRATE);
                // The label lets the IOException handler skip the rest of the sound block and go
                // on to vibration.
                playSound:
                if (isSoundEnabled() && isRingerModeNormal) {//系统模式铃声模式并且设置打开声音给予声音
                    //设置声音
                    Uri uri = MXAPI.getInstance(context).getNotifySound(context);
                    //播放..
                    MediaPlayer player = new MediaPlayer();
                    player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                    try {
                        player.setDataSource(context, uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The player is released here because no listener will ever run for a
                        // player that never got a data source.
                        player.release();
                        break playSound;
                    }
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });
                    // Returning true marks the error as handled, so the completion listener is not
                    // called and the player is released only once.
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            mediaPlayer.release();
                            return true;
                        }
                    });
                    // The player is released when playback ends or fails; no other reference to it is kept.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                        }
                    });
                    // Preparation runs asynchronously; playback starts in onPrepared above.
                    player.prepareAsync();
                }
                if (isVibrateEnabled() && isRingerModeNormal_O) {//系统模式铃声模式/震动模式并且设置打开震动给予震动
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // The first entry is a delay: wait 300 ms, vibrate 300 ms, pause 300 ms,
                    // vibrate 300 ms. A repeat index of -1 plays the pattern once.
                    long[] pattern = {300, 300, 300, 300};
                    vibrator.vibrate(pattern, -1);
                }
            }
        }, 500);
    }

    /**
     * Messages that are not open are first added to NotificationFilter. The notification text then
     * comes from the filter, not straight from the message.
     */
    public static void handleMessageNotification(Context context, ChatMessage message, boolean isOpen, boolean isBackground) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user == null) {
            return;// 当前未登录状态
        }
        boolean isNotifyNewMessage = MXUIEngine.getInstance().getChatManager().isNotifyNewMessage(context);
        MXLog.log("mxdebug","[NotificationUtil] handleMessageNotification: isMessageNotification="+LoginPrefs.isMessageNotification(context, user.getLoginName())+", isNotifyNewMessage="+isNotifyNewMessage);
        if (!LoginPrefs.isMessageNotification(context, user.getLoginName()) || !isNotifyNewMessage){//设置允许新消息通知
            return;// 当前不允许推送提醒
        }
        if(!isOpen){
            NotificationFilter.getInstance().addMessage(message);//非打开消息将消息放入缓存
        }
        String userName = NotificationFilter.getInstance().getNotificationText(context, message);
        MXLog.log("mxdebug","[NotificationUtil][handleMessageNotification](notify) notification init");
        //准备通知
        boolean permitTime = false;
        // Mode 0 always allows sound and vibration. Mode 1 allows them only strictly between
        // 08:00:00 and 22:00:00 today: 12:30 passes, 07:59 and 22:30 do not. Any other value
        // leaves permitTime false. The notification is still shown either way; only sound and
        // vibration are suppressed.
        int statusNotify = LoginPrefs.getNotifyTimeMode(context, user.getLoginName());
        switch (statusNotify) {
            case 0:
                permitTime = true;
                break;
            case 1:
                Calendar begin = Calendar.getInstance();
                begin.set(Calendar.HOUR_OF_DAY, 8);
                begin.set(Calendar.MINUTE, 0);
                begin.set(Calendar.SECOND, 0);
                Calendar end = Calendar.getInstance();
                end.set(Calendar.HOUR_OF_DAY, 22);
                end.set(Calendar.MINUTE, 0);
                end.set(Calendar.SECOND, 0);
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                if (now.before(end) && now.after(begin)) {
                    permitTime = true;//允许时间段推送
                } else {
                    permitTime = false;
                }
                break;
        }
        // The Intent kind must match the one showNotification picks from the same flag. A receiver
        // Intent gets a broadcast PendingIntent and an activity Intent gets an activity one.
        if(MXKit.getInstance().isReactWindowShow()){
            intent = new Intent(context, MessageNotificationReceiver.class);
        }else {
            intent = new Intent(context, ClientTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The extras carry the chat and message ids to whichever receiver or activity handles the
        // tap.
        intent.putExtra("show_chat_list", true);
        intent.putExtra("auto_chat_id", message.getChatID());
        intent.putExtra("auto_message_id", message.getId());
        if (message.isSecretChat()){
            intent.putExtra("notification_secret_message", true);
        }
        messageTime = message.getCreatedTime();
        // permitTime only gates sound and vibration, never whether the notification is posted.
        soundEnabled = LoginPrefs.isSoundNotification(context, user.getLoginName()) && permitTime;//允许声音推送
        vibrateEnabled = LoginPrefs.isVibrateNotification(context, user.getLoginName()) && permitTime;//允许震动推送
        // A created time of 0 is replaced by the current time before it is passed on.
        if (messageTime == 0) {
            messageTime = System.currentTimeMillis();
        }
        showNotification(context, userName, messageTime, user, message, intent);
    }

    //自动打开app的推送
    public static void handleAutoOpenNotification(Context context, ChatMessage message, String text,String appId) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user == null) {
            return;// 当前未登录状态
        }
        boolean isNotifyNewMessage = MXUIEngine.getInstance().getChatManager().isNotifyNewMessage(context);
        MXLog.log("mxdebug","[NotificationUtil] handleMessageNotification: isMessageNotification="+LoginPrefs.isMessageNotification(context, user.getLoginName())+", isNotifyNewMessage="+isNotifyNewMessage);
        if (!LoginPrefs.isMessageNotification(context, user.getLoginName()) || !isNotifyNewMessage){//设置允许新消息通知
            return;// 当前不允许推送提醒
        }
        //准备通知
        boolean permitTime = false;
        int statusNotify = LoginPrefs.getNotifyTimeMode(context, user.getLoginName());
        switch (statusNotify) {
            case 0:
                permitTime = true;
                break;
            case 1:
                Calendar begin = Calendar.getInstance();
                begin.set(Calendar.HOUR_OF_DAY, 8);
                begin.set(Calendar.MINUTE, 0);
                begin.set(Calendar.SECOND, 0);
                Calendar end = Calendar.getInstance();
                end.set(Calendar.HOUR_OF_DAY, 22);
                end.set(Calendar.MINUTE, 0);
                end.set(Calendar.SECOND, 0);
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                if (now.before(end) && now.after(begin)) {
                    permitTime = true;//允许时间段推送
                } else {
                    permitTime = false;
                }
                break;
        }
        if(MXKit.getInstance().isReactWindowShow()){
            intent = new Intent(context, MessageNotificationReceiver.class);
        }else {
            intent = new Intent(context, ClientTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("show_chat_list", true);
        intent.putExtra("auto_open_app",appId);
        messageTime = message.getCreatedTime();
        soundEnabled = LoginPrefs.isSoundNotification(context, user.getLoginName()) && permitTime;//允许声音推送
        vibrateEnabled = LoginPrefs.isVibrateNotification(context, user.getLoginName()) && permitTime;//允许震动推送
        if (messageTime == 0) {
            messageTime = System.currentTimeMillis();
        }
        showNotification(context, text, messageTime, user, message, intent);
    }

    /**
     * 检测系统通知栏权限是否被禁止
     */
    public static boolean areNotificationsEnabled2(Context context) {
        // Returns false when the user has blocked notifications for this app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Tries the launch Intents of two fixed packages in order and opens the first one that is
     * installed. If neither is installed, it falls back to the system notification settings screen
     * for this app's package.
     */
    public static void openNotificationSettings(Context context){
        Intent intent;
        intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        if (null != intent) {
            context.startActivity(intent);
            return;
        }
        intent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
        if (null != intent) {
            context.startActivity(intent);
            return;
        }
        intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

}
