package com.norbetix.sdk.common.access.user

import com.norbetix.sdk.common.network.HttpCallback
import java.io.IOException
import unnamed.t73

/**
 * Blocking variants throw IOException and return the raw response; callback variants report
 * through HttpCallback.
 */
interface IUser {
    @Throws(IOException::class)
    fun getCurrentUser(): t73
    fun getCurrentUser(callback: HttpCallback)

    @Throws(IOException::class)
    fun getUserStatus(): t73
    fun getUserStatus(callback: HttpCallback)

    fun busy(roomId:String,callback: HttpCallback)

    fun leave(roomId:String,callback: HttpCallback)
}
