/*
 * Parses JSON commands pushed by the debug server and acts on them. Command 1 records the update
 * mode and sends the message back as a sync request with command 2. Command 3 stores the server
 * timestamp and starts a zip download, and command 9 opens a page. Replies go out through the sync
 * listener held by WFSyncManager, and lastSyncTimeStamp carries state from command 3 to the next
 * sync reply.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.plugin.android.dev.debug.wifi.download.WFDebugDownLoadManager;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Wifi相关消息处理服务类</br>
 */
public class WFDebugDataHelper {
    private static final String Tag = "app3c";

    private static WFDebugDataHelper instance;
    /**
     * Holds the timestamp from the latest command 3, sent with later sync replies in incremental
     * mode; it stays 0 until one arrives.
     */
    private long lastSyncTimeStamp = 0L;


    private WFDebugDataHelper() {}

    public static WFDebugDataHelper getInstance() {
        if (instance == null) {
            instance = new WFDebugDataHelper();
        }
        return instance;
    }

    /**
     * 发送同步消息
     */
    private void sendSyncMsg(JSONObject backContent) {
        try {
            backContent.remove("command");
            backContent.put("command", 2);
            // When the stored mode differs from the full-update value, the last timestamp is
            // attached; for example, after a command 3 carrying timestamp 500, the next sync reply
            // carries 500.
            if (Constant.MX_SYNC_UPDATE_TYPE != Constant.MX_SYNC_UPDATE_ALL_TYPE) {
                //  需要传当前同步的差异时间戳
                backContent.put("timestamp", lastSyncTimeStamp);
            }
            WFSyncListener wfSyncListener = WFSyncManager.getInstance().getWfSyncListener();
            // With no listener registered, the reply is dropped without any log.
            if (wfSyncListener != null) {
                wfSyncListener.sendLog(backContent.toJSONString());
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * 用于处理服务器推送的相关数据的信息</br>
     * @param message
     */
    public void handleBackMessage(String message) {
        JSONObject backContent = JSON.parseObject(message);
        // getIntValue yields 0 for a missing command, which matches no branch, so such a message
        // is ignored.
        int commandType = backContent.getIntValue("command");
        if (commandType == 1) {
            //  初始化sdk同步消息
            backContent.getString("appId");
            try {
                Constant.MX_SYNC_UPDATE_ALL_TYPE = backContent.getIntValue("updateAll");
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            // The incoming object is reused as the reply, so every other field it carried is
            // echoed back with it.
            sendSyncMsg(backContent);

        } else if (commandType == 3) {
            //  下载更新相关zip资源
            try {
                lastSyncTimeStamp = backContent.getLongValue("timestamp");
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            String zipPath = backContent.getString("zipPath");
            String appId = backContent.getString("appId");
            WFDebugDownLoadManager.getInstance().startDownloadFile(zipPath, appId);

        } else if (commandType == 9) {
            //  重新加载WEB页面
            String stringExtra = backContent.getString("path");
            WFSyncManager.getInstance().startRemotePage(stringExtra);
        }
    }
}
