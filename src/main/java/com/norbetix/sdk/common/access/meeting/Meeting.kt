/*
 * Implements the meeting calls against the server's /mgr/v1 endpoints. Each operation has a
 * private builder that reads RedWhaleSDKCommon.serverUrl and forms the URL, plus a JSON body for
 * POSTs. It then logs the request and returns an OkHttp Request. The public overloads either
 * execute that request on the calling thread and return the Response, or enqueue it and route the
 * outcome to an HttpCallback. All calls go through the client held by OkHttpClientProvider, and
 * serverUrl must be set before any of them.
 */
package com.norbetix.sdk.common.access.meeting

import com.norbetix.sdk.common.ILogger
import com.norbetix.sdk.common.RedWhaleSDKCommon
import com.norbetix.sdk.common.access.BaseAccess
import com.norbetix.sdk.common.network.HttpCallback
import com.norbetix.sdk.common.network.OkHttpClientProvider
import com.norbetix.sdk.common.network.addCustomHeader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Both overload families share the private builders, so the blocking and callback variants of one
 * operation send an identical request.
 */
internal class Meeting : BaseAccess(), IMeeting {
    val IV = "e1cd3df9a4c14618"

    // POST 结束会议
    private fun buildEndMeetingRequest(roomId: String): Request {
        val serverUrl = RedWhaleSDKCommon.serverUrl
        // require throws IllegalArgumentException when serverUrl is unset. Builders run before
        // execute or enqueue, so even the callback variants throw this directly to the caller
        // instead of reporting it through HttpCallback.onFailure.
        require(serverUrl != null) { "ServerUrl is null" }
        // Plain string concatenation, so Request.Builder.url throws IllegalArgumentException later
        // if the result is not an http or https URL.
        val requestUrl = serverUrl + "/mgr/v1/endMeeting"
        val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
        // The body is built as text. JSONObject.quote wraps each value in quotes and escapes it,
        // so a roomId of a"b becomes "a\"b" and the JSON stays valid. trimIndent only strips the
        // shared leading indentation.
        val params = """
            {
                "roomId": ${JSONObject.quote(roomId)}
            }
        """.trimIndent()
        // Logged only when a logger is set, and the message carries the full request body.
        RedWhaleSDKCommon.logger?.d("request Method is POST\nrequest url is $requestUrl \nrequest params is $params ")
        val body = params.toRequestBody(mediaType)
        return Request.Builder().url(requestUrl).addCustomHeader().post(body).build()
    }

    // 启动会议请求体
    private fun buildStartMeetingRequest(roomName: String, userId: String, userName: String): Request {
        val serverUrl = RedWhaleSDKCommon.serverUrl
        require(serverUrl != null) { "ServerUrl is null" }
        val requestUrl = serverUrl + "/mgr/v1/startMeeting"
        val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
        // Host identity is nested under hostInfo, unlike the join body, where userId and userName
        // sit at the top level.
        val params = """
            {
                "roomName": ${JSONObject.quote(roomName)},
                "hostInfo": {
                    "userName": ${JSONObject.quote(userName)},
                    "userId": ${JSONObject.quote(userId)}
                }
            }
        """.trimIndent()
        // This log line includes the host's userName and userId exactly as sent.
        RedWhaleSDKCommon.logger?.d("request Method is POST\nrequest url is $requestUrl \nrequest params is $params ")
        val body = params.toRequestBody(mediaType)
        return Request.Builder().url(requestUrl).addCustomHeader().post(body).build()
    }

