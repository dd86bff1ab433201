/*
 * Holds the kit's runtime configuration: server hosts and timeouts, storage paths under the app's
 * external files directory, and many feature switches. An instance is made only through
 * Builder.build(). That call fills unset paths from sdCardFolder, creates the image engine
 * directory and reads the JVM proxy switch before the private constructor copies the builder's
 * values. Most getters return those copied fields. The host, VPN, CA file, tunnel key and chunk
 * size getters first read values persisted through MXPreferenceEngine or PreferenceHelper and fall
 * back to the fields. The switch methods write those preferences, and some also update the
 * in-memory field, so later getter calls see the new value.
 */
package com.welbefen.kit;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.api.bean.MXLogBean;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.plugin.PluginUpgrader;

import java.io.File;
import java.util.List;

import unnamed.PreferenceHelper;
import unnamed.ProxyHelper;

public class MXKitConfiguration {

    /**
     * 1024 * 8 = 8192 bytes, returned unchanged by getBuffsize.
     */
    private static final int buffSize = 1024 * 8;

    /**
     * Default connect timeout in milliseconds. It seeds Builder.connTimeout, so a configuration
     * built without configConnTimeout or setConnTimeout uses 30000.
     */
    private static final int defaultConnTimeout = 30000;

    /**
     * Default socket timeout in milliseconds. It seeds Builder.soTimeout and is used when
     * setSoTimeout is never called.
     */
    private static final int defaultSoTimeout = 30000;

    private static final boolean supportRedirect = true;

    private static final String mailAttServlet = "/minyou/mails/attachments/";

    /**
     * Computed once, when the class is first loaded, as the public DCIM directory plus a CAMERA
     * subfolder, e.g. "<dcim>/CAMERA".
     */
    private static final String cameraRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + File.separator + "CAMERA";

    /**
     * Also resolved at class load, so MXKit.getApp() must already return the application before
     * this class is first touched. The default sdCardFolder and every sdCardCacheFolder value are
     * built by appending to this path.
     */
    private static final String sdCardRoot = MXKit.getApp().getExternalFilesDir(null).getAbsolutePath();


    /**
     * Fallback HTTP host. getServerHost returns it only while no server config is persisted in
     * MXPreferenceEngine, and switchHttpServerConfig updates it together with that preference.
     */
    private String serverHost = null;

    private String pushHost = null;

    private String grantType = null;

    private String appRomCache = null;

    private String cacheRoot = null;

    private String imageEnginePath = null;

    private String downloadFileRoot = null;

    private String downloadApkRoot = null;

    private String mailDownloadRoot = null;

    private String mailDownloadRootOut = null;

    private String crashLogRoot = null;

    private String appcenterRoot = null;

    private String sdCardFolder = null;

    /**
     * Builder value, "2" by default. On tablets getAppClientId may overwrite it with a persisted
     * value, and the overwrite stays in this field.
     */
    private String appClientId = "2";

    private List<MXLogBean> mxLogBeanList;

    private int connTimeout;

    private int soTimeout;

    private boolean bannerShow;

    private String skinFolder = null;

    private String animationSrc = "/animation/";

    private String skinSrc = "/skin/";

    private boolean contactOcu = true;

    private boolean contactCompany = true;

    private boolean contactMultiChat = true;

    private boolean contactVip = true;

    private boolean appForceRefresh = false;

    private String encryptCellphone = null;

    private boolean waterMarkEnable = true;

    private boolean fileDownloadForbidden = false;

    private boolean appCenterAddButton = false;

    private long appCenterAutoDownMaxSize;

    private boolean syncPersonalContactAll = false;

    private boolean circleShowAllLikePerson = false;

    private boolean circleShowAllDisLikePerson = false;

    // 是否显示全部视频号提示小红点
    private boolean videoWidgetIconDisplay = false;

    //是否显示联系人聊天设置中的vip
    private boolean chatSettingsShowContactVip = true;

    private boolean safeKeyboardEnabled = false;

    private boolean callShowDefalut = false;

    private boolean saveCameraPictureEnable = true;

    private float galleryImageCompress = 0.0f;

    private String vpnServerHost = "";
    /**
     * Cached chunk size. Outside VPN mode, zero means not loaded yet, so getUploadChunkSize reads
     * the preference only while this is 0.
     */
    private int uploadChunkSize;

