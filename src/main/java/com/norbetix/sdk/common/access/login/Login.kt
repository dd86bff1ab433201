/*
 * Sends login and logout POSTs to the configured server through the shared OkHttp client and keeps
 * the user session in LocalStorage in step with the results. Each public method builds its request
 * first, which throws at once when serverUrl is unset. The enqueued callbacks check the HTTP
 * status and then the body's code field. A successful login stores the returned session before
 * notifying the caller, and a successful asynchronous logout clears it.
 */
package com.norbetix.sdk.common.access.login

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.norbetix.sdk.common.AESUtils
import com.norbetix.sdk.common.RedWhaleSDKCommon
import com.norbetix.sdk.common.UserSession
import com.norbetix.sdk.common.access.HttpResult
import com.norbetix.sdk.common.network.HttpCallback
import com.norbetix.sdk.common.network.OkHttpClientProvider
import com.norbetix.sdk.common.network.addCustomHeader
import com.norbetix.sdk.common.storage.LocalStorage
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

class Login : ILogin {
    /**
     * Passed to AESUtils.encrypt together with the per-request nonce when the password is
     * encrypted.
     */
    val IV = "a0fe7c7c98e09e8c"

    /**
     * Builds one of two bodies. A grantType of "token" sends only extraInfo.authorization, and any
     * other grantType sends the credentials with an encrypted password.
     */
    private fun buildLoginRequest(loginName: String, verification: String, grantType: String): Request{
        RedWhaleSDKCommon.serverUrl?.let {
            val url = "${it}/mgr/v1/auth/login"
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val params: String

            if (grantType == "token") {
                val extraInfo = JsonObject()
                extraInfo.addProperty("authorization", verification)
                params = """
                        {
                            "extraInfo": $extraInfo
                        }
                    """.trimIndent()
                // The params carry the authorization token, so they are not logged
                RedWhaleSDKCommon.logger?.d("request Method is POST" +
                        "\nrequest url is $url " +
                        "\nrequest params is [hidden] ")
            } else {
                // This value is sent as the nonce field and is also the second argument to
                // encrypt, so the server receives it alongside the ciphertext.
                val nonce = AESUtils.getRawKey()
                // loginName goes through Gson.toJson, which adds the quotes and escapes it, so a"b
                // becomes "a\"b". The other fields are inserted as they are.
                params = """
                        {
                            "loginName": ${Gson().toJson(loginName)},
                            "clientType": "android",
                            "grantType": "$grantType",
                            "nonce": "$nonce",
                            "password": "${AESUtils.encrypt(IV, nonce, verification)}"   
                        }
                    """.trimIndent()
                // The params carry the key and the encrypted password, so they are not logged
                RedWhaleSDKCommon.logger?.d("request url is $url " +
                        "\nrequest Method is POST " +
                        "request params is [hidden] ")
            }
            val body = params.toRequestBody(mediaType)
            return Request.Builder()
                .addCustomHeader()
                .post(body)
                .url(url)
                .build()
        }
        // Reached only when serverUrl is null, since the return sits inside let. login calls this
        // before enqueueing, so the exception reaches login's caller rather than the callback.
        throw IllegalArgumentException("ServerUrl is null")
    }

    /**
     * Uses the same serverUrl check as buildLoginRequest and sends an empty JSON object as the
     * body.
     */
    private fun buildLogoutRequest(): Request{
        RedWhaleSDKCommon.serverUrl?.let {
            val url = "${it}/mgr/v1/auth/logout"
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val params = "{}"
            RedWhaleSDKCommon.logger?.d("request Method is POST\nrequest url is $url \nrequest params is $params ")
            val body = params.toRequestBody(mediaType)
            return Request.Builder()
                .addCustomHeader()
                .url(url)
                .post(body)
                .build()
        }
        throw IllegalArgumentException("ServerUrl is null")
    }

    /**
     * The callbacks run on OkHttp's dispatcher threads, not on the caller's thread.
     */
    override fun login(loginName: String, verification: String, grantType: String, callback: HttpCallback) {
        val request = buildLoginRequest(loginName, verification, grantType)
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // On a non-200 HTTP status, the response is closed before reporting, and the
                // failure carries only the status message.
                if (response.code != 200) {
                    RedWhaleSDKCommon.logger?.d("request  ${call.request()} " +
                            "response Code is ${response.code} " +
                            "\nresponse Message is ${response.message} ")
                    response.close()
                    callback.onFailure(IOException(response.message))
                    return
                }

                // string() reads and closes the body. When there is no body, this fallback parses
                // to code 1000 and fails with "http body is empty".
                val result = response.body?.string() ?: "{\n" +
                        "    \"code\": \"1000\",\n" +
                        "    \"msg\": \"http body is empty\"\n" +
                        "}"
                // The body holds the session data parsed below, so it is not logged.
                RedWhaleSDKCommon.logger?.d("request  ${call.request()} " +
                        "response Code is ${response.code} " +
                        "\nresponse body is [hidden] ")

                val httpResult = Gson().fromJson(result, HttpResult::class.java)
                // Unlike BaseAccess, a body code of 401 here becomes an IllegalArgumentException
                // like any other non-200 code.
                when (httpResult.code) {
                    200 -> {
                        // The session is saved before onSuccess, so the caller's handler can
                        // already read it from LocalStorage.
                        val userSession = Gson().fromJson(httpResult.data, UserSession::class.java)
                        LocalStorage.saveUserSession(userSession)
                        callback.onSuccess(response.code, result)
                    }
                    else -> {
                        callback.onFailure(IllegalArgumentException(httpResult.msg))
                    }
                }
            }
        })
    }

    /**
     * Returns the raw Response without checking its codes or clearing the stored session, and the
     * caller must close it. It throws IllegalArgumentException when serverUrl is null and
     * IOException when the call fails.
     */
    @Throws(IOException::class)
    override fun logout(): Response {
        val request = buildLogoutRequest()
        return OkHttpClientProvider.okHttpClient.newCall(request).execute()
    }

    override fun logout(callback: HttpCallback) {
        val request = buildLogoutRequest()
        OkHttpClientProvider.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // Uses the same checks as login, except that the body is logged in full here.
                if (response.code != 200) {
                    RedWhaleSDKCommon.logger?.d("request  ${call.request()} " +
                            "response Code is ${response.code} " +
                            "\nresponse Message is ${response.message} ")
                    response.close()
                    callback.onFailure(IOException(response.message))
                    return
                }

                val result = response.body?.string() ?: "{\n" +
                        "    \"code\": \"1000\",\n" +
                        "    \"msg\": \"http body is empty\"\n" +
                        "}"
                RedWhaleSDKCommon.logger?.d("request  ${call.request()} " +
                        "response Code is ${response.code} " +
                        "\nresponse body is $result ")

                val httpResult = Gson().fromJson(result, HttpResult::class.java)
                when (httpResult.code) {
                    200 -> {
                        // The local session is cleared only after body code 200, so any failure
                        // leaves it in place.
                        LocalStorage.clearUserSession()
                        callback.onSuccess(response.code, result)
                    }
                    else -> {
                        callback.onFailure(IllegalArgumentException(httpResult.msg))
                    }
                }
            }
        })
    }
}
