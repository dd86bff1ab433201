/*
 * Gives a foreground service task its own React Native host, which runs the packaged "index"
 * module with the app's autolinked packages plus two SDK packages.
 */
package com.norbetix.sdk.react

import com.facebook.react.PackageList
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.supersami.foregroundservice.ForegroundServiceTask
import unnamed.ReactUtilsPackage

class MeetingForegroundServiceTask : ForegroundServiceTask() {

    /**
     * Created lazily, so application is read on first use rather than at construction.
     */
    private val mReactNativeHost: ReactNativeHost by lazy { object : ReactNativeHost(application) {
        /**
         * With developer support off, the JS is loaded from the packaged bundle rather than a dev
         * server.
         */
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getJSMainModuleName(): String = "index"

        override fun getPackages(): List<ReactPackage> {
            // The autolinked list is copied into a mutable list so the two extra packages can be
            // appended.
            return PackageList(this).packages.toMutableList().apply {
                add(ReactEngine.reactNativeInterfacePackage)
                add(ReactUtilsPackage())
            }
        }
    } }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }
}
