/*
 * Runs a meeting SDK as a singleton: Builder.init stores the server settings and default user,
 * runs native setup and registers a phone-state receiver, and login and logout go through the User
 * and Login access objects. joinMeeting, startMeeting and startCall each check the phone state and
 * the shared meeting, fill a Bundle, launch ReactActivity, and then move meeting.meetingStatus
 * from IDLE to CONFIG or CALLING. Incoming calls arrive through receiveMeetingData or the status
 * request in startMonitoringIncomingCalls. receiveIncomingCall then refuses them with busy, hands
 * them to an open config page, or starts the response page. joinMeeting, startCall, startMeeting
 * and receiveIncomingCall lock on Rwrtc, and Builder.init should run before any of them, because
 * they read the stored URLs and user.
 */
package com.norbetix.sdk.sdk

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.facebook.soloader.SoLoader
import com.norbetix.sdk.R
import com.norbetix.sdk.common.ILogger
import com.norbetix.sdk.common.RedWhaleSDKCommon
import com.norbetix.sdk.common.access.AccessProvider
import com.norbetix.sdk.common.access.AuthErrorException
import com.norbetix.sdk.common.access.login.ILogin
import com.norbetix.sdk.common.access.user.IUser
import com.norbetix.sdk.common.network.HttpCallback
import com.norbetix.sdk.common.storage.LocalStorage
import com.norbetix.sdk.permission.PermissionEngine
import com.norbetix.sdk.react.ReactActivity
import com.norbetix.sdk.react.ReactActivityLifecycleCallback
import com.norbetix.sdk.react.ReactEngine
import com.norbetix.sdk.sdk.bean.CurrentUserParam
import com.norbetix.sdk.sdk.bean.CustomButton
import com.norbetix.sdk.sdk.bean.InComingResult
import com.norbetix.sdk.sdk.bean.MeetType
import com.norbetix.sdk.sdk.bean.Meeting
import com.norbetix.sdk.sdk.bean.MeetingMode
import com.norbetix.sdk.sdk.bean.MeetingStatus
import com.norbetix.sdk.sdk.bean.RNEntry
import com.norbetix.sdk.sdk.bean.RNPage
import com.norbetix.sdk.sdk.bean.TargetUserParam
import com.norbetix.sdk.sdk.bean.User
import com.norbetix.sdk.sdk.receiver.PhoneCallReceiver
import com.norbetix.sdk.sdk.utils.SystemDateUtils
import com.norbetix.sdk.sdk.utils.UIUtils

import java.util.concurrent.atomic.AtomicBoolean

import org.greenrobot.eventbus.EventBus

import unnamed.br1
import unnamed.nc

object Rwrtc {
    /**
     * The one Meeting shared by every entry point. Its meetingStatus decides whether a meeting or
     * call may start (only from IDLE) and how an incoming call is handled. destroy and a refused
     * incoming call reset it with init().
     */
    internal val meeting = Meeting()

    /**
     * The page receives minimize as true only on API level 30 (Android R) or later. Every bundle
     * builder here sends false below that level, whatever this flag holds.
     */
    internal var minimize = false

    /**
     * Decides whether an incoming call is shown. The default accepts every call and returns
     * currentUserParam as it stands when the lambda runs, so a value set later by Builder.init is
     * still picked up.
     */
    private var enterInComingListener: (meeting: Meeting) -> InComingResult =
        {
            InComingResult(true, currentUserParam)
        }

    /**
     * Here it is only checked for null. When it is set, every launched page gets inviterCapability
     * "true".
     */
    internal var inviteUser: IInviteUser? = null

    /**
     * Serialized by getCustomButtonsJson into the customButtonList extra of every launched page.
     * When it is null, that extra is left out.
     */
    internal var customButtons: List<CustomButton>? = null

    /**
     * Created and registered during Builder.init, and unregistered in destroy.
     */
    private var phoneStateReceiver: PhoneCallReceiver? = null

    /**
     * The default user, set by Builder.init. It is used when a caller or the incoming-call
     * listener supplies no user, and those paths throw IllegalArgumentException if both are null.
     */
    private var currentUserParam: CurrentUserParam? = null

    /**
     * serverUrl, resourceUrl and userAgent are copied in by Builder.init and put unchanged into
     * every launch bundle. Before init they are null, and toJsonString drops them from the JSON
     * form.
     */
    private var serverUrl: String? = null

    private var resourceUrl: String? = null

    private var userAgent: String? = null

    /**
     * Every log call in this object is null-safe, so a null logger just silences logging.
     */
    internal var logger: ILogger? = null

    internal var reactLifecycleCallback: ReactActivityLifecycleCallback? = null

