/*
 * Receives an HTTP call's status code and body text, or the exception it failed with.
 */
package com.norbetix.sdk.common.network

interface HttpCallback {

    fun onSuccess(responseCode: Int, body: String)

    fun onFailure(e: Exception)
}
