/*
 * Holds the settings for starting the SDK as one object built through the nested Builder: callers
 * chain setters on a Builder and then call build(), which copies each builder field into a new
 * instance through the private constructor. After that, most values can only be read through
 * getters. However, loginType, extra, action, the two timeouts and httpProxyPwdSupport are public
 * fields and can still be reassigned on the built object. build() checks nothing, so any mix of
 * login data, addresses and flags, including nulls, produces an instance. DeviceUUIdUtils reads
 * isDisableStoragePermission() from the instance returned by DalleTia.getDalletiaInitParams().
 */
package com.dalletia;

import com.dalletia.bean.LoginType;

/**
 * Each build() makes a separate instance whose fields are copied at that moment, so later Builder
 * changes never alter an instance already built, and one Builder can produce several.
 */
public class DalleTiaInitParams {

    private String serverAddress;

    /**
     * Kept as the raw string; no Base64 or PEM decoding happens in this class.
     */
    private String publicPemBase64;

    //普通登陆使用
    private String loginName;

    private String password;

    /**
     * A primitive, so it reads 0 when the builder never set it; the same holds for tunnelOption
     * and both timeouts, while unset string fields read null.
     */
    private int appClientId;

    //验证码登陆使用
    private String phone;

    private String code;

    //登陆方式
    public LoginType loginType;

    /**
     * Settable through Builder.setExtra, but being public it can also be reassigned directly on a
     * built instance, and getExtra() then returns the new value.
     */
    public String extra;

    public String action;

    private String grantType;

    /**
     * Stored as given; no path check or directory creation happens here.
     */
    private String logPath;

    //定时检测使用的时间
    private long timingDetectionDuration = 0;

    //是否异步初始化SDK
    private boolean asyncInit;

    /**
     * 关闭对存储空间权限依赖
     */
    private boolean disableStoragePermission;

    /**
     * socks5鉴权模式  默认true
     */
    private boolean socks5Auth = true;

    /**
     * Set independently of clientSecret; build() does not require the two together.
     */
    private String clientId;

    private String clientSecret;

    /**
     * 隧道选择
     */
    private int tunnelOption;

    /**
     * 证书认证
     */
    private String CA;

    /**
     * 握手的超时时间
     */
    public long singleShakeTimeOut;

    /**
     * 隧道建立的超时时间
     */
    public long tunnelInitTimeOut;

    /**
     * httpproxy 支持用户密码认证
     */

    public boolean httpProxyPwdSupport;


    /**
     * Stored next to serverAddress with no checks; any order of trying these addresses is left to
     * whatever reads the getters.
     */
    private String alternativeServerAddr1;

    //服务端备选地址
    private String alternativeServerAddr2;

    private boolean portKnock;

    //禁止私有加密
    private boolean forbiddenPrivateEncryption;

    //log加密选项， true为加密，false不加密
    private boolean logEncryptEnable;

    //权限是否由调用方自行申请
    private boolean requestPermissionSelf;

    /**
     * Private, so only Builder.build() reaches it. Each of the 29 fields is copied, including
     * socks5Auth and timingDetectionDuration, so the initialisers on those two fields never
     * survive construction and their real defaults come from the Builder (true and 0).
     */
    private DalleTiaInitParams(Builder builder) {
        serverAddress = builder.serverAddress;
        publicPemBase64 = builder.publicPemBase64;
        loginName = builder.loginName;
        password = builder.password;
        appClientId = builder.appClientId;
        phone = builder.phone;
        code = builder.code;
        extra = builder.extra;
        grantType = builder.grantType;
        logPath = builder.logPath;
        timingDetectionDuration = builder.timingDetectionDuration;
        asyncInit = builder.asyncInit;
        disableStoragePermission = builder.disableStoragePermission;
        socks5Auth = builder.socks5Auth;
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        tunnelOption = builder.tunnelOption;
        CA = builder.CA;
        action = builder.action;
        singleShakeTimeOut = builder.singleShakeTimeOut;
        tunnelInitTimeOut = builder.tunnelInitTimeOut;
        httpProxyPwdSupport = builder.httpProxyPwdSupport;
        alternativeServerAddr1 = builder.alternativeServerAddr1;
        alternativeServerAddr2 = builder.alternativeServerAddr2;
        portKnock = builder.portKnock;
        forbiddenPrivateEncryption = builder.forbiddenPrivateEncryption;
        loginType = builder.loginType;
        logEncryptEnable = builder.logEncryptEnable;
        requestPermissionSelf = builder.requestPermissionSelf;
    }

