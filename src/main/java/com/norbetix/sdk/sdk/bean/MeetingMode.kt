/*
 * Single- or multi-party meeting mode by string code; unknown codes default to SINGLE.
 */
package com.norbetix.sdk.sdk.bean

/**
 * 当前会议模式
 */
enum class MeetingMode(val value: String) {
    SINGLE("single"),
    MULTIPLE("multiple");

    companion object {
        fun fromValue(value: String): MeetingMode = entries.find { it.value == value } ?: SINGLE
    }
}
