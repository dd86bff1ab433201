package com.norbetix.sdk.common.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object OkHttpClientProvider {
    /**
     * Built lazily on first access, then one instance is shared by all callers.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .k(30, TimeUnit.SECONDS)
                .j0(30, TimeUnit.SECONDS)
                .R0(30, TimeUnit.SECONDS)
                .f()
    }
}
