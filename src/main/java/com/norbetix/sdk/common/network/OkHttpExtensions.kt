/*
 * Extends a request builder so that one call adds the language and authorization headers.
 */
package com.norbetix.sdk.common.network

import com.norbetix.sdk.common.RedWhaleSDKCommon
import com.norbetix.sdk.common.storage.LocalStorage

import okhttp3.Request

fun Request.Builder.addCustomHeader(): Request.Builder {
    // With no app language set, no Accept-Language header is added.
    RedWhaleSDKCommon.appLanguage?.run {
        addHeader("Accept-Language", this)
    }

    // addHeader returns the builder itself; with no stored session, the elvis returns the builder
    // unchanged.
    return LocalStorage.getUserSession()?.run {
        addHeader("Authorization", "Bearer $token")
    } ?: this
}
