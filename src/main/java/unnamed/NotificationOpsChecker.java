/*
 * Keeps one lazily created instance that wraps a DefaultPermissionChecker built from a context,
 * and getInstance hands callers that delegate rather than the instance itself. A separate private
 * helper asks AppOpsManager by reflection whether the post-notification op is allowed for this
 * app's uid and package.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationOpsChecker {
    private static final String CHECK_OP_METHOD = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION_FIELD = "OP_POST_NOTIFICATION";
    /**
     * Volatile, so the double-checked locking in getInstance lets other threads see a fully built
     * instance.
     */
    private static volatile NotificationOpsChecker instance;

    private PermissionChecker delegate;
    private int checkResult = -1;

    private NotificationOpsChecker(Context context) {
        delegate = new DefaultPermissionChecker(context);
    }

    /**
     * Only the context from the first call builds the delegate; contexts passed on later calls are
     * ignored.
     */
    public static PermissionChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationOpsChecker.class) {
                if (instance == null)
                    instance = new NotificationOpsChecker(context);
            }
        }
        return instance.delegate;
    }

    /**
     * 获取对应上下文的消息权限是否被开启
     *
     * @param context 上下文
     * @return true 表示该权限已经被开启, false 表示该权限被关闭
     */
    private static boolean canPostNotifications(Context context) {
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClazz = null;
        try {
            appOpsClazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClazz.getMethod(CHECK_OP_METHOD, Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClazz.getDeclaredField(OP_POST_NOTIFICATION_FIELD);

            // The field is static, so the object argument passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Any mode other than MODE_ALLOWED, such as ignored or default, yields false.
            return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        // Reached only when the reflective lookup or call throws, so a failure reports
        // notifications as allowed.
        return true;
    }



}
