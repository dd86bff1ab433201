/*
 * Shows a picker for how to place a one-to-one call, then places it through the SDK once SDK login
 * succeeds. The three-argument startCall opens a bottom dialog titled with the target user's name.
 * The chosen call type is passed to the five-argument startCall. That overload initialises and
 * logs in through CommonServices.init. In the success callback it registers the invite handler and
 * custom buttons, then starts the call with the current network ID in the extra map. The only
 * shared state is the single dialog reference held by the singleton.
 */
package com.welbefen.kit.plugin.android.video.services;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.plugin.android.video.view.MeetingOptionBottomDialog;
import com.norbetix.sdk.sdk.Rwrtc;
import com.norbetix.sdk.sdk.bean.CurrentUserParam;
import com.norbetix.sdk.sdk.bean.MeetType;
import com.norbetix.sdk.sdk.bean.TargetUserParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 点对点通话
 */
public class CallOutServices extends CommonServices  {

    /** 选择通话方式弹框 */
    private MeetingOptionBottomDialog optionBottomDialog;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-constructed
     * instance to another thread.
     */
    private static volatile CallOutServices instance;

    private CallOutServices() {}

    public static CallOutServices getInstance() {
        if (instance == null) {
            synchronized (CallOutServices.class) {
                if (instance == null) {
                    instance = new CallOutServices();
                }
            }
        }
        return instance;
    }

    /**
     * 显示选择通话类型弹窗
     *
     * @param context         上下文
     * @param serverUrl       视频会议服务器地址 (可传入null，这种情况下默认会取 getMeetingServer() 方法中的服务器地址)
     * @param currentUserParam  当前用户数据
     * @param targetUserParam   目标用户数据
     */
    public void startCall(Context context,
                          String serverUrl,
                          CurrentUserParam currentUserParam,
                          TargetUserParam targetUserParam
    ) {
        // Closes any dialog that is still showing before building a new one, so repeated taps
        // leave at most one picker on screen.
        if (optionBottomDialog != null && optionBottomDialog.isShowing()) {
            optionBottomDialog.dismiss();
            optionBottomDialog = null;
        }
        optionBottomDialog = new MeetingOptionBottomDialog(context);
        optionBottomDialog.setMulti(false);
        optionBottomDialog.setDialogTitle(targetUserParam.getUserName());
        // The identity check matters when a dismissed old dialog reports its dismissal after the
        // field already holds the new dialog; without it the new dialog's reference would be
        // cleared.
        optionBottomDialog.setOnDismissListener((dialog) -> {
            if (optionBottomDialog == dialog) {
                optionBottomDialog = null;
            }
        });
        // The chosen type string goes unchanged to the overload below, which converts it with
        // MeetType.Companion.fromValue.
        optionBottomDialog.setOnCallEventListener((type) -> {
            /**
             * 发起邀请
             */
            startCall(context, serverUrl, currentUserParam, targetUserParam, type);
        });
        optionBottomDialog.show();
    }

    /**
     * 发起邀请
     *
     * @param context           上下文
     * @param serverUrl         视频会议服务器地址 (可传入null，这种情况下默认会取 getMeetingServer() 方法中的服务器地址)
     * @param currentUserParam  当前用户数据
     * @param targetUserParam   目标用户数据
     * @param meetType          通话类型
     */
    public void startCall(
            Context context,
            String serverUrl,
            CurrentUserParam currentUserParam,
            TargetUserParam targetUserParam,
            String meetType) {

        // Without a logged-in user the call ends silently: no SDK init, no login, no call.
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
        if (mxCurrentUser == null) {
            return;
        }
        int networkId = mxCurrentUser.getNetworkID();

        // Everything in this block runs only if init finds a token and login succeeds; otherwise
        // no call is placed.
        init(context, serverUrl, () -> {
            /**
             * 初始化邀请人邀请事件
             */
            initInviteUser(context,null);
            /**
             * 设置自定义按钮
             */
            initCustomButtons(context);

            Map<String, String> extMap = new HashMap<>();
            // The receiving side reads this networkId back from the meeting ext in
            // initEnterInComingListener to choose which identity answers.
            extMap.put("networkId", String.valueOf(networkId));

            /**
             * 开始呼叫方法
             */
            Rwrtc.INSTANCE.startCall(context, currentUserParam, targetUserParam, MeetType.Companion.fromValue(meetType), extMap);
            // The lambda implements a Kotlin Function0 returning Unit, so Java must return null.
            return null;
        });
    }
}
