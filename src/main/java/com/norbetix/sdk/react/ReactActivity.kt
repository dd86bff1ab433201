/*
 * Hosts the meeting's React Native screen. It builds its own ReactInstanceManager, mounts the
 * "minmeeting" component and passes each lifecycle step to Rwrtc.reactLifecycleCallback and to the
 * instance manager. Native requests arrive through EventBus and the meeting-status subscription,
 * and the activity answers by coming to the front, entering picture-in-picture or closing. The
 * stopCalled flag ties onStop, onResume and the picture-in-picture callback together.
 */
package com.norbetix.sdk.react

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.KeyEvent
import com.facebook.react.PackageList
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.soloader.SoLoader
import com.norbetix.sdk.sdk.MeetingNativeEvent
import com.norbetix.sdk.sdk.Rwrtc
import com.norbetix.sdk.sdk.bean.MeetingStatus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * RN Activity
 */
class ReactActivity : com.facebook.react.ReactActivity(), DefaultHardwareBackBtnHandler{

    /** native 和 RN 通讯桥 */
    private var mReactInstanceManager: ReactInstanceManager? = null

    /** RN 根视图 */
    private var mReactRootView: ReactRootView? = null

    /** 是否调用onStop */
    private var stopCalled = false

    /**
     * SoLoader is initialised before the ReactRootView and instance manager are created, since
     * React Native needs its native libraries loaded. The manager reads the bundled
     * index.android.bundle asset, has developer support off and starts in the RESUMED state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Rwrtc.reactLifecycleCallback?.onCreate()
        //全局注册 SOLoader
        SoLoader.init(this, false)
        EventBus.getDefault().register(this)
        mReactRootView = ReactRootView(this)
        val packages: MutableList<ReactPackage> = PackageList(application).packages
        //加入自定义Package
        ReactEngine.reactNativeInterfacePackage?.let {
            packages.add(it)
        }
        mReactInstanceManager = ReactInstanceManager.builder()
            .setApplication(application)
            .setCurrentActivity(this)
            .setBundleAssetName("index.android.bundle")
            .setJSMainModulePath("index")
            .addPackages(packages)
            .setUseDeveloperSupport(false)
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .build()

        val intent = intent
        val extras = intent.extras
        // Intent extras become the initial props of the "minmeeting" component, and a launch
        // without extras passes null.
        mReactRootView?.startReactApplication(mReactInstanceManager, "minmeeting", extras)
        setContentView(mReactRootView)
        // A MEETING_CLOSE status finishes the activity and removes its task through closeMeeting,
        // and every other status is ignored here.
        Rwrtc.meeting.subscribeMeetingStatus {
            if (it == MeetingStatus.MEETING_CLOSE) {
                Rwrtc.logger?.i("[ReactActivity] [subscribeMeetingStatus] receive MEETING_CLOSE event, close meeting")
                closeMeeting()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Rwrtc.logger?.i("[ReactActivity] [onResume]")
        Rwrtc.reactLifecycleCallback?.onResume()
        mReactInstanceManager?.onHostResume(this, this)
        // Resuming clears stopCalled, so a later exit from picture-in-picture counts as restoring
        // the window rather than leaving the meeting.
        stopCalled = false
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        Rwrtc.logger?.i("[ReactActivity] [onPictureInPictureModeChanged] isInPictureInPictureMode is $isInPictureInPictureMode")
        Rwrtc.reactLifecycleCallback?.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // 当退出画中画，并且已经调用了onStop,表示退出整个会议
        if (!isInPictureInPictureMode) {
            // Example: on Android 11+ in picture-in-picture, onStop sets stopCalled, and if the
            // mode then turns off with no onResume in between, RN gets "exit" and the meeting
            // closes. If onResume ran first, stopCalled is false and RN gets "picInPic" with
            // "false".
            if (stopCalled) {
                Rwrtc.logger?.i("[ReactActivity] Native -> RN, send exit event")
                ReactEngine.sendEventToReactNative("exit", "")
                closeMeeting()
            } else {
                Rwrtc.logger?.i("[ReactActivity] Native -> RN, send picInPic event， minimize： false")
                ReactEngine.sendEventToReactNative("picInPic", "false")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Rwrtc.logger?.i("[ReactActivity] [onPause]")
        Rwrtc.reactLifecycleCallback?.onPause()
        mReactInstanceManager?.onHostPause(this)
    }

    @SuppressLint("VisibleForTests")
    override fun onDestroy() {
        super.onDestroy()
        Rwrtc.logger?.i("[ReactActivity] [onDestroy] start")
        // The RnNativeInterface module is fetched from the current context before onHostDestroy
        // and destroy tear the instance down, and the cleanup is skipped when no context exists.
        val reactContext = mReactInstanceManager?.currentReactContext
        reactContext?.getNativeModule(RnNativeInterface::class.java)?.cleanupResources()
        // The callback hears that picture-in-picture has ended before onDestroy, even if the
        // activity is destroyed while still in the small window.
        Rwrtc.reactLifecycleCallback?.onPictureInPictureModeChanged(false)
        Rwrtc.reactLifecycleCallback?.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        Rwrtc.meeting.init()
        mReactInstanceManager?.onHostDestroy(this)
        mReactRootView?.unmountReactApplication()
        mReactInstanceManager?.destroy()
        Rwrtc.logger?.i("[ReactActivity] [onDestroy] end")
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return ReactActivityDelegateSub(this, mainComponentName)
    }

    override fun onBackPressed() {
        // When an instance manager exists, the back press goes to it so RN can handle it, and
        // otherwise the default behaviour runs.
        if (mReactInstanceManager != null) {
            mReactInstanceManager?.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Configuration changes are sent out as a broadcast with the action
        // "onConfigurationChanged" and the new Configuration under the "newConfig" extra.
        val intent = Intent("onConfigurationChanged")
        intent.putExtra("newConfig", newConfig)
        this.sendBroadcast(intent)
    }

    override fun onStart() {
        super.onStart()
        Rwrtc.logger?.i("[ReactActivity] [onStart]")
        Rwrtc.reactLifecycleCallback?.onStart()
    }

    override fun onStop() {
        super.onStop()
        Rwrtc.logger?.i("[ReactActivity] [onStop]")
        Rwrtc.reactLifecycleCallback?.onStop()
        // stopCalled is set only on Android 11 and later while in picture-in-picture, so on older
        // versions it stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isInPictureInPictureMode) {
            stopCalled = true
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        Rwrtc.logger?.i("[ReactActivity] [onUserLeaveHint]")
        Rwrtc.reactLifecycleCallback?.onUserLeaveHint()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMeetingEvent(event: MeetingNativeEvent) {
        // Events arrive on the main thread, and any name other than the three below is ignored.
        // "native_event_resume" uses FLAG_ACTIVITY_REORDER_TO_FRONT to bring a running instance
        // forward instead of stacking a new one.
        when (event.event) {
            "native_event_resume" -> {
                val intent = Intent(this, ReactActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
            "native_event_window_minimize" -> {
                enterPicInPicMode()
            }
            "native_event_finish" -> {
                Rwrtc.logger?.i("[ReactActivity] Native -> RN, send exit event")
                ReactEngine.sendEventToReactNative("exit", "")
                closeMeeting()
            }
        }
    }

    /**
     * 用户按键事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Only while music is playing, the volume keys are consumed and change the music stream
        // with the system volume UI. Otherwise they fall through to the checks below.
        if (mAudioManager.isMusicActive) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    //调高手机声音，音乐播放的时候。
                    mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI
                    )
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    //降低手机声音，音乐播放的时候。
                    mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI
                    )
                    return true
                }
            }
        }
        // A popGesture of 0 keeps the default key handling. Any other value, including the initial
        // -1, makes the back key try to enter picture-in-picture, and the key still goes to the
        // superclass afterwards.
        if (ReactEngine.popGesture == 0) {
            return super.onKeyDown(keyCode, event)
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            enterPicInPicMode()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 关闭会议
     */
    private fun closeMeeting() {
        Rwrtc.logger?.i("[ReactActivity] [closeMeeting]")
        // Rwrtc.meeting.init() runs before finishAndRemoveTask. finishAndRemoveTask ends the
        // activity and removes its task from recents, and onDestroy calls init() again.
        Rwrtc.meeting.init()
        finishAndRemoveTask()
    }

    /**
     * 进入画中画模式
     */
    private fun enterPicInPicMode() {
        //判断是否开启画中画
        if (!Rwrtc.minimize) {
            //未开启画中画，执行正常返回
            return
        }

        // Besides returning when minimizing is disabled, the method also returns without acting
        // while the status is CONFIG, on Android below 11, when already in picture-in-picture, or
        // while stopCalled is set.
        if (Rwrtc.meeting.meetingStatus == MeetingStatus.CONFIG) {
            //会议处于设置状态，执行正常返回
            return
        }

        //判断当前系统版本是否大于等于11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //如果当前activity已经处于画中画，则直接返回
            if (isInPictureInPictureMode) {
                return
            }
            //如果stop方法已经被调用过，则直接返回
            if (stopCalled) {
                return
            }
            // The window has a width-to-height ratio of 74:128, taller than wide. RN is sent
            // "picInPic" "true" only after the request is made.
            enterPictureInPictureMode(
                PictureInPictureParams.Builder()
                    .setAspectRatio(Rational(74, 128))
                    .build()
            )
            Rwrtc.logger?.i("[ReactActivity] Native -> RN, send picInPic event， minimize： true")
            ReactEngine.sendEventToReactNative("picInPic", "true")
        }
    }
}
