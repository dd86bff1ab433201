/*
 * Meeting media kind keyed by a string code; fromValue maps unknown codes to VIDEO.
 */
package com.norbetix.sdk.sdk.bean

/**
 * 会议类型
 */
enum class MeetType(val value: String) {
    VIDEO("video"),
    AUDIO("audio");

    companion object {
        fun fromValue(value: String): MeetType = entries.find { it.value == value } ?: VIDEO
    }
}
