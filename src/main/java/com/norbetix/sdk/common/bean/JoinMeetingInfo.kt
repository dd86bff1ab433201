/*
 * Holds the values for joining a meeting as an immutable data class, which gives value equality,
 * copy and toString. Implementing Serializable lets the whole object be written through Java
 * serialization.
 */
package com.norbetix.sdk.common.bean

import java.io.Serializable

data class JoinMeetingInfo (
    val roomName: String,
    val meetType: String,
    val mode: String,
    val token: String,
    val meeturl: String,
    val meetIntranetUrl: String,
    val userId: String,
    val hostId: String,
    val password: String,
    val nonce: String,
    val autoMute: Boolean,
    val isRecord: Boolean,
    val isMuteAll: String,
    val startedTime: Long,
    val webUrl: String,
    val liveUrl: String,
    val e2eeType: String,
    val e2eeKey: String,
    val liveAllowConnect: Boolean,
    val licenceTrail: Boolean,
    val licenceExpire: Long
) : Serializable
