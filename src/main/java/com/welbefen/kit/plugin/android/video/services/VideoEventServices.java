/*
 * Bridges host EventBus events to the incoming-call flow. A sync-meeting-data event is handed to
 * InComingServices only when the app is in the foreground and the client exists. If the client
 * does not exist, the event sets a pending flag instead. A later monitoring event consumes that
 * flag once and starts incoming-call monitoring. register must be called before any event is
 * delivered.
 */
package com.welbefen.kit.plugin.android.video.services;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.utils.logutils.MXLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class VideoEventServices {

    private static volatile VideoEventServices instance;

    /** 是否开启监听呼入 */
    private volatile boolean hasMonitoringIncomingCalls = false;

    private VideoEventServices() {}

    public static VideoEventServices getInstance() {
        if (instance == null) {
            synchronized (VideoEventServices.class) {
                if (instance == null) {
                    instance = new VideoEventServices();
                }
            }
        }
        return instance;
    }


    /**
     * Ignores every MXEvent whose action matches neither string.
     */
    @Subscribe
    public void onEvent(MXEvent event) {
        if ("action_receive_sync_meeting_data".equals(event.getAction())) {
            String message = event.getMessage();
            boolean isForeground = MXKit.getInstance().isForeground();
            boolean clientIsExist = MXKit.getInstance().isClientIsExist();
            MXLog.log("mxvideo", "[VideoEventServices] receive sync data，Data is {}, isForeground is {}", message, isForeground);

            //接收到呼入的请求信息，直接走 InComingServices 流程
            if (message != null && isForeground && clientIsExist){
                InComingServices.getInstance().receiveInComingData(message);
            }

            //客户端不存在时，标记需要开启监听呼入
            if (!clientIsExist && !hasMonitoringIncomingCalls) {
                hasMonitoringIncomingCalls = true;
            }
        } else if ("action_monitoring_incoming_calls".equals(event.getAction())) {
            MXLog.log("mxvideo", "[VideoEventServices] receive monitoring incoming call，hasMonitoringIncomingCalls is {}", hasMonitoringIncomingCalls);
            //收到开启监听事件，走 InComingServices 开启监听呼入流程
            if (hasMonitoringIncomingCalls) {
                // Cleared before starting, so a repeated monitoring event does not start
                // monitoring a second time unless the flag is set again.
                hasMonitoringIncomingCalls = false;
                InComingServices.getInstance().startMonitoringIncomingCalls();
            }
        }
    }

    /**
     * 注册事件监听
     */
    public void register() {
        // EventBus throws if the same subscriber is registered twice, so this guard makes repeated
        // register calls harmless.
        if (EventBus.getDefault().isRegistered(this)) return;
        EventBus.getDefault().register(this);
    }

    public void setHasMonitoringIncomingCalls(boolean hasMonitoringIncomingCalls) {
        this.hasMonitoringIncomingCalls = hasMonitoringIncomingCalls;
    }

    /**
     * 取消注册
     */
    public void unRegister() {
        // Checking first avoids an error when unregistering an object that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
