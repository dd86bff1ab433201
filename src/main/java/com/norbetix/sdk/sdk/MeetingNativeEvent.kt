package com.norbetix.sdk.sdk

/**
 * Event posted on the EventBus from native code to the meeting activity, e.g.
 * "native_event_window_minimize", "native_event_resume" or "native_event_finish".
 */
data class MeetingNativeEvent(val event: String)
