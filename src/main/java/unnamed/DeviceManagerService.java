/*
 * Sends device-manager requests built with RequestBuilder2 through RequestExecutor, each with a
 * fresh ApiCallback that relays the outcome to the caller's WBViewCallBack. Listing turns the
 * response into DeviceManager objects; rename and delete share one helper that passes the response
 * through. Each call builds its own request and callback, so calls share no state.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's logged-in devices: list them, rename one, remove one.
 */
public class DeviceManagerService {

    /** Hands the devices to the callback as a List of DeviceManager (empty when there are none). */
    public void getDevices(WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setInterface(MXInterface.DEVICE_MANAGER);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object obj) {
                // The response may be a bare array or an object wrapping one; any other type
                // leaves array null and yields an empty list.
                JSONArray array = null;
                if (obj instanceof JSONArray) {
                    array = (JSONArray) obj;
                } else if (obj instanceof JSONObject) {
                    JSONObject json = (JSONObject) obj;
                    // When "devices" is present it is used; otherwise "data" is tried, and a
                    // missing key gives null.
                    array = json.containsKey("devices") ? json.getJSONArray("devices") : json.getJSONArray("data");
                }
                List<DeviceManager> devices = new ArrayList<>();
                if (array != null) {
                    // The array is turned back into JSON text so fastjson maps each element onto
                    // DeviceManager.
                    devices.addAll(JSON.parseArray(array.toJSONString(), DeviceManager.class));
                }
                this.mCallBack.success(devices);
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /** The callback gets the response body unchanged. */
    public void deleteDevice(int deviceId, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.DELETE);
        // The device id goes into the endpoint path through insertParam rather than into the
        // request parameters.
        builder.setInterface(MXInterface.DEVICE_MANAGER_DELETE.insertParam(String.valueOf(deviceId)));
        execute(builder, callBack);
    }

    /** Sends the new name as device_name; the callback gets the updated device's JSON. */
    public void updateDeviceName(int deviceId, String deviceName, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.PUT);
        builder.setInterface(MXInterface.DEVICE_MANAGER_UPDATE.insertParam(String.valueOf(deviceId)));
        List<NameValuePair> params = new ArrayList<>();
        // The new name is sent as the single form parameter device_name.
        params.add(new BasicNameValuePair("device_name", deviceName));
        builder.setParams(params);
        execute(builder, callBack);
    }

    private void execute(RequestBuilder2 builder, WBViewCallBack callBack) {
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object obj) {
                // A null body becomes an empty string, so the caller's success handler never
                // receives null.
                this.mCallBack.success(obj == null ? "" : obj);
            }

            @Override
            public void failure(MXError error) {
                this.mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }
}
