/*
 * Login contract with an asynchronous login and two logouts: one blocking that returns the raw
 * Response, and one asynchronous.
 */
package com.norbetix.sdk.common.access.login

import com.norbetix.sdk.common.network.HttpCallback
import okhttp3.Response
import java.io.IOException

interface ILogin {

    fun login(loginName: String, verification: String, grantType: String, callback: HttpCallback)

    @Throws(IOException::class)
    fun logout(): Response

    fun logout(callback: HttpCallback)
}
