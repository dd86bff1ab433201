package com.norbetix.sdk.react

/**
 * Mirrors the activity's lifecycle. onPictureInPictureModeChanged(false) is also sent just before
 * onDestroy.
 */
interface ReactActivityLifecycleCallback {

    /** 创建 */
    fun onCreate()

    /** 销毁 */
    fun onDestroy()

    /** 恢复 */
    fun onResume()

    /** 暂停 */
    fun onPause()

    /** 建立activity */
    fun onStart()

    /** 停止activity */
    fun onStop()

    /** 用户离开时 */
    fun onUserLeaveHint()

    /** 画中画监听 */
    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean)

}