    public String getAction() {
        return action;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getPublicPemBase64() {
        return publicPemBase64;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPassword() {
        return password;
    }

    public int getAppClientId() {
        return appClientId;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }

    public String getExtra() {
        return extra;
    }

    public long getTimingDetectionDuration() {
        return timingDetectionDuration;
    }

    public boolean isAsyncInit() {
        return asyncInit;
    }

    /**
     * When true, DeviceUUIdUtils.getUUid skips its cache file and recomputes the identifier on
     * every call.
     */
    public boolean isDisableStoragePermission() {
        return disableStoragePermission;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getLogPath() {
        return logPath;
    }

    public boolean isSocks5Auth() {
        return socks5Auth;
    }

    public int getTunnelOption() {
        return tunnelOption;
    }

    public String getCA() {
        return CA;
    }

    /**
     * Returns 0 when never set; this class attaches no unit or minimum to it.
     */
    public long getSingleShakeTimeOut() {
        return singleShakeTimeOut;
    }

    public long getTunnelInitTimeOut() {
        return tunnelInitTimeOut;
    }

    public boolean isHttpProxyPwdSupport() {
        return httpProxyPwdSupport;
    }

    public String getAlternativeServerAddr1() {
        return alternativeServerAddr1;
    }

    public String getAlternativeServerAddr2() {
        return alternativeServerAddr2;
    }

    public boolean isPortKnock() {
        return portKnock;
    }

    public boolean isForbiddenPrivateEncryption() {
        return forbiddenPrivateEncryption;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    /**
     * Named without the is prefix used by the other boolean getters; requestPermissionSelf() below
     * follows the same pattern.
     */
    public boolean logEncryptEnable() {
        return logEncryptEnable;
    }

    public boolean requestPermissionSelf() {
        return requestPermissionSelf;
    }

    /**
     * Mutable collector of the same 29 settings; every setter stores its argument unchanged and
     * returns this for chaining, and a later call to the same setter overwrites the earlier value.
     */
    public static class Builder {

        private String serverAddress;
        private String publicPemBase64;
        private String loginName;
        private String password;
        private int appClientId;
        private String phone;
        private String code;
        /**
         * Public like singleShakeTimeOut, tunnelInitTimeOut and httpProxyPwdSupport below, so it
         * can be assigned directly instead of through its setter.
         */
        public LoginType loginType;
        private String extra;
        private String action;
        private String grantType;
        private String logPath;
        /**
         * This 0 and the true on socks5Auth below are the values a built instance actually ends up
         * with when the matching setters are skipped.
         */
        private long timingDetectionDuration = 0;
        private boolean asyncInit;
        private boolean disableStoragePermission;
        private boolean socks5Auth = true;
        private String clientId;
        private String clientSecret;
        private int tunnelOption;
        private String CA;
        public long singleShakeTimeOut;
        public long tunnelInitTimeOut;
        public boolean httpProxyPwdSupport;
        private String alternativeServerAddr1;
        private String alternativeServerAddr2;
        private boolean portKnock;
        private boolean forbiddenPrivateEncryption;
        private boolean logEncryptEnable;
        private boolean requestPermissionSelf;

        /**
         * Stores the string as given; the certificate is not parsed or validated here.
         */
        public Builder setCA(String CA) {
            this.CA = CA;
            return this;
        }

        public Builder setLoginName(String loginName) {
            this.loginName = loginName;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setAppClientId(int appClientId) {
            this.appClientId = appClientId;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setLoginType(LoginType loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setLogPath(String logPath) {
            this.logPath = logPath;
            return this;
        }


        public Builder setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
            return this;
        }

        public Builder setPublicPemBase64(String publicPemBase64) {
            this.publicPemBase64 = publicPemBase64;
            return this;
        }

        public Builder setGrantType(String grantType) {
            this.grantType = grantType;
            return this;
        }

        /**
         * No range check, so zero or negative values pass to the built instance unchanged.
         */
        public Builder setTimingDetectionDuration(long timingDetectionDuration) {
            this.timingDetectionDuration = timingDetectionDuration;
            return this;
        }

        //设置异步初始化
        public Builder setAsyncInit(boolean asyncInit) {
            this.asyncInit = asyncInit;
            return this;
        }

        public Builder setDisableStoragePermission(boolean disableStoragePermission) {
            this.disableStoragePermission = disableStoragePermission;
            return this;
        }

        public Builder setSocks5Auth(boolean socks5Auth) {
            this.socks5Auth = socks5Auth;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setTunnelOption(int tunnelOption) {
            this.tunnelOption = tunnelOption;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setSingleShakeTimeOut(long singleShakeTimeOut) {
            this.singleShakeTimeOut = singleShakeTimeOut;
            return this;
        }

        public Builder setTunnelInitTimeOut(long tunnelInitTimeOut) {
            this.tunnelInitTimeOut = tunnelInitTimeOut;
            return this;
        }

        public Builder setHttpProxyPwdSupport(boolean httpProxyPwdSupport) {
            this.httpProxyPwdSupport = httpProxyPwdSupport;
            return this;
        }

        public Builder setAlternativeServerAddr1(String alternativeServerAddr1) {
            this.alternativeServerAddr1 = alternativeServerAddr1;
            return this;
        }

        public Builder setAlternativeServerAddr2(String alternativeServerAddr2) {
            this.alternativeServerAddr2 = alternativeServerAddr2;
            return this;
        }

        public Builder setPortKnock(boolean portKnock) {
            this.portKnock = portKnock;
            return this;
        }

        public Builder setForbiddenPrivateEncryption(boolean forbiddenPrivateEncryption) {
            this.forbiddenPrivateEncryption = forbiddenPrivateEncryption;
            return this;
        }

        public Builder setLogEncryptEnable(boolean logEncryptEnable) {
            this.logEncryptEnable = logEncryptEnable;
            return this;
        }

        public Builder setRequestPermissionSelf(boolean requestPermissionSelf) {
            this.requestPermissionSelf = requestPermissionSelf;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new instance with the builder's
         * current values, and no field is validated or required.
         */
        public DalleTiaInitParams build() {
            return new DalleTiaInitParams(this);
        }

    }
}
