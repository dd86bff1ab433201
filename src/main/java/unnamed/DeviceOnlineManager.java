/*
 * Tracks, per user id, which of the user's other devices are online and whether notifications
 * should be muted while a desktop session is active, storing this through the preference engine
 * and the cache manager. updateMuteStatus and handleDevicesOnlineStatus both rewrite the same
 * notify flag, and both are synchronized on the one shared instance so they cannot interleave.
 * Each public method ends by posting an MXEvent on the default EventBus so listeners can refresh
 * after the stored state changes.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.utils.logutils.MXLog;

public class DeviceOnlineManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DeviceOnlineManager instance;

    private DeviceOnlineManager() {
    }

    public static DeviceOnlineManager getInstance() {
        if (instance == null) {
            synchronized (DeviceOnlineManager.class) {
                if (instance == null) {
                    instance = new DeviceOnlineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Accepts a change only when its timestamp is strictly newer than the stored one: with 100
     * stored, a call with 100 is ignored and one with 101 is saved. The notify flag becomes the
     * inverse of mute only while a PC or web session is online, and the event carries the updated
     * JSON.
     */
    public synchronized void updateMuteStatus(int userId, long timestamp, boolean mute) {
        JSONObject muteStatus = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMuteIfDesktopLoginStatus(userId);
        long cachedTimestamp = muteStatus.getLongValue("timestamp");
        if (timestamp > cachedTimestamp) {
            muteStatus.put("timestamp", timestamp);
            muteStatus.put("mute", mute);
            MXPreferenceEngine.getInstance(ContextProvider.getContext()).setMuteIfDesktopLoginStatus(userId, muteStatus.toJSONString());

            PCOnlineStatus pcOnlineStatus = MXCacheManager.getInstance().getPCOnlineStatus(userId);
            if (pcOnlineStatus != null && (pcOnlineStatus.isPc_online() || pcOnlineStatus.isWeb_online())) {
                MXPreferenceEngine.getInstance(ContextProvider.getContext()).setNotifyIfDesktopLoginStatus(userId, !mute);
            }

            MXEvent event = new MXEvent("sync_mute_if_desktop_login_status", muteStatus.toJSONString());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Copies the three online flags into the cached status, creating one if none exists, before
     * deciding the notify flag. A pad alone counts as no desktop online; with a desktop online but
     * mute off, the notify flag is left as it was. A null status returns without posting an event.
     */
    public synchronized void handleDevicesOnlineStatus(int userId, PCOnlineStatus onlineStatus) {
        if (onlineStatus == null) {
            return;
        }

        PCOnlineStatus oldStatus = MXCacheManager.getInstance().getPCOnlineStatus(userId);
        if (oldStatus == null) {
            oldStatus = new PCOnlineStatus();
        }
        oldStatus.setPad_online(onlineStatus.isPad_online());
        oldStatus.setWeb_online(onlineStatus.isWeb_online());
        oldStatus.setPc_online(onlineStatus.isPc_online());
        MXCacheManager.getInstance().setPCOnlineStatus(oldStatus, userId);

        if (!onlineStatus.isWeb_online() && !onlineStatus.isPc_online()) {
            MXPreferenceEngine.getInstance(ContextProvider.getContext()).setNotifyIfDesktopLoginStatus(userId, true);
            MXLog.log("mxdebug", "[DeviceOnlineServices] handleDevicesOnlineStatus: all desktop offline, notify enabled");
        } else {
            JSONObject muteStatus = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMuteIfDesktopLoginStatus(userId);
            boolean muteIfDesktopLogin = muteStatus.getBooleanValue("mute");
            MXLog.log("mxdebug", "[DeviceOnlineServices] handleDevicesOnlineStatus: pc_online=" + onlineStatus.isPc_online() + ", web_online=" + onlineStatus.isWeb_online() + ", pad_online=" + onlineStatus.isPad_online() + ", muteIfDesktopLogin=" + muteIfDesktopLogin);
            if (muteIfDesktopLogin) {
                MXPreferenceEngine.getInstance(ContextProvider.getContext()).setNotifyIfDesktopLoginStatus(userId, false);
                MXLog.log("mxdebug", "[DeviceOnlineServices] handleDevicesOnlineStatus: desktop online with mute, set notify disabled");
            }
        }

        MXEvent event = new MXEvent("sync_devices_online_status", "");
        EventBus.getDefault().post(event);
    }

    public void syncPcLockState(int accountId, boolean isPcLocked) {
        // The lock state is cached under the account id as a string, and the event payload is
        // "true" or "false". Unlike the other two methods, this one is not synchronized.
        MXCacheManager.getInstance().cachedPCLockState(String.valueOf(accountId), isPcLocked);
        MXEvent event = new MXEvent("sync_pc_lock_status", String.valueOf(isPcLocked));
        EventBus.getDefault().post(event);
    }
}
