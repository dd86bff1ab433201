/*
 * Resolves an intent to the activity component that would handle it, and checks whether a
 * component is installed; both methods swallow exceptions and report failure as null or false.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

public class ActivityResolver {
    /**
     * 解析 intent 对应的 Activity 组件，解析失败时返回 null
     */
    public static ComponentName resolveActivityComponent(Context context,Intent intent) {
        ComponentName cn = null;
        if (null == intent) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits matches to activities with the default category; when
            // nothing matches, info is null and null is returned.
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(info != null){
                // For an activity-alias, targetActivity names the real class, so it is used
                // instead of the alias name.
                String className = TextUtils.isEmpty(info.activityInfo.targetActivity) ? info.activityInfo.name : info.activityInfo.targetActivity;
                cn = new ComponentName(info.activityInfo.packageName, className);
            }
        }
        catch(Exception e)
        {
            //ignore
        }
        return cn;
    }

    public static boolean isActivityAvailable(Context pContext,
                                              ComponentName component) {

        try {
            Intent intent = new Intent();
            intent.setComponent(component);

            PackageManager packageManager = pContext.getPackageManager();
            // getActivityInfo throws when the component is not installed, and the catch turns that
            // into false.
            packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
