/*
 * Registers RnNativeInterface with React Native. Each createNativeModules call builds a new module
 * for the given context and keeps that context, and no view managers are supplied.
 */
package com.norbetix.sdk.react

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class RnNativeInterfacePackage : ReactPackage {

    /**
     * Holds the context from the latest createNativeModules call, and is null before the first.
     */
    var reactContext: ReactApplicationContext? = null

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val nativeModules: MutableList<NativeModule> = mutableListOf()
        nativeModules.add(RnNativeInterface(reactContext))
        this.reactContext = reactContext
        return nativeModules
    }

    override fun createViewManagers(context: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return mutableListOf()
    }



}
