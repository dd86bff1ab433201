/*
 * Serializable value pairing a roomId with a userId; equality compares both.
 */
package com.norbetix.sdk.common.bean

import java.io.Serializable

data class RoomInfo(
    val roomId: String,
    val userId: String,
) : Serializable
