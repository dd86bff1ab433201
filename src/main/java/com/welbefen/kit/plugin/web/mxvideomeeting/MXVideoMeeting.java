/*
 * Cordova plugin that answers a web page's "getStatus" call with the current meeting's room id and
 * a status flag read from the Rwrtc singleton; any other action, including an empty one, returns
 * false so Cordova treats it as unhandled.
 */
package com.welbefen.kit.plugin.web.mxvideomeeting;

import android.text.TextUtils;

import com.norbetix.sdk.sdk.Rwrtc;
import com.norbetix.sdk.sdk.bean.Meeting;
import com.norbetix.sdk.sdk.bean.MeetingStatus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MXVideoMeeting extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(TextUtils.isEmpty(action)){
            return false;
        }
        if("getStatus".equals(action)){
            JSONObject jsonObject = new JSONObject();
            Meeting meeting = Rwrtc.INSTANCE.getMeeting();
            jsonObject.put("roomId",meeting.getRoomId());
            // Status collapses to two values: 0 when the meeting is IDLE, 1 for any other
            // MeetingStatus.
            jsonObject.put("status",meeting.getMeetingStatus() == MeetingStatus.IDLE ? 0 : 1);
            callbackContext.success(jsonObject);
            return true;
        }
        return false;
    }
}
