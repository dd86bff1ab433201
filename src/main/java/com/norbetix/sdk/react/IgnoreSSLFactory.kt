/*
 * Builds the OkHttp client used by React Native's network module, using the platform's default
 * X509 trust manager, no connect, read or write timeouts, and React's cookie jar.
 */
package com.norbetix.sdk.react

import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

class IgnoreSSLFactory : OkHttpClientFactory {
    override fun createNewNetworkModuleClient(): OkHttpClient {
        return try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)
            // first throws if no X509TrustManager is present, and the catch below rewraps that.
            val trustManager = trustManagerFactory.trustManagers
                .first { it is X509TrustManager } as X509TrustManager
            val trustManagers: Array<TrustManager> = arrayOf(trustManager)
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustManagers, SecureRandom())
            val socketFactory: SSLSocketFactory = sslContext.getSocketFactory()
            // A value of 0 disables each of these OkHttp timeouts, so a request can wait
            // indefinitely.
            val builder = OkHttpClient.Builder().connectTimeout(
                0,
                TimeUnit.MILLISECONDS
            ).readTimeout(0, TimeUnit.MILLISECONDS).writeTimeout(0, TimeUnit.MILLISECONDS).cookieJar(ReactCookieJarContainer())
            // OkHttp takes the same trust manager that initialised the SSLContext, so both agree
            // on which certificates are trusted.
            builder.sslSocketFactory(socketFactory, trustManager)
            builder.build()
        } catch (e: Exception) {
            // Any setup failure becomes an unchecked RuntimeException, so no client is returned.
            throw RuntimeException(e)
        }
    }
}
