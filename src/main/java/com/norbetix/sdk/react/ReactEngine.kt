/*
 * Holds state shared between native code and RN: the popGesture setting read by the activity's key
 * handling, and one RnNativeInterfacePackage instance used by both the activity and the delegate.
 */
package com.norbetix.sdk.react

import com.facebook.react.modules.core.DeviceEventManagerModule
import com.norbetix.sdk.sdk.Rwrtc

/**
 * RN 通讯引擎（用于react与native）
 */
internal object ReactEngine {

    /**
     * 侧滑
     */
    var popGesture = -1

    /**
     * native和RN通讯关卡
     */
    val reactNativeInterfacePackage: RnNativeInterfacePackage? = RnNativeInterfacePackage()

    /**
     * native -> react
     */
    fun sendEventToReactNative(eventName: String, message: String) {
        reactNativeInterfacePackage?.let {
            val reactContext = it.reactContext
            // Events are emitted only while the package's context has an active React instance.
            // Otherwise the event is dropped with no log line.
            if (reactContext?.hasActiveReactInstance() == true) {
                reactContext.getJSModule(
                    DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
                )
                    ?.emit(eventName, message)
                Rwrtc.logger?.i("[ReactEngine] Native -> RN, send eventName is $eventName, message is $message")
            }
        }
    }

}
