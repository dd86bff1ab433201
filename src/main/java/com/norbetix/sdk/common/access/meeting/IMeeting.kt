/*
 * Declares the meeting operations the SDK sends to the server: starting and ending a meeting,
 * starting and stopping a recording, joining, and reading detail and capability. Each operation
 * has two overloads with the same parameters: one takes an HttpCallback and returns at once, the
 * other blocks and returns the raw OkHttp Response or throws IOException.
 */
package com.norbetix.sdk.common.access.meeting

import com.norbetix.sdk.common.network.HttpCallback
import okhttp3.Response
import java.io.IOException

interface IMeeting {
    /**
     * 启动会议
     */
    fun startMeeting(roomName: String, userId: String, userName: String, callback: HttpCallback)

    /**
     * 启动会议
     */
    @Throws(IOException::class)
    fun startMeeting(roomName: String, userId: String, userName: String): Response

    /**
     * The recording calls identify the room by roomId, whereas startMeeting takes a roomName.
     */
    fun startRecord(roomId: String, userId: String, callback: HttpCallback)

    @Throws(IOException::class)
    fun startRecord(roomId: String, userId: String): Response

    fun stopRecord(roomId: String, userId: String, callback: HttpCallback)

    @Throws(IOException::class)
    fun stopRecord(roomId: String, userId: String): Response

    fun endMeeting(roomId: String, callback: HttpCallback)

    @Throws(IOException::class)
    fun endMeeting(roomId: String): Response

    /**
     * 加入会议
     */
    fun joinMeeting(roomId: String, userId: String, userName: String, hidden: Boolean,callback: HttpCallback)

    /**
     * 加入会议
     */
    @Throws(IOException::class)
    fun joinMeeting(roomId: String, userId: String, userName: String, hidden: Boolean,): Response

    fun getMeetingDetail(roomId: String, haveParticipant: String, range: String,callback: HttpCallback)

    /**
     * 获取会议详情
     */
    @Throws(IOException::class)
    fun getMeetingDetail(roomId: String, haveParticipant: String, range: String,): Response

    fun getMeetingCapability(callback: HttpCallback)

    /**
     * 获取会议能力
     */
    @Throws(IOException::class)
    fun getMeetingCapability(): Response
}
