/*
 * Adapts the app's location service to the kit's MXLocationProvider contract. getLocationContent
 * asks LocationService for one fix and turns the resulting LocationResult into a single call on
 * the caller's MXCommonCallBack. A successful fix becomes an MXLocationData through
 * deliverLocation when postResult is true, or otherwise a ScheduleUpLoadPO carrying longitude and
 * latitude parameters. A failed fix becomes mxError. The constructor's Context is used both for
 * the location request and for the fallback error string.
 */
package com.welbefen.client.location.callBack;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.client.R;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.api.bean.ScheduleUpLoadPO;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXLocationProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.LocationService;

public class ClientLocationProvider implements MXLocationProvider {


    /**
     * Kept for the object's lifetime; needed when the request is made and again when the callback
     * builds the fallback error text.
     */
    private Context context;

    public ClientLocationProvider(Context context){
        this.context = context;
    }

    /**
     * postResult picks the success payload: true yields MXLocationData with the address, false
     * yields name-value parameters without the address.
     */
    @Override
    public void getLocationContent(final MXCommonCallBack mxCommonCallBack, final boolean postResult) {
        LocationService.getInstance().requestLocation(context, new OnceLocationCallBack() {
            @Override
            public void onLocationChanged(LocationResult locationResult) {
                // A null result ends here without any callback, so the caller gets neither
                // onSuccess nor mxError.
                if (locationResult == null) {
                    return;
                }
                if (locationResult.isSuccess()) {
                    if (postResult) {
                        deliverLocation(locationResult, mxCommonCallBack);
                    } else {
                        // A null callback still triggers the location request, but its result is
                        // dropped.
                        if (mxCommonCallBack != null) {
                            ScheduleUpLoadPO scheduleUpLoadPO = new ScheduleUpLoadPO();
                            List<NameValuePair> params = new ArrayList<>();
                            // Coordinates are sent as decimal text from String.valueOf(double),
                            // for example 116.4 becomes "116.4".
                            params.add(new BasicNameValuePair("longitude", String.valueOf(locationResult.getLongitude())));
                            params.add(new BasicNameValuePair("latitude", String.valueOf(locationResult.getLatitude())));
                            scheduleUpLoadPO.setParams(params);
                            mxCommonCallBack.onSuccess(scheduleUpLoadPO);
                        }
                    }
                } else {
                    if (mxCommonCallBack != null) {
                        // The result's own message wins; a null or empty message falls back to the
                        // localized location_fail string.
                        if (!TextUtils.isEmpty(locationResult.getErrorMsg())){
                            mxCommonCallBack.mxError(locationResult.getErrorMsg());
                        } else {
                            mxCommonCallBack.mxError(context.getString(R.string.location_fail));
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies address, longitude and latitude into the kit's bean. The address may be null when the
     * result was built without one.
     */
    private void deliverLocation(LocationResult result, MXCommonCallBack mxCommonCallBack) {
        MXLocationData mxLocationData = new MXLocationData();
        mxLocationData.setMXLocationAddress(result.getAddress());
        mxLocationData.setMXLongitide(result.getLongitude());
        mxLocationData.setMXLatitude(result.getLatitude());
        if (mxCommonCallBack != null) {
            mxCommonCallBack.onSuccess(mxLocationData);
        }
    }
}
