/*
 * Lets a web page open the native schedule-creation screen and receive the created schedule as
 * JSON. The jumpScheduleManager action starts MXWebCreateScheduleActivity with the page's date
 * under request code 4096. It also stores a listener bound to that call's CallbackContext.
 * onActivityResult later reads the SCHEDULE_RESULT_DATA extra and passes it to that listener. Only
 * one listener is kept, so a newer call replaces the callback of an earlier one.
 */
package com.welbefen.kit.plugin.web.custom;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.agenda.MXWebCreateScheduleActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.plugin.web.MXWebActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ScheduleCreateListener;

public class MXCustom extends CordovaPlugin {
    private ScheduleCreateListener mScheduleCallback;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        // A null action throws NullPointerException here, because switching on a String
        // dereferences it.
        switch (action) {
            case "jumpScheduleManager":
                skipCreateScheduleActivity(args);
                // The listener is stored even when the screen was not started because there is no
                // activity or the to-do feature is off. In that case no result arrives and the
                // page callback is never completed.
                mScheduleCallback = new ScheduleCreateListener() {
                    @Override
                    public void onCreateSchedule(String schedule) {
                        try {
                            // A result that isn't a JSON object only prints a stack trace, and
                            // nothing is sent to the page.
                            JSONObject jsonObject = new JSONObject(schedule);
                            callbackContext.success(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                return true;
            default:
                //Ignore
                return false;
        }
    }

    private void skipCreateScheduleActivity(JSONArray args) throws JSONException {
        Activity activity = cordova.getActivity();
        if (activity == null || !MXFeatureEngine.getInstance(activity).isTodoListEnable()) {
            return;
        }

        JSONObject jsonObject = args.getJSONObject(0);
        long currentDate = 0;
        if (jsonObject != null) {
            // When args[0] is present, currentDate is required. getLong throws JSONException if it
            // is missing, and execute exits before the listener is set.
            currentDate = jsonObject.getLong("currentDate");
        }
        if (activity instanceof MXWebActivity) {
            ((MXWebActivity) activity).removeLayoutListener();
        }
        Intent intent = new Intent(activity, MXWebCreateScheduleActivity.class);
        intent.putExtra("DATE_PARAM_KEY", currentDate);
        // Passing this plugin as the receiver routes the result to onActivityResult below, and the
        // request code 4096 must match the check there.
        cordova.startActivityForResult(this, intent, 4096);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 4096) {
            String schedule = "";
            if (intent != null) {
                schedule = intent.getStringExtra("SCHEDULE_RESULT_DATA");
            }
            // An empty or absent extra is ignored, and resultCode is not checked.
            if (mScheduleCallback != null && !TextUtils.isEmpty(schedule)) {
                mScheduleCallback.onCreateSchedule(schedule);
            }
        }
    }

}