    /**
     * Called with the exception message, or an empty string when it has none. This happens when
     * busy or the status request fails with AuthErrorException. The default does nothing.
     */
    internal var authErrorCallback: (message: String) -> Unit =
        {

        }

    /**
     * Lets only one status request be in flight. compareAndSet sets it before the request and both
     * callbacks clear it, so the next call can poll again after either a failure or a success.
     */
    private val isMonitoring = AtomicBoolean(false)

    /**
     * userAccess and loginAccess are looked up by name when Rwrtc is first accessed, then cast. If
     * the provider returns another type, that first access fails with ClassCastException.
     */
    private val userAccess = AccessProvider.get("User") as IUser

    private val loginAccess = AccessProvider.get("Login") as ILogin

    /**
     * Requested before every meeting action and before an incoming call is handled.
     * READ_PHONE_STATE also gates the call-state checks in isUserPhone and telephoneCallOffHook.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA
    )

    /**
     * Sets the logger both here and in the common module, so SDK and common code write to the same
     * sink. Passing null silences both.
     */
    fun setLogger(logger: ILogger?) {
        this.logger = logger
        RedWhaleSDKCommon.logger = logger
    }


    fun getLogger(): ILogger? {
        return logger
    }

    fun getMeeting(): Meeting {
        return meeting
    }

    /**
     * Called only from Builder.init, after the URLs and user are stored. Native setup runs before
     * any React page can start, and the phone receiver is registered last.
     */
    private fun initMeetingSDK(context: Context) {
        br1.g(context, nc.a())
        // 初始化 SoLoader
        SoLoader.init(context, false)
        // 注册电话状态监听器
        registerPhoneStateReceiver(context)
    }


    /**
     * The receiver is registered on the context given to Builder.init, so destroy must get a
     * context that can unregister it.
     */
    private fun registerPhoneStateReceiver(context: Context) {
        // 初始化接收器
        phoneStateReceiver = PhoneCallReceiver()
        // 动态注册广播接收器
        val filter = IntentFilter()
        filter.addAction("android.intent.action.PHONE_STATE")
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL")
        context.registerReceiver(phoneStateReceiver, filter)
    }

    /**
     * Always goes to the server. The public login calls it when there is no usable cached session,
     * or when the server rejects the cached one with an auth error.
     */
    private fun realLogin(
        loginName: String,
        verification: String,
        grantType: String,
        successCallback: () -> Unit = {},
        errorCallback: (Exception) -> Unit = {},
    ) {
        loginAccess.login(loginName, verification, grantType, object : HttpCallback {
            override fun onFailure(e: Exception) {
                logger?.i("[login] login error : ${e.message}")
                errorCallback(e)
            }

            override fun onSuccess(responseCode: Int, body: String) {
                logger?.d("[login][onResponse] Code is $responseCode")
                logger?.i("[login][onResponse] Code is $responseCode")
                successCallback()
            }
        })
    }

