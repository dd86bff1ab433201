/*
 * Immutable, serializable set of meeting feature flags, plus a demo duration and a color theme
 * string.
 */
package com.norbetix.sdk.common.bean

import java.io.Serializable

data class MeetingCapability(
    val recordSupport: Boolean,
    val speechToTextSupport: Boolean,
    val noiseCancelation: Boolean,
    val demoDuration: Int,
    val colorTheme: String,
    val meetingAI: Boolean,
    val anonymousControlPermission: Boolean
) : Serializable