    /**
     * startRecord and stopRecord send the same roomId/userId body and differ only in the endpoint
     * path.
     */
    private fun buildStartRecordRequest(roomId: String, userId: String): Request {
        val serverUrl = RedWhaleSDKCommon.serverUrl
        require(serverUrl != null) { "ServerUrl is null" }
        val requestUrl = serverUrl + "/mgr/v1/startRecord"
        val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
        val params = """
            {
                "roomId": ${JSONObject.quote(roomId)},
                "userId": ${JSONObject.quote(userId)}
            }
        """.trimIndent()
        RedWhaleSDKCommon.logger?.d("request Method is POST\nrequest url is $requestUrl \nrequest params is $params ")
        val body = params.toRequestBody(mediaType)
        return Request.Builder().url(requestUrl).addCustomHeader().post(body).build()
    }

    private fun buildStopRecordRequest(roomId: String, userId: String): Request {
        val serverUrl = RedWhaleSDKCommon.serverUrl
        require(serverUrl != null) { "ServerUrl is null" }
        val requestUrl = serverUrl + "/mgr/v1/stopRecord"
        val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
        val params = """
            {
                "roomId": ${JSONObject.quote(roomId)},
                "userId": ${JSONObject.quote(userId)}
            }
        """.trimIndent()
        RedWhaleSDKCommon.logger?.d("request Method is POST\nrequest url is $requestUrl \nrequest params is $params ")
        val body = params.toRequestBody(mediaType)
        return Request.Builder().url(requestUrl).addCustomHeader().post(body).build()
    }

    // 加入会议请求体
    private fun buildJoinMeetingRequest(roomId: String, userId: String, userName: String, hidden: Boolean): Request {
        val serverUrl = RedWhaleSDKCommon.serverUrl
        require(serverUrl != null) { "ServerUrl is null" }
        val requestUrl = serverUrl + "/mgr/v1/joinRoom"
        val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
        // hidden is interpolated unquoted, so it becomes the JSON literal true or false. isForce
        // is always false and clientType always "android" from this builder.
        val params = """
            {
                "roomId": ${JSONObject.quote(roomId)},
                "userId": ${JSONObject.quote(userId)},
                "userName": ${JSONObject.quote(userName)},
                "isForce": false,
                "hidden": ${hidden},
                "clientType": "android"
            }
        """.trimIndent()
        RedWhaleSDKCommon.logger?.d("request Method is POST\nrequest url is $requestUrl \nrequest params is $params ")
        val body = params.toRequestBody(mediaType)
        val request = Request.Builder().url(requestUrl).addCustomHeader().post(body).build()

        return request
    }

    /**
     * GET with no body or query, so the request depends only on serverUrl and whatever
     * addCustomHeader attaches.
     */
    private fun buildMeetingCapabilityRequest(): Request {
        val serverUrl = RedWhaleSDKCommon.serverUrl
        require(serverUrl != null) { "ServerUrl is null" }
        val requestUrl = serverUrl + "/mgr/v1/getMeetingCapability"
        RedWhaleSDKCommon.logger?.d("request Method is GET\nrequest url is $requestUrl ")
        return Request.Builder().url(requestUrl).addCustomHeader().get().build()
    }

    private fun buildMeetingDetailRequest(roomId: String, haveParticipant: String, range: String): Request {
        val serverUrl = RedWhaleSDKCommon.serverUrl
        require(serverUrl != null) { "ServerUrl is null" }
        // Unlike the POST builders, this parses the URL with toHttpUrl, which throws
        // IllegalArgumentException on a malformed serverUrl. addQueryParameter percent-encodes
        // each value, so a roomId containing & or spaces stays one parameter. haveParticipant and
        // range go through as the given strings.
        val requestUrl = (serverUrl + "/mgr/v1/getMeetingDetail").toHttpUrl().newBuilder()
                .addQueryParameter("roomId", roomId)
                .addQueryParameter("haveParticipant", haveParticipant)
                .addQueryParameter("range", range)
                .build()
        RedWhaleSDKCommon.logger?.d("request Method is GET\nrequest url is $requestUrl ")
        return Request.Builder().url(requestUrl).addCustomHeader().get().build()
    }

