/*
 * Holds one computed navigation route built from AMap navigation model types. It carries the
 * geometry (bounds, center, start, end, via and road points), the steps, totals such as distance,
 * duration, time, tolls and traffic lights, and metadata such as id, timestamp and strategy. Each
 * setter only stores the value it is given, so lists and arrays are shared by reference with the
 * caller and later changes show through. Many setters are package-private, so only code in this
 * package can fill those fields, while every getter except getCameraAt is public.
 */
package unnamed;

import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapTrafficIncidentInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteResult2 {
    /**
     * origin and startPoint are separate fields with their own setters; neither is filled from the
     * other.
     */
    private LatLngBounds bounds;
    private String name;
    /**
     * getSegments returns this same list reference, not a copy.
     */
    private List<AMapNaviStep> segments;
    /**
     * distance, duration and time are separate fields with separate setters; none of them is
     * derived from another.
     */
    private int distance;
    private int duration;
    private List<NaviLatLng> roadPoints;
    private List<RouteLabel> labels;
    private List<NaviLatLng> points;
    private List<NaviLatLng> viaPoints;
    private NaviLatLng origin;
    private NaviLatLng startPoint;
    private NaviLatLng endPoint;
    private NaviLatLng center;
    private List<AMapTrafficIncidentInfo> trafficEvents;
    /**
     * Filled through setCameras and read back through getCameras.
     */
    private List<AMapNaviCameraInfo> extraCameraPoints;
    private int trafficLightNum;
    private String routeId;
    private long timestamp;
    /**
     * Written by setRouteStrategy and read by getRouteStrategy.
     */
    private RouteStrategy strategy;
    /**
     * This field is public and has no setter, so it is filled by direct assignment and stays null
     * until then; getSegmentLengths returns the same array.
     */
    public int[] segmentLengths = null;
    /**
     * Kept exactly as given; no relation to the points or segments is enforced here.
     */
    private int[] linkIndices;
    private int tollCost;
    private int time;
    /**
     * Starts as an empty list, so getGuideItems returns non-null unless setGuideItems is later
     * called with null.
     */
    private List<AMapNaviGuide> guidePoints = new ArrayList<>();
    /**
     * Stays 0 unless setTollCount is called; tollCost is a separate value with its own setter.
     */
    private int tollCount = 0;

    void setDistance(int distance) {
        this.distance = distance;
    }

    void setTime(int time) {
        this.time = time;
    }

    void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public void setSegments(List<AMapNaviStep> segments) {
        this.segments = segments;
    }

    public void setCenter(NaviLatLng center) {
        this.center = center;
    }

    void setOrigin(NaviLatLng origin) {
        this.origin = origin;
    }

    public void setLinkIndices(int[] linkIndices) {
        this.linkIndices = linkIndices;
    }

    public void setTollCost(int tollCost) {
        this.tollCost = tollCost;
    }

    void setEndPoint(NaviLatLng endPoint) {
        this.endPoint = endPoint;
    }

    public void setTrafficEvents(List<AMapTrafficIncidentInfo> trafficEvents) {
        this.trafficEvents = trafficEvents;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoadPoints(List<NaviLatLng> roadPoints) {
        this.roadPoints = roadPoints;
    }

    public void setLabels(List<RouteLabel> labels) {
        this.labels = labels;
    }

    void setPoints(List<NaviLatLng> points) {
        this.points = points;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRouteStrategy(RouteStrategy strategy) {
        this.strategy = strategy;
    }

    void setStartPoint(NaviLatLng startPoint) {
        this.startPoint = startPoint;
    }

    void setCameras(List<AMapNaviCameraInfo> extraCameraPoints) {
        this.extraCameraPoints = extraCameraPoints;
    }

    void setTrafficLights(int trafficLightNum) {
        this.trafficLightNum = trafficLightNum;
    }

    void setDuration(int duration) {
        this.duration = duration;
    }

    void setTollCount(int tollCount) {
        this.tollCount = tollCount;
    }

    /**
     * Replaces the whole list, including the initial empty one.
     */
    public void setGuideItems(List<AMapNaviGuide> guidePoints) {
        this.guidePoints = guidePoints;
    }

    void setViaPoints(List<NaviLatLng> viaPoints) {
        this.viaPoints = viaPoints;
    }

    public List<AMapNaviStep> getSegments() {
        return this.segments;
    }

    public int getDistance() {
        return this.distance;
    }

    public int getTime() {
        return this.time;
    }

    public LatLngBounds getBounds() {
        return this.bounds;
    }

    public NaviLatLng getCenter() {
        return this.center;
    }

    public NaviLatLng getOrigin() {
        return this.origin;
    }

    AMapNaviCameraInfo getCameraAt(int index) {
        return null;
    }

    public int[] getLinkIndices() {
        return this.linkIndices;
    }

    public List<NaviLatLng> getPoints() {
        return this.points;
    }

    public int getTollCost() {
        return this.tollCost;
    }

    public NaviLatLng getEndPoint() {
        return this.endPoint;
    }

    public List<AMapTrafficIncidentInfo> getTrafficEvents() {
        return this.trafficEvents;
    }

    public String getName() {
        return this.name;
    }

    public List<NaviLatLng> getRoadPoints() {
        return this.roadPoints;
    }

    public List<RouteLabel> getLabels() {
        return this.labels;
    }

    public String getRouteId() {
        return this.routeId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public RouteStrategy getRouteStrategy() {
        return this.strategy;
    }

    public NaviLatLng getStartPoint() {
        return this.startPoint;
    }

    public List<AMapNaviCameraInfo> getCameras() {
        return this.extraCameraPoints;
    }

    public int getTrafficLights() {
        return this.trafficLightNum;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getTollCount() {
        return this.tollCount;
    }

    public List<AMapNaviGuide> getGuideItems() {
        return this.guidePoints;
    }

    public List<NaviLatLng> getViaPoints() {
        return this.viaPoints;
    }

    public int[] getSegmentLengths() {
        return this.segmentLengths;
    }
}
