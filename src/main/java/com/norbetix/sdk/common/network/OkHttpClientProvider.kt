/*
 * Holds one shared OkHttpClient with 30-second connect, read and write timeouts.
 */
package com.norbetix.sdk.common.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object OkHttpClientProvider {
    /**
     * Kotlin's default lazy is synchronized, so the client is built once, on first access.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
    }
}
