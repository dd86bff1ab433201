/*
 * Declares the contract of a navigation engine built on AMap navigation SDK types. It covers route
 * calculation in several forms, route selection, guidance control, emulator and aimless modes,
 * voice and traffic options, and listeners for navigation, route and camera events. It holds no
 * state or logic of its own, so implementations own the engine, its routes and its listeners.
 */
package unnamed;

import android.location.Location;

import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.enums.SoundQuality;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.util.HashMap;
import java.util.List;

/**
 * Every member is an abstract method with no default body, so each implementation must supply all
 * of them. The explicit public abstract modifiers repeat what the language already implies for
 * interface methods.
 */
public interface NaviEngineApi
{
    public abstract boolean isPointOnRoute(NaviLatLng point);

    public abstract void setNaviMode(int naviMode);

    public abstract String getNaviStatus();

    public abstract void setNaviOptions(boolean paramBoolean1, boolean paramBoolean2);

    public abstract boolean calculateMultiPointRoute(NaviPoi paramNaviPoi1, NaviPoi paramNaviPoi2, List<NaviPoi> paramList, int paramInt);

    public abstract void setRouteIndex(int routeIndex);

    public abstract boolean isCalculating();

    /**
     * The return type fixes callers to a HashMap keyed by Integer; getNaviPath returns a single
     * path.
     */
    public abstract HashMap<Integer, NaviPath> getNaviPaths();

    public abstract boolean isRouteIndexValid(int routeIndex);

    public abstract void setAutoRefresh(boolean autoRefresh);

    public abstract void setSoundQuality(SoundQuality soundQuality);

    public abstract boolean calculateRouteWithRawData(byte[] paramArrayOfByte, NaviPoi paramNaviPoi1, NaviPoi paramNaviPoi2, List<NaviPoi> paramList, int paramInt);

    public abstract boolean isPointOutOfRoute(NaviLatLng point);

    public abstract void setLocationInterval(long interval);

    public abstract boolean isNaviStarted();

    public abstract boolean isRouteCalculated();

    public abstract int getEngineType();

    public abstract boolean calculateRoute(String paramString, List<String> paramList, int paramInt);

    public abstract void startNavi();

    public abstract boolean isNaviPaused();

    public abstract boolean isEmulatorMode();

    /**
     * Listener registration comes in add/remove pairs for NaviListener, RouteListener and
     * CameraInfoListener.
     */
    public abstract void addNaviListener(NaviListener listener);

    public abstract List<LaneInfo> getLaneInfos();

    public abstract void addRouteListener(RouteListener listener);

    public abstract void stopNavi();

    public abstract void removeRouteListener(RouteListener listener);

    public abstract void pauseNavi();

    public abstract void setRouteInterval(long interval);

    public abstract boolean selectRouteId(int routeId);

    public abstract NaviLocationManager getLocationManager();

    /**
     * The two calculateDriveRoute overloads differ only in how many NaviLatLng lists come before
     * the int. A call with three lists resolves to the second form.
     */
    public abstract boolean calculateDriveRoute(List<NaviLatLng> paramList1, List<NaviLatLng> paramList2, int paramInt);

    public abstract boolean calculateDriveRoute(List<NaviLatLng> paramList1, List<NaviLatLng> paramList2, List<NaviLatLng> paramList3, int paramInt);

    public abstract boolean isPathValid(NaviLatLng start, NaviLatLng end);

    public abstract void destroy();

    public abstract void resumeNavi();

    public abstract void resetNavi();

    public abstract void setZoomLevel(int zoomLevel);

    public abstract List<TrafficStatus> getTrafficStatuses(int paramInt1, int paramInt2);

    public abstract boolean setAnnounceTone(String paramString, boolean paramBoolean);

    public abstract void setInitialSpeed(int speed);

    public abstract NaviPath getNaviPath();

    public abstract void addCameraInfoListener(CameraInfoListener listener);

    public abstract NaviInfoData getNaviInfoData();

    public abstract void setEmulatorMode(boolean emulatorMode);

    /**
     * Takes a long id plus an int, while selectRouteId takes a single int.
     */
    public abstract boolean selectRouteById(long paramLong, int paramInt);

    public abstract void removeNaviListener(NaviListener listener);

    public abstract com.amap.api.navi.b getNaviEngine();

    /**
     * Location input uses the platform android.location.Location here and in updateLocation. Route
     * and point checks take the SDK's NaviLatLng instead.
     */
    public abstract void setGpsLocation(int paramInt, Location paramLocation);

    public abstract int getNaviType();

    public abstract boolean reCalculateRoute(int paramInt);

    public abstract boolean readTrafficInfo(int paramInt);

    public abstract void clearRoute();

    public abstract void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType carHailingType);

    public abstract boolean setBroadcastMode(int broadcastMode);

    public abstract void setCarInfo(AMapCarInfo carInfo);

    public abstract void setCarNumber(String paramString1, String paramString2);

    public abstract void setDetectedMode(int detectedMode);

    public abstract void setReCalculateRouteForTrafficJam(boolean enabled);

    public abstract void setReCalculateRouteForYaw(boolean enabled);

    public abstract void startAimlessMode(int aimlessMode);

    public abstract void stopAimlessMode();

    public abstract void stopSpeak();

    /**
     * Five positional booleans produce one int. All share a type, so argument order is not checked
     * by the compiler.
     */
    public abstract int strategyConvert(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5);

    public abstract void switchParallelRoad(int paramInt);

    public abstract void updateLocation(Location location);

    public abstract boolean calculatePointRoute(NaviLatLng start, NaviLatLng end);

    public abstract void setTrafficEnabled(boolean enabled);

    public abstract void removeCameraInfoListener(CameraInfoListener listener);

    public abstract boolean isAutoRefresh();

    public abstract String getVersionName();

    /**
     * Takes two strings, a string list and an int, like calculateRoute but with an extra leading
     * string.
     */
    public abstract boolean calculateRouteWithTags(String paramString1, String paramString2, List<String> paramList, int paramInt);
}
