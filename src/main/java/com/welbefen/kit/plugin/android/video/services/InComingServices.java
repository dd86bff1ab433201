/*
 * Handles the receiving side: it either feeds a pushed meeting payload to the SDK or tells the SDK
 * to start listening for incoming calls. Both methods use the app-wide context and the default
 * meeting server. Both return early when no user is logged in. Inside the login success callback
 * both register the invite handler, the incoming identity resolver and the custom buttons before
 * acting.
 */
package com.welbefen.kit.plugin.android.video.services;

import android.content.Context;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.norbetix.sdk.sdk.Rwrtc;

/**
 * 被呼叫
 */
public class InComingServices extends CommonServices{

    private static volatile InComingServices instance;

    private InComingServices() {}

    public static InComingServices getInstance() {
        if (instance == null) {
            synchronized (InComingServices.class) {
                if (instance == null) {
                    instance = new InComingServices();
                }
            }
        }
        return instance;
    }

    /**
     * 接收指令,启动接收指令 Activity
     *
     * @param data 指令
     */
    public void receiveInComingData(String data) {
        Context context = ContextProvider.getContext();
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
        if (mxCurrentUser == null) {
            return;
        }
        // A null server URL makes init fall back to Utils.getMeetingServer.
        init(context, null, () -> {
            /**
             * 初始化邀请人邀请事件
             */
            initInviteUser(context,null);
            /**
             * 设置呼入监听
             */
            initEnterInComingListener();
            /**
             * 设置自定义按钮
             */
            initCustomButtons(context);

            // The raw payload string is passed through unparsed.
            Rwrtc.INSTANCE.receiveMeetingData(context, data);
            return null;
        });
    }


    /**
     * 启动监听呼入
     */
    public void startMonitoringIncomingCalls(){
        Context context = ContextProvider.getContext();
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
        if (mxCurrentUser == null) {
            return;
        }
        init(context, null, () -> {
            /**
             * 初始化邀请人邀请事件
             */
            initInviteUser(context,null);
            /**
             * 设置呼入监听
             */
            initEnterInComingListener();
            /**
             * 设置自定义按钮
             */
            initCustomButtons(context);

            // Runs only after a successful login, so if no token is stored, monitoring never
            // starts.
            Rwrtc.INSTANCE.startMonitoringIncomingCalls(context);
            return null;
        });
    }
}