    /**
     * Blocking variant: execute runs the request on the calling thread, so on Android it must not
     * be called from the main thread. The caller owns the returned Response and must close it. A
     * non-2xx status is returned, not thrown, while connection or timeout errors throw
     * IOException.
     */
    @Throws(IOException::class)
    override fun endMeeting(roomId: String): Response {
        val request = buildEndMeetingRequest(roomId)
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }

    @Throws(IOException::class)
    override fun startMeeting(roomName: String, userId: String, userName: String, ): Response {
        val request = buildStartMeetingRequest(roomName, userId, userName)
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }

    @Throws(IOException::class)
    override fun startRecord(roomId: String, userId: String): Response {
        val request = buildStartRecordRequest(roomId, userId)
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }

    @Throws(IOException::class)
    override fun stopRecord(roomId: String, userId: String): Response {
        val request = buildStopRecordRequest(roomId, userId)
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }

    @Throws(IOException::class)
    override fun joinMeeting(roomId: String, userId: String, userName: String, hidden: Boolean, ): Response {
        val request = buildJoinMeetingRequest(roomId, userId, userName, hidden)
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }

    @Throws(IOException::class)
    override fun getMeetingCapability(): Response {
        val request = buildMeetingCapabilityRequest()
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }

    @Throws(IOException::class)
    override fun getMeetingDetail(roomId: String, haveParticipant: String, range: String, ): Response {
        val request = buildMeetingDetailRequest(roomId, haveParticipant, range)
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }

    /**
     * Callback variant: enqueue returns at once, and OkHttp invokes the anonymous Callback on its
     * dispatcher thread, so HttpCallback methods run off the caller's thread. Transport failures
     * go straight to callback.onFailure. Every HTTP response, whatever its status, is handed to
     * handelHttpResponse from BaseAccess, which decides how the callback is told.
     */
    override fun endMeeting(roomId: String, callback: HttpCallback) {
        val request = buildEndMeetingRequest(roomId)
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object :
            Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // OkHttp expects the Response delivered to onResponse to be closed by its
                // receiver, so that duty passes into handelHttpResponse.
                handelHttpResponse(call, response, callback)
            }
        })
    }

    /**
     * Same dispatch as endMeeting's callback variant; only the request built differs.
     */
    override fun startMeeting(roomName: String, userId: String, userName: String, callback: HttpCallback) {
        val request = buildStartMeetingRequest(roomName, userId, userName)
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object :
            Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                handelHttpResponse(call, response, callback)
            }
        })
    }

    override fun startRecord(roomId: String, userId: String, callback: HttpCallback) {
        val request = buildStartRecordRequest(roomId, userId)
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object :
            Callback {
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
     * Mirrors startRecord's callback variant apart from the endpoint reached by the builder.
     */
    override fun stopRecord(roomId: String, userId: String, callback: HttpCallback) {
        val request = buildStopRecordRequest(roomId, userId)
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object :
            Callback {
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
     * Failures before sending, such as an unset serverUrl, throw here on the caller's thread; only
     * network errors after enqueue arrive as callback.onFailure.
     */
    override fun joinMeeting(roomId: String, userId: String, userName: String, hidden: Boolean, callback: HttpCallback) {
        val request = buildJoinMeetingRequest(roomId, userId, userName, hidden)
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object :
            Callback {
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
     * The request has no parameters, so repeated calls enqueue identical GETs, each with its own
     * Callback.
     */
    override fun getMeetingCapability(callback: HttpCallback) {
        val request = buildMeetingCapabilityRequest()
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object :
            Callback {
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
     * As with the other callback variants, the result reaches the caller only through
     * handelHttpResponse or onFailure, never as a return value.
     */
    override fun getMeetingDetail(roomId: String, haveParticipant: String, range: String, callback: HttpCallback) {
        val request = buildMeetingDetailRequest(roomId, haveParticipant, range)
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object :
            Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                handelHttpResponse(call, response, callback)
            }
        })
    }
}
