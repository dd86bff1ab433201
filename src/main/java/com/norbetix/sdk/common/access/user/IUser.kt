/*
 * Declares user operations: current-user and status lookups, each offered both as a blocking call
 * returning an OkHttp Response (may throw IOException) and as a callback call, plus callback-only
 * busy and leave for a room.
 */
package com.norbetix.sdk.common.access.user

import com.norbetix.sdk.common.network.HttpCallback
import java.io.IOException
import okhttp3.Response

interface IUser {
    @Throws(IOException::class)
    fun getCurrentUser(): Response
    fun getCurrentUser(callback: HttpCallback)

    @Throws(IOException::class)
    fun getUserStatus(): Response
    fun getUserStatus(callback: HttpCallback)

    fun busy(roomId:String,callback: HttpCallback)

    fun leave(roomId:String,callback: HttpCallback)
}
