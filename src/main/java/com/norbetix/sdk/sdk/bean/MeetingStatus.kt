/*
 * Meeting lifecycle states with integer codes; fromValue maps an unknown code, for example 9, to
 * IDLE.
 */
package com.norbetix.sdk.sdk.bean

/**
 * 会议状态
 */
enum class MeetingStatus(val value: Int) {
    IDLE(0),
    CALLING(1),
    RECEIVE_CALL(2),
    CONFIG(3),
    MEETING(4),
    MEETING_CLOSE(5);

    companion object {
        fun fromValue(value: Int): MeetingStatus = entries.find { it.value == value } ?: IDLE
    }
}
