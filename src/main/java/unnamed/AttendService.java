package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.attendance.model.bean.AttendInfo;
import com.welbefen.kit.attendance.model.bean.PolicyInfo;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

/**
 * The attendance policy rules and the server calls of automatic check-in: the policy from the
 * state path and the punch.
 */
final class AttendService {

    private AttendService() {
    }

    /**
     * Inside the policy's range: anywhere when the place is unlimited, else within the range
     * (metres) of one of the policy's places.
     */
    static boolean isInRange(PolicyInfo.Policy policy, MXLocationData location) {
        if (policy == null || location == null) {
            return false;
        }
        if (policy.isPlaceUnLimit()) {
            return true;
        }
        List<PolicyInfo.Place> places = policy.getPlaceList();
        if (places == null) {
            return false;
        }
        for (PolicyInfo.Place place : places) {
            double distance = AttendUtils.distanceMeters(location.getMXLatitude(), location.getMXLongitide(),
                    place.getLat(), place.getLon());
            if (distance <= place.getRange()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A check-in is due when the policy asks for one and today is no rest day.
     */
    static boolean canCheckIn(PolicyInfo.Policy policy) {
        return policy != null && policy.isNeedCheckIn() && !policy.isRest();
    }

    /**
     * Whether the Wi-Fi BSSID is one of the policy's access points (MAC addresses, any case).
     */
    static boolean isWifiMatched(PolicyInfo.Policy policy, String bssid) {
        if (policy == null || bssid == null || policy.getWifiInfoList() == null) {
            return false;
        }
        for (PolicyInfo.WifiInfo wifi : policy.getWifiInfoList()) {
            if (bssid.equalsIgnoreCase(wifi.getMacAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the current policy as a PolicyInfo.
     */
    static void fetchPolicy(Context context, final MXCommonCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setParams(null);
        builder.setPath(AttendanceConstants.STATE_PATH);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object result) {
                mCallBack.success(result == null ? null : JSON.parseObject(JSON.toJSONString(result), PolicyInfo.class));
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(wrap(context, callBack));
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Punches with the location or Wi-Fi of the attendance info; the server's reply is reported.
     */
    static void checkIn(Context context, AttendInfo attendInfo, final MXCommonCallBack callBack) {
        JSONObject body = new JSONObject();
        body.put("isAutomatic", attendInfo.isAutomatic());
        body.put("latitude", attendInfo.getLatitude());
        body.put("longitude", attendInfo.getLongitude());
        body.put("wifiMacAddress", attendInfo.getWifiMacAddress());
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setParams(null);
        builder.setPath(AttendanceConstants.PUNCH_PATH);
        builder.setContentType("application/json");
        builder.setBody(body.toJSONString());
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object result) {
                mCallBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(wrap(context, callBack));
        new RequestExecutor(apiCallback).execute(builder);
    }

    private static WBViewCallBack wrap(Context context, final MXCommonCallBack callBack) {
        return new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
                callBack.onSuccess(result);
            }

            @Override
            public void failure(MXError error) {
                callBack.mxError(error);
            }
        };
    }
}
