/*
 * Exposes a React Native module through which JavaScript drives the native SDK. Each bridge method
 * logs, returns early once cleanupResources has set the destroyed flag, and then does one of three
 * things: reads or writes shared state on Rwrtc (custom buttons, invite handler, meeting fields,
 * auth callback) or ReactEngine, or posts an EventBus event. JSON strings from JavaScript are
 * parsed with fastjson into User and meeting values. Results go back to JavaScript through
 * Callback arguments as JSON strings. Every bridge method catches its own exceptions, so none
 * reaches the bridge.
 */
package com.norbetix.sdk.react

import android.net.Uri
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.norbetix.sdk.sdk.MeetingNativeEvent
import com.norbetix.sdk.sdk.Rwrtc
import com.norbetix.sdk.sdk.UserSelectCallBack
import com.norbetix.sdk.sdk.bean.MeetType
import com.norbetix.sdk.sdk.bean.MeetingMode
import com.norbetix.sdk.sdk.bean.MeetingStatus
import com.norbetix.sdk.sdk.bean.User
import org.greenrobot.eventbus.EventBus

@ReactModule(name = "RnNativeInterface")
class RnNativeInterface(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Set only by cleanupResources and never cleared. Once true, every bridge method except Logger
     * and TokenExpiration returns without acting.
     */
    private var destroyed = false  // 资源清理标记

    @ReactMethod
    fun CustomButtonClick(id: String) {
        try {
            Rwrtc.logger?.i("[CustomButtonClick] ")
            if(destroyed){
                Rwrtc.logger?.i("[CustomButtonClick] destroyed return")
                return
            }
            // Runs the listener of the first custom button whose id matches. An unknown id, a
            // missing button list or a button without a listener does nothing.
            Rwrtc.customButtons?.firstOrNull { it.id == id }?.onClickListener?.run()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @ReactMethod
    fun InviteStarted(errorCallback: Callback, addUsersCallback: Callback) {
        try {
            Rwrtc.logger?.i("[InviteStarted] ")
            if(destroyed){
                Rwrtc.logger?.i("[InviteStarted] destroyed return")
                return
            }
            // Hands user selection to the host's invite handler. A cancel passes its message to
            // errorCallback, and a selection goes to addUsersCallback as one JSON array string. If
            // no handler is set, neither callback is invoked.
            Rwrtc.inviteUser?.inviteUser(object : UserSelectCallBack {
                override fun cancel(message: String) {
                    errorCallback(message)
                }

                override fun userSelected(users: List<User>) {

                    val selected = JSONArray()

                    users.forEach {
                        val map = JSONObject()
                        map["userId"] = it.userId
                        map["userName"] = it.userName
                        map["openId"] = it.openId
                        var userAvatar = it.avatar
                        // Avatars starting with "http" are reduced to their URI path, so a URL
                        // ending in /img/a.png becomes /img/a.png. A null path becomes an empty
                        // string, and other values pass through unchanged.
                        if (!userAvatar.isNullOrEmpty() && userAvatar.startsWith("http")) {
                            userAvatar = Uri.parse(userAvatar).path ?: ""
                        }
                        map["avatar"] = userAvatar
                        selected.add(map)
                    }

                    Rwrtc.logger?.i("[InviteStarted] select users is ： ${selected.toJSONString()}")

                    addUsersCallback(selected.toJSONString())
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @ReactMethod
    fun Logger(level: String, message: String) {
        try {

            "Logger level is : $level, message is : $message"

            // Including the instance hash code lets log lines from different module instances be
            // told apart.
            val logger = "ReactNativeJS console: $message, hashcode is ${hashCode()}"

            // Levels map to the logger methods by name, and any unrecognised level is logged as an
            // error.
            when (level) {
                "info" -> {
                    Rwrtc.logger?.i(logger)
                }

                "warn" -> {
                    Rwrtc.logger?.w(logger)
                }

                "debug" -> {
                    Rwrtc.logger?.d(logger)
                }

                "error" -> {
                    Rwrtc.logger?.e(logger)
                }
                else -> {
                    Rwrtc.logger?.e(logger)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @ReactMethod
    fun UpdateMeeting(param: String) {
        try {

            Rwrtc.logger?.i("[UpdateMeeting] param is : $param")

            if(destroyed){
                Rwrtc.logger?.i("[UpdateMeeting] destroyed return")
                return
            }

            // Each key is optional, and only present keys overwrite Rwrtc.meeting fields. They are
            // applied in this order, so an exception partway (a malformed param, or an ext key
            // whose value is null) leaves earlier fields set and later ones unchanged.
            val jsonObject = JSON.parseObject(param)

            if (jsonObject.containsKey("user")) {
                val userObject = jsonObject.getJSONObject("user")
                // A user key whose value is null leaves the current user as it is.
                userObject?.let {
                    val userName = it.getString("userName")
                    val avatar = it.getString("avatar")
                    val userId = it.getString("userId")
                    val openId = it.getString("openId")
                    val user = User(userId, userName, avatar, openId)
                    Rwrtc.meeting.user = user
                }
            }

            if (jsonObject.containsKey("type")) {
                val type = jsonObject.getString("type")
                Rwrtc.meeting.type = MeetType.fromValue(type)
            }

            if (jsonObject.containsKey("mode")) {
                val mode = jsonObject.getString("mode")
                Rwrtc.meeting.mode = MeetingMode.fromValue(mode)
            }

            if (jsonObject.containsKey("ext")) {
                val ext = jsonObject.getJSONObject("ext")
                Rwrtc.meeting.ext = ext.toJSONString()
            }

            if (jsonObject.containsKey("roomId")) {
                val roomId = jsonObject.getString("roomId")
                Rwrtc.meeting.roomId = roomId
            }

            if (jsonObject.containsKey("roomName")) {
                val roomName = jsonObject.getString("roomName")
                Rwrtc.meeting.roomName = roomName
            }

            if (jsonObject.containsKey("meetingData")) {
                val meetingData = jsonObject.getString("meetingData")
                Rwrtc.meeting.meetingData = meetingData
            }

            if (jsonObject.containsKey("meetingStatus")) {
                // getIntValue yields 0 when the value is null.
                Rwrtc.meeting.meetingStatus =
                    MeetingStatus.fromValue(jsonObject.getIntValue("meetingStatus"))
            }

        } catch (e: Exception) {
            Rwrtc.logger?.e("[UpdateMeeting] failed: ${e.message}")
            e.printStackTrace()
        }
    }


    @ReactMethod
    fun UpdateMeetingParticipants(param: String) {
        try {

            Rwrtc.logger?.i("[UpdateMeetingParticipants] param is : $param")

            if(destroyed){
                Rwrtc.logger?.i("[UpdateMeetingParticipants] destroyed return")
                return
            }

            // Builds a complete new list and assigns it only after every element is read. A
            // failing element therefore leaves the previous participants in place, while an empty
            // array clears them.
            val array = JSON.parseArray(param)
            val participants = mutableListOf<User>()
            for (index in 0 until array.size) {
                val userObject = array.getJSONObject(index)
                val userId = userObject.getString("userId")
                val userName = userObject.getString("userName")
                val avatar = userObject.getString("avatar")
                val openId = userObject.getString("openId")
                participants.add(User(userId, userName, avatar, openId))
            }
            Rwrtc.meeting.participants = participants
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @ReactMethod
    fun PopGesture(status:Int){
        try{
            Rwrtc.logger?.i("[PopGesture] ")
            if(destroyed){
                Rwrtc.logger?.i("[PopGesture] destroyed return")
                return
            }
            // Stores the status from JavaScript unchanged in the shared ReactEngine.popGesture.
            ReactEngine.popGesture = status
        }catch (_:Exception){

        }
    }

    @ReactMethod
    fun TokenExpiration(msg:String){
        try{
            // Has no destroyed check, so the message reaches Rwrtc.authErrorCallback even after
            // cleanupResources.
            Rwrtc.authErrorCallback(msg)
        }catch (_:Exception){

        }
    }



    @ReactMethod
    fun SwitchToPicInPic(){
        try{
            Rwrtc.logger?.i("[SwitchToPicInPic] ")
            if(destroyed){
                Rwrtc.logger?.i("[SwitchToPicInPic] destroyed return")
                return
            }
            // Requests window minimisation by posting an event on the default EventBus, leaving
            // the response to its subscribers.
            EventBus.getDefault().post(MeetingNativeEvent("native_event_window_minimize"))
        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    /**
     * Called from outside the bridge to retire this instance. It only sets the flag and releases
     * nothing itself.
     */
    fun cleanupResources() {
        try {
            Rwrtc.logger?.i("[cleanupResources], hashcode is ${hashCode()}")
            // 标记为已销毁，阻止后续使用
            destroyed = true
        } catch (e: Exception) {
            // 忽略清理异常
        }
    }

    override fun getName(): String {
        return "RnNativeInterface"
    }

}
