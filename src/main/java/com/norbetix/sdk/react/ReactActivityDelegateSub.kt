/*
 * Gives the activity's delegate its own ReactNativeHost, which loads the "index" module without
 * developer support. The host's package list holds the autolinked packages plus the shared
 * interface package and ReactUtilsPackage.
 */
package com.norbetix.sdk.react

import android.os.Bundle
import com.facebook.react.PackageList
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.modules.network.OkHttpClientProvider
import unnamed.ReactUtilsPackage

class ReactActivityDelegateSub(activity: ReactActivity, mainComponentName: String?) :
    ReactActivityDelegate(activity, mainComponentName) {
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(plainActivity.application) {

        override fun getJSMainModuleName(): String {
            return "index"
        }

        override fun getUseDeveloperSupport(): Boolean {
            return false;
        }

        override fun getPackages(): MutableList<ReactPackage> {
            val packages: MutableList<ReactPackage> = PackageList(this).packages.toMutableList()
            //加入自定义Package
            ReactEngine.reactNativeInterfacePackage?.let {
                packages.add(it)
            }
            packages.add(ReactUtilsPackage())
            return packages
        }
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // After the superclass's onCreate, React Native networking gets a factory that builds each
        // client from OkHttpClientProvider's default builder.
        super.onCreate(savedInstanceState)
        //react native网络请求
        OkHttpClientProvider.setOkHttpClientFactory { OkHttpClientProvider.createClientBuilder().build() }
    }
}
