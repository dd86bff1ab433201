/*
 * A serializable value holder for one device-management policy, split into four sections
 * (password, Wi-Fi, device restrictions, VPN), each led by its own boolean enable flag. It holds
 * no logic: each field is read and written only through its getter and setter, and nothing links
 * one field to another. MXMDMPolicyResult carries it under the JSON key "policy". This class has
 * no name annotations of its own, so a Gson-style mapper binds each key to the exact field name,
 * for example "pwd_is_enable" or "WIFISSID". Renaming a field therefore changes the key it reads.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class MXMDMOperation implements Serializable {

    /**
     * Password section: the flag comes first and the integer rules after it. Nothing here checks
     * the flag, so the rule values stay readable even when the flag is false.
     */
    private boolean  pwd_is_enable;
    private int      cammelLimit;
    private int      pwdStrongerLevel;
    private int      pwdLenth;
    private int      pwdIntegrLength;
    private int      pwdHistory;
    /**
     * Unlike the other ints, which start at 0, this one starts at the largest int value. A fresh
     * instance, or one built through the no-arg constructor from input that lacks this key,
     * reports Integer.MAX_VALUE until setPwdRetry is called.
     */
    private int      pwdRetry = Integer.MAX_VALUE;
    private int      pwdNeedIntegrAndStr;
    private int      pwdStrLength;
    private int      pwdSymbolLength;
    /**
     * Wi-Fi section: the network name and the password are strings, and the remaining settings are
     * ints with no range checks.
     */
    private boolean  wifi_is_enable;
    private int      WIFILimit;
    private int      WIFIHideNetwork;
    private int      WIFIAutojoin;
    private int      WIFItype;
    private String   WIFIpwd;
    private String   WIFISSID;

    /**
     * Device-restriction section: most limits are ints, but GPSLimit is held as a string.
     */
    private boolean  device_is_enable;
    private int      bluetoothLimit;
    private int      touchIdLockLimit;
    private int      videoConferencingLimit;
    private int      screenCaptureLimit;
    /**
     * Held as a String, not an int like the other limits, so callers must compare it as text and
     * not numerically.
     */
    private String   GPSLimit;
    private int      mobileNetworkLimit;
    private int      appOpenFileLimit;

    /**
     * VPN section: every value, the port included, is a String, so no numeric or address format is
     * enforced here.
     */
    private boolean  vpn_is_enable;
    private String   VPNName;
    private String   VPNType;
    private String   VPNAddress;
    private String   VPNDnsAddress;
    private String   VPNPort;
    private String   VPNAccount;
    private String   VPNSharedSecret;

    public int getAppOpenFileLimit() {

        return appOpenFileLimit;
    }

    public int getBluetoothLimit() {

        return bluetoothLimit;
    }

    public int getCammelLimit() {

        return cammelLimit;
    }

    public String getGPSLimit() {

        return GPSLimit;
    }

    public int getMobileNetworkLimit() {

        return mobileNetworkLimit;
    }

    public int getPwdHistory() {

        return pwdHistory;
    }

    public int getPwdIntegrLength() {

        return pwdIntegrLength;
    }

    public int getPwdLenth() {

        return pwdLenth;
    }

    public int getPwdNeedIntegrAndStr() {

        return pwdNeedIntegrAndStr;
    }

    /**
     * Returns Integer.MAX_VALUE when no value was ever set, because of the field initialiser.
     */
    public int getPwdRetry() {

        return pwdRetry;
    }

    public int getPwdStrLength() {

        return pwdStrLength;
    }

    public int getPwdStrongerLevel() {

        return pwdStrongerLevel;
    }

    public int getPwdSymbolLength() {

        return pwdSymbolLength;
    }

    public int getScreenCaptureLimit() {

        return screenCaptureLimit;
    }

    public int getTouchIdLockLimit() {

        return touchIdLockLimit;
    }

    public String getVPNAccount() {

        return VPNAccount;
    }

    public String getVPNAddress() {

        return VPNAddress;
    }

    public String getVPNDnsAddress() {

        return VPNDnsAddress;
    }

    public String getVPNName() {

        return VPNName;
    }

    public String getVPNPort() {

        return VPNPort;
    }

    public String getVPNSharedSecret() {

        return VPNSharedSecret;
    }

    public String getVPNType() {

        return VPNType;
    }

    public int getVideoConferencingLimit() {

        return videoConferencingLimit;
    }

    public int getWIFIAutojoin() {

        return WIFIAutojoin;
    }

    public int getWIFIHideNetwork() {

        return WIFIHideNetwork;
    }

    public int getWIFILimit() {

        return WIFILimit;
    }

    public String getWIFISSID() {

        return WIFISSID;
    }

    public String getWIFIpwd() {

        return WIFIpwd;
    }

    public int getWIFItype() {

        return WIFItype;
    }

    /**
     * The boolean getters use the "is" prefix with the field name appended, which gives names such
     * as isDevice_is_enable that bean tools map back to the underscore field.
     */
    public boolean isDevice_is_enable() {

        return device_is_enable;
    }

    public boolean isPwd_is_enable() {

        return pwd_is_enable;
    }

    public boolean isVpn_is_enable() {

        return vpn_is_enable;
    }

    public boolean isWifi_is_enable() {

        return wifi_is_enable;
    }

    public void setAppOpenFileLimit(int appOpenFileLimit) {

        this.appOpenFileLimit = appOpenFileLimit;
    }

    public void setBluetoothLimit(int bluetoothLimit) {

        this.bluetoothLimit = bluetoothLimit;
    }

    public void setCammelLimit(int cammelLimit) {

        this.cammelLimit = cammelLimit;
    }

    public void setDevice_is_enable(boolean device_is_enable) {

        this.device_is_enable = device_is_enable;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so this bare
     * assignment writes the field. The same pattern appears in the VPN and WIFI setters, and
     * giving the parameter the field's exact name would turn the line into a self-assignment.
     */
    public void setGPSLimit(String gPSLimit) {

        GPSLimit = gPSLimit;
    }

    public void setMobileNetworkLimit(int mobileNetworkLimit) {

        this.mobileNetworkLimit = mobileNetworkLimit;
    }

    public void setPwdHistory(int pwdHistory) {

        this.pwdHistory = pwdHistory;
    }

    public void setPwdIntegrLength(int pwdIntegrLength) {

        this.pwdIntegrLength = pwdIntegrLength;
    }

    public void setPwdLenth(int pwdLenth) {

        this.pwdLenth = pwdLenth;
    }

    public void setPwdNeedIntegrAndStr(int pwdNeedIntegrAndStr) {

        this.pwdNeedIntegrAndStr = pwdNeedIntegrAndStr;
    }

    /**
     * Stores any int, including 0 or negative values, and overwrites the default set by the
     * initialiser.
     */
    public void setPwdRetry(int pwdRetry) {

        this.pwdRetry = pwdRetry;
    }

    public void setPwdStrLength(int pwdStrLength) {

        this.pwdStrLength = pwdStrLength;
    }

    public void setPwdStrongerLevel(int pwdStrongerLevel) {

        this.pwdStrongerLevel = pwdStrongerLevel;
    }

    public void setPwdSymbolLength(int pwdSymbolLength) {

        this.pwdSymbolLength = pwdSymbolLength;
    }

    public void setPwd_is_enable(boolean pwd_is_enable) {

        this.pwd_is_enable = pwd_is_enable;
    }

    public void setScreenCaptureLimit(int screenCaptureLimit) {

        this.screenCaptureLimit = screenCaptureLimit;
    }

    public void setTouchIdLockLimit(int touchIdLockLimit) {

        this.touchIdLockLimit = touchIdLockLimit;
    }

    public void setVPNAccount(String vPNAccount) {

        VPNAccount = vPNAccount;
    }

    public void setVPNAddress(String vPNAddress) {

        VPNAddress = vPNAddress;
    }

    public void setVPNDnsAddress(String vPNDnsAddress) {

        VPNDnsAddress = vPNDnsAddress;
    }

    public void setVPNName(String vPNName) {

        VPNName = vPNName;
    }

    public void setVPNPort(String vPNPort) {

        VPNPort = vPNPort;
    }

    public void setVPNSharedSecret(String vPNSharedSecret) {

        VPNSharedSecret = vPNSharedSecret;
    }

    public void setVPNType(String vPNType) {

        VPNType = vPNType;
    }

    public void setVideoConferencingLimit(int videoConferencingLimit) {

        this.videoConferencingLimit = videoConferencingLimit;
    }

    public void setVpn_is_enable(boolean vpn_is_enable) {

        this.vpn_is_enable = vpn_is_enable;
    }

    public void setWIFIAutojoin(int wIFIAutojoin) {

        WIFIAutojoin = wIFIAutojoin;
    }

    public void setWIFIHideNetwork(int wIFIHideNetwork) {

        WIFIHideNetwork = wIFIHideNetwork;
    }

    public void setWIFILimit(int wIFILimit) {

        WIFILimit = wIFILimit;
    }

    public void setWIFISSID(String wIFISSID) {

        WIFISSID = wIFISSID;
    }

    public void setWIFIpwd(String wIFIpwd) {

        WIFIpwd = wIFIpwd;
    }

    public void setWIFItype(int wIFItype) {

        WIFItype = wIFItype;
    }

    public void setWifi_is_enable(boolean wifi_is_enable) {

        this.wifi_is_enable = wifi_is_enable;
    }
}
