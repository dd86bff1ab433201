/*
 * Builds requests for the server's /mgr/v1 user endpoints and sends them through the shared OkHttp
 * client. Each user query comes both as a blocking call returning the raw Response and as an
 * enqueued call reporting to an HttpCallback. Every public method first builds its request in a
 * private builder, which reads RedWhaleSDKCommon.serverUrl, logs the request and adds the custom
 * headers. Async responses go to the inherited handelHttpResponse, and transport failures go
 * straight to callback.onFailure.
 */
package com.norbetix.sdk.common.access.user

import com.norbetix.sdk.common.RedWhaleSDKCommon
import com.norbetix.sdk.common.access.BaseAccess
import com.norbetix.sdk.common.network.HttpCallback
import com.norbetix.sdk.common.network.OkHttpClientProvider
import com.norbetix.sdk.common.network.addCustomHeader
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class User : BaseAccess(),IUser {

    override fun busy(roomId:String,callback: HttpCallback){
        // Posts operation code 4 for this room, and leave differs only by sending 7. A null
        // serverUrl throws IllegalArgumentException here to the caller instead of reaching the
        // callback.
        val request = buildPostUserStatusRequest(roomId, 4)
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object : Callback {
            // OkHttp calls this on its own thread for connection, timeout or cancel failures,
            // while HTTP error statuses still arrive in onResponse.
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                handelHttpResponse(call, response, callback)
            }
        })
    }

    override fun leave(roomId:String,callback: HttpCallback){
        val request = buildPostUserStatusRequest(roomId, 7)
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                handelHttpResponse(call, response, callback)
            }
        })
    }

    @Throws(IOException::class)
    override fun getCurrentUser(): Response {
        val request = buildGetCurrentUserRequest()
        // execute blocks until the response arrives, so it must not run on Android's main thread,
        // and the caller owns the returned Response and must close it.
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }

    override fun getCurrentUser(callback: HttpCallback) {
        val request = buildGetCurrentUserRequest()
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                handelHttpResponse(call, response, callback)
            }
        })
    }

    @Throws(IOException::class)
    override fun getUserStatus(): Response {
        val request = buildPostUserStatusRequest()
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }
    override fun getUserStatus(callback: HttpCallback){
        val request = buildPostUserStatusRequest()
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                handelHttpResponse(call, response, callback)
            }
        })
    }
    /**
     * The status query is a POST, not a GET, to getUserStatus with the empty object {\n} as its
     * body. It shares this name with the room-status overload below, but that overload targets
     * postUserStatus.
     */
    private fun buildPostUserStatusRequest(): Request {
        val serverUrl = RedWhaleSDKCommon.serverUrl ?: throw IllegalArgumentException("ServerUrl is null")
        val url = serverUrl + "/mgr/v1/getUserStatus"
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = "{\n" + "}"
        RedWhaleSDKCommon.logger?.d(
            "request Method is POST\n" +
                    "request url is $url \n" +
                    "request params is $body ")
        val requestBody = body.toRequestBody(mediaType)
        return Request.Builder().url(url).addCustomHeader().post(requestBody).build()
    }

    private fun buildPostUserStatusRequest(roomId:String,operation:Int): Request {
        val serverUrl = RedWhaleSDKCommon.serverUrl ?: throw IllegalArgumentException("ServerUrl is null")
        val url = serverUrl + "/mgr/v1/postUserStatus"
        val mediaType = "application/json; charset=utf-8".toMediaType()
        // Escape the room id so it cannot break out of its JSON string
        val escapedRoomId = roomId.replace("\\", "\\\\").replace("\"", "\\\"")
        // With roomId r1 and operation 4, trimIndent strips the shared indentation and yields
        // {"roomId": "r1", "operation": 4, "clientType": "android"} over five lines. operation is
        // an Int, so it is written unquoted.
        val body = """
            {
                "roomId": "${escapedRoomId}",
                "operation": ${operation},
                "clientType": "android"
            }
        """.trimIndent()
        // Logs the full body, room id included, only when a logger is set; the ?. call skips
        // logging otherwise.
        RedWhaleSDKCommon.logger?.d(
            "request Method is POST\n" +
                    "request url is $url \n" +
                    "request params is $body ")
        val requestBody = body.toRequestBody(mediaType)
        return Request.Builder().url(url).addCustomHeader().post(requestBody).build()
    }

    private fun buildGetCurrentUserRequest(): Request {

        val serverUrl = RedWhaleSDKCommon.serverUrl ?: throw IllegalArgumentException("ServerUrl is null")
        val url = serverUrl + "/mgr/v1/users/current_user"
        RedWhaleSDKCommon.logger?.d(
            "request Method is GET\n" +
                    "request url is $url ")
        // A GET carries no body, so unlike the POST builders this one creates no media type.
        return Request.Builder().url(url).addCustomHeader().get().build()
    }
}
