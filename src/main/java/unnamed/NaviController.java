/*
 * Wraps an AMapNaviCoreManager engine in one shared controller that the navigation API calls into.
 * The constructor builds the engine's InitConfig and connects a RouteManager, a NaviGuideSink and
 * a NaviCoreObserverImpl to the engine. The controller then forwards navigation control, route
 * selection and broadcast and vehicle settings to the engine when it exists. Route requests by
 * coordinates, POI ids or cached route bytes run on ThreadPool's executor: ids missing from
 * poiItemCache are searched in one batch, and start, end and waypoints are stored in
 * NaviLocationCache as POIInfo records. Those records are converted to CorePoiInfo and handed to
 * the engine, and failures go to the inherited handler as message 29 with a code and message 41
 * with the ValueBuffer. The startPoi, endPoi, wayPoints, routeStrategy and routeBytes fields
 * record the latest request so only that one reaches the engine, and destroy tears everything down
 * and clears the singleton.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.amap.api.col.n3.i1;
import com.amap.api.col.n3.r0;
import com.amap.api.col.n3.s0;
import com.amap.api.col.n3.u0;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.navi.model.search.LatLonPoint;
import com.amap.api.navi.model.search.PoiItem;
import com.autonavi.ae.guide.model.SoundInfo;
import com.autonavi.ae.pos.GpsInfo;
import com.autonavi.ae.route.model.POIInfo;
import com.autonavi.amap.navicore.AMapNaviCoreManager;
import com.autonavi.amap.navicore.CorePoiInfo;
import com.autonavi.amap.navicore.InitConfig;
import com.autonavi.amap.navicore.model.NaviRouteDifferentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 导航管家类，导航相关方法封装
 *
 */

public class NaviController extends AbstractNaviEngine {

    /**
     * Single shared controller: getInstance creates it on first use and destroy resets it to null,
     * both while holding the NaviController class lock.
     */
    private static NaviController instance = null;

    // 当前选中的路线的路线序号
    private int routeIndex = -1;
    /**
     * Application context from the constructor; used for the device id lookup, the work paths, the
     * app key and PoiSearcher2 in batchSearchPoi.
     */
    private Context context;
    /**
     * Source of the route entries (getRoutes), the current route and the guide list; destroy sets
     * it to null, after which the getters that read it return null or an empty map.
     */
    RouteManager routeManager;
    /**
     * Passed to the engine observer at construction; its route state backs getNaviInfo and its
     * locationInfo gives a fallback start heading during route calculation.
     */
    NaviGuideSink guidanceManager;
    /**
     * Engine that nearly every call is forwarded to; it stays null only when the constructor threw
     * before creating it, which the null checks throughout cover.
     */
    private AMapNaviCoreManager naviCore;
    // 位置回调
    private LocationProvider locationProvider = null;
    // 自动重算
    private boolean autoReroute = false;
    /**
     * Millisecond time of the last traffic refresh, set only through setLastTrafficUpdateTime;
     * updateTrafficStatus does nothing for 10 000 ms after it, and the initial 0 lets the first
     * call through.
     */
    private long lastTrafficUpdateTime = 0;
    /**
     * Vehicle settings from setCarInfo, or created by setCarNumber when none exist, so a plate
     * number can be added to vehicle settings given earlier.
     */
    private AMapCarInfo carInfo = null;

    /**
     * Arguments of the latest calculateRoute call; the worker thread compares its captured
     * arguments with these by reference and drops its work when a newer request has replaced them.
     */
    private NaviPoi startPoi = null;
    private NaviPoi endPoi = null;
    private List<NaviPoi> wayPoints = null;
    private int routeStrategy = 0;
    /**
     * Cached route data of the latest request: null leads to a fresh calculation through
     * startDriveRoute, non-null to pushDriveRoute.
     */
    private byte[] routeBytes = null;
    /**
     * Search results keyed by upper-cased POI id (see toUpperKey); batchSearchPoi fills it and
     * calculateRoute reads it, so an id found once is not searched again until destroy clears the
     * map.
     */
    private Map<String, PoiItem> poiItemCache = new HashMap<String, PoiItem>();
    /**
     * Engine observer registered with setCoreObserver; it also receives the online car-hailing
     * type.
     */
    private NaviCoreObserverImpl carHailingManager;

