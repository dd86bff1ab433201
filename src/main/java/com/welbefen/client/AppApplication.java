/*
 * Starts the app process and brings up its SDKs and app services in a fixed order. onCreate stores
 * the static instance first, because the static helpers and every SDK call pass that field as
 * their context. It then runs initSdks (early init, foreground detection, MMKV and analytics
 * pre-init), then initAppServices, then AppInitializer.postInit. initAppServices does nothing when
 * privacy is not allowed; otherwise it sets up server, data, push, UI rounding, reflected
 * components, lifecycle callbacks, mail and, last, the third-party map, skin and analytics SDKs.
 */
package com.welbefen.client;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import cn.seldato.skin.manager.loader.SkinManager;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.welbefen.client.upgrade.AppUpgradeInfo;
import com.welbefen.kit.MXComponent;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.helper.UMConfigHelper;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.utils.MmkvUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.mmkv.MMKV;
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer;
import com.welbefen.kit.MXUIEngine;

import java.util.ArrayList;

import unnamed.LocationAdapterFactory;
import unnamed.NotificationHelper;
import unnamed.PreferenceUtils;

public class AppApplication extends MXApplication {

    /**
     * Set in onCreate before any init step runs; initSdks, initAppServices and initThirdPartySdks
     * read it, so calling them before onCreate would pass null.
     */
    private static AppApplication instance;
    /**
     * Kept in memory only; null until setUpgradeInfo is called.
     */
    private AppUpgradeInfo upgradeInfo;

    @SuppressLint("CheckResult")
    private void initSdks() {
        AppInitializer.preInit(instance);
        MXKit.getInstance().initForeBackgroundDetector(instance);
        MXKit.getInstance().addKitMXForegroundListener(instance);

        // MMKV must be initialized before MmkvUtils reads or writes through it, so these two lines
        // must stay after it.
        MMKV.initialize(this);
        MmkvUtils.getInstance();
        // Written as false on every process start.
        MmkvUtils.encode("staticInit", Boolean.FALSE);

        UMConfigHelper.getInstance().preInit(this);
    }


    /**
     * Reads the same string array as initMXComponents but builds new objects per name, so clear
     * runs on fresh instances, not on the ones that were initialized.
     */
    public static void clearMXComponents(Context context) {
        String[] components = context.getResources().getStringArray(R.array.mx_compoments);
        for (int i = 0; i < components.length; i++) {
            // A null result means the name was empty, failed to load, or is not an MXComponent;
            // such entries are skipped.
            MXComponent component = instantiateComponent(components[i]);
            if (component != null) {
                component.clear(context);
            }
        }
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static void initMXComponents(Context context) {
        MXLog.log("mxdebug", "[initMXComponents]");
        String[] components = context.getResources().getStringArray(R.array.mx_compoments);
        for (int i = 0; i < components.length; i++) {
            MXComponent component = instantiateComponent(components[i]);
            if (component != null) {
                component.init(context);
            }
        }
    }

    /**
     * Returns null for a null or empty name without trying to load it, and null for a class that
     * loads but does not implement MXComponent. Load or construction failures are logged and also
     * yield null, so one bad entry does not stop the loop in the callers.
     */
    private static MXComponent instantiateComponent(String name) {
        MXComponent component = null;
        try {
            Class<?> componentClass = (name == null || "".equals(name)) ? null : Class.forName(name);
            if (componentClass != null && MXComponent.class.isAssignableFrom(componentClass)) {
                // Needs an accessible no-argument constructor; otherwise the exception is caught
                // below.
                component = (MXComponent) componentClass.newInstance();
            }
        } catch (Exception exception) {
            MXLog.e("mx_app_warning", exception);
        }
        return component;
    }

    /**
     * 初始化第三方sdk
     */
    private static void initThirdPartySdks() {
        // The skin manager must be given the context before load is called.
        SkinManager.getInstance().init(instance);
        SkinManager.getInstance().load();
        //三方sdk
        UMConfigHelper.getInstance().init(instance);
        //分享配置
        UMConfigHelper.getInstance().setSocialShareConfig(instance);
        //页面统计
        UMConfigHelper.getInstance().traceAppPageOnCreate();
        //腾讯地图sdk相关
        TencentMapInitializer.setAgreePrivacy(true);
        // AMap's location, map and search SDKs refuse to start until told the privacy terms were shown and agreed.
        AMapLocationClient.updatePrivacyShow(instance, true, true);
        AMapLocationClient.updatePrivacyAgree(instance, true);
        MapsInitializer.updatePrivacyShow(instance, true, true);
        MapsInitializer.updatePrivacyAgree(instance, true);
        ServiceSettings.updatePrivacyShow(instance, true, true);
        ServiceSettings.updatePrivacyAgree(instance, true);
        // The chat's location screens take their map from this adapter, as the diagnosis screen's does.
        MXUIEngine.getInstance().getChatManager().setLocationMapAdapterLisener(() -> LocationAdapterFactory.create(instance));
        // the served location SDK (7.2.8) has no privacy-consent member; its calls come only after the gate above
    }

    public void initAppServices() {
        // Returning here also skips initThirdPartySdks, which is reached only at the end of this
        // method; the method is public, so it can be called again later.
        if (MXKit.isPrivacyNotAllowed(instance.getApplicationContext())) {
            return;
        }
        AppInitializer.initServer(instance);
        AppInitializer.initAppData(instance);
        AppInitializer.clearData(instance);
        NotificationHelper.clearNotifications(getApplicationContext());
        MXKit.getInstance().initPushDependentMode(instance);
        // The stored value is in dp, with 8 used when the preference is unset, and is converted to
        // pixels for the current screen.
        int round = WindowUtils.dip2px(instance, PreferenceUtils.getInt(instance, "user_avatar_round_corner", 8));
        MXKit.getInstance().setAvatarRoundPixels(round);
        MXKit.getInstance().setAppIconRoundPixels(WindowUtils.dip2px(instance, 6.0F));
        // 初始化业务组件
        AppApplication.initMXComponents(instance);
        // 初始化自定义Activity生命周期
        ArrayList<Application.ActivityLifecycleCallbacks> callbacks = MXKit.getInstance().getCustomActivityLifecycleCallbacks();
        if (!callbacks.isEmpty()) {
            for (Application.ActivityLifecycleCallbacks ac : callbacks) {
                // Registered on this Application, so each callback hears every activity's
                // lifecycle events.
                registerActivityLifecycleCallbacks(ac);
            }
        }
        //注册控制unregisterActivityLifecycleCallbacks的方法
        MXKit.getInstance().setUnregisterActivityLifecycleCallbacks(cb -> AppApplication.this.unregisterActivityLifecycleCallbacks(cb));
        //清除升级推送消息
        MXKit.getInstance().clearUpgrdePushMsg(instance);

        // mail 初始化
        MXMail.getInstance().init(instance);

        //初始化三方sdk
        initThirdPartySdks();
    }

    public AppUpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(AppUpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    public void onCreate() {
        // The superclass must finish first; instance is then set before initSdks, which depends on
        // it.
        super.onCreate();
        instance = this;
        initSdks();
        initAppServices();
        // Runs even when the privacy check made initAppServices return early.
        AppInitializer.postInit(this);
    }
}
