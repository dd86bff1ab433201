/*
 * Turns a finished OkHttp call into an HttpCallback result by checking the HTTP status first and
 * then the code field of the JSON body. Only HTTP 200 with body code 200 counts as success, and
 * body code 401 reaches callers as AuthErrorException.
 */
package com.norbetix.sdk.common.access

import com.google.gson.Gson
import com.norbetix.sdk.common.RedWhaleSDKCommon
import com.norbetix.sdk.common.network.HttpCallback
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

abstract class BaseAccess {

    @Throws(IOException::class)
    fun handelHttpResponse(call: Call, response: Response, callback: HttpCallback) {
        if (response.code != 200) {
            RedWhaleSDKCommon.logger?.d("request  ${call.request()} " +
                    "response Code is ${response.code} " +
                    "\nresponse Message is ${response.message} ")
            response.body?.close()
            callback.onFailure(IOException("error code is ${response.code}, msg is ${response.message}"))
        }else {
            // When there is no body, this fallback JSON parses to code 1000 and ends in the else
            // branch with "http body is empty".
            val result = response.body?.string() ?: "{\n" +
                    "    \"code\": \"1000\",\n" +
                    "    \"msg\": \"http body is empty\"\n" +
                    "}"

            RedWhaleSDKCommon.logger?.d("request  ${call.request()} " +
                    "response Code is ${response.code} " +
                    "\nresponse body is $result ")

            val httpResult = Gson().fromJson(result, HttpResult::class.java)
            // Example: HTTP 200 with {"code":401,"msg":"expired"} gives
            // onFailure(AuthErrorException("expired")), while HTTP 500 is handled above and never
            // gets here.
            when (httpResult.code) {
                200 -> {
                    callback.onSuccess(response.code, result)
                }
                401 -> {
                    callback.onFailure(AuthErrorException(httpResult.msg))
                }
                else -> {
                    callback.onFailure(java.lang.Exception(httpResult.msg))
                }
            }
        }
    }
}
