/*
 * Chooses, creates and drives the tunnel runnable for the app's main process and exposes the
 * tunnel to the rest of the kit. init and initTunnel read the "mx_tunnel_version" preference and
 * store either an SDPTunnelInitRunnable or a TunnelV3InitRunnable in the static tunnelRunnable.
 * They then queue it on MXNetPipeWork as a blocking event. The proxy, WebView, login, logout and
 * socket methods forward to that shared runnable and do nothing while it is null.
 * TunnelV3InitRunnable calls back into sendBroadcast, whose broadcasts are limited to holders of
 * the app signature permission.
 */
package com.welbefen.mxsocks.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.webkit.WebView;

import com.dalletia.proxy.sockslib.client.SocksSocket;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXComponent;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXBasePipeEvent;
import com.welbefen.kit.api.bean.MXHardCodePipeEvent;
import com.welbefen.kit.api.callback.MXPipeEventCallBack;
import com.welbefen.kit.internal.core.MXNetPipeWork;
import com.welbefen.kit.plugin.android.dignostic.DiagnosisManager;
import com.welbefen.kit.utils.logutils.MXLog;
import com.welbefen.mxsocks.manager.version.SDPTunnelInitRunnable;
import com.welbefen.mxsocks.manager.version.TunnelRunnable;
import com.welbefen.mxsocks.manager.version.TunnelV3InitRunnable;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;

import unnamed.ConfigPreferences;
import unnamed.DnsResolver;

public class MXVPNKit implements MXComponent{

    /**
     * Shared by every MXVPNKit instance and replaced on each init or initTunnel in the main
     * process, so the last call wins; the forwarding methods below do nothing while it is null.
     */
    public static TunnelRunnable tunnelRunnable = null;

