/*
 * Runs an automatic attendance check-in for the current user. checkAndAttend is the entry point:
 * it stops unless the attendance feature is on, today's check-in is not yet recorded and the
 * context is an Activity, and then ensures a location permission before calling loadPolicy.
 * loadPolicy takes the locally cached policy, or fetches and caches one, stores it in the shared
 * policy field and calls autoCheckIn. autoCheckIn checks in by Wi-Fi when the current BSSID
 * matches the policy, and otherwise by a location fix. A successful check-in records today's
 * attendance and clears the cached policy, and resetAttendState clears both.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXLocationProvider;
import com.welbefen.kit.attendance.model.bean.AttendInfo;
import com.welbefen.kit.attendance.model.bean.PolicyInfo;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class AttendManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static volatile AttendManager instance = new AttendManager();

    private AttendManager() {
    }

    public static AttendManager getInstance() {
        return instance;
    }

    /**
     * Set by loadPolicy before autoCheckIn runs and read afterwards by the check-in paths,
     * including from asynchronous callbacks, so it holds the last policy loaded by any caller.
     */
    private PolicyInfo.Policy policy;

    /**
     * Does nothing when the kit has no location provider; on a provider error only a debug line is
     * logged and no check-in happens.
     */
    private void requestLocation(final Context context) {
        MXLocationProvider mxLocationProvider = MXKit.getInstance().getLocationProvider();
        if (mxLocationProvider != null) {
            mxLocationProvider.getLocationContent(new MXCommonCallBack() {
                @Override
                public void mxError(Object o) {
                    MXLog.d("AttendManager","locationData:mxError");
                }

                @Override
                public void onSuccess(Object o) {
                    MXLocationData locationData = (MXLocationData)o;
                    MXLog.d("AttendManager","locationData:" + locationData);
                    // The result is cast straight to MXLocationData, so the provider must deliver
                    // that type to onSuccess.
                    checkInWithLocation(context, locationData);
                }
            }, true);
        }
    }

    private void checkInWithLocation(final Context context, MXLocationData mxLocationData) {//根据位置签到
        // Both the range test and canCheckIn must pass, or the method returns without contacting
        // the server.
        boolean isInRadius = AttendService.isInRange(policy, mxLocationData);
        if(!isInRadius || !AttendService.canCheckIn(policy)) {
            return;
        }
        AttendInfo attendInfo = new AttendInfo();
        // Marked automatic and carrying only coordinates; the Wi-Fi path fills the Wi-Fi address
        // instead.
        attendInfo.setAutomatic(true);
        attendInfo.setLatitude(mxLocationData.getMXLatitude());
        attendInfo.setLongitude(mxLocationData.getMXLongitide());
        AttendService.checkIn(context, attendInfo, new MXCommonCallBack() {
            @Override
            public void mxError(Object o) {
                MXLog.e("Attend", String.valueOf(o));
            }

            @Override
            public void onSuccess(Object o) {
                // Only a non-null result counts as success. Today's state is saved as attended,
                // which makes later checkAndAttend calls return early, and the cached policy is
                // dropped so the next load fetches a fresh one.
                if(o != null) {
                    AttendUtils.saveAttendState(context, true);
                    AttendUtils.savePolicyToLocal(context, null);
                }
            }
        });
    }

    private void checkInWithWifi(final Context context, String bssid) {//根据wifi签到
        // The BSSID was already matched against the policy in autoCheckIn, so only canCheckIn is
        // tested here, with no range test.
        if(!AttendService.canCheckIn(policy)) {
            return;
        }
        AttendInfo attendInfo = new AttendInfo();
        attendInfo.setAutomatic(true);
        attendInfo.setWifiMacAddress(bssid);
        AttendService.checkIn(context, attendInfo, new MXCommonCallBack() {
            @Override
            public void mxError(Object o) {
                MXLog.e("Attend", String.valueOf(o));
            }

            @Override
            public void onSuccess(Object o) {
                if(o != null) {
                    AttendUtils.saveAttendState(context, true);
                    AttendUtils.savePolicyToLocal(context, null);
                }
            }
        });
    }

    private void loadPolicy(final Context context) {
        // With the application context, the fetch callback and later check-ins hold no reference
        // to the Activity passed in.
        final Context appContext = context.getApplicationContext();
        PolicyInfo policyInfo = AttendUtils.loadPolicyFromLocal(appContext);
        if (policyInfo != null) {
            policy = policyInfo.getPolicy();
            autoCheckIn(appContext);
        } else {
            // With no cached policy the server is asked. A null result or an error leaves policy
            // unchanged, and no check-in is tried.
            AttendService.fetchPolicy(appContext, new MXCommonCallBack() {
                @Override
                public void mxError(Object o) {
                    MXLog.e("Attend", String.valueOf(o));
                }

                @Override
                public void onSuccess(Object o) {
                    if (o != null) {
                        PolicyInfo policyInfo = (PolicyInfo)o;
                        AttendUtils.savePolicyToLocal(appContext, policyInfo);
                        policy = policyInfo.getPolicy();
                        autoCheckIn(appContext);
                    }
                }
            });
        }
    }

    private void autoCheckIn(final Context context) { //自动签到
        // Runs only with a loaded policy that requires both check-in and automatic check-in; an
        // empty BSSID, or one that does not match, falls back to a location fix.
        if (policy != null && policy.isNeedCheckIn() && policy.isNeedAutoCheckIn()) {
            String bssid = AttendUtils.getWifiBssid(context);
            if (!TextUtils.isEmpty(bssid)) {
                if (AttendService.isWifiMatched(policy, bssid)) {
                    checkInWithWifi(context, bssid);
                } else {
                    requestLocation(context);
                }
            } else {
                requestLocation(context);
            }
        }
    }

    /**
     * Clears the attended flag and the cached policy, so the next checkAndAttend fetches a policy
     * and tries again the same day.
     */
    public void resetAttendState(Context context) {
        AttendUtils.saveAttendState(context, false);
        AttendUtils.savePolicyToLocal(context, null);
    }

    public void checkAndAttend(final Context context) {
        if(context != null) {
            MXFeatureEngine mxEngine = MXFeatureEngine.getInstance(context);
            if(!mxEngine.isAttendEnable()) {
                return;
            }
            // If today is already recorded, no permission prompt, policy load or network call
            // happens.
            if (AttendUtils.isAttendedToday(context)) {//是否考勤，未考勤条进入下一步
                return;
            }
            // Only an Activity can host the permission request, so any other context ends here
            // with no check-in.
            if (context instanceof Activity) {
                // Either fine or coarse location is enough to go on; otherwise both are requested,
                // and the policy is loaded only once they are granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    loadPolicy(context);
                } else {
                    PermissionRequest permissionRequest = new PermissionRequest((Activity) context);
                    permissionRequest.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            loadPolicy(context);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }

                        @Override
                        public void onShouldShowRationale(List<String> deniedPermissions) {
                            // When a rationale is due, a dialog built from the denied permission
                            // names is shown and no policy is loaded.
                            PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                        }
                    });
                }
            }
        }
    }

}
