/*
 * Helpers that ask ActivityManager about running services and processes and match them against
 * this app's package, a service class or a process name. Service lookups require both the package
 * name and the class name to match; process lookups compare pids or names from
 * getRunningAppProcesses. Where a null context is checked, the result is -1, 0 or false, while the
 * process helpers require a non-null context.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class PushUtil {

    /**
     * Returns the pid of the first running service whose package is this app's and whose class is
     * cls, or -1 when the context, manager or list is missing or nothing matches.
     */
    public static int getServicePid(Context context, Class cls) {
        if (context == null) {
            return -1;
        }
        ActivityManager mActivityManager = (ActivityManager) context
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            // Integer.MAX_VALUE asks for every entry instead of a capped number.
            List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
            if ((mServiceList == null) || (mServiceList.isEmpty())) {
                return -1;
            }
            int i = 0;
            int j = mServiceList.size();
            while (true) {
                if (i >= j) {
                    break;
                }
                ActivityManager.RunningServiceInfo info = mServiceList.get(i);
                ComponentName component = info.service;
                // Entries without a component are skipped, so a null ComponentName never reaches
                // the name checks.
                if ((component == null) || (!component.getPackageName().equals(context.getPackageName()))
                        || (!cls.getName().equals(component.getClassName()))) {
                    i += 1;
                } else {
                    return info.pid;
                }
            }
        }
        return -1;


    }

    /**
     * Scans the running app processes for an exact pid match and returns null when the list is
     * null or no entry matches.
     */
    public static String getProcessNameByPid(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();

        if (null == runningProcesses)

            return null;

        for (ActivityManager.RunningAppProcessInfo myProcess : runningProcesses) {

            if (myProcess.pid == pid)

                return myProcess.processName;

        }
        return null;
    }

    /**
     * On Android a process with a private name is called the package name plus a ':' suffix, so
     * this is true only when the current process name has no colon, e.g. 'app.demo' gives true,
     * 'app.demo:push' false; an unknown name gives false.
     */
    public static boolean isPushProcess(Context context) {
        String filterProcess = getProcessNameByPid(context, Process.myPid());
        MXLog.e("mxpush", "PushUtil[isPushProcess]processName:" + filterProcess);
        if (TextUtils.isEmpty(filterProcess)) {
            return false;
        }
        if (filterProcess.contains(":")) {
            return false;
        }
        return true;
    }

    /**
     * 检查进程是否已经运行
     *
     * @param processName 进程名
     */
    public static boolean isProcessRunning(Context context, String processName) {

        // Compares names exactly and with case, one running app process at a time.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.processName.equals(processName)) {
                return true;
            }
        }
        return false;


    }


    /**
     * Counts every running-service entry whose class name equals clz and whose package is this
     * app's; a null context or an empty list gives 0.
     */
    public static int countRunningServices(Context context, Class<?> clz) {
        if (context == null) {
            return 0;
        }
        int serviceRunningNumber = 0;
        context = context.getApplicationContext();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
            if ((mServiceList == null) || (mServiceList.isEmpty())) {
                return 0;
            } else {
                for (ActivityManager.RunningServiceInfo service : mServiceList) {
                    // The class name is checked first, then the package name, and both must match
                    // for an entry to count.
                    if(clz.getName().equals(service.service.getClassName())){
                        if(context.getPackageName().equals(service.service.getPackageName()))
                            serviceRunningNumber++;
                    }
                }
                return  serviceRunningNumber;
            }
        }
        return 0;
    }

    /**
     * 判断是否有有重复的Servive在运行
     */
    public static boolean isDuplicateServiceRunning(Context context, Class<?> clz){
        // For example, two matching entries give 2 and the result is true, while one or none gives
        // false.
        int num = countRunningServices(context, clz);
        MXLog.log("mxpush", "[PushUtil] [isDuplicatePushServiceExist] getServiceRunningNumber {} ",
                num);
        return num > 1;
    }

    /**
     * 判断服务是否在运行
     */

    public static boolean isServiceRunning(Context context, Class<?> cls) {

        // Uses the same matching as getServicePid but only reports whether a match exists.
        if (context == null) {

            return false;

        }

        ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        if (mActivityManager != null) {

            List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);

            if ((mServiceList == null) || (mServiceList.isEmpty())) {

                return false;

            } else {

                int i = 0;

                int j = mServiceList.size();

                while (true) {

                    if (i >= j) {

                        break;

                    }

                    ActivityManager.RunningServiceInfo info = mServiceList.get(i);

                    ComponentName component = info.service;

                    if ((component == null) || (!component.getPackageName().equals(context.getPackageName())) || (!cls.getName().equals(component.getClassName()))) {

                        i += 1;

                    } else {

                        return true;

                    }

                }
            }
        }
        return false;
    }
}
