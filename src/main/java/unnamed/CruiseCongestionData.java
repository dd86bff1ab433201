/*
 * Copies one cruise congestion record from the navigation engine's info object into a plain
 * holder. Each raw link entry is wrapped in an AMapCongestionLink. The four fields taken from the
 * info change afterwards only through their setters.
 */
package unnamed;

import com.amap.api.navi.model.AMapCongestionLink;
import com.autonavi.ae.guide.CruiseCongestionInfo;

public class CruiseCongestionData {
    /**巡航区间旅行时间**/
    private int etaTime;

    /**巡航区间的距离**/
    private int length;

    /** 巡航区间的名称**/
    private String roadName;

    /**巡航区间拥堵标示**/
    private int congestionStatus;

    /**
     * Distance, speed and congestion level are not filled by the constructor, so they read 0 until
     * their setters are called.
     */
    private double distance;
    private double speed;
    private int congestionLevel;

    private AMapCongestionLink[] links;

    public CruiseCongestionData(CruiseCongestionInfo info) {
        this.etaTime = info.etaTime;
        this.length = info.length;
        this.roadName = info.roadName;
        this.congestionStatus = info.congestionStatus;

        // The links array has exactly as many entries as info.linkDatas, so an empty source gives
        // an empty array. getLinks hands out this same array, so a caller's edits to it show here.
        this.links = new AMapCongestionLink[info.linkDatas.length];
        for(int i = 0; i < this.links.length; ++i) {
            this.links[i] = new AMapCongestionLink(info.linkDatas[i]);
        }

    }

    public AMapCongestionLink[] getLinks() {
        return this.links;
    }

    public int getCongestionStatus() {
        return this.congestionStatus;
    }
    public double getDistance() {
        return this.distance;
    }
    public double getSpeed() {
        return this.speed;
    }
    public int getCongestionLevel() {
        return this.congestionLevel;
    }

    public int getLength() {
        return this.length;
    }

    public String getRoadName() {
        return this.roadName;
    }

    public int getEtaTime() {
        return this.etaTime;
    }

    public void setCongestionStatus(int congestionStatus) {
        this.congestionStatus = congestionStatus;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setCongestionLevel(int congestionLevel) {
        this.congestionLevel = congestionLevel;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public void setEtaTime(int etaTime) {
        this.etaTime = etaTime;
    }
}