    /**
     * Walks the running app processes and keeps the name of the entry whose pid matches this
     * process; if no entry matches, the name stays at its default and cannot equal the package
     * name.
     */
    private String getCurrentProcessName(Context context) {
        int myPid = Process.myPid();
        String processName = "";
        Iterator iterator = ((ActivityManager)context.getApplicationContext().getSystemService("activity")).getRunningAppProcesses().iterator();

        while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)iterator.next();
            if(info.pid == myPid) {
                processName = info.processName;
            }
        }

        return processName;
    }

    /**
     * Builds <sdCardFolder>/log/apptunnel and creates any missing parent folders; the path is
     * returned whether or not mkdirs succeeds.
     */
    private String getTunnelLogPath() {
        String sdCardFolder = MXKit.getInstance().getKitConfiguration().getSdCardFolder();
        String path = sdCardFolder + File.separator + "log" + File.separator + "apptunnel";
        File folder = new File(path);
        if(!folder.exists()) {
            folder.mkdirs();
        }

        return path;
    }

    public void checkProxyServer(Context context, Long time) {
        if(tunnelRunnable != null) {
            tunnelRunnable.checkProxyServer(context, time);
        }

    }

    /** On logout the components are cleared: the tunnel's session ends with the user's. */
    public void clear(Context context) {
        logout();
    }

    /**
     * The socket must be a SocksSocket. Any failure, including a wrong socket type or a null port,
     * is printed and thrown to the caller as an IOException.
     */
    public void connect(Socket socket, String host, Integer port) throws IOException {
        try {
            ((SocksSocket)socket).connect(host, port.intValue());
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }

    }

    public Socket getSocksSocket() {
        return tunnelRunnable != null?tunnelRunnable.getSocksSocket():null;
    }

    /**
     * Does nothing outside the main process. MMKV and DnsResolver are initialized here before the
     * runnable is created, and TunnelV3InitRunnable uses DnsResolver later; initTunnel does not
     * repeat this step.
     */
    public void init(Context context) {
        if(this.isMainProcess(context)) {
            MXLog.log("mxdebug", "[MXVPNKit]init");
            MMKV.initialize(context);
            DnsResolver.getInstance().init(context);
            // Example: with no stored value, the default 4 selects SDPTunnelInitRunnable; a stored
            // 3, or any other value, selects TunnelV3InitRunnable. Both get a null callback, so no
            // result is reported back from this path.
            if(ConfigPreferences.getInt(context, "mx_tunnel_version", 4) == 4) {
                tunnelRunnable = new SDPTunnelInitRunnable(context, this, this.getTunnelLogPath(), (MXPipeEventCallBack)null);
            } else {
                tunnelRunnable = new TunnelV3InitRunnable(context, this, this.getTunnelLogPath(), (MXPipeEventCallBack)null);
            }

            // The runnable is only queued here and runs when MXNetPipeWork processes the event, so
            // tunnelRunnable is already set before the tunnel is actually up.
            MXBasePipeEvent event = new MXHardCodePipeEvent(tunnelRunnable);
            event.setEventKey("[MXVPNKit][init]BlockEvent,NO CallBack");
            event.setBlockEvent(true);
            MXNetPipeWork.getInstance().addEvent(event);
        }
    }

    /**
     * Like init, but results go to the caller's event callback; a null event is replaced by a
     * fresh one, and whatever callback that event carries is passed to the runnable.
     */
    public void initTunnel(Context context, MXHardCodePipeEvent event) {
        if(this.isMainProcess(context)) {
            if(event == null) {
                event = new MXHardCodePipeEvent();
                event.setEventKey("[MXVPNKit][initTunnel]param null, newInstance");
            }

            MXLog.log("mxdebug", "[MXVPNKit]initTunnel");
            if(ConfigPreferences.getInt(context, "mx_tunnel_version", 4) == 4) {
                tunnelRunnable = new SDPTunnelInitRunnable(context, this, this.getTunnelLogPath(), event.getEventCallBack());
            } else {
                tunnelRunnable = new TunnelV3InitRunnable(context, this, this.getTunnelLogPath(), event.getEventCallBack());
            }

            // The caller's event object is reused to carry the runnable, so its key and callback
            // travel with it into the pipe.
            event.setHardCodeRunnable(tunnelRunnable);
            event.setBlockEvent(true);
            MXNetPipeWork.getInstance().addEvent(event);
        }
    }

    /**
     * Returns false while no runnable exists; otherwise the current runnable decides.
     */
    public boolean isLoginSuccess() {
        return tunnelRunnable != null?tunnelRunnable.isLoginSuccess().booleanValue():false;
    }

    /**
     * Example: a process named "<package>:push" does not equal the package name, so it is not the
     * main process.
     */
    public boolean isMainProcess(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        String processName = this.getCurrentProcessName(context);
        return packageName.equals(processName);
    }

    /**
     * Also reached through clear; does nothing before the first init.
     */
    public void logout() {
        if(tunnelRunnable != null) {
            tunnelRunnable.logout();
        }

    }

    /**
     * Drops the message when no diagnosis receiver is registered.
     */
    public void printDiagnosisInfo(String message) {
        if(DiagnosisManager.iDiagnosisMsgPass != null) {
            DiagnosisManager.iDiagnosisMsgPass.tunnelMsg(message);
        }

    }

    /**
     * Carries the tunnel SOCKS port, token and user name; only receivers that hold the app
     * signature permission get it.
     */
    public void sendBroadcast(int port, String userName, String token) {
        Intent intent = new Intent();
        intent.setAction("mx_mqtt_check_tunnel_action");
        intent.putExtra("mx_tunnel_port", port);
        intent.putExtra("mx_tunnel_token", token);
        intent.putExtra("mx_tunnel_user_name", userName);
        ContextProvider.getContext().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * Uses the same permission restriction as sendBroadcast, but adds no extras.
     */
    public void sendTunnelConnectBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        ContextProvider.getContext().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    public void setProxyHeaders(String headers) {
        if(tunnelRunnable != null) {
            tunnelRunnable.setProxyHeaders(headers);
        }

    }

    public void setTunnelUrlCheck(Integer urlCheck) {
        if(tunnelRunnable != null) {
            tunnelRunnable.setUrlCheck(urlCheck.intValue());
        }

    }

    public void setUpWebView(WebView webView) {
        if(tunnelRunnable != null) {
            tunnelRunnable.setUpWebView(webView);
        }

    }

    public void setupProxy(Context context, int port) {
        if(tunnelRunnable != null) {
            tunnelRunnable.setupProxy(context, port);
        }

    }

}