    static String getSdCardRoot() {
        return sdCardRoot;
    }

    public String getAnimationSrc() {
        // The path is built from sdCardFolder, e.g. "<root>/welbefen" + "/animation/".
        return sdCardFolder + animationSrc;
    }

    public long getAppCenterAutoDownMaxSize() {
        return appCenterAutoDownMaxSize;
    }

    /**
     * On a tablet, a non-empty "preference_client_id" value replaces the field and is returned.
     * For example, a stored "5" makes this and every later call return "5", even if the preference
     * is cleared afterwards. On other devices the builder value is returned unchanged.
     */
    public String getAppClientId() {
        if (WindowUtils.isPad(ContextProvider.getContext())) {
            String cId = MXPreferenceEngine.getInstance(ContextProvider.getContext()).readPreferenceValue("preference_client_id");
            if (!TextUtils.isEmpty(cId)) {
                appClientId = cId;
            }
        }
        return appClientId;
    }

    public String getAppRomCache() {
        return appRomCache;
    }

    public String getAppStoreHome() {
        return appcenterRoot;
    }

    public int getBuffsize() {
        return buffSize;
    }

    /**
     * A non-empty SSL file info persisted in MXPreferenceEngine wins. Otherwise the CA file is
     * taken from PluginUpgrader, so the persisted value shadows the plugin one once it is saved.
     */
    public String getCaFileInfo(Context context) {
        String config = MXPreferenceEngine.getInstance(context).getSslFileInfo();
        if (!TextUtils.isEmpty(config)) {
            return config;
        }
        return PluginUpgrader.getInstance().getCAFile(context);
    }

    public String getCacheRoot() {
        return cacheRoot;
    }

    public String getCameraroot() {
        return cameraRoot;
    }

    public int getConntimeout() {
        return connTimeout;
    }

    public String getCrashLogRoot() {
        return crashLogRoot;
    }

    public String getDownloadApkRoot() {
        return downloadApkRoot;
    }

    public String getDownloadFileRoot() {
        return downloadFileRoot;
    }

    public String getEncryptCellphone() {
        return encryptCellphone;
    }