    /**
     * The text is split at every '?', '#' and '&', so query and fragment parameters are both read. For example,
     * "roomId=42&meetType=video" gives {roomId=42, meetType=video}. "flag" gives {flag=""}, and
     * "k=a=b" keeps "a=b" as the value. With a repeated key, the last one wins. An empty string
     * gives a single empty key.
     */
    private fun parseFragmentParams(fragment: String): Map<String, String> {
        // joinMeeting uses this to read roomId and meetType from a join link. Any exception gives
        // an empty map, which joinMeeting handles the same as having no url.
        return try {
            fragment
                .split('?', '#', '&')
                .associate {
                    val pair = it.split("=", limit = 2)
                    pair.first() to (pair.getOrNull(1) ?: "")
                }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Reports to the server that the user cannot take the call in roomId. It is called when the
     * phone is off-hook, when the listener refuses the call, or when another meeting is active.
     * Only AuthErrorException reaches authErrorCallback; other failures are just logged.
     */
    private fun busy(roomId: String) {
        userAccess.busy(roomId, object : HttpCallback {
            override fun onFailure(e: Exception) {
                logger?.i("[busy][onFailure]")
                when (e) {
                    is AuthErrorException -> run {
                        authErrorCallback.invoke(e.message ?: "")
                    }
                }
            }

            override fun onSuccess(responseCode: Int, body: String) {
                logger?.i("[busy][onResponse] is $body")
            }
        })
    }

    /**
     * Reuses the cached session while both of its expiry times are ahead of now, confirming it
     * with a status request; otherwise it logs in afresh. grantType defaults to "password".
     */
    fun login(
        loginName: String,
        verification: String,
        grantType: String = "password",
        successCallback: () -> Unit = {},
        errorCallback: (Exception) -> Unit = {},
    ) {
        val userSession = LocalStorage.getUserSession()
        if (userSession != null) {
            // expire is a date string converted to epoch milliseconds, while licenceExpire is
            // already a number and is compared directly with currentTimeMillis. Both must be later
            // than now: for example, an expire in the future with a licenceExpire that has passed
            // forces a real login.
            val expire = SystemDateUtils.fromDateStringFormatToLong(userSession.expire)
            val licenceExpire = userSession.licenceExpire
            val currentTime = System.currentTimeMillis()
            if (currentTime < expire && currentTime < licenceExpire) {
                logger?.i("[login] token is exist and not expired")
                // Here the status request only checks that the token is still accepted; its body
                // is ignored.
                userAccess.getUserStatus(object : HttpCallback {
                    override fun onFailure(e: Exception) {
                        // Only an auth error leads to a fresh login. Any other failure, such as a
                        // network error, still counts as success and keeps the cached session.
                        when (e) {
                            is AuthErrorException -> run {
                                realLogin(
                                    loginName,
                                    verification,
                                    grantType,
                                    successCallback,
                                    errorCallback
                                )
                            }

                            else -> run {
                                successCallback()
                            }
                        }
                    }

                    override fun onSuccess(responseCode: Int, body: String) {
                        successCallback()
                    }
                })
                // This return stops the realLogin below from running alongside the status check.
                return
            }
        }
        realLogin(loginName, verification, grantType, successCallback, errorCallback)
    }

    /**
     * Locks on Rwrtc, like joinMeeting, startCall, startMeeting and the block in
     * startMonitoringIncomingCalls. Only msgType "calling" is handled. A missing msgType or a
     * non-numeric expiration throws inside the try, and the empty catch drops it, so such a
     * payload ends with no log.
     */
    @Synchronized
    private fun receiveIncomingCall(context: Context, dataJson: JSONObject) {
        try {
            val msgType = dataJson.getString("msgType")
            when (msgType) {
                "calling" -> {
                    // expiration is in epoch seconds, so the current time is divided by 1000
                    // before comparing. For example, expiration 1000 with now 1001 drops the call,
                    // while equal values still go ahead.
                    val expiration = dataJson.getString("expiration").toLong()
                    val now = System.currentTimeMillis() / 1000
                    if (expiration < now) {
                        logger?.i("[receiveMeetingData] calling expired，expiration: $expiration ")
                        return
                    }
                    // Both callback arguments are ignored, so nothing below looks at what the
                    // permission request returned.
                    PermissionEngine.requestPermission(context, permissions) { _, _ ->
                        val meetingData = dataJson.getJSONObject("meetingData")
                        val roomId = meetingData.getString("roomId")
                        logger?.i("[receiveMeetingData] calling roomId: $roomId")

                        // 判断当前用户是否接听电话
                        val isCallingUsePhone = telephoneCallOffHook(context)
                        // Only an off-hook phone refuses the call here. A ringing phone does not,
                        // unlike the isUserPhone check used by outgoing actions.
                        if (isCallingUsePhone) {
                            busy(roomId)
                            return@requestPermission
                        }
                        val roomName = meetingData.getString("roomName")
                        val type = meetingData.getString("type")
                        val mode = meetingData.getString("mode")
                        val callerJson = meetingData.getJSONObject("caller")
                        // fastjson returns null for a missing object, so an absent caller or ext
                        // leaves the matching meeting field at its previous value.
                        val extJson = meetingData.getJSONObject("ext")
                        // room of the meeting in progress, read before it is replaced by the incoming one
                        val currentRoomId = meeting.roomId
                        // IDLE means nothing is open. CONFIG means a config page is already
                        // showing, and the call is handed to that page. Any other status goes to
                        // the branch below.
                        if (meeting.meetingStatus == MeetingStatus.IDLE
                            || meeting.meetingStatus == MeetingStatus.CONFIG
                        ) {
                            // A snapshot of the fields about to be overwritten. It is used only to
                            // put them back when the call is refused during CONFIG; currentRoomId
                            // serves as the roomId snapshot.
                            val previousRoomName = meeting.roomName
                            val previousType = meeting.type
                            val previousMode = meeting.mode
                            val previousMeetingData = meeting.meetingData
                            val previousExt = meeting.ext
                            val previousCaller = meeting.caller
                            meeting.roomId = roomId
                            meeting.roomName = roomName
                            meeting.type = MeetType.fromValue(type)
                            meeting.mode = MeetingMode.fromValue(mode)
                            meeting.meetingData = meetingData.toJSONString()
                            if (extJson != null) {
                                meeting.ext = extJson.toJSONString()
                            }
                            if (callerJson != null) {
                                val avatar = callerJson.getString("avatar")
                                val userName = callerJson.getString("userName")
                                val openId = callerJson.getString("userId")
                                meeting.caller = User(openId, userName, avatar, "")
                            }
                            // 获取是否允许当前用户加入接听列表
                            val result = enterInComingListener.invoke(meeting)
                            // The meeting fields were overwritten above with the incoming call's
                            // data. They are reset, or restored while the config page is open, so
                            // the rejected call does not linger as the current meeting.
                            if (!result.isAllowedInComing) {
                                busy(roomId)
                                if (meeting.meetingStatus == MeetingStatus.CONFIG) {
                                    meeting.roomId = currentRoomId
                                    meeting.roomName = previousRoomName
                                    meeting.type = previousType
                                    meeting.mode = previousMode
                                    meeting.meetingData = previousMeetingData
                                    meeting.ext = previousExt
                                    meeting.caller = previousCaller
                                } else {
                                    meeting.init()
                                }
                                return@requestPermission
                            }
                            val iUser: User
                            // A user returned by the listener wins over the configured default.
                            // With neither, requireNotNull throws IllegalArgumentException with
                            // "currentUserParam is null".
                            val userParam = result.currentUserParam
                            if (userParam != null) {
                                iUser = User(userName = userParam.userName, avatar = userParam.avatar)
                            } else {
                                requireNotNull(currentUserParam) { "currentUserParam is null" }
                                val userParam = currentUserParam!!
                                iUser = User(userName = userParam.userName, avatar = userParam.avatar)
                            }
                            meeting.user = iUser
                            // meetingData is the raw incoming object re-serialized. token is added
                            // only when a session is cached, and customButtonList only when
                            // buttons are set.
                            val bundle = Bundle()
                            bundle.putString("pageName", RNPage.RESPONSE.page)
                            bundle.putString("serverUrl", serverUrl)
                            bundle.putString("resourceUrl", resourceUrl)
                            bundle.putString("userAgent", userAgent)
                            val language = getSystemLanguage(context)
                            bundle.putString("language", language)
                            bundle.putString("user", JSON.toJSONString(iUser))
                            bundle.putString("meetingData", meetingData.toJSONString())
                            LocalStorage.getUserSession()?.let {
                                bundle.putString("token", it.token)
                            }
                            customButtons?.let { buttons ->
                                bundle.putString(
                                    "customButtonList",
                                    getCustomButtonsJson(buttons)
                                )
                            }
                            if (inviteUser != null) {
                                bundle.putString("inviterCapability", "true")
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && minimize) {
                                bundle.putBoolean("minimize", true)
                            } else {
                                bundle.putBoolean("minimize", false)
                            }
                            // In CONFIG the open React page gets the bundle as a JSON string
                            // through the meetingData event. From IDLE, a new ReactActivity is
                            // started with the bundle as extras.
                            if (meeting.meetingStatus == MeetingStatus.CONFIG) {
                                ReactEngine.sendEventToReactNative(
                                    "meetingData",
                                    toJsonString(bundle)
                                )
                            } else {
                                startReactActivity(context, bundle)
                            }
                            // Once this is set, a later calling message goes to the busy branch
                            // below unless it is for the same room.
                            meeting.meetingStatus = MeetingStatus.RECEIVE_CALL
                        } else {
                            // check if the same roomId
                            if (currentRoomId.isNullOrEmpty() || currentRoomId != roomId) {
                                busy(roomId)
                            } else {
                                logger?.i("[receiveMeetingData] roomId $roomId is same with current roomId $currentRoomId")
                            }
                        }
                    }
                }

                else -> {
                    logger?.i("[receiveMeetingData] unknown msgType: $msgType")
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
     * FLAG_ACTIVITY_NO_USER_ACTION stops the activity being left from getting onUserLeaveHint.
     */
    private fun startReactActivity(context: Context, bundle: Bundle) {
        val intent = Intent(context, ReactActivity::class.java)
        intent.putExtras(bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
        context.startActivity(intent)
    }

    /**
     * Requests the user's status and passes its data object to receiveIncomingCall as if it were a
     * pushed message. The lock and isMonitoring stop overlapping calls from sending a second
     * request while one is pending. The try covers only starting the request, not the callbacks.
     */
    fun startMonitoringIncomingCalls(context: Context) {
        synchronized(this) {
            try {
                if (isMonitoring.compareAndSet(false, true)) {
                    userAccess.getUserStatus(object : HttpCallback {
                        override fun onFailure(e: Exception) {
                            isMonitoring.set(false)
                            logger?.i("[getUserStatus][onFailure]")
                            when (e) {
                                is AuthErrorException -> run {
                                    authErrorCallback.invoke(e.message ?: "")
                                }
                            }
                        }

                        override fun onSuccess(responseCode: Int, body: String) {
                            isMonitoring.set(false)
                            logger?.i("[getUserStatus][onSuccess]")
                            logger?.d("[getUserStatus][onResponse] is $body")
                            // The body must be a JSON object containing a data object.
                            // receiveIncomingCall reads msgType from it, so data without a calling
                            // message is logged there as an unknown type.
                            val json = JSON.parseObject(body)
                            val data = json.getJSONObject("data")
                            logger?.d("[getUserStatus][onResponse] data is ${data.toJSONString()}")
                            receiveIncomingCall(context, data)
                        }
                    })
                }
            } catch (e: Exception) {
                logger?.i("[startMonitoringIncomingCalls] parse error: ${e.message}")
            }
        }
    }

    /**
     * Both types fill the same format string with the user name and a type label; only the label
     * differs. A null userName becomes an empty name.
     */
    private fun getRoomName(context: Context, userName: String?, type: MeetType): String {
        return when (type) {
            MeetType.VIDEO -> {
                String.format(
                    context.getString(R.string.mx_video_meeting_room_name),
                    userName ?: "",
                    context.getString(R.string.mx_meeting_type_video)
                )
            }

            MeetType.AUDIO -> {
                String.format(
                    context.getString(R.string.mx_video_meeting_room_name),
                    userName ?: "",
                    context.getString(R.string.mx_meeting_type_voice)
                )
            }

        }
    }

    /**
     * Returns "zh" only when the primary locale is Chinese and "en" for every other language; for
     * example, a French locale gives "en". Configuration.getLocales needs API 24.
     */
    private fun getSystemLanguage(context: Context): String {
        val locale = context.resources.configuration.getLocales().get(0)
        return if (locale.language != "zh") "en" else "zh"
    }

    /**
     * True while the phone is ringing or in a call. Without READ_PHONE_STATE it returns false, so
     * the check passes. Outgoing actions use it to block a new meeting.
     */
    private fun isUserPhone(context: Context): Boolean {
        val permissions = Manifest.permission.READ_PHONE_STATE
        return if (ContextCompat.checkSelfPermission(context, permissions) == PackageManager.PERMISSION_GRANTED) {
            val tm: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.callState != TelephonyManager.CALL_STATE_IDLE
        } else {
            false
        }
    }

    /**
     * True only during an active call (off-hook), not while ringing. It is also false without
     * READ_PHONE_STATE. The incoming-call path uses it.
     */
    private fun telephoneCallOffHook(context: Context): Boolean {
        val permissions = Manifest.permission.READ_PHONE_STATE
        return if (ContextCompat.checkSelfPermission(context, permissions) == PackageManager.PERMISSION_GRANTED) {
            val tm: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.callState == TelephonyManager.CALL_STATE_OFFHOOK
        } else {
            false
        }
    }

    /**
     * Opens the config page to join a room. roomId comes from params["roomId"] or, when that is
     * null or empty, from the url's parameters. For example, url "join#roomId=42&meetType=video"
     * gives roomId "42" and type video. With no roomId anywhere, the bundle has none and
     * meeting.roomId is left as it was.
     */
    @Synchronized
    fun joinMeeting(
        context: Context,
        currentUserParam: CurrentUserParam?,
        params: Map<String, String>?,
        ext: Map<String, String>?,
    ) {
        PermissionEngine.requestPermission(context, permissions) { _, _ ->
            if (isUserPhone(context)) {
                UIUtils.showToast(context, context.getString(R.string.mx_meeting_phone_using))
                return@requestPermission
            }
            // Any status other than IDLE, including an open config page, shows the in-meeting
            // toast and launches nothing.
            if (meeting.meetingStatus != MeetingStatus.IDLE) {
                UIUtils.showToast(context, context.getString(R.string.mx_meeting_in_meeting))
                return@requestPermission
            }
            var roomId = params?.get("roomId")
            val url = params?.get("url")
            val hashParams = url?.let { parseFragmentParams(it) } ?: mapOf()
            if (roomId.isNullOrEmpty()) {
                // An empty value in the url becomes null, so an empty roomId is never stored or
                // sent.
                roomId = hashParams["roomId"]?.ifEmpty { null }
            }
            val bundle = Bundle()
            bundle.putString("serverUrl", serverUrl)
            bundle.putString("resourceUrl", resourceUrl)
            bundle.putString("userAgent", userAgent)
            bundle.putString("pageName", RNPage.CONFIG.page)
            bundle.putString("entry", RNEntry.JOIN.value)
            val language = getSystemLanguage(context)
            bundle.putString("language", language)
            val user: User
            // An explicit user wins over the configured default. With neither, requireNotNull
            // throws IllegalArgumentException.
            if (currentUserParam != null) {
                user = User(userName = currentUserParam.userName, avatar = currentUserParam.avatar)
            } else {
                requireNotNull(Rwrtc.currentUserParam) { "currentUserParam is null" }
                val userParam = Rwrtc.currentUserParam!!
                user = User(userName = userParam.userName, avatar = userParam.avatar)
            }
            // meeting.user gets its own copy built from the resolved user, not the instance
            // serialized into the bundle.
            meeting.user = User(userName = user.userName, avatar = user.avatar)
            bundle.putString("user", JSON.toJSONString(user))
            val meetType = hashParams["meetType"]
            meetType?.run {
                bundle.putString("type", this)
                meeting.type = MeetType.fromValue(this)
            }
            if (roomId != null) {
                bundle.putString("roomId", roomId)
                meeting.roomId = roomId
            }
            LocalStorage.getUserSession()?.let {
                bundle.putString("token", it.token)
            }
            customButtons?.let {
                bundle.putString(
                    "customButtonList", getCustomButtonsJson(it)
                )
            }
            if (ext != null) {
                // ext becomes a flat JSON object of string values, stored on the meeting and sent
                // to the page. A null ext leaves meeting.ext unchanged.
                val jsonObj = JSONObject()
                for ((key, value) in ext) {
                    jsonObj[key] = value
                }
                val jsonExt = jsonObj.toJSONString()
                meeting.ext = jsonExt
                bundle.putString("ext", jsonExt)
            }

            if (inviteUser != null) {
                bundle.putString("inviterCapability", "true")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && minimize) {
                bundle.putBoolean("minimize", true)
            } else {
                bundle.putBoolean("minimize", false)
            }
            startReactActivity(context, bundle)
            // CONFIG lets an incoming call reach the open page through the meetingData event
            // instead of being refused.
            meeting.meetingStatus = MeetingStatus.CONFIG
        }
    }

    /**
     * Starts a one-to-one call. The mode is fixed to SINGLE, the target is the only participant,
     * and the room name is built from the caller's own name and the call type.
     */
    @Synchronized
    fun startCall(
        context: Context,
        currentUserParam: CurrentUserParam?,
        target: TargetUserParam,
        type: MeetType,
        ext: Map<String, String>?,
    ) {
        PermissionEngine.requestPermission(context, permissions) { _, _ ->
            if (isUserPhone(context)) {
                UIUtils.showToast(context, context.getString(R.string.mx_meeting_phone_using))
                return@requestPermission
            }
            if (meeting.meetingStatus != MeetingStatus.IDLE) {
                UIUtils.showToast(context, context.getString(R.string.mx_meeting_in_meeting))
                return@requestPermission
            }
            val bundle = Bundle()
            bundle.putString("serverUrl", serverUrl)
            bundle.putString("resourceUrl", resourceUrl)
            bundle.putString("userAgent", userAgent)
            bundle.putString("pageName", RNPage.CALLER.page)
            val language = getSystemLanguage(context)
            bundle.putString("language", language)
            meeting.type = type
            bundle.putString("type", type.value)
            val mode = MeetingMode.SINGLE
            meeting.mode = mode
            bundle.putString("mode", mode.value)
            val user: User
            // As in joinMeeting, the explicit user wins, and with no user at all
            // IllegalArgumentException is thrown.
            if (currentUserParam != null) {
                user = User(userName = currentUserParam.userName, avatar = currentUserParam.avatar)
            } else {
                requireNotNull(Rwrtc.currentUserParam) { "currentUserParam is null" }
                val userParam = Rwrtc.currentUserParam!!
                user = User(userName = userParam.userName, avatar = userParam.avatar)
            }
            meeting.user = user
            bundle.putString("user", JSON.toJSONString(user))
            val participants = arrayListOf(
                User(
                    userName = target.userName,
                    avatar = target.avatar,
                    openId = target.openId
                )
            )
            // Each participant is written by hand as userName, avatar and openId. The array goes
            // under the bundle key "participant".
            val participantArray = JSONArray()
            for (participant in participants) {
                val participantJson = JSONObject()
                participantJson["userName"] = participant.userName
                participantJson["avatar"] = participant.avatar
                participantJson["openId"] = participant.openId
                participantArray.add(participantJson)
            }
            meeting.participants = participants
            bundle.putString("participant", participantArray.toJSONString())
            val roomName = getRoomName(context, user.userName, type)
            meeting.roomName = roomName
            bundle.putString("roomName", roomName)
            LocalStorage.getUserSession()?.let {
                bundle.putString("token", it.token)
            }
            if (ext != null) {
                val jsonObj = JSONObject()
                for ((key, value) in ext) {
                    jsonObj[key] = value
                }
                val jsonExt = jsonObj.toJSONString()
                meeting.ext = jsonExt
                bundle.putString("ext", jsonExt)
            }
            if (inviteUser != null) {
                bundle.putString("inviterCapability", "true")
            }
            customButtons?.let {
                bundle.putString(
                    "customButtonList", getCustomButtonsJson(it)
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && minimize) {
                bundle.putBoolean("minimize", true)
            } else {
                bundle.putBoolean("minimize", false)
            }
            startReactActivity(context, bundle)
            // CALLING blocks other launches, and incoming calls for a different room get busy.
            meeting.meetingStatus = MeetingStatus.CALLING
        }
    }

    /**
     * Opens the config page with the CREATE entry. Unlike joinMeeting, it sets no roomId or type
     * on the meeting or the bundle.
     */
    @Synchronized
    fun startMeeting(context: Context, currentUserParam: CurrentUserParam?, ext: Map<String, String>?) {
        PermissionEngine.requestPermission(context, permissions) { _, _ ->
            if (isUserPhone(context)) {
                UIUtils.showToast(context, context.getString(R.string.mx_meeting_phone_using))
                return@requestPermission
            }
            if (meeting.meetingStatus != MeetingStatus.IDLE) {
                logger?.i("[startMeeting] meeting status is : ${meeting.meetingStatus}")
                UIUtils.showToast(context, context.getString(R.string.mx_meeting_in_meeting))
                return@requestPermission
            }
            val bundle = Bundle()
            bundle.putString("serverUrl", serverUrl)
            bundle.putString("resourceUrl", resourceUrl)
            bundle.putString("userAgent", userAgent)
            bundle.putString("pageName", RNPage.CONFIG.page)
            bundle.putString("entry", RNEntry.CREATE.value)
            val language = getSystemLanguage(context)
            bundle.putString("language", language)
            val user: User
            // The same user resolution as the other launches: an explicit user first, then the
            // default, else IllegalArgumentException.
            if (currentUserParam != null) {
                user = User(userName = currentUserParam.userName, avatar = currentUserParam.avatar)
            } else {
                requireNotNull(Rwrtc.currentUserParam) { "currentUserParam is null" }
                val userParam = Rwrtc.currentUserParam!!
                user = User(userName = userParam.userName, avatar = userParam.avatar)
            }
            meeting.user = user
            bundle.putString("user", JSON.toJSONString(user))
            if (ext != null) {
                val jsonObj = JSONObject()
                for ((key, value) in ext) {
                    jsonObj[key] = value
                }
                val jsonExt = jsonObj.toJSONString()
                meeting.ext = jsonExt
                bundle.putString("ext", jsonExt)
            }
            if (inviteUser != null) {
                bundle.putString("inviterCapability", "true")
            }
            customButtons?.let {
                bundle.putString(
                    "customButtonList", getCustomButtonsJson(it)
                )
            }
            LocalStorage.getUserSession()?.let {
                bundle.putString("token", it.token)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && minimize) {
                bundle.putBoolean("minimize", true)
            } else {
                bundle.putBoolean("minimize", false)
            }
            startReactActivity(context, bundle)
            // Same state as joinMeeting, so an incoming call during creation is also handed to the
            // open page.
            meeting.meetingStatus = MeetingStatus.CONFIG
        }
    }

    /**
     * Only posts an EventBus event. Subscribers to MeetingNativeEvent carry out the minimizing.
     */
    fun enterPicInPicMode() {
        EventBus.getDefault().post(MeetingNativeEvent("native_event_window_minimize"))
    }

    /**
     * Posts native_event_resume so the subscribed page can leave the minimized window.
     */
    fun outPicInPicMode() {
        EventBus.getDefault().post(MeetingNativeEvent("native_event_resume"))
    }

    /**
     * Delegates to the login access object. Success and failure reach only the callbacks, which
     * default to no-ops.
     */
    fun logout(
        successCallback: () -> Unit = {},
        errorCallback: (Exception) -> Unit = {},
    ) {
        loginAccess.logout(object : HttpCallback {
            override fun onFailure(e: Exception) {
                logger?.i("[logout] login error : ${e.message}")
                errorCallback(e)
            }

            override fun onSuccess(responseCode: Int, body: String) {
                logger?.i("[logout][onResponse] Code is $responseCode, body is $body")
                successCallback()
            }
        })
    }


    /**
     * Closes the page through native_event_finish, resets the shared meeting, then unregisters the
     * phone receiver. The catch covers unregisterReceiver throwing IllegalArgumentException when
     * the receiver is not registered on this context.
     */
    fun destroy(context: Context) {
        EventBus.getDefault().post(MeetingNativeEvent("native_event_finish"))
        meeting.init()
        // 注销电话状态监听器
        try {
            phoneStateReceiver?.let {
                context.unregisterReceiver(it)
            }
        } catch (_: Exception) {
        }
    }

    fun getEnterInComingListener(): (meeting: Meeting) -> InComingResult {
        return enterInComingListener
    }

    /**
     * Replaces the default, which accepts every call. The listener runs with the meeting already
     * holding the incoming call's data, and its currentUserParam, when set, is used instead of the
     * default user.
     */
    fun setEnterInComingListener(enterInComingListener: (meeting: Meeting) -> InComingResult) {
        Rwrtc.enterInComingListener = enterInComingListener
    }

    fun getInviteUser(): IInviteUser? {
        return inviteUser
    }

    fun setInviteUser(inviteUser: IInviteUser?) {
        Rwrtc.inviteUser = inviteUser
    }

    fun getCustomButtons(): List<CustomButton>? {
        return customButtons
    }

    fun setCustomButtons(customButtons: List<CustomButton>?) {
        Rwrtc.customButtons = customButtons
    }

    /**
     * Entry point for pushed messages. "calling" is handled natively. Every other msgType,
     * including a missing one, goes unchanged to the React side as the syncData event. Invalid
     * JSON is only logged.
     */
    fun receiveMeetingData(context: Context, receiveData: String) {
        try {
            val dataJson = JSON.parseObject(receiveData)
            val msgType = dataJson.getString("msgType")
            when (msgType) {
                "calling" -> {
                    receiveIncomingCall(context, dataJson)
                }

                else -> {
                    logger?.d("[receiveMeetingData] forward is true, Native -> RN execute syncData event, data : $receiveData")
                    logger?.i("[receiveMeetingData] forward is true, Native -> RN execute syncData event")
                    ReactEngine.sendEventToReactNative("syncData", receiveData)
                }
            }
        } catch (e: Exception) {
            logger?.i("[receiveMeetingData] parse error: ${e.message}")
        }
    }

    /**
     * Copies every non-null bundle value into a JSON object, so null extras such as an unset
     * serverUrl are left out. A boolean extra such as minimize stays a JSON boolean.
     */
    private fun toJsonString(bundle: Bundle): String {
        val jsonObject = JSONObject()
        for (key in bundle.keySet()) {
            val value: Any? = bundle.get(key)
            if (value != null) {
                jsonObject.put(key, value)
            }
        }
        return jsonObject.toJSONString()
    }

    fun getReactLifecycleCallback(): ReactActivityLifecycleCallback? {
        return reactLifecycleCallback
    }

    fun setReactLifecycleCallback(reactLifecycleCallback: ReactActivityLifecycleCallback?) {
        Rwrtc.reactLifecycleCallback = reactLifecycleCallback
    }

    /**
     * Only each button's id and label are sent. An empty list gives "[]".
     */
    private fun getCustomButtonsJson(customButtons: List<CustomButton>): String {
        val customButtonArray = JSONArray()
        customButtons.forEach { button ->
            val customButtonJson = JSONObject()
            customButtonJson["id"] = button.id
            customButtonJson["label"] = button.label
            customButtonArray.add(customButtonJson)
        }
        return customButtonArray.toJSONString()
    }

    fun getMinimize(): Boolean {
        return minimize
    }

    fun setMinimize(minimize: Boolean) {
        Rwrtc.minimize = minimize
    }

    fun getAuthErrorCallback(): (message: String) -> Unit {
        return authErrorCallback
    }

    fun setAuthErrorCallback(authErrorCallback: (message: String) -> Unit) {
        Rwrtc.authErrorCallback = authErrorCallback
    }

    /**
     * Collects settings and copies them into Rwrtc in init. Any setter not called leaves its value
     * null.
     */
    class Builder {
        private var currentUserParam: CurrentUserParam? = null
        private var serverUrl: String? = null
        private var resourceUrl: String? = null
        private var userAgent: String? = null
        fun setCurrentUserParam(currentUserParam: CurrentUserParam): Builder {
            this.currentUserParam = currentUserParam
            return this
        }

        fun setServerUrl(serverUrl: String): Builder {
            this.serverUrl = serverUrl
            return this
        }

        fun setResourceUrl(resourceUrl: String): Builder {
            this.resourceUrl = resourceUrl
            return this
        }

        fun setUserAgent(userAgent: String): Builder {
            this.userAgent = userAgent
            return this
        }

        @Synchronized
        fun init(context: Context) {
            Rwrtc.serverUrl = serverUrl
            Rwrtc.resourceUrl = resourceUrl
            Rwrtc.userAgent = userAgent
            Rwrtc.currentUserParam = currentUserParam
            initMeetingSDK(context)
            RedWhaleSDKCommon.Builder().setServerUrl(serverUrl ?: "").init(context)
        }
    }
}
