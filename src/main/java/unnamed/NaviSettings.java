/*
 * Mutable holder for the options used to start a navigation session with the AMap navigation
 * library: route points, car info, navigation and page type, theme, display and behaviour flags,
 * and an extra Bundle. The constructors wrap map Poi values in NaviPoi objects. Setters change the
 * other options and getters read them back, with no validation or derived state. The defaults are
 * driving on the route page with the blue theme. Traffic, sound, cameras, lane info, road names,
 * auto zoom, jam avoidance and TMC start on, and night mode and simulation start off.
 */
package unnamed;

import android.os.Bundle;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviTheme;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.NaviPoi;

import java.util.ArrayList;
import java.util.List;

public class NaviSettings {
    /**
     * Stays null unless a multi-point constructor is used, and the same holds for viaPois.
     */
    private NaviPoi startPoi;
    private NaviPoi endPoi ;
    private List<NaviPoi> viaPois ;
    private AMapCarInfo carInfo;
    private AmapNaviType naviType = AmapNaviType.DRIVER;
    private AmapPageType pageType = AmapPageType.ROUTE;
    private AmapNaviTheme theme = AmapNaviTheme.BLUE;
    /**
     * Starts at -1 and is passed through unchanged by setMode and getMode.
     */
    private int mode = -1;
    private boolean showTraffic = true;
    private boolean soundEnabled = true;
    private boolean nightMode = false;
    private boolean showCamera = true;
    private boolean showLaneInfo = true;
    private boolean showRoadName = true;
    private boolean autoZoomMap = true;
    private boolean avoidJam = true;
    private Bundle bundle = null;

    private boolean showTmc = true;

    private boolean simulate = false;

    /**
     * Only the destination is set, so the start and via points stay null and naviType stays
     * DRIVER.
     */
    public NaviSettings(Poi end) {
        endPoi = new NaviPoi(end);
    }

    public void setRouteIndex(int routeIndex) {
        this.routeIndex = routeIndex;
    }

    /**
     * Although declared after its setter, it starts at 0 because field initializers run before any
     * constructor body.
     */
    private int routeIndex = 0;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSimulate(boolean simulate) {
        this.simulate = simulate;
    }

    public void setShowTraffic(boolean showTraffic) {
        this.showTraffic = showTraffic;
    }

    public void setShowRoadName(boolean showRoadName) {
        this.showRoadName = showRoadName;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /**
     * Unlike the other setters, it returns this so that calls can be chained.
     */
    public NaviSettings setTheme(AmapNaviTheme theme) {
        this.theme = theme;
        return this;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setAutoZoom(boolean autoZoom) {
        this.autoZoomMap = autoZoom;
    }


    public Bundle getBundle() {
        return bundle;
    }

    public AMapCarInfo getCarInfo() {
        return carInfo;
    }

    public NaviPoi getStartPoi() {
        return startPoi;
    }

    public boolean getAutoZoom() {
        return autoZoomMap;
    }

    public AmapNaviType getNaviType() {
        return naviType;
    }

    public AmapPageType getPageType() {
        return pageType;
    }

    public int getRouteIndex() {
        return routeIndex;
    }

    public int getMode() {
        return mode;
    }

    public NaviPoi getEndPoi() {
        return endPoi;
    }

    public AmapNaviTheme getTheme() {
        return theme;
    }

    public List<NaviPoi> getViaPois() {
        return viaPois;
    }

    public boolean getAvoidJam() {
        return avoidJam;
    }

    public boolean getShowTmc() {
        return showTmc;
    }

    public boolean getShowCamera() {
        return showCamera;
    }

    public boolean getShowLaneInfo() {
        return showLaneInfo;
    }

    public boolean getSimulate() {
        return simulate;
    }

    public boolean getShowTraffic() {
        return showTraffic;
    }

    public boolean getShowRoadName() {
        return showRoadName;
    }


    public boolean getSoundEnabled() {
        return soundEnabled;
    }

    public boolean getNightMode() {
        return nightMode;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public void setAvoidJam(boolean avoidJam) {
        this.avoidJam = avoidJam;
    }

    public void setShowTmc(boolean showTmc) {
        this.showTmc = showTmc;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setShowLaneInfo(boolean showLaneInfo) {
        this.showLaneInfo = showLaneInfo;
    }

    /**
     * Via points keep the order of passPois. A null list gives an empty via list, not null.
     */
    public NaviSettings(Poi start, List<Poi> passPois, Poi end, AmapNaviType naviType) {
        startPoi = new NaviPoi(start);
        List<NaviPoi> via = new ArrayList<>();
        if (passPois != null) {
            for (Poi poi : passPois) {
                via.add(new NaviPoi(poi));
            }
        }
        this.viaPois = via;
        this.endPoi = new NaviPoi(end);
        // naviType is taken as given, so a null argument replaces the DRIVER default with null.
        this.naviType = naviType;

    }

    /**
     * Same as the four-argument constructor, and pageType also replaces the ROUTE default.
     */
    public NaviSettings(Poi start, List<Poi> passPois, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        startPoi = new NaviPoi(start);
        List<NaviPoi> via = new ArrayList<>();
        if (passPois != null) {
            for (Poi poi : passPois) {
                via.add(new NaviPoi(poi));
            }
        }
        this.viaPois = via;
        this.endPoi = new NaviPoi(end);
        this.naviType = naviType;
        this.pageType = pageType;
    }
}
