/*
 * Holds process-wide SDK settings in a singleton. Builder collects the server URL and logger, and
 * its init copies them into the singleton, records the locale's language code and initializes
 * MMKV. These values stay null until init runs.
 */
package com.norbetix.sdk.common

import android.content.Context

import com.tencent.mmkv.MMKV

object RedWhaleSDKCommon {
    var serverUrl: String? = null
        /**
         * Only code inside the object can assign this, which includes the nested Builder.
         */
        private set
    var logger: ILogger? = null
    var appLanguage: String? = null

    private fun initMeetingSDKCommon(context: Context) {
        MMKV.initialize(context)
    }

    class Builder {
        private var serverUrl: String? = null
        private var logger: ILogger? = null

        /**
         * The lock is on this Builder instance, so separate Builders are not serialized against
         * each other.
         */
        @Synchronized
        fun init(context: Context) {
            RedWhaleSDKCommon.serverUrl = serverUrl
            RedWhaleSDKCommon.logger = logger
            RedWhaleSDKCommon.appLanguage =
                context.resources.configuration.locale
                    .language
            RedWhaleSDKCommon.initMeetingSDKCommon(context)
        }

        fun setServerUrl(serverUrl: String): Builder {
            this.serverUrl = serverUrl
            return this
        }

        fun setLogger(logger: ILogger?): Builder {
            this.logger = logger
            return this
        }
    }
}
