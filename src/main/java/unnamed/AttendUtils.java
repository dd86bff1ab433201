/*
 * Collects helpers for attendance: great-circle distance between two coordinates, a per-user
 * per-day cache of the policy object, a per-user per-day attended flag kept in shared preferences,
 * conversion between epoch milliseconds and a fixed +08:00 timestamp string, and best-effort
 * lookup of the device MAC address and Wi-Fi BSSID. The policy cache and the attended flag both
 * key on the signed-in user's login name plus today's date in yyyy-MM-dd. They therefore lapse
 * when the day changes or the user switches, and they do nothing when no user is signed in.
 * getDeviceMac chains four private lookups, each of which reports failure by returning
 * Default_MAC.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.attendance.model.bean.PolicyInfo;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class AttendUtils {

    /**
     * Shared by formatTime and parseTime, which lock on it because SimpleDateFormat keeps mutable
     * state. The +08:00 offset is literal text in the pattern, so it matches the real offset only
     * because the zone is forced to GMT+08:00 below. Parsing accepts only strings that end in
     * exactly +08:00.
     */
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00", Locale.SIMPLIFIED_CHINESE);

    static {
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    }

    /**
     * Turns both points into unit vectors on a sphere, measures the straight chord between them,
     * and converts that chord into an arc length on the surface. Inputs are in degrees. For (0,0)
     * and (0,1) the arc is one degree, about 111194.94 m, and the result is rounded to at most
     * three decimals.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double er = 6371000.7899272; // 平均半径
        // Converts degrees to radians before the sines and cosines are taken.
        double radlng1 = lon1 * 0.01745329251994329;
        double radlat1 = lat1 * 0.01745329251994329;
        double radlng2 = lon2 * 0.01745329251994329;
        double radlat2 = lat2 * 0.01745329251994329;
        double slng1 = Math.sin(radlng1);
        double slat1 = Math.sin(radlat1);
        double clng1 = Math.cos(radlng1);
        double clat1 = Math.cos(radlat1);
        double slng2 = Math.sin(radlng2);
        double slat2 = Math.sin(radlat2);
        double clng2 = Math.cos(radlng2);
        double clat2 = Math.cos(radlat2);
        double[] loc1 = new double[3];
        loc1[0] = clng1 * clat1;
        loc1[1] = slng1 * clat1;
        loc1[2] = slat1;
        double[] loc2 = new double[3];
        loc2[0] = clng2 * clat2;
        loc2[1] = slng2 * clat2;
        loc2[2] = slat2;
        double distance = Math.sqrt((loc1[0] - loc2[0]) * (loc1[0] - loc2[0])
                + (loc1[1] - loc2[1]) * (loc1[1] - loc2[1])
                + (loc1[2] - loc2[2]) * (loc1[2] - loc2[2]));

        // A chord c between unit vectors subtends an angle of 2·asin(c/2), and multiplying by the
        // radius gives metres along the surface. Identical points give c = 0 and a distance of 0.
        distance = Math.asin(distance / 2) * 2 * er;

        // US symbols keep the decimal separator a dot, so Double.parseDouble can read the text
        // back whatever the default locale is. The pattern limits only the fraction digits, so
        // large distances keep all their integer digits.
        DecimalFormat df = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(df.format(distance));
    }

    /**
     * Returns what savePolicyToLocal stored today for the signed-in user, or null when no user is
     * signed in. A policy saved on an earlier day is not found because the date is part of the
     * key.
     */
    public static PolicyInfo loadPolicyFromLocal(Context context) {
        MXLog.d(AttendUtils.class.getName(), "getFromLocal");
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        // A fresh formatter is created on each call. The date uses the device's default time zone,
        // not the fixed zone of isoDateFormat.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String currentDate = dateFormat.format(new Date());
        if (user == null) return null;
        return (PolicyInfo) WBSysUtils.readObj(user.getLoginName() + currentDate);
    }

    /**
     * Writes under the same loginName+date key that loadPolicyFromLocal reads, so only reads on
     * the same day see it. Does nothing when no user is signed in.
     */
    public static void savePolicyToLocal(Context context, PolicyInfo policy) {
        MXLog.d(AttendUtils.class.getName(), "save2local");
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String currentDate = dateFormat.format(new Date());
        if (user == null) return;
        WBSysUtils.saveObj(user.getLoginName() + currentDate, policy);
    }

    /**
     * Returns null for zero or negative times instead of formatting the epoch.
     */
    public static String formatTime(long time) {
        if (time > 0) {
            synchronized (isoDateFormat) {
                return isoDateFormat.format(new Date(time));
            }
        }
        return null;
    }

    /**
     * Returns 0 for null, empty or unparsable input, so callers cannot tell a failure from the
     * epoch itself. A string with any offset other than +08:00 fails the literal match and also
     * yields 0.
     */
    public static long parseTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                synchronized (isoDateFormat) {
                    Date date = isoDateFormat.parse(time);
                    return date.getTime();
                }
            } catch (ParseException e) {
                MXLog.d("AttendUtils", e.getMessage());
            }
        }
        return 0L;
    }

    /**
     * Stores two values: a marker made of today's date and the login name joined by an underscore,
     * and the flag as the text true or false. Without a signed-in user nothing is written and
     * earlier values stay in place.
     */
    public static void saveAttendState(Context context, boolean isAttended) {
        MXSharePreferenceUtils spUtils = new MXSharePreferenceUtils(context);
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String currentDate = dateFormat.format(new Date());
        if (user != null) {
            spUtils.saveString("current_date", currentDate + "_" + user.getLoginName());
            spUtils.saveString("is_attend", String.valueOf(isAttended));
        }
    }

    /**
     * True only when the stored flag is true and the stored marker equals today's date_loginName.
     * A record from yesterday or from another user reads as not attended.
     */
    public static boolean isAttendedToday(Context context) {
        MXSharePreferenceUtils spUtils = new MXSharePreferenceUtils(context);
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String currentDate = dateFormat.format(new Date());
        if (user != null) {
            String isAttend = spUtils.getString("is_attend");
            if (isAttend != null && isAttend.equals("true")) {
                String date = spUtils.getString("current_date", null);
                String lastDate = currentDate + "_" + user.getLoginName();
                return lastDate.equals(date);
            }
        }
        return false;
    }

    /**
     * 依次尝试多种方式获取本机 MAC 地址
     */
    @RequiresPermission(allOf = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET})
    public static String getDeviceMac(Context context) {
        // 依序尝试不同方式
        String mac = getWifiMacFromManager(context);
        // Each lookup returns Default_MAC on failure, so the first result that differs from it is
        // accepted. When all four fail, the caller gets a readable message instead of an address.
        if (!Default_MAC.equals(mac)) return mac;

        mac = getWlanMac();
        if (!Default_MAC.equals(mac)) return mac;

        mac = getMacFromInetAddress();
        if (!Default_MAC.equals(mac)) return mac;

        mac = getWifiMacFromShell();
        if (!Default_MAC.equals(mac)) return mac;

        return "please open wifi";
    }

    /**
     * Reads the Wi-Fi interface name from a system property, then reads that interface's address
     * file under /sys/class/net. A result code of 0 counts as success at each step, and the raw
     * command output is returned unchanged.
     */
    private static String getWifiMacFromShell() {
        ShellUtils.CommandResult result = ShellUtils.runCommand("getprop wifi.interface", false);

        if (result.result == 0) {
            if (null != result.successMsg) {
                result = ShellUtils.runCommand("cat /sys/class/net/" + result.successMsg + "/address",
                        false);
                if (result.result == 0) {
                    if (null != result.successMsg && result.successMsg.length() > 0) {
                        return result.successMsg;
                    }
                }
            }
        }
        return "02:00:00:00:00:00";
    }


    /**
     * Sentinel that each lookup returns on failure and that getDeviceMac compares against.
     */
    private static final String Default_MAC = "02:00:00:00:00:00";

    /**
     * 返回第一个已启用网卡上的非环回 IPv4 地址
     */
    private static InetAddress findLocalInetAddress() {
        InetAddress inetAddress = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp()) continue;

                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address.isLoopbackAddress()) continue;
                    String hostAddress = address.getHostAddress();
                    // Textual IPv6 addresses contain a colon, so the first address without one is
                    // taken as IPv4.
                    if (hostAddress.indexOf(':') < 0) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            MXLog.e("mx_app_warning",e);
        }
        // Still null here, because this line is reached only when no address qualifies or the
        // enumeration threw.
        return inetAddress;
    }

    /**
     * 通过 WifiManager / WifiInfo 获取 MAC 地址
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String getWifiMacFromManager(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
        return Default_MAC;
    }

    /**
     * 通过 NetworkInterface 读取 wlan0 的硬件地址
     */
    private static String getWlanMac() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface == null) continue;
                String name = networkInterface.getName();
                // Only the interface named wlan0, in any letter case, is considered. A wlan0 with
                // no hardware address is skipped.
                if (!"wlan0".equalsIgnoreCase(name)) continue;

                byte[] addr = networkInterface.getHardwareAddress();
                if (addr == null || addr.length <= 0) continue;
                // 读取到的地址转换为字符串。
                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    // For Byte arguments %02x prints the unsigned value, so the bytes 0, 26 and -1
                    // build 00:1a:ff: and the substring below drops the final colon.
                    buf.append(String.format("%02x:", b));
                }
                return buf.substring(0, buf.length() - 1);
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return Default_MAC;
    }


    /**
     * InetAddress 结合 NetworkInterface
     */
    private static String getMacFromInetAddress() {
        // Finds the interface that owns the address from findLocalInetAddress and formats its
        // hardware address the same way as getWlanMac. Any failed step falls through to
        // Default_MAC.
        try {
            InetAddress inetAddress = findLocalInetAddress(); // 获取当前设备的IP地址。
            if (inetAddress != null) {
                NetworkInterface network = NetworkInterface.getByInetAddress(inetAddress); // 获取当前IP地址关联的网络接口。
                if (network != null) {
                    byte[] address = network.getHardwareAddress();    // 获取当前地址的物理地址。
                    if (address != null && address.length > 0) {
                        StringBuilder buf = new StringBuilder();
                        for (byte b : address) { // 将物理地址转成字符串型。
                            buf.append(String.format("%02x:", b));
                        }
                        return buf.substring(0, buf.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
        return Default_MAC;
    }

    /**
     * Returns null when the context is null or Wi-Fi is switched off. Otherwise it logs the
     * current connection info and returns its BSSID.
     */
    public static String getWifiBssid(Context appContext) {
        if (appContext == null) return null;

        final WifiManager wifi = (WifiManager) (appContext.getApplicationContext())
                .getSystemService(Context.WIFI_SERVICE);
        assert (null != wifi);
        if (wifi.isWifiEnabled()) {
            final WifiInfo wifiInfo = wifi.getConnectionInfo();
            MXLog.d("AttendUtils", "wifiInfo = " + wifiInfo.toString());
            return wifiInfo.getBSSID();
        }
        return null;
    }

    /**
     * A random type 4 UUID in its 36-character hyphenated text form.
     */
    public static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
