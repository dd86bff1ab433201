/*
 * This is a WebSocket client for the debug server. It reports open and close to both listeners
 * held by WFSyncManager, and reports errors only to the status listener. Each incoming message is
 * printed, then parsed as JSON and routed by its "command" field. Command 4 is dropped and command
 * 7 updates Constant.SERVER_PORT. Any other command is sent as a local broadcast with the action
 * "mx_debug_message_action" and the raw text in the "message" extra. Such messages are dropped
 * until setmLocalBroadcastManager has been called.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.websocket;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFStatusInfoListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class WFDebugWebSocketClient extends WebSocketClient {

    private static final String Tag = "app3c";
    private LocalBroadcastManager mLocalBroadcastManager;

    public WFDebugWebSocketClient(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    public WFDebugWebSocketClient(URI serverURI) {
        super(serverURI);
    }

    public WFDebugWebSocketClient(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, protocolDraft, httpHeaders, connectTimeout);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        MXLog.w(Tag, "WebSocket open");
        WFStatusInfoListener statusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (statusInfoListener != null)
            statusInfoListener.printLog("WebSocket open");
        WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
        if(syncListener!= null)
            syncListener.onConnect();
    }

    @Override
    public void onMessage(String message) {
        MXLog.w(Tag, "server send msg:   " + message);
        WFStatusInfoListener statusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (statusInfoListener != null)
            statusInfoListener.printLog("received msg:   " + message);

        try {
            JSONObject content = JSON.parseObject(message);
            // getIntValue gives 0 when "command" is missing, so such messages go to the broadcast
            // branch.
            int command = content.getIntValue("command");
            if (command == 4) {
                // command 4 is ignored
            } else if (command == 7) {
                // WFDownFileTask reads this port when it builds later download URLs, so a new port
                // affects only downloads started afterwards.
                Constant.SERVER_PORT = content.getIntValue("port");
            } else {
                // The unparsed message text is forwarded, so receivers parse it again themselves.
                Intent intent = new Intent("mx_debug_message_action");
                intent.putExtra("message", message);
                if (mLocalBroadcastManager != null)
                    mLocalBroadcastManager.sendBroadcast(intent);
            }


        } catch (Exception e) {
            // A message that is not valid JSON is logged here and not forwarded, but it was
            // already printed to the status listener.
            MXLog.e("mx_app_warning", e);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        MXLog.w(Tag, "WebSocket close");
        WFStatusInfoListener statusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (statusInfoListener != null)
            statusInfoListener.printLog("WebSocket close");
        WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
        if(syncListener!= null)
            syncListener.onClosed();
    }

    @Override
    public void onError(Exception ex) {
        MXLog.w(Tag, "WebSocket error " + ex.getMessage());
        WFStatusInfoListener statusInfoListener = WFSyncManager.getInstance().getWfStatusInfoListener();
        if (statusInfoListener != null)
            statusInfoListener.printLog("WebSocket error " + ex.getMessage());
    }

    /**
     * Must be set before messages arrive for broadcasts to be sent.
     */
    public void setmLocalBroadcastManager(LocalBroadcastManager mLocalBroadcastManager) {
        this.mLocalBroadcastManager = mLocalBroadcastManager;
    }
}
