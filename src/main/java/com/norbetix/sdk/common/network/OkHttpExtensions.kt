package com.norbetix.sdk.common.network

import com.norbetix.sdk.common.RedWhaleSDKCommon
import com.norbetix.sdk.common.storage.LocalStorage

import unnamed.w63

/**
 * A null appLanguage skips Accept-Language; with no stored session, the receiver returns
 * unchanged.
 */
fun w63.a.addCustomHeader(): w63.a {
    RedWhaleSDKCommon.appLanguage?.run {
        a("Accept-Language", this)
    }

    return LocalStorage.getUserSession()?.run {
        a("Authorization", "Bearer $token")
    } ?: this
}