    public float getGalleryImageCompress() {
        return galleryImageCompress;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getImageEnginePath() {
        return imageEnginePath;
    }

    public List<MXLogBean> getMXLogBean() {
        return mxLogBeanList;
    }


    public String getMailDownloadRoot() {
        return mailDownloadRoot;
    }

    public String getMailDownloadRootOut() {
        return mailDownloadRootOut;
    }

    public String getMailattservlet() {
        return mailAttServlet;
    }

    public String getPushHost() {
        return pushHost;
    }

    /**
     * A persisted push config wins. Otherwise this delegates to the configuration held by the
     * MXKit singleton, not to this instance, and returns that object's pushHost field without a
     * further preference lookup.
     */
    public String getPushServerUrl(final Context context) {
        String serverConfig = MXPreferenceEngine.getInstance(context).getPushServerConfig();
        if(!TextUtils.isEmpty(serverConfig)){
            return serverConfig;
        }else{
            return MXKit.getInstance().getKitConfiguration().getPushHost();
        }
    }

    public String getSdCardFolder() {
        return sdCardFolder;
    }

    /**
     * Read straight from MXPreferenceEngine on each call; this class keeps no field or fallback
     * for it.
     */
    public String getSdpDalleTiaClientSecret(Context context) {
        return MXPreferenceEngine.getInstance(context).readPreferenceValue("mx_sdp_dalletia_client_secret");
    }

    /**
     * Prefers the key saved by switchSdpTunnelPublicPemBase64 in MXPreferenceEngine. When that is
     * empty it falls back to the "min_tunnel_public_pem_base64" entry in PreferenceHelper, and it
     * may still return an empty value when both are unset.
     */
    public String getSdpTunnelPublicPemBase64(Context context) {
        String result = MXPreferenceEngine.getInstance(context).getSdpTunnelPublicPemBase64();
        if (TextUtils.isEmpty(result)) {
            result = PreferenceHelper.getString(context, "min_tunnel_public_pem_base64");
        }
        return result;
    }

    /**
     * The persisted HTTP server config overrides the field on every call, so the builder's
     * hostOptions value is used only until switchHttpServerConfig or another writer saves a
     * config.
     */
    public String getServerHost() {
        String config = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getHttpServerConfig();
        return TextUtils.isEmpty(config)? serverHost:config;
    }

    /**
     * Same precedence as getServerHost, but the fallback goes through the MXKit singleton's
     * configuration, which checks the persisted config a second time before using its own
     * serverHost field.
     */
    public String getServerUrl(final Context context) {
        String serverConfig = MXPreferenceEngine.getInstance(context).getHttpServerConfig();
        if(!TextUtils.isEmpty(serverConfig)){
            return serverConfig;
        }else{
            return MXKit.getInstance().getKitConfiguration().getServerHost();
        }
    }

    /**
     * Like getAnimationSrc, this is derived on each call, e.g. "/r/welbefen" + "/skin/" gives
     * "/r/welbefen/skin/".
     */
    public String getSkinFolder() {
        return sdCardFolder + skinSrc;
    }

    public int getSotimeout() {
        return soTimeout;
    }

    /**
     * In VPN mode the tunnel chunk size is re-read on every call and overwrites the cache, with 0
     * when unset. Outside VPN mode a cached non-zero value is kept, whether it came from the
     * builder, setUploadChunkSize or an earlier VPN read. Only a 0 triggers a read of
     * "mx_file_upload_chunk_size".
     */
    public int getUploadChunkSize(Context context) {
        if (isVpnEnable(context)) {
            uploadChunkSize = PreferenceHelper.getInt(context, "mx_file_tunnel_upload_chunk_size", 0);
        } else {
            if (uploadChunkSize == 0) {
                uploadChunkSize = PreferenceHelper.getInt(context, "mx_file_upload_chunk_size", 0);
            }
        }
        return uploadChunkSize;
    }

    /**
     * A non-empty persisted algorithm wins. Otherwise the in-memory vpnAlgorithmValue is used,
     * which is 3 unless switchVpnAlgorithm changed it. The text is parsed with Integer.parseInt,
     * so a non-numeric stored value throws NumberFormatException.
     */
    public int getVpnAlgorithmValue(Context context) {
        String config = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getVpnAlgorithm();
        if (TextUtils.isEmpty(config)) {
            config = String.valueOf(vpnAlgorithmValue);
        }
        int algoruithm = Integer.parseInt(TextUtils.isEmpty(config) ? String.valueOf(PreferenceHelper.getInt(context, "mx_tunnel_algorithm", 3)) : config);
        return algoruithm;
    }

    /**
     * The persisted VPN server config overrides the builder's vpnServerHost, which is "" by
     * default. switchVpnServerHost therefore takes effect here even though it does not touch the
     * field.
     */
    public String getVpnServerHost(final Context context) {
        String config = MXPreferenceEngine.getInstance(context).getVpnServerConfig();
        return TextUtils.isEmpty(config)? vpnServerHost:config;
    }

    /**
     * Fills appRomCache with the application's data directory only while it is null, so an
     * existing value is kept and repeated calls are harmless.
     */
    public void initAPPDataDir(Context context) {

        if (appRomCache == null) {
            appRomCache = context.getApplicationInfo().dataDir;
        }
    }

    public boolean isAppCenterAddButton() {
        return appCenterAddButton;
    }

    public boolean isAppForceRefresh() {
        return appForceRefresh;
    }

    public boolean isBannerShow() {
        return bannerShow;
    }

    public boolean isCallShowDefalut() {
        return callShowDefalut;
    }

    public boolean isChatSettingsShowContactVip() {
        return chatSettingsShowContactVip;
    }

    public boolean isCircleShowAllDisLikePerson() {
        return circleShowAllDisLikePerson;
    }

    public boolean isCircleShowAllLikePerson() {
        return circleShowAllLikePerson;
    }

    public boolean isContactCompany() {
        return contactCompany;
    }

    public boolean isContactMultiChat() {
        return contactMultiChat;
    }

    public boolean isContactOcu() {
        return contactOcu;
    }

    public boolean isContactVip() {
        return contactVip;
    }

    public boolean isFileDownloadForbidden() {
        return fileDownloadForbidden;
    }

    public boolean isSaveCameraPictureEnable() {
        return saveCameraPictureEnable;
    }

    public boolean isSafeKeyboardEnabled() {
        return safeKeyboardEnabled;
    }

    public boolean isShowAllSyncPersonalContact() {
        return syncPersonalContactAll;
    }

    public boolean isSupportredirect() {
        return supportRedirect;
    }

    /**
     * Builder assigns this unconditionally from the "mx_app_tunnel_proxy_use_jvm_level" preference
     * during build(). setVpnEnable changes the system proxy only when it is true.
     */
    private boolean useJVMProxy = false;

    public boolean isUseJVMProxy() {
        return useJVMProxy;
    }

    public boolean isVideoWidgetIconDisplay() {
        return videoWidgetIconDisplay;
    }
    /**
     * Read from MXPreferenceEngine on each call rather than cached, so it reflects the last
     * setVpnEnable from any instance.
     */
    public boolean isVpnEnable(Context context) {
        return MXPreferenceEngine.getInstance(context).getVpnEnable();
    }

    public boolean isWaterMarkEnable() {
        return waterMarkEnable;
    }

    /**
     * Only Builder.build() calls this, after initEmptyFieldsWithDefaultValues, so the copied path
     * fields already hold defaults wherever the caller left them null. safeKeyboardEnabled is read
     * from the builder field directly; the others go through its private getters.
     */
    private MXKitConfiguration(Builder builder) {
        this.serverHost = builder.getServerHost();
        this.pushHost = builder.getPushHost();
        this.grantType = builder.getGrantType();
        this.appRomCache = builder.getAppRomCache();
        this.cacheRoot = builder.getCacheRoot();
        this.imageEnginePath = builder.getImageEnginePath();
        this.downloadFileRoot = builder.getDownloadFileRoot();
        this.downloadApkRoot = builder.getDownloadApkRoot();
        this.mailDownloadRoot = builder.getMailDownloadRoot();
        this.mailDownloadRootOut = builder.getMailDownloadRootOut();
        this.crashLogRoot = builder.getCrashLogRoot();
        this.contactOcu = builder.getContactOcu();
        this.contactCompany = builder.getContactCompany();
        this.contactMultiChat = builder.getContactMultiChat();
        this.contactVip = builder.getContactVip();
        this.encryptCellphone = builder.getEncryptCellphone();
        this.appcenterRoot = builder.getAppcenterRoot();
        this.sdCardFolder = builder.getSdCardFolder();
        this.appForceRefresh = builder.getAppForceRefresh();
        this.appClientId = builder.getAppClientId();
        this.waterMarkEnable = builder.getWaterMarkEnable();
        this.fileDownloadForbidden = builder.getFileDownloadForbidden();
        this.callShowDefalut = builder.getCallShowDefalut();
        this.appCenterAddButton = builder.getAppCenterAddButton();
        this.syncPersonalContactAll = builder.getSyncPersonalContactAll();
        this.videoWidgetIconDisplay = builder.getVideoWidgetIconDisplay();
        this.circleShowAllLikePerson = builder.getCircleShowAllLikePerson();
        this.circleShowAllDisLikePerson = builder.getCircleShowAllDisLikePerson();
        this.mxLogBeanList = builder.getMxLogBeanList();
        this.connTimeout = builder.getConnTimeout();
        this.soTimeout = builder.getSoTimeout();
        this.bannerShow = builder.getBannerShow();
        this.appCenterAutoDownMaxSize = builder.getAppCenterAutoDownMaxSize();
        this.galleryImageCompress = builder.getGalleryImageCompress();
        this.saveCameraPictureEnable = builder.getSaveCameraPicture();
        this.vpnServerHost = builder.getVpnServerHost();
        this.chatSettingsShowContactVip = builder.getChatSettingsShowContactVip();
        this.uploadChunkSize = builder.getUploadChunkSize();
        this.useJVMProxy = builder.getUseJVMProxy();
        this.safeKeyboardEnabled = builder.safeKeyboardEnabled;
    }

    /**
     * Fallback for getVpnAlgorithmValue when nothing is persisted. switchVpnAlgorithm updates it
     * together with the preference.
     */
    private int vpnAlgorithmValue = 3;

    public void setUploadChunkSize(int uploadChunkSize) {
        this.uploadChunkSize = uploadChunkSize;
    }

    public void setVpnEnable(Context context, boolean vpnEnable) {
        MXPreferenceEngine.getInstance(context).setVpnEnable(vpnEnable);
        if (useJVMProxy) {
            if (!vpnEnable) {
                ProxyHelper.clearProxy(context);
            } else {
                if (MXKit.getInstance().getProxyPort() != 0){
                    ProxyHelper.setProxy(context, "127.0.0.1", MXKit.getInstance().getProxyPort());
                }
            }
        }
    }

    /**
     * Both the field and the preference are updated. getServerHost reads the preference first, so
     * the saved URL wins in later calls and in later processes.
     */
    public void switchHttpServerConfig(final Context context, final String serverUrl) {
        this.serverHost = serverUrl;
        MXPreferenceEngine.getInstance(context).saveHttpServerConfig(serverUrl);
    }

    /**
     * Updates both the field and the persisted config. getPushServerUrl prefers the persisted
     * value, and getPushHost returns the field.
     */
    public void switchPushServerConfig(final Context context, final String pushUrl) {
        this.pushHost = pushUrl;
        MXPreferenceEngine.getInstance(context).savePushServerConfig(pushUrl);
    }

    /**
     * Persisted only; getSdpTunnelPublicPemBase64 reads it back before its PreferenceHelper
     * fallback.
     */
    public void switchSdpTunnelPublicPemBase64(Context context, String publicKey) {
        MXPreferenceEngine.getInstance(context).saveSdpTunnelPublicPemBase64(publicKey);
    }

    /**
     * The field keeps the new algorithm for this instance, and the preference makes it the value
     * getVpnAlgorithmValue parses from now on.
     */
    public void switchVpnAlgorithm(final Context context, final int algorithm) {
        this.vpnAlgorithmValue = algorithm;
        MXPreferenceEngine.getInstance(context).saveVpnAlgorithm(algorithm);

    }

    /**
     * Only the preference changes. The vpnServerHost field keeps the builder value, which
     * getVpnServerHost returns only when the preference is empty.
     */
    public void switchVpnServerHost(final Context context, final String vpnServerUrl) {
        MXPreferenceEngine.getInstance(context).saveVpnServerConfig(vpnServerUrl);
    }

    /**
     * Collects options with chained setters that each return this. Null path fields mean "use the
     * default": build() resolves them from sdCardFolder before handing the builder to the private
     * constructor.
     */
    public static class Builder {

        private String serverHost = null;

        private String pushHost = null;

        private String grantType = null;

        /**
         * Starts at the class default, so timeout calls are optional. configConnTimeout and
         * setConnTimeout both write this field, and the later call wins.
         */
        private int connTimeout = defaultConnTimeout;

        private int soTimeout = defaultSoTimeout;

        private String appRomCache = null;

        private String sdCardFolder = null;

        private String cacheRoot = null;

        private String imageEnginePath = null;

        private String downloadFileRoot = null;

        private String downloadApkRoot = null;

        private String mailDownloadRoot = null;

        private String mailDownloadRootOut = null;

        private String crashLogRoot = null;

        private String appcenterRoot = null;

        private String encryptCellphone = null;

        private boolean contactOcu = true;

        private boolean contactCompany = true;

        private boolean contactMultiChat = true;

        private boolean contactVip = true;

        private boolean appForceRefresh = false;

        private String appClientId = "2";

        private boolean waterMarkEnable = true;

        private boolean fileDownloadForbidden = false;

        private boolean appCenterAddButton = false;

        private boolean syncPersonalContactAll = false;

        private boolean isPhoneHidden = false;

        private boolean circleShowAllLikePerson = false;

        private boolean circleShowAllDisLikePerson = false;

        // 是否显示banner
        private boolean bannerShow = false;

        private float galleryImageCompress = 0.0f;
        private boolean saveCameraPicture = true;

        private List<MXLogBean> mxLogBeanList;
        private boolean callShowDefalut = false;

        // 是否显示全部视频号提示小红点
        private boolean videoWidgetIconDisplay = false;

        private boolean safeKeyboardEnabled = false;

        private boolean chatSettingsShowContactVip = true;
        // App中心自动下载的最大值
        private long appCenterAutoDownMaxSize = 100 * 1024;

        private String vpnServerHost = "";
        private int uploadChunkSize;
        private boolean useJVMProxy = false;

        private Context context;

        /**
         * The context is kept for build(), where it reads the app center storage preference and
         * locates the app's files directory for the default appcenterRoot.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder appCenterAddButton(boolean appCenterAddButton) {
            this.appCenterAddButton = appCenterAddButton;
            return this;
        }

        public Builder appClientId(String tempappClientId) {
            this.appClientId = tempappClientId;
            return this;
        }

        public Builder appForceRefresh(boolean appForceRefresh) {
            this.appForceRefresh = appForceRefresh;
            return this;
        }

        /**
         * Defaults must be filled before construction, because the constructor copies fields as
         * they are. For example, a null cacheRoot would otherwise reach getCacheRoot as null.
         */
        public MXKitConfiguration build() {
            initEmptyFieldsWithDefaultValues();
            return new MXKitConfiguration(this);
        }

        public Builder callShowDefalut(boolean call) {
            this.callShowDefalut = call;
            return this;
        }

        public Builder chatSettingsShowContactVip(boolean chatSettingsShowContactVip) {
            this.chatSettingsShowContactVip = chatSettingsShowContactVip;
            return this;
        }

        public Builder circleShowAllDisLikePerson(boolean showAllDisLikePerson) {
            this.circleShowAllDisLikePerson = showAllDisLikePerson;
            return this;
        }

        public Builder circleShowAllLikePerson(boolean showAllLikePerson) {
            this.circleShowAllLikePerson = showAllLikePerson;
            return this;
        }

        /**
         * 网络连接超时
         *
         * @param connto 超时时间(毫秒)
         */
        public Builder configConnTimeout(int connto) {
            this.connTimeout = connto;
            return this;
        }

        public Builder contactCompany(boolean contactCompanyCfg) {
            this.contactCompany = contactCompanyCfg;
            return this;
        }

        public Builder contactMultiChat(boolean contactMultiChatCfg) {
            this.contactMultiChat = contactMultiChatCfg;
            return this;
        }

        public Builder contactOcu(boolean contactOcuCfg) {
            this.contactOcu = contactOcuCfg;
            return this;
        }

        public Builder contactVip(boolean contactVipCfg) {
            this.contactVip = contactVipCfg;
            return this;
        }

        public Builder encryptCellphone(String tempencryptCellphone) {
            this.encryptCellphone = tempencryptCellphone;
            return this;
        }

        public Builder fileDownloadForbidden(boolean cfg) {
            this.fileDownloadForbidden = cfg;
            return this;
        }

        public Builder grantType(String tempgrantType) {
            this.grantType = tempgrantType;
            return this;
        }

        public Builder hiddenPhoneNumber(boolean showPhoneNumber) {
            this.isPhoneHidden = showPhoneNumber;
            return this;
        }


        /**
         * Either value may be null. The built configuration keeps it as the fallback, but
         * persisted server and push configs still take precedence in getServerHost, getServerUrl
         * and getPushServerUrl.
         */
        public Builder hostOptions(String serverUrl, String pushUrl) {
            this.serverHost = serverUrl;
            this.pushHost = pushUrl;
            return this;
        }

        public Builder safeKeyboardEnabled(boolean safeKeyboardEnabled) {
            this.safeKeyboardEnabled = safeKeyboardEnabled;
            return this;
        }

        public Builder saveCameraPictureEnable(boolean saveCameraPictureEnable) {
            this.saveCameraPicture = saveCameraPictureEnable;
            return this;
        }

        /**
         * The argument is appended directly to the external files root, so it should start with a
         * separator. "/welbefen" yields "<root>/welbefen", which matches the default.
         */
        public Builder sdCardCacheFolder(String tempsdCardFolder) {
            this.sdCardFolder = getSdCardRoot() + tempsdCardFolder;
            return this;
        }

        public Builder setAppCenterAutoDownMaxSize(long maxSize) {
            this.appCenterAutoDownMaxSize = maxSize;
            return this;
        }

        public Builder setBannerShow(boolean bannerShow) {
            this.bannerShow = bannerShow;
            return this;
        }

        /**
         * 网络连接超时
         *
         * @param timeout 超时时间(毫秒)
         */
        public Builder setConnTimeout(int timeout) {
            this.connTimeout = timeout;
            return this;
        }

        public Builder setDownloadFileRoot(String downloadFileRoot) {
            // A trailing separator is appended to non-empty values, e.g. "/r/dl" becomes "/r/dl/".
            // An empty string is stored as is and, not being null, is not replaced by the default.
            // A null is later replaced with sdCardFolder + "/download/".
            if (!TextUtils.isEmpty(downloadFileRoot) && !downloadFileRoot.endsWith(File.separator)) {
                downloadFileRoot += File.separator;
            }
            this.downloadFileRoot = downloadFileRoot;
            return this;
        }

        /**
         * The int is widened to float, e.g. 80 is stored as 80.0f. 0.0f remains when this is never
         * called.
         */
        public Builder setGalleryImageCompress(int compress) {
            this.galleryImageCompress = compress;
            return this;
        }

        /**
         * The list reference is stored as given and later returned by getMXLogBean.
         */
        public Builder setLogConfig(List<MXLogBean> mxLogBeanList) {

            this.mxLogBeanList = mxLogBeanList;
            return this;
        }

        /**
         * Socket Time Out
         */
        public Builder setSoTimeout(int soTimeout) {
            this.soTimeout = soTimeout;
            return this;
        }

        public Builder setUploadChunkSize(int uploadChunkSize) {
            this.uploadChunkSize = uploadChunkSize;
            return this;
        }



        public Builder setVpnServerHost(String tempVpnServerHost) {
            this.vpnServerHost = tempVpnServerHost;
            return this;
        }

        public Builder syncPersonalContactAll(boolean cfg) {
            this.syncPersonalContactAll = cfg;
            return this;
        }

        public Builder videoWidgetIconDisplay(boolean showVideoWidgetIconDisplay) {
            this.videoWidgetIconDisplay = showVideoWidgetIconDisplay;
            return this;
        }

        public Builder waterMarkEnable(boolean cfg) {
            this.waterMarkEnable = cfg;
            return this;
        }

        /**
         * Order matters. sdCardFolder must be resolved before cacheRoot and the other roots,
         * cacheRoot before imageEnginePath, and downloadFileRoot before mailDownloadRootOut.
         * Example with root "/r": cacheRoot is "/r/welbefen/cache" and imageEnginePath is
         * "/r/welbefen/cache/image_engine".
         */
        private void initEmptyFieldsWithDefaultValues() {
            // Default grant type when grantType was never set.
            if (this.grantType == null) {
                grantType = "password";
            }


            // Every path below is derived from sdCardFolder, so it has to be resolved first. The
            // default is the external files root plus "/welbefen".
            if (this.sdCardFolder == null) {
                this.sdCardFolder = getSdCardRoot() + "/welbefen";
            }

            if (this.cacheRoot == null) {
                this.cacheRoot = this.sdCardFolder + "/cache";
            }


            if (this.imageEnginePath == null) {
                this.imageEnginePath = this.cacheRoot + "/image_engine";
            }

            // Trailing separators here and in the install, mail and crash log defaults let callers
            // append file names directly.
            if (this.downloadFileRoot == null) {
                this.downloadFileRoot = this.sdCardFolder + "/download/";
            }

            if (this.downloadApkRoot == null) {
                this.downloadApkRoot = this.sdCardFolder + "/install/";
            }

            // Unless set separately, outgoing mail downloads share the download folder, e.g.
            // "/r/welbefen/download/".
            if (this.mailDownloadRootOut == null) {
                this.mailDownloadRootOut = this.downloadFileRoot;
            }

            if (this.mailDownloadRoot == null) {
                this.mailDownloadRoot = this.sdCardFolder + "/mail_download/";
            }

            if (this.crashLogRoot == null) {
                this.crashLogRoot = this.sdCardFolder + "/crash_log/";
            }

            if (this.appcenterRoot == null) {
                // When "mx_app_tunnel_proxy_use_jvm_level" is ignored here; app center files go to
                // the parent of the internal files directory when "mx_appcenter_storage_external"
                // is false or unset, e.g. "<dataDir>/". When it is true they go to sdCardFolder +
                // "/".
                if (!PreferenceHelper.getBoolean(this.context, "mx_appcenter_storage_external", false)) {
                    this.appcenterRoot = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator;
                } else {
                    this.appcenterRoot = this.sdCardFolder + File.separator;
                }
            }

            // The image engine directory is created eagerly so later users can write into it. Any
            // exception is logged and build() continues, so the directory may still be missing
            // afterwards.
            try {
                File file = new File(imageEnginePath);
                if (!file.exists() || !file.isDirectory())// check image engine path exits
                    file.mkdirs();// create
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MXKit", e.getMessage());
            }
            // This always replaces the flag from the preference, so its value before build() has
            // no effect on the built configuration.
            useJVMProxy = PreferenceHelper.getBoolean(ContextProvider.getContext(), "mx_app_tunnel_proxy_use_jvm_level", false);
        }

        /**
         * 应用中心自动下载文件size
         */
        private long getAppCenterAutoDownMaxSize() {
            return appCenterAutoDownMaxSize;
        }

        private boolean getAppCenterAddButton() {
            return appCenterAddButton;
        }

        private String getAppClientId() {
            return appClientId;
        }

        private boolean getAppForceRefresh() {
            return appForceRefresh;
        }

        private String getAppRomCache() {
            return appRomCache;
        }

        private String getAppcenterRoot() {
            return appcenterRoot;
        }

        private boolean getBannerShow() {
            return bannerShow;
        }

        private String getCacheRoot() {
            return cacheRoot;
        }

        private boolean getCallShowDefalut() {
            return callShowDefalut;
        }

        private boolean getChatSettingsShowContactVip() {
            return chatSettingsShowContactVip;
        }

        private boolean getCircleShowAllDisLikePerson() {
            return circleShowAllDisLikePerson;
        }

        private boolean getCircleShowAllLikePerson() {
            return circleShowAllLikePerson;
        }

        private int getConnTimeout() {
            return connTimeout;
        }

        private boolean getContactCompany() {
            return contactCompany;
        }

        private boolean getContactMultiChat() {
            return contactMultiChat;
        }

        private boolean getContactOcu() {
            return contactOcu;
        }

        private boolean getContactVip() {
            return contactVip;
        }

        private String getCrashLogRoot() {
            return crashLogRoot;
        }

        private String getDownloadApkRoot() {
            return downloadApkRoot;
        }

        private String getDownloadFileRoot() {
            return downloadFileRoot;
        }

        private String getEncryptCellphone() {
            return encryptCellphone;
        }

        private boolean getFileDownloadForbidden() {
            return fileDownloadForbidden;
        }

        private float getGalleryImageCompress() {
            return galleryImageCompress;
        }

        private String getGrantType() {
            return grantType;
        }

        private String getImageEnginePath() {
            return imageEnginePath;
        }

        private String getMailDownloadRoot() {
            return mailDownloadRoot;
        }

        private String getMailDownloadRootOut() {
            return mailDownloadRootOut;
        }

        private List<MXLogBean> getMxLogBeanList() {
            return mxLogBeanList;
        }

        private String getPushHost() {
            return pushHost;
        }

        private boolean getSaveCameraPicture() {
            return saveCameraPicture;
        }

        private String getSdCardFolder() {
            return sdCardFolder;
        }


        private String getServerHost() {
            return serverHost;
        }

        private int getSoTimeout() {
            return soTimeout;
        }

        private boolean getSyncPersonalContactAll() {
            return syncPersonalContactAll;
        }

        /**
         * Zero unless setUploadChunkSize was called. With zero, the built configuration loads a
         * preference value lazily in getUploadChunkSize.
         */
        private int getUploadChunkSize() {
            return uploadChunkSize;
        }

        /**
         * Meaningful only after initEmptyFieldsWithDefaultValues has run, because that method sets
         * the flag; build() guarantees this order before the constructor reads it.
         */
        private boolean getUseJVMProxy() {
            return useJVMProxy;
        }

        private boolean getVideoWidgetIconDisplay() {
            return videoWidgetIconDisplay;
        }

        private String getVpnServerHost() {
            return vpnServerHost;
        }

        private boolean getWaterMarkEnable() {
            return waterMarkEnable;
        }


    }

}
