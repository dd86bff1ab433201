/*
 * Forwards phone calls that start during a meeting to React Native as a phoneCallStarted event.
 * onReceive drops broadcasts with no action and every broadcast while the Rwrtc meeting status is
 * IDLE. An outgoing-call action is reported at once; any other action is reported only when the
 * telephony call state is off-hook.
 */
package com.norbetix.sdk.sdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.norbetix.sdk.react.ReactEngine
import com.norbetix.sdk.sdk.Rwrtc
import com.norbetix.sdk.sdk.bean.MeetingStatus

/**
 * Telephone broadcast receiver.
 */
class PhoneCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action == null) {
            return
        }

        val action = intent.action
        Rwrtc.logger?.i("[PhoneCallReceiver] action is $action")

        // The action is logged before this check, so broadcasts are logged even when no meeting is
        // active.
        if (Rwrtc.meeting.meetingStatus == MeetingStatus.IDLE) {
            return
        }

        if (action == Intent.ACTION_NEW_OUTGOING_CALL) {
            Rwrtc.logger?.i("[PhoneCallReceiver] outgoing call, so end")
            ReactEngine.sendEventToReactNative("phoneCallStarted", "")
            Rwrtc.logger?.i("[PhoneCallReceiver] Native -> RN, send phoneCallStarted event")
        } else {
            // incoming call
            if (telephoneCallOffHook(context)) {
                Rwrtc.logger?.i("[PhoneCallReceiver] incoming call and device call state: off-hook, so end")
                ReactEngine.sendEventToReactNative("phoneCallStarted", "")
                Rwrtc.logger?.i("[PhoneCallReceiver] Native -> RN, send phoneCallStarted event")
            }
        }
    }

    /**
     * whether the device telephone is off-hook.
     */
    private fun telephoneCallOffHook(context: Context?): Boolean {
        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.callState
    }
}
