/*
 * Holds references that the Wi-Fi debug code shares across the process: the sync listener that
 * sends data to the server, the status listener a visible screen registers for updates, and an
 * activity to close when a debug page opens. It also formats console messages as command-8 log
 * JSON and routes a debug URL to one of two web screens.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.MXTabWebActivity;

public class WFSyncManager {

    /**
     * WFDebugDataHelper reads this to send sync replies; when it is null, those replies are
     * dropped.
     */
    private WFSyncListener wfSyncListener;
    private Activity loadingActivity;
    /**
     * WifiDebugActivity sets this while it is resumed and clears it when it pauses.
     */
    private WFStatusInfoListener wfStatusInfoListener;
    private static WFSyncManager instance;


    private WFSyncManager() {}

    public static WFSyncManager getInstance() {
        if (instance == null) {
            instance = new WFSyncManager();
        }
        return instance;
    }

    public Activity getLoadingActivity() {
        return loadingActivity;
    }

    public WFStatusInfoListener getWfStatusInfoListener() {
        return wfStatusInfoListener;
    }

    public WFSyncListener getWfSyncListener() {
        return wfSyncListener;
    }

    public String mendLogInfo(String content, ConsoleMessage.MessageLevel level) {
        JSONObject logObject = new JSONObject();
        logObject.put("command", 8);
        logObject.put("content", content);
        logObject.put("tag", "app3c");

        // Only ERROR and WARNING get their own labels; every other level, and null, is sent as
        // normal.
        String levelType = "normal";
        if (level == ConsoleMessage.MessageLevel.ERROR) {
            levelType = "error";
        } else if (level == ConsoleMessage.MessageLevel.WARNING) {
            levelType = "warn";
        }
        logObject.put("level", levelType);
        return logObject.toJSONString();
    }

    /**
     * Uses the same log format as the overload above, for the other WebView library's console
     * message levels.
     */
    public String mendLogInfo(String content, com.tencent.smtt.export.external.interfaces.ConsoleMessage.MessageLevel level) {
        JSONObject logObject = new JSONObject();
        logObject.put("command", 8);
        logObject.put("content", content);
        logObject.put("tag", "app3c");

        String levelType = "normal";
        if (level == com.tencent.smtt.export.external.interfaces.ConsoleMessage.MessageLevel.ERROR) {
            levelType = "error";
        } else if (level == com.tencent.smtt.export.external.interfaces.ConsoleMessage.MessageLevel.WARNING) {
            levelType = "warn";
        }
        logObject.put("level", levelType);
        return logObject.toJSONString();
    }

    public void setLoadingActivity(Activity loadingActivity) {
        this.loadingActivity = loadingActivity;
    }

    public void setWfStatusInfoListener(WFStatusInfoListener wfStatusInfoListener) {
        this.wfStatusInfoListener = wfStatusInfoListener;
    }

    public void setWfSyncListener(WFSyncListener wfSyncListener) {
        this.wfSyncListener = wfSyncListener;
    }

    /**
     * 启动调试页面
     */
    public void startRemotePage(String stringExtra) {
        // The pending activity is closed first so the debug page replaces it; the stored reference
        // itself is left as it was.
        Activity loadingA = WFSyncManager.getInstance().getLoadingActivity();
        if (loadingA != null) {
            loadingA.finish();
        }
        Uri uri = Uri.parse(stringExtra);
        String isWorkbenchNumber = uri.getQueryParameter("workbench");
        // TextUtils.equals is null-safe, so a URL without a workbench parameter, or with any value
        // other than exactly true, opens the plain debug web page.
        if (TextUtils.equals(isWorkbenchNumber, "true")) {
            MXTabWebActivity.start(stringExtra);
        } else {
            MXWebActivity.loadDebugUrl(stringExtra);
        }
    }
}