    /**
     * 构造函数
     * <p/>
     * context 上下文对象 naviListener 监听
     */
    private NaviController(Context context, NaviListener naviListener) {
        // Builds the engine config, then creates the engine, route manager, guide sink and
        // observer. Any Throwable is caught and passed to i1.s, so the instance still exists with
        // whatever fields were set before the failure.
        super(context);
        try {
            this.context = context.getApplicationContext();
            // The device id falls back to y0.l and then to a fixed string when the earlier result
            // is empty, so InitConfig.deviceID is never empty.
            String deviceId = com.amap.api.col.n3.y0.J(this.context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = com.amap.api.col.n3.y0.l(this.context);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "00000000";
            }

            // Each work directory is <base>/AmapSdk/<name> below the directory returned by s0.k,
            // created if missing; getWorkPath gives an empty string when no base directory exists.
            String navipath = getWorkPath("navipath");
            String cache = getWorkPath("cache");
            String respath = getWorkPath("res");
            // Config fields come from fixed values, the device id, the three work paths and the
            // app key from u0.i; all of it is passed to the engine's init below.
            InitConfig config = new InitConfig();
            config.rootPath = "/sdcard/amap";
            config.configFilePath = "/sdcard/amap/GNaviConfig.xml";
            config.configFileContent = "";
            config.dataFilePath = "";
            config.p3dCrossPath = "";
            config.deviceID = deviceId;
            config.userCode = "YOUR_USER_CODE";
            config.password = "YOUR_PASSWORD";
            config.userBatch = "0";
            config.naviPath = navipath;
            config.cachePath = cache;
            config.resPath = respath;
            config.appKey = u0.i(this.context);
            config.motorUserCode = "YOUR_MOTOR_USER_CODE";
            config.motorPassword = "YOUR_MOTOR_PASSWORD";

            // Creation order follows the constructor arguments: RouteManager and NaviGuideSink
            // take this controller, and the observer takes the engine, the route manager and the
            // guide sink, so it is built after them.
            naviCore = new AMapNaviCoreManager(this.context);
            routeManager = new RouteManager(this, naviCore);
            guidanceManager = new NaviGuideSink(this);
            carHailingManager = new NaviCoreObserverImpl(this.context, naviCore, routeManager, guidanceManager);

            // The observer is registered on the engine before init and initLocationManager are
            // called.
            naviCore.setCoreObserver(carHailingManager);
            // 初始化core
            naviCore.init(config);
            // naviListener goes only to the engine's location manager; this class keeps no field
            // for it.
            naviCore.initLocationManager(naviListener);
            // Initial engine settings: logging off, traffic status (TMC) on, traffic TTS on and
            // emulator speed 60. The matching setters further down can change them later.
            naviCore.setLogSwitch(false, false, 0);

            naviCore.setTMCEnable(true);
            naviCore.setTTSTrafficRadioIsOpen(true);
            naviCore.setEmulatorNaviSpeed(60);
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "constructor");
        }
    }

    /**
     * Lazily creates the singleton under the class lock. Context and listener are used only on the
     * first call; later calls return the existing instance and ignore both arguments.
     */
    public static synchronized NaviController getInstance(Context context, NaviListener naviListener) {
        if (instance == null) {
            instance = new NaviController(context, naviListener);
        }
        return instance;
    }

    /**
     * Tears down in a fixed order under the same class lock as getInstance: route manager first,
     * then the engine (stop navigation, stop location, save location storage, destroy), then the
     * guide sink and the POI cache. Last, the instance is released and cleared so the next
     * getInstance builds a new controller and engine.
     */
    public final void destroy() {
        synchronized (NaviController.class) {
            try {
                if (routeManager != null) {
                    routeManager.destroy();
                    routeManager = null;
                }

                if (naviCore != null) {
                    naviCore.stopNavi();
                    // Stopping location has its own catch, so a failure there still lets
                    // saveLocStorage and destroy run.
                    try {
                        if (naviCore.getLocManager() != null) {
                            naviCore.getLocManager().stopLocation();
                        }
                    } catch (Throwable ignored) {
                    }
                    naviCore.saveLocStorage();
                    naviCore.destroy();
                }

                if (guidanceManager != null) {
                    guidanceManager.release();
                    guidanceManager = null;
                }

                if (poiItemCache != null) {
                    poiItemCache.clear();
                }

                // Clearing the static reference is what lets getInstance construct a new
                // controller afterwards.
                if (instance != null) {
                    instance.release();
                    instance = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return;
    }

    /**
     * Only writer of the traffic timestamp; updateTrafficStatus reads it but does not advance it
     * itself.
     */
    public final void setLastTrafficUpdateTime(long updateTime) {
        this.lastTrafficUpdateTime = updateTime;
    }

    public final void playCustomTts(SoundInfo info) {
        if (this.naviCore != null) {
            this.naviCore.playCustomTTS(info);
        }
    }

    public final boolean isAutoReroute() {
        return this.autoReroute;
    }

    /**
     * Must be set before startNavi and before the multi-point calculateDriveRoute, which call it
     * for the car network change and for the bearing toward the start point.
     */
    public final void setLocationProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    /**
     * 使用路线缓存数据算路
     * @param routeCache 路线数据
     * @param start 起点
     * @param end 终点
     * @param wayPoints 途经点
     * @param strategy 策略
     * @return 总是返回true，结果异步回调
     */
    public final boolean calculateRouteWithBytes(byte[] routeCache, NaviPoi start, NaviPoi end, List<NaviPoi> wayPoints, int strategy) {
        // Delegates to calculateRoute with the cached bytes; because routeBytes is then non-null,
        // the worker thread uses pushDriveRoute. The true result only means the request was
        // queued.
        calculateRoute(start, end, wayPoints, strategy, routeCache);
        return true;
    }

    public final void setAutoReroute(boolean isAutoReroute) {
        this.autoReroute = isAutoReroute;
    }

    /**
     * A new empty list comes back when there is no engine; otherwise the engine's own list is
     * returned.
     */
    public final ArrayList<NaviRouteDifferentInfo> getRouteDifferentInfo(long routeId) {
        ArrayList<NaviRouteDifferentInfo> infos = new ArrayList();
        if (this.naviCore != null) {
            return this.naviCore.getRouteDifferentInfo(routeId);
        }
        return infos;
    }

    /**
     * -1 marks that no route is being navigated, the same value stopNavi sets.
     */
    public final void resetRouteIndex() {
        this.routeIndex = -1;
    }

    /**
     * 开始导航
     */
    @Override
    public final boolean startNavi(int naviType) {
        // Pushes the r0.h flag to the engine and, when that call returns true, passes the inverted
        // flag to the location provider. If a route is chosen, naviType is recorded as routeIndex;
        // the guide's route state is reset and the engine starts with routeIndex - 1. For example,
        // naviType 1 with a chosen route starts engine index 0. Message 26 carrying naviType is
        // sent whether or not the start succeeded.
        boolean isSucess = false;
        try {
            if (this.naviCore != null) {
                // 网络请求状态更新
                if (this.naviCore.setECloudOptionCarNetworkEnable(r0.h)) {
                    this.locationProvider.onCarNetworkChanged(!r0.h);
                }
            }
            if (this.getCurrentChosenNaviPath() != null) {
                this.routeIndex = naviType;
            }
            if (guidanceManager != null) {
                guidanceManager.resetRouteState();
            }
            if (this.naviCore != null) {
                isSucess = this.naviCore.startNavi(routeIndex - 1);
            }

            if (this.getHandler() != null) {
                this.getHandler().obtainMessage(26, Integer.valueOf(naviType)).sendToTarget();
            }

            return isSucess; // 这里有可能返回为false
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "startNavi");
        }

        return isSucess;
    }

    /**
     * 模拟导航调整速度
     */
    @Override
    public final void setEmulatorNaviSpeed(int speed) {
        // Clamps the speed to 9..120 before passing it on: 5 becomes 9, 200 becomes 120 and 60
        // stays 60. Without an engine nothing happens.
        if (this.naviCore != null) {
            int realSpeed = 9;
            if (speed >= 9) {
                realSpeed = speed;
            }
            if (realSpeed > 120) {
                realSpeed = 120;
            }
            this.naviCore.setEmulatorNaviSpeed(realSpeed);
        }
    }

    /**
     * Null when there is no engine.
     */
    public final String getBackupRouteBubbleRoadName(long routeId) {
        String routeBubbleRoadName = null;
        if (this.naviCore != null) {
            routeBubbleRoadName = this.naviCore.getBackupRouteBubbleRoadName(routeId);
        }

        return routeBubbleRoadName;
    }

    /**
     * Ids given here are offset by 12 from the engine's: id 12 selects engine route 0 and id 13
     * selects route 1. The route manager is updated only after the engine accepts, which keeps the
     * two in step. Any exception returns false.
     */
    @Override
    public final boolean selectRoute(int routeId) {
        boolean isSelected = false;
        try {
            if (this.naviCore != null) {
                isSelected = this.naviCore.selectedRouteBeforeNavi(routeId - 12);
            }

            if (isSelected && this.routeManager != null) {
                this.routeManager.selectRoute(routeId - 12);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "selectRoute");
            return false;
        }
        return isSelected;
    }

    /**
     * 以当前位置为起点计算路线
     *
     * @param endList      终点
     * @param wayPointList 途经点
     * @param strategy     策略
     * @return 总是返回true，结果异步回调
     */
    @Override
    public boolean calculateDriveRoute(final List<NaviLatLng> endList, final List<NaviLatLng> wayPointList, int strategy) {

        // 主要是处理mylocation
        Runnable r = new Runnable() {
            // Runs on a pool thread: the current position from NaviLocationCache.awaitLatLng
            // becomes the single start point for the four-list calculateDriveRoute. With no
            // position, error code 3 is reported instead. The outer method returns true as soon as
            // the task is queued, so the outcome reaches callers only through later messages.
            @Override
            public void run() {
                try {
                    List<NaviLatLng> points = new ArrayList<NaviLatLng>();
                    NaviLatLng latLng = NaviLocationCache.awaitLatLng();
                    if (latLng != null) {
                        points.add(latLng);
                        calculateDriveRoute(points, endList, wayPointList, strategy);
                    } else {
                        noticeErrorType(new ValueBuffer(3));
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        ThreadPool.getExecutor().execute(r);
        return true;
    }

    @Override
    public final NaviInfo2 getNaviInfo() {
        // Route state comes from the guide sink; null once destroy has released and cleared it.
        if (guidanceManager != null) {
            return guidanceManager.getRouteState();
        }

        return null;
    }

    public final Context getAppContext() {
        return this.context;
    }

    /**
     * Clamps the interval to 5000..15000 ms and passes whole seconds by integer division: 3000
     * gives 5, 7500 gives 7, 8000 gives 8 and 20000 gives 15.
     */
    public final void setGpsWeakDetectedInterval(long navigateDetectedInterval) {
        long interval = 5000;
        if (navigateDetectedInterval >= 5000) {
            interval = navigateDetectedInterval;
            if (navigateDetectedInterval > 15000) {
                interval = 15000;
            }
        }

        if (this.naviCore != null) {
            this.naviCore.setGPSWeakDetecedInterval((int) (interval / ((long) 1000)));
        }
    }

    @Override
    public final void pauseNavi() {
        if (this.naviCore != null) {
            this.naviCore.pauseNavi();
        }
    }

    /**
     * 停止导航
     */
    @Override
    public final void stopNavi() {
        // Resets routeIndex first, then stops the engine, clears the guide data, lets the route
        // manager handle the stop and sends message 38. Exceptions are only passed to i1.s, and
        // the method returns normally.
        try {
            this.routeIndex = -1;
            if (this.naviCore != null) {
                this.naviCore.stopNavi();
            }
            if (this.guidanceManager != null) {
                this.guidanceManager.clearNaviData();
            }
            if (this.routeManager != null) {
                this.routeManager.onNaviStopped();
            }
            if (this.getHandler() != null) {
                this.getHandler().obtainMessage(38).sendToTarget();
            }
        } catch (Throwable e) {
            i1.s(e, "A8C", "stopNavi");
        }

        return;
    }

    public final void updateTrafficStatus() {
        try {
            // Throttle: returns without work within 10 000 ms of the last stored time. With the
            // initial 0, or once 10 s have passed since the last set value, the route manager
            // refreshes. A missing route manager throws and ends in the catch.
            if ((System.currentTimeMillis() - this.lastTrafficUpdateTime) < 10000) {
                return;
            } else {
                this.routeManager.updateTrafficStatus();
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "updateTrafficStatus");
            return;
        }
    }

    @Override
    public int[] getAllRouteID() {
        // Null when there is no route manager or when reading the ids fails.
        try {
            if (routeManager != null) {
                return routeManager.getAllRouteIds();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "getAllRouteID");
        }

        return null;
    }

    /**
     * 所有算好的路径信息
     */
    @Override
    public HashMap<Integer, RouteResult2> getMultipleNaviPathsCalculated() {
        // Copies each entry's routeResult into a new map under the same key. With no route
        // manager, the NullPointerException is caught and an empty map comes back.
        HashMap<Integer, RouteResult2> routeResultHashMap = new HashMap<Integer, RouteResult2>(3);
        try {
            Map<Integer, RouteEntry> routeEntries = routeManager.getRoutes();
            for (Map.Entry<Integer, RouteEntry> entry : routeEntries.entrySet()) {
                routeResultHashMap.put(entry.getKey(), entry.getValue().routeResult);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "getMultipleNaviPathsCalculated");
        }

        return routeResultHashMap;
    }

    @Override
    public List<TrafficStatus> getTrafficStatuses(int startIndex, int distance) {
        List<TrafficStatus> trafficStatusList = null;
        // The whole list belongs to the currently chosen path; null when no path is chosen or
        // reading it fails.
        try {
            if (this.getCurrentChosenNaviPath() != null) {
                trafficStatusList = this.getCurrentChosenNaviPath().getTrafficStatuses();
            }
        } catch (Throwable e) {
            i1.s(e, "A8C", "getTrafficStatuses");
            e.printStackTrace();
        }

        return trafficStatusList;
    }

    @Override
    public final void resumeNavi() {
        if (this.naviCore != null) {
            this.naviCore.resumeNavi();
        }
    }

    public final String getRouteVersion() {
        String routeVersion = null;
        if (this.naviCore != null) {
            routeVersion = this.naviCore.getRouteVersion();
        }
        return routeVersion;
    }

    @Override
    public final boolean playNaviManual() {
        // True when there is no engine; otherwise the engine's answer.
        boolean isSuccess = true;
        if (this.naviCore != null) {
            isSuccess = this.naviCore.playNaviManual();
        }

        return isSuccess;
    }

    public final String getRouteSdkVersion() {
        String routeSdkVersion = null;
        if (this.naviCore != null) {
            routeSdkVersion = this.naviCore.getRouteSdkVersion();
        }

        return routeSdkVersion;
    }

    @Override
    public final RouteResult2 getCurrentChosenNaviPath() {
        // Null when there is no route manager or no current route; startNavi and
        // getTrafficStatuses treat that null as no chosen route.
        try {
            if (this.routeManager != null && this.routeManager.getCurrentRoute() != null) {
                return this.routeManager.getCurrentRoute().routeResult;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "getCurrentChosenNaviPath");
        }

        return null;
    }

    /**
     * 导航的路线名称列表
     */
    @Override
    public final List<GuideItemDelegate> getNaviGuideList() {
        // Null both when the route manager is missing and when reading the list fails.
        try {
            if (this.routeManager != null) {
                return this.routeManager.getNaviGuideList();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "getNaviGuideList");
            return null;
        }

        return null;
    }

    public final LocationManager2 getLocManager() {
        if (this.naviCore != null) {
            return this.naviCore.getLocManager();
        }

        return null;
    }

    @Override
    public final int getRouteIndex() {
        return this.routeIndex;
    }

    /**
     * 切换到主路线
     */
    @Override
    public final void changeNaviPathToMainPath(long pathId) {
        // pathId is passed unchanged, unlike the offset of 12 in selectRoute.
        if (this.naviCore != null) {
            this.naviCore.changeNaviPathToMainPath(pathId);
        }
    }

    @Override
    public boolean setBroadcastMode(int broadcastMode) {
        // Always returns true, even when there is no engine to receive the mode.
        if (naviCore != null) {
            naviCore.setBroadcastMode(broadcastMode);
        }

        return true;
    }

    @Override
    public void setCarInfo(AMapCarInfo info) {
        // The info is kept even without an engine, but it reaches the engine only when both are
        // non-null; info.l() is what feeds setETARestriction.
        this.carInfo = info;
        if (info != null && this.naviCore != null) {
            this.naviCore.setVehicleInfo(info);
            this.naviCore.setETARestriction(info.l());
        }
    }

    /**
     * 车牌号设置
     */
    @Override
    public void setCarNumber(String province, String number) {
        // Acts only when the engine exists: creates carInfo if none was set and stores province
        // followed by number through carInfo.n, so "A" and "12345" give "A12345". It then resends
        // the whole vehicle info and turns restriction on. province must be non-null because
        // concat is called on it.
        if (naviCore != null) {
            if (carInfo == null) {
                carInfo = new AMapCarInfo();
            }

            carInfo.n(province.concat(number));
            naviCore.setVehicleInfo(carInfo);
            // 车牌限行默认开启
            this.naviCore.setETARestriction(true);
        }

    }

    /**
     * 设置自由巡航相机设置
     */
    @Override
    public void setDetectedMode(int mode) {
    }

    /**
     * 护送
     * @param id 护送id
     */
    @Override
    public void setEscortId(long id) {
        if (this.naviCore != null) {
            this.naviCore.setEscortInfo(id);
        }
    }

    /**
     * 网约车接驾、送驾的路线id
     * @param s 路线id
     */
    @Override
    public void setOnlineCarHailingId(String s) {
        if (this.naviCore != null) {
            this.naviCore.setRouteId(s);
        }
    }

    @Override
    public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
        // The car-hailing type goes to the engine observer, not to the engine.
        if (this.carHailingManager != null) {
            this.carHailingManager.setOnlineCarHailingType(type);
        }
    }

    /**
     * 下一道路信息
     * @param isOpen 是否开启
     */
    @Override
    public void setOpenNextRoadInfo(boolean isOpen) {
        if (naviCore != null) {
            this.naviCore.setOpenNextRoadInfo(isOpen);
        }
    }

    /**
     * 拥堵时重算路
     * @param routeRecalculateForTrafficJam 是否开启
     */
    @Override
    public void setReCalculateRouteForTrafficJam(boolean routeRecalculateForTrafficJam) {
    }

    /**
     * 偏航时重算路
     * @param reCalculateRouteForYaw 是否开启
     */
    @Override
    public void setReCalculateRouteForYaw(boolean reCalculateRouteForYaw) {
    }

    /**
     * 设置路况播报是否开启
     */
    @Override
    public void setTrafficInfoUpdateEnabled(boolean isTtsTrafficEnabled) {
        if (naviCore != null) {
            naviCore.setTTSTrafficRadioIsOpen(isTtsTrafficEnabled);
        }
    }

    /**
     * 设置摄像头探测是否开启
     */
    @Override
    public void setCameraInfoUpdateEnabled(boolean isCameraEnabled) {
        if (naviCore != null) {
            naviCore.setTTSCameraIsOpen(isCameraEnabled);
        }
    }

    /**
     *  路况更新开启
     */
    @Override
    public void setTrafficStatusUpdateEnabled(boolean isTrafficEnabled) {
        // The same switch the constructor turns on at start-up.
        if (naviCore != null) {
            naviCore.setTMCEnable(isTrafficEnabled);
        }
    }

    @Override
    public void startAimlessMode(int detectedMode) {
        // Cruise detection starts by giving the engine the mode; the handler gets message 26 with
        // 3, the message startNavi sends with naviType.
        if (this.naviCore != null) {
            this.naviCore.setCruiseDetectedMode(detectedMode);
            this.getHandler().obtainMessage(26, Integer.valueOf(3)).sendToTarget();
        }
    }

    @Override
    public void stopAimlessMode() {
        // Mode 0 ends cruise detection; message 38 is the same one stopNavi sends.
        if (this.naviCore != null) {
            this.naviCore.setCruiseDetectedMode(0);
            this.getHandler().obtainMessage(38).sendToTarget();
        }
    }

    @Override
    public int strategyConvert(boolean congestion, boolean avoidhightspeed,
                               boolean cost, boolean hightspeed, boolean multipleroute) {
        // Any exception from the conversion yields strategy 0.
        try {
            return StrategyUtil.convertStrategy(congestion, avoidhightspeed, cost, hightspeed);
        } catch (Throwable t) {
            t.printStackTrace();
            i1.s(t, "A8C", "strategyConvert");
            return 0;
        }
    }

    /**
     * 导航时切换到高速或者主辅路
     */
    @Override
    public void switchParallelRoad(int select) {
        if (naviCore != null) {
            naviCore.switchParallelRoad(select);
        }
    }

    @Override
    public boolean calculateDriveRoute(List<NaviLatLng> startList, List<NaviLatLng> endList, List<NaviLatLng> wayPoints, int strategy) {
        // Synchronous: derives a start heading, trims the lists, stores them in NaviLocationCache
        // and asks the engine to calculate. It returns the engine's result, or false when the
        // cache reports no routes or anything throws.
        boolean isSuccess = false;
        try {

            List<NaviLatLng> startPoiList = null; // 实际的起点
            List<NaviLatLng> wayPointList = null; // 实际的途经点
            List<NaviLatLng> endPoiList = null; // 实际的终点
            // 0.1111f marks that no heading is known yet; every later step tests equality with it
            // before replacing or using the angle.
            float deviceAngle = 0.1111f;
            // With at least two distinct start points, the heading is s0.a applied to the first
            // and second; identical points keep the marker.
            if (startList != null && startList.size() > 1) {
                LatLng a = new LatLng(startList.get(0).c(), startList.get(0).d());
                LatLng b = new LatLng(startList.get(1).c(), startList.get(1).d());
                if (!a.equals(b)) {
                    deviceAngle = s0.a(new LatLng(startList.get(0).c(), startList.get(0).d()),
                            new LatLng(startList.get(1).c(), startList.get(1).d()));
                }
            }

            // 途经点处理
            if (wayPoints != null && wayPoints.size() > 16) {
                wayPointList = wayPoints.subList(0, 16);
            } else {
                wayPointList = wayPoints;
            }

            // 起点取最后一个
            if (startList != null && startList.size() > 0) {
                startPoiList = startList.subList(startList.size() - 1, startList.size());
            } else {
                startPoiList = startList;
            }

            // 终点取最后一个
            if (endList != null && endList.size() > 0) {
                endPoiList = endList.subList(endList.size() - 1, endList.size());
            } else {
                endPoiList = endList;
            }

            // The strategy is stored with setZoomLevel, which reCalculateRoute compares against
            // later. The start goes to the route pois, the end to the via pois and the waypoints
            // to the alternate pois.
            NaviLocationCache.setZoomLevel(strategy);
            NaviLocationCache.setRoutePois(PoiConverter.convertLatLngs(startPoiList));
            NaviLocationCache.setViaPois(PoiConverter.convertLatLngs(endPoiList));
            NaviLocationCache.setAlternatePois(PoiConverter.convertLatLngs(wayPointList));

            // The engine is called only when NaviLocationCache.hasRoutes is true; otherwise the
            // result stays false.
            if (NaviLocationCache.hasRoutes()) {
                // 根据车的坐标和起点获取方向
                try {
                    // Heading fallbacks in order: the location provider's bearing for the start
                    // coordinates, then the guide's last location bearing when that location is
                    // under 100 from the start by s0.c. A found heading sets type 0 and the angle
                    // string on the start poi. Failures here have their own catch, so the
                    // calculation still goes ahead without a heading.
                    if (deviceAngle == 0.1111f) {
                        deviceAngle = locationProvider.getBearing(NaviLocationCache.getRoutePois()[0].latitude,
                                NaviLocationCache.getRoutePois()[0].longitude);
                    }
                    NaviLatLng mapPos = new NaviLatLng(NaviLocationCache.getRoutePois()[0].latitude,
                            NaviLocationCache.getRoutePois()[0].longitude);
                    NaviLatLng gpsPos = null;
                    if (deviceAngle == 0.1111f && guidanceManager.locationInfo != null) {
                        gpsPos = guidanceManager.locationInfo.getLatLng();

                        // 检测起点和定位的之间的距离是否超过安全距离
                        float distance = s0.c(gpsPos, mapPos);
                        if (distance < 100.0f) {
                            deviceAngle = guidanceManager.locationInfo.getBearing();
                        }
                    }

                    if (deviceAngle != 0.1111f) {
                        NaviLocationCache.getRoutePois()[0].type = 0;
                        NaviLocationCache.getRoutePois()[0].angle = String.valueOf(deviceAngle);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Start and end are the first entries of the stored arrays; toCorePoiInfo parses
                // the angle string back into a double.
                CorePoiInfo startPoi = toCorePoiInfo(NaviLocationCache.getRoutePois()[0]);
                CorePoiInfo endPoiCore = toCorePoiInfo(NaviLocationCache.getViaPois()[0]);
                List<CorePoiInfo> wayPointCores = new ArrayList<CorePoiInfo>();
                POIInfo[] wayPointInfoList = NaviLocationCache.getAlternatePois();
                if (wayPointInfoList != null) {
                    for (POIInfo wayPoi : wayPointInfoList) {
                        CorePoiInfo wayPointCore = toCorePoiInfo(wayPoi);
                        wayPointCores.add(wayPointCore);
                    }
                }

                if (this.naviCore != null) {
                    isSuccess = this.naviCore.calculateDriveRoute(startPoi, endPoiCore, wayPointCores, strategy);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "calculateDriveRoute with multi start and end points");
        }

        return isSuccess;
    }

    @Override
    public final void inputGpsLocation(int type, double lat, double lon) {
    }

    @Override
    public final void setPassedTime(int passedTime) {
    }

    @Override
    public final void setMultipleRouteNaviMode(boolean multipleRouteNaviMode) {
        if (naviCore != null) {
            naviCore.setMultiPathsNaviMode(multipleRouteNaviMode);
        }
    }

    @Override
    public final boolean calculateDriveRoute(NaviPoi start, NaviPoi end, List<NaviPoi> wayPoiList, int strategy) {
        try {
            // Always returns true; resolution and engine errors arrive later as handler messages
            // from the worker thread.
            calculateRoute(start, end, wayPoiList, strategy, null);
        } catch (Throwable e) {
            i1.s(e, "A8C", "calculateDriveRoute by NaviPoi");
        }
        return true;
    }

    @Override
    public final boolean calculateDriveRouteByPoiId(String startPoiId, String endPoiId, List<String> wayPoiIds, int strategy) {
        try {
            // Points carry only ids, so calculateRoute must find them by search. An unfound start
            // or end id ends the request with an error, while an unfound waypoint is left out by
            // getWayPoiItems.
            NaviPoi start = new NaviPoi(null, null, startPoiId);
            NaviPoi end = new NaviPoi(null, null, endPoiId);
            List<NaviPoi> wayPoiList = new ArrayList<NaviPoi>();
            if (wayPoiIds != null && wayPoiIds.size() > 0) {
                for (String wayPoiId : wayPoiIds) {
                    wayPoiList.add(new NaviPoi(null, null, wayPoiId));
                }
            }
            calculateRoute(start, end, wayPoiList, strategy, null);
        } catch (Throwable e) {
            i1.s(e, "A8C", "calculateDriveRoute by poiId");
        }
        return true;
    }

    @Override
    public final boolean calculateDriveRouteByPoiId(String endPoiId, List<String> wayPoiIds, int strategy) {
        try {
            NaviPoi end = new NaviPoi(null, null, endPoiId);
            List<NaviPoi> wayPoiList = new ArrayList<NaviPoi>();
            if (wayPoiIds != null && wayPoiIds.size() > 0) {
                for (String wayPoiId : wayPoiIds) {
                    wayPoiList.add(new NaviPoi(null, null, wayPoiId));
                }
            }
            // A null start makes getStartPoiItem use the current position from NaviLocationCache.
            calculateRoute(null, end, wayPoiList, strategy, null);
        } catch (Throwable e) {
            i1.s(e, "A8C", "calculateDriveRoute by poiId without start point");
        }
        return true;
    }

    @Override
    public boolean reCalculateRoute(int strategy) {
        // The second engine argument is 12 when the strategy equals the one stored by the last
        // calculation. When it differs, the new strategy is stored first and 3 is passed. For
        // example, stored 10 with strategy 10 passes (10, 12), while strategy 5 stores 5 and
        // passes (5, 3). An engine failure reports error 19.
        boolean calculationSuccess = false;
        try {
            int needTrafficRequest = 3;
            if (NaviLocationCache.getZoomLevel() == strategy) {
                needTrafficRequest = 12;
            } else {
                NaviLocationCache.setZoomLevel(strategy);
            }

            if (this.naviCore != null) {
                calculationSuccess = this.naviCore.reCalculateDriveRoute(NaviLocationCache.getZoomLevel(), needTrafficRequest);
                if (!calculationSuccess) {
                    noticeErrorType(new ValueBuffer(19));
                }
            }
        } catch (Throwable e) {
            s0.p(e);
            i1.s(e, "AMapNavi", "reCalculateRoute");
        }

        return calculationSuccess;
    }

    /**
     * 听取路况
     */
    @Override
    public boolean readTrafficInfo(int isTtsPlay) {
        // False when there is no engine.
        if (naviCore != null) {
            return naviCore.playTRManual(isTtsPlay);
        }

        return false;
    }

    /**
     * 加入guide去接收routeState更新以及guidelist
     */
    @Override
    public final void refreshNaviInfo() {
        // Guide sink first (navigation info, GPS signal, parallel road cache), then the route
        // manager's route info; each part runs only if it still exists.
        if (this.guidanceManager != null) {
            this.guidanceManager.sendNaviInfoMessages();
            this.guidanceManager.onGpsSignalChanged();
            this.guidanceManager.updateParallelRoadCached();
        }

        if (this.routeManager != null) {
            this.routeManager.refreshRouteInfo();
        }
    }

    /**
     * Each error is sent twice: message 29 with the bare code and message 41 with the whole
     * ValueBuffer including its label. Without a handler, nothing is reported.
     */
    private void noticeErrorType(ValueBuffer errorInfo) {
        try {
            if (this.getHandler() != null) {
                this.getHandler().obtainMessage(29, Integer.valueOf(errorInfo.getErrorCode())).sendToTarget();
                this.getHandler().obtainMessage(41, errorInfo).sendToTarget();
            }
        } catch (Throwable e) {
            i1.s(e, "A8C", "callbackErrorCode");
        }
    }

    /**
     * Records the request in the fields, then resolves and calculates on a pool thread; the fields
     * are what let that thread detect a newer request.
     */
    private void calculateRoute(NaviPoi startPoi, NaviPoi endPoi, List<NaviPoi> wayPoiList, int strategy, byte[] routeBytes) {
        this.startPoi = startPoi;
        this.endPoi = endPoi;
        this.wayPoints = wayPoiList;
        this.routeStrategy = strategy;
        this.routeBytes = routeBytes;

        // Steps: collect ids not yet cached and search them in one batch, resolve the start
        // (cache, then coordinates or current position) and the end (cache, then coordinates), and
        // build the waypoints. Only if this is still the latest request does it call
        // startDriveRoute or pushDriveRoute.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String errorLabel;
                    ValueBuffer errorObject = null;
                    List<String> searchIdList = new ArrayList<String>();
                    PoiItem startPoiItem;
                    PoiItem endPoiItem;
                    // Marker for no heading; a given start replaces it with startPoi.d().
                    float deviceAngle = 0.1111f;
                    // 使用默认值
                    if (startPoi != null) {
                        deviceAngle = startPoi.d();
                        if (!TextUtils.isEmpty(startPoi.e())) {
                            // Cache keys are upper-cased, so "abc" and "ABC" share one entry and
                            // one search.
                            if (poiItemCache.get(toUpperKey(startPoi.e())) == null) {
                                searchIdList.add(startPoi.e());
                            }
                        }
                    }

                    if (endPoi != null) {
                        if (!TextUtils.isEmpty(endPoi.e())) {
                            if (poiItemCache.get(toUpperKey(endPoi.e())) == null) {
                                searchIdList.add(endPoi.e());
                            }
                        }
                    }    // 有途径点

                    if (wayPoiList != null && wayPoiList.size() > 0) {
                        for (int i = 0; i < wayPoiList.size(); i++) {
                            NaviPoi wayPoi = wayPoiList.get(i);
                            if (wayPoi != null) {
                                if (!TextUtils.isEmpty(wayPoi.e())) {
                                    if (poiItemCache.get(toUpperKey(wayPoi.e())) == null) {
                                        searchIdList.add(wayPoi.e());
                                    }
                                }
                            }
                        }
                    }  // 这里是批量查询

                    // One search covers all missing ids. Its error, if any, is kept and reported
                    // in place of the generic code if the start or end then fails to resolve. A
                    // search error alone does not stop the request when coordinates can stand in.
                    if (searchIdList.size() > 0) {
                        errorObject = batchSearchPoi(searchIdList, poiItemCache);
                    }

                    startPoiItem = null;
                    endPoiItem = null;
                    errorLabel = null;
                    // 设置起始点
                    if (startPoi != null) {
                        if (!TextUtils.isEmpty(startPoi.e())) {
                            startPoiItem = poiItemCache.get(toUpperKey(startPoi.e()));
                            if (startPoiItem == null) {
                                // The label names the id the search did not return; it is used
                                // only when no search error was kept.
                                errorLabel = "搜索结果失败，搜索的id为" + startPoi.e();
                            }
                        }
                    }

                    // 未查到poi时使用经纬度或当前位置
                    if (startPoiItem == null) {
                        // Covers a start without a cached match: coordinates, or the current
                        // position when the start has neither id nor coordinates.
                        startPoiItem = getStartPoiItem(startPoi);
                    }

                    // 这里不能算路直接报错出来
                    if (startPoiItem == null) {
                        if (errorObject == null) {
                            errorObject = new ValueBuffer(3);
                            errorObject.setLabel(errorLabel);
                        }
                        noticeErrorType(errorObject);
                        return;
                    }

                    // 设置终点
                    if (endPoi != null) {
                        if (!TextUtils.isEmpty(endPoi.e())) {
                            endPoiItem = poiItemCache.get(toUpperKey(endPoi.e()));
                            if (endPoiItem == null) {
                                errorLabel = "搜索结果失败，搜索的id为" + endPoi.e();
                            }
                        }
                    } // 终点经纬度情况

                    // 设置终点
                    if (endPoiItem == null) {
                        endPoiItem = getEndPoiItem(endPoi);
                    }

                    // 这里不能算路直接报错出来
                    if (endPoiItem == null) {
                        if (errorObject == null) {
                            errorObject = new ValueBuffer(6);
                            errorObject.setLabel(errorLabel);
                        }
                        noticeErrorType(errorObject);
                        return;
                    }

                    // 设置途径点
                    List<PoiItem> wayPois = null;
                    if (wayPoiList != null) {
                        wayPois = getWayPoiItems(wayPoiList, poiItemCache);
                    }

                    // 只处理最近一次的算路请求
                    if (NaviController.this.startPoi == startPoi && NaviController.this.wayPoints == wayPoiList
                            && NaviController.this.endPoi == endPoi && routeStrategy == strategy
                            && NaviController.this.routeBytes == routeBytes) {

                        // No cached bytes means a fresh calculation; otherwise the bytes are
                        // pushed. Either failure is reported as code 19 with the engine-failure
                        // label.
                        if (routeBytes == null) {
                            boolean startSuccess = startDriveRoute(startPoiItem, endPoiItem, wayPois, strategy, deviceAngle);
                            if (!startSuccess) {
                                ValueBuffer buffer = new ValueBuffer(19);
                                buffer.setLabel("引擎返回失败");
                                noticeErrorType(buffer);
                            }

                        } else {
                            boolean startSuccess = pushDriveRoute(startPoiItem, endPoiItem, wayPois, strategy, deviceAngle, routeBytes);
                            if (!startSuccess) {
                                ValueBuffer buffer = new ValueBuffer(19);
                                buffer.setLabel("引擎返回失败");
                                noticeErrorType(buffer);
                            }

                        }
                    }
                } catch (Throwable e) {
                    // Exceptions during resolution or calculation are reported as code 19 with the
                    // same label.
                    s0.p(e);
                    i1.s(e, "A8C", "searchPoiIdInfoAndCalculateDriveRoute");
                    ValueBuffer buffer = new ValueBuffer(19);
                    buffer.setLabel("引擎返回失败");
                    noticeErrorType(buffer);
                }
            }
        });
    }

    /**
     * Same flow as the four-list calculateDriveRoute, but from resolved PoiItems: cap the
     * waypoints at 16, store the strategy and pois, add a heading, convert and call the engine.
     * The second argument to convertStartPoi and convertEndPoi is 1 when the item's s() is empty
     * and 2 otherwise.
     */
    private boolean startDriveRoute(PoiItem startPoiItem, PoiItem endPoiItem, List<PoiItem> wayPoints, int strategy, float deviceAngle) {
        boolean isSuccess = false;
        try {
            List<PoiItem> realWayPoints = null;
            // 途径点处理
            if (wayPoints != null && wayPoints.size() > 16) {
                realWayPoints = wayPoints.subList(0, 16);
            } else {
                realWayPoints = wayPoints;
            }

            NaviLocationCache.setZoomLevel(strategy);
            NaviLocationCache.setAlternatePois(PoiConverter.convertPoiItems(realWayPoints));
            NaviLocationCache.setRoutePois(PoiConverter.convertStartPoi(startPoiItem, TextUtils.isEmpty(startPoiItem.s()) ? 1 : 2));
            NaviLocationCache.setViaPois(PoiConverter.convertEndPoi(endPoiItem, TextUtils.isEmpty(endPoiItem.s()) ? 1 : 2));
            if (NaviLocationCache.hasRoutes()) {

                try {
                    // 根据车的坐标和起点获取方向，没有使用定位点的角度
                    if (TextUtils.isEmpty(startPoiItem.s())) {
                        if (deviceAngle == 0.1111f && guidanceManager.locationInfo != null) {
                            NaviLatLng mapPos = new NaviLatLng(NaviLocationCache.getRoutePois()[0].latitude,
                                    NaviLocationCache.getRoutePois()[0].longitude);
                            NaviLatLng gpsPos = guidanceManager.locationInfo.getLatLng();
                            // 检测起点和定位的之间的距离是否超过安全距离
                            float distance = s0.c(gpsPos, mapPos);
                            if (distance < 100.0f) {
                                deviceAngle = guidanceManager.locationInfo.getBearing();
                            }
                        }

                        if (deviceAngle != 0.1111f) {
                            NaviLocationCache.getRoutePois()[0].angle = String.valueOf(deviceAngle);
                            NaviLocationCache.getRoutePois()[0].type = 0;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                CorePoiInfo startCorePoiInfo = toCorePoiInfo(NaviLocationCache.getRoutePois()[0]);
                CorePoiInfo endCorePoiInfo = toCorePoiInfo(NaviLocationCache.getViaPois()[0]);
                List<CorePoiInfo> wayCorePoiInfos = new ArrayList<CorePoiInfo>();
                POIInfo[] wayPointInfoList = NaviLocationCache.getAlternatePois();
                if (wayPointInfoList != null) {
                    for (POIInfo wayPoi : wayPointInfoList) {
                        CorePoiInfo wayPointCore = toCorePoiInfo(wayPoi);
                        wayCorePoiInfos.add(wayPointCore);
                    }
                }

                // 计算路径
                if (naviCore != null) {
                    isSuccess = naviCore.calculateDriveRoute(startCorePoiInfo, endCorePoiInfo, wayCorePoiInfos, strategy);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "calculateDriveRoute internal");
        }

        return isSuccess;
    }

    /**
     * Prepares the pois as startDriveRoute does, but returns false outright when the cache has no
     * routes. A given heading sets only the angle, not the type. The route bytes go to
     * naviCore.pushDriveRoute together with the pois.
     */
    private boolean pushDriveRoute(PoiItem startPoiItem, PoiItem endPoiItem, List<PoiItem> wayPoints, int strategy, float deviceAngle, byte[] routeBytes) {
        boolean isSuccess = false;
        try {
            List<PoiItem> realWayPoints = null;
            // 途径点处理
            if (wayPoints != null && wayPoints.size() > 16) {
                realWayPoints = wayPoints.subList(0, 16);
            } else {
                realWayPoints = wayPoints;
            }

            NaviLocationCache.setZoomLevel(strategy);
            NaviLocationCache.setAlternatePois(PoiConverter.convertPoiItems(realWayPoints));
            NaviLocationCache.setRoutePois(PoiConverter.convertStartPoi(startPoiItem, TextUtils.isEmpty(startPoiItem.s()) ? 1 : 2));
            NaviLocationCache.setViaPois(PoiConverter.convertEndPoi(endPoiItem, TextUtils.isEmpty(endPoiItem.s()) ? 1 : 2));
            if (!NaviLocationCache.hasRoutes()) {
                return false;
            }

            if (deviceAngle != 0.1111f) {
                NaviLocationCache.getRoutePois()[0].angle = String.valueOf(deviceAngle);
            }

            CorePoiInfo startCorePoiInfo = toCorePoiInfo(NaviLocationCache.getRoutePois()[0]);
            CorePoiInfo endCorePoiInfo = toCorePoiInfo(NaviLocationCache.getViaPois()[0]);
            List<CorePoiInfo> wayCorePoiInfos = new ArrayList<CorePoiInfo>();
            POIInfo[] wayPointInfoList = NaviLocationCache.getAlternatePois();
            if (wayPointInfoList != null) {
                for (POIInfo wayPoi : wayPointInfoList) {
                    CorePoiInfo wayPointCore = toCorePoiInfo(wayPoi);
                    wayCorePoiInfos.add(wayPointCore);
                }
            }

            // 计算路径
            if (naviCore != null) {
                isSuccess = naviCore.pushDriveRoute(routeBytes, startCorePoiInfo, endCorePoiInfo, wayCorePoiInfos, strategy);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "cdrp");
        }

        return isSuccess;
    }

    /**
     * Example: key "cache" gives <base>/AmapSdk/cache, created with mkdirs if absent, and a null
     * key gives <base>/AmapSdk. Returns an empty string when s0.k yields null or a missing
     * directory, or on any exception.
     */
    private String getWorkPath(String key) {
        String path = "";
        try {
            File baseDir = s0.k(this.context);
            if (baseDir != null && baseDir.exists()) {
                path = s0.k(this.context).getAbsolutePath() + "/AmapSdk";
                if (key != null) {
                    path = path + "/" + key;
                }

                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                path = folder.getAbsolutePath();
            } else {
                return path;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "getWorkPath");
            return "";
        }

        return path;
    }

    /**
     * Takes each waypoint from the cache by upper-cased id, otherwise builds it from its c()
     * coordinates with its id and name. A waypoint with neither is left out, so the result can be
     * shorter than the input. An exception returns null.
     */
    private static List<PoiItem> getWayPoiItems(List<NaviPoi> wayPoiList, Map<String, PoiItem> poiItemList) {
        List<PoiItem> wayPoiItemList = new ArrayList<PoiItem>();
        try {
            if (wayPoiList != null) {
                for (int i = 0; i < wayPoiList.size(); i++) {
                    NaviPoi wayPoi = wayPoiList.get(i);
                    PoiItem wayPoiItem = null;
                    if (wayPoi != null && !TextUtils.isEmpty(wayPoi.e())) {
                        wayPoiItem = poiItemList.get(toUpperKey(wayPoi.e()));
                    }
                    // 经纬度
                    if (wayPoiItem == null && wayPoi != null && wayPoi.c() != null) {
                        LatLonPoint poiPoint = new LatLonPoint(wayPoi.c().latitude, wayPoi.c().longitude);
                        wayPoiItem = new PoiItem(wayPoi.e(), poiPoint, wayPoi.getName(), wayPoi.getName());
                    }

                    if (wayPoiItem != null) {
                        wayPoiItemList.add(wayPoiItem);
                    }
                }
            }

            return wayPoiItemList;
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "getWayPoiItem");
            return null;
        }
    }

    /**
     * No start, or a start with neither id nor coordinates, uses the current position named
     * "我的位置". A start with coordinates uses them and its name. A start with only an id, already
     * missed in the cache, yields null, and so does a missing current position.
     */
    private static PoiItem getStartPoiItem(NaviPoi startPoi) {
        PoiItem startPoiItem = null;
        try {
            if (startPoi == null || (TextUtils.isEmpty(startPoi.e()) && startPoi.c() == null)) {
                NaviLatLng latLng = NaviLocationCache.awaitLatLng();
                if (latLng != null) {
                    LatLonPoint startPoint = new LatLonPoint(latLng.c(), latLng.d());
                    startPoiItem = new PoiItem(null, startPoint, "我的位置", "我的位置");
                }
            } else if (startPoi.c() != null) {
                LatLonPoint startPoint = new LatLonPoint(startPoi.c().latitude, startPoi.c().longitude);
                startPoiItem = new PoiItem(null, startPoint, startPoi.getName(), startPoi.getName());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "getStartPoiItem");
        }

        return startPoiItem;
    }

    /**
     * Null or empty gives null; otherwise the key is upper-cased under Locale.ENGLISH so it does
     * not depend on the device locale, for example "poi" becomes "POI".
     */
    private static String toUpperKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            return key.toUpperCase(Locale.ENGLISH);
        }
    }

    /**
     * Only coordinates can produce an end; without them null comes back and calculateRoute reports
     * an error.
     */
    private static PoiItem getEndPoiItem(NaviPoi endPoi) {
        PoiItem endPoiItem = null;
        try {
            if (endPoi != null && endPoi.c() != null) {
                LatLonPoint endPoint = new LatLonPoint(endPoi.c().latitude, endPoi.c().longitude);
                endPoiItem = new PoiItem(null, endPoint, endPoi.getName(), endPoi.getName());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "getEndPoiItem");
        }

        return endPoiItem;
    }

    /**
     * Copies the id, location, naviLat/naviLon point, type code, parent id and name. startAngle is
     * set only for a non-empty angle string; a non-numeric one throws NumberFormatException to the
     * caller's catch.
     */
    private static CorePoiInfo toCorePoiInfo(POIInfo poi) {
        CorePoiInfo info = new CorePoiInfo();
        info.mid = poi.poiID;
        info.locPoint = new NaviLatLng(poi.latitude, poi.longitude);
        info.enterLocPoint = new NaviLatLng(poi.naviLat, poi.naviLon);
        info.typeCode = poi.typeCode;
        info.parentID = poi.parentID;
        info.name = poi.name;
        if (!TextUtils.isEmpty(poi.angle)) {
            info.startAngle = Double.valueOf(poi.angle);
        }

        return info;
    }

    /**
     * Searches all ids at once and adds every result to the given map under upper-cased keys.
     * Returns null on success. On failure it returns a ValueBuffer labelled with the exception
     * message; for the n3.jz exception with a handler present, b() picks the code: 1802-1804,
     * 1806, 1102 and 1103 give 2, 1008 gives 22, 1002 gives 13 and 1010 gives 17.
     */
    private ValueBuffer batchSearchPoi(List<String> idList, Map<String, PoiItem> poiItemList) {
        StringListHolder param = new StringListHolder();
        param.setValues(idList);
        PoiSearcher2 searcher = new PoiSearcher2(context);
        // 19 remains for codes not in the switch, for any other exception and whenever there is no
        // handler.
        int errorType = 19;
        ValueBuffer resultObject = null;
        try {
            Map<String, PoiItem> results = searcher.searchPoiIds(param);
            if (results != null) {
                Iterator<Map.Entry<String, PoiItem>> iterator = results.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, PoiItem> entry = iterator.next();
                    poiItemList.put(toUpperKey(entry.getKey()), entry.getValue());
                }
            }
        } catch (com.amap.api.col.n3.jz e) {
            if (this.getHandler() != null) {
                int errorCode = e.b();
                switch (errorCode) {
                    case 1802:
                    case 1803:
                    case 1804:
                    case 1806:
                    case 1102:
                    case 1103:
                        errorType = 2;
                        break;
                    case 1008:
                        errorType = 22;
                        break;
                    case 1002:
                        errorType = 13;
                        break;
                    case 1010:
                        errorType = 17;
                        break;
                }
            }
            e.printStackTrace();
            resultObject = new ValueBuffer(errorType);
            resultObject.setLabel(e.getMessage());
        } catch (Throwable e) {
            resultObject = new ValueBuffer(19);
            resultObject.setLabel(e.getMessage());
            i1.s(e, "A8C", "batchSearchPOI");
            s0.p(e);
        }
        return resultObject;
    }

    @Override
    public final void setGpsInfo(int type, Location location) {
        try {
            if (this.naviCore != null) {
                // Date and time fields are read in the default time zone. Calendar.MONTH counts
                // from 0, hence the +1, so January becomes 1.
                Calendar instance = Calendar.getInstance(Locale.CHINA);
                instance.setTimeInMillis(location.getTime());
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH) + 1;
                int day = instance.get(Calendar.DATE);
                int hour = instance.get(Calendar.HOUR_OF_DAY);
                int minute = instance.get(Calendar.MINUTE);
                int sec = instance.get(Calendar.SECOND);
                GpsInfo gpsInfo = new GpsInfo();
                // encrypted is type - 1, so type 1 gives 0.
                gpsInfo.encrypted = (byte) (type - 1);
                gpsInfo.accuracy = location.getAccuracy();
                gpsInfo.alt = location.getAltitude();
                gpsInfo.angle = location.getBearing();
                // Degrees are scaled by one million and truncated to int: latitude 39.9087 becomes
                // 39908700.
                gpsInfo.lat = (int) (location.getLatitude() * 1000000.0);
                gpsInfo.lon = (int) (location.getLongitude() * 1000000.0);
                // Speed is converted from m/s to km/h, and 3 is added above 30 km/h: 5 m/s gives
                // 18, and 10 m/s gives 36 + 3 = 39.
                double speed = location.getSpeed() * 3.6;
                if (speed > 30.0) {
                    speed += 3.0;
                }
                gpsInfo.speed = speed;
                gpsInfo.hour = hour;
                gpsInfo.minute = minute;
                gpsInfo.second = sec;
                gpsInfo.year = year;
                gpsInfo.month = month;
                gpsInfo.day = day;
                gpsInfo.ticktime = System.currentTimeMillis();
                // 0 for the "gps" provider, 1 for any other provider name.
                gpsInfo.sourtype = "gps".equals(location.getProvider()) ? 0 : 1;
                // The fields from status through mode are fixed values, not read from the
                // Location.
                gpsInfo.status = 'A';
                gpsInfo.ew = 'E';
                gpsInfo.ns = 'N';
                gpsInfo.hdop = 0.9;
                gpsInfo.pdop = 0.9;
                gpsInfo.vdop = 0.9;
                gpsInfo.satnum = 9;
                gpsInfo.mode = 'N';
                gpsInfo.isSDKInner = true;
                this.naviCore.setGpsInfo(gpsInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            i1.s(e, "A8C", "sgi");
        }

    }
}
