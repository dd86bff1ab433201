/*
 * Pushes an app-icon badge count to the launcher by picking one delivery route from the device
 * manufacturer string and ROM checks. setBadgeCount is the entry point: it clamps the count, then
 * hands it to one vendor sender, and most of those senders first look up this app's launcher
 * activity through getLauncherClassName. The senders deliver the count either by a broadcast or by
 * a content-provider call. Devices that match no check fall through to
 * BadgeCommonSender.applyCount. No state is kept between calls.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * 适配角标的.
 */
public class BadgeUtil {

    /**
     * Returns the class name of the activity in this app's own package that answers MAIN with the
     * LAUNCHER category, which the vendor routes use to say which icon gets the badge. A lookup
     * limited to default-category matches runs first, and the query is repeated with no flags only
     * when that finds nothing.
     */
    private static String getLauncherClassName(Context context) {
        //获取当前应用的位置的类名
        PackageManager pm = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setPackage(context.getPackageName());
        home.addCategory(Intent.CATEGORY_LAUNCHER);

        ResolveInfo resolveInfo = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        ActivityInfo activityInfo;
        if (resolveInfo == null) {
            resolveInfo = pm.resolveActivity(home, 0);
            activityInfo = resolveInfo.activityInfo;
        } else {
            activityInfo = resolveInfo.activityInfo;
        }
        return activityInfo.name;
    }

    public static void clearBadge(Context context) {
        setBadgeCount(context, 0);
    }

    /**
     * 适配华为/荣耀.
     */
    private static void sendHuaweiBadge(Context context, int count) {
        // Calls the launcher's badge content provider with method change_badge and a bundle of
        // package, launcher class and count. Any exception is only logged, so a failed update
        // never reaches the caller.
        try {
            MXLog.log("mxdebug", "[BadgeUtil][sendToHuawei]");
            String launcherClassName = getLauncherClassName(context);
            MXLog.log("mxdebug", "[BadgeUtil][sendToHuawei] launcherClassName {} ", launcherClassName);
            if (launcherClassName == null) {
                MXLog.log("mxdebug", "[BadgeUtil][sendToHuawei] launcherClassName is empty and return!!!");
                return;
            }


            Bundle extras = new Bundle();
            extras.putString("package", context.getPackageName());
            MXLog.log("mxdebug", "[BadgeUtil][sendToHuawei] package {} ", context.getPackageName());
            extras.putString("class", launcherClassName);
            MXLog.log("mxdebug", "[BadgeUtil][sendToHuawei] class {} ", launcherClassName);
            extras.putInt("badgenumber", count);
            MXLog.log("mxdebug", "[BadgeUtil][sendToHuawei] badgenumber {} ", String.valueOf(count));

            Uri badgeUri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

            context.getContentResolver().call(badgeUri, "change_badge", null, extras);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[BadgeUtil][sendToHuawei] e {} ", e);
        }
    }

    /**
     * 适配三星.
     */
    private static void sendSamsungBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        // Sends the count as a broadcast naming this package and its launcher class; no reply is
        // read, so success cannot be seen here.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * 适配索尼.
     */
    private static void sendSonyBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }

        // Only zero turns the show flag off, and the message text still carries the number: count
        // 0 sends false with "0", and count 7 sends true with "7".
        boolean isShow = true;
        if (count == 0) {
            isShow = false;
        }
        Intent intent = new Intent();
        intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 适配vivo
     */
    private static void sendVivoBadge(Context context, int count) {
        ContentProviderClient client = null;
        try {
            MXLog.log("mxdebug", "[BadgeUtil][sendToVivo]");
            String launcherClassName = getLauncherClassName(context);
            MXLog.log("mxdebug", "[BadgeUtil][sendToVivo] launcherClassName {} ", launcherClassName);
            if (launcherClassName == null) {
                MXLog.log("mxdebug", "[BadgeUtil][sendToVivo] launcherClassName is empty and return!!!");
                return;
            }

            Uri uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num");
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", launcherClassName);
            bundle.putInt("badgenumber", count);
            // An unstable client is used so that a crash in the provider's process surfaces here
            // as an exception. It is null when no provider matches the authority, and then nothing
            // is sent.
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                Bundle extra = client.call("change_badge", null, bundle);
                // The int under result in the reply is only logged and does not change what this
                // method does.
                int result = extra.getInt("result");
                MXLog.log("mxdebug" , "[BadgeUtil][sendToVivo] result:{}" , result);
            }
        } catch (Exception e) {
            MXLog.log("mxdebug", "[BadgeUtil][sendToVivo] e {} ", e);
        } finally {
            // Closing in finally releases the client however the try block is left.
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * 适配小米.
     */
    private static void sendXiaomiBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
        String launcherClassName = getLauncherClassName(context);
        // The component is written as package/class, e.g. com.example.app with class
        // com.example.app.MainActivity gives com.example.app/com.example.app.MainActivity.
        intent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + launcherClassName);
        // The text is empty for zero and the decimal count otherwise: 0 gives "" and 12 gives
        // "12".
        intent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(count == 0 ? "" : count));
        context.sendBroadcast(intent);
    }


    /**
     * Set badge number
     *
     * @param context context
     * @param count   badge number
     */
    public static void setBadgeCount(Context context, int count) {
        MXLog.log("mxdebug", "[BadgeUtil][setBadgeCount] count {} ", count);

        // Negative counts become zero, e.g. -3 sends the same update as clearBadge.
        if (count <= 0) {
            count = 0;
        }

        String build = Build.MANUFACTURER;
        MXLog.log("mxdebug", "[BadgeUtil][setBadgeCount] build ro.product.manufacturer {} ", build);
        //小米
        if (build.equalsIgnoreCase("Xiaomi")) {
            sendXiaomiBadge(context, count);
        } else if (build.equalsIgnoreCase("sony")) {//索尼
            sendSonyBadge(context, count);
        } else if (build.toLowerCase().contains("samsung")) {//三星
            sendSamsungBadge(context, count);
        } else if (RomUtils.checkIsHuaweiRom() || RomUtils.isHonor()) {//华为
            sendHuaweiBadge(context, count);
        } else if (RomUtils.isVivoOS()) {
            sendVivoBadge(context, count);
        } else {
            MXLog.log("mxdebug", "[BadgeUtil][setBadgeCount] no match and use common method");
            // The generic sender's boolean result is only logged, not returned.
            boolean success = BadgeCommonSender.applyCount(context, count);
            MXLog.e("BadgeUtil", "Set count =" + count + " success = " + success);
            MXLog.log("mxdebug", "[BadgeUtil][setBadgeCount] set count {} and success", count, success);
        }
    }
}
