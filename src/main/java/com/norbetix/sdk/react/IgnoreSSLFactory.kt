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
import unnamed.nj2

class IgnoreSSLFactory : OkHttpClientFactory {
    override fun createNewNetworkModuleClient(): nj2 {
        return try {
            // Initialising with a null KeyStore loads the platform's default trusted certificates.
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            // first throws if no X509TrustManager exists, and that exception is wrapped below.
            val trustManager = trustManagerFactory.trustManagers
                .first { it is X509TrustManager } as X509TrustManager
            val trustManagers: Array<TrustManager> = arrayOf(trustManager)
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustManagers, SecureRandom())
            val socketFactory: SSLSocketFactory = sslContext.getSocketFactory()
            val builder = nj2.a().k(
                0,
                TimeUnit.MILLISECONDS
            ).j0(0, TimeUnit.MILLISECONDS).R0(0, TimeUnit.MILLISECONDS).o(ReactCookieJarContainer())
            // The socket factory and this trust manager come from the same context, so both apply
            // the same certificate checks.
            builder.Q0(socketFactory, trustManager)
            builder.f()
        } catch (e: Exception) {
            // Any setup failure, including checked security exceptions, surfaces as an unchecked
            // RuntimeException.
            throw RuntimeException(e)
        }
    }
}
