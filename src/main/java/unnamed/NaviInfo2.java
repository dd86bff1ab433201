/*
 * Holds one snapshot of turn-by-turn navigation state: road names, remaining route and segment
 * distance and time, camera data, position, heading and route indices. The two DGNaviInfo
 * constructors copy the same fields in the same order from the wtbt and rtbt DGNaviInfo classes
 * and build carPosition from the copied coordinates; everything else is filled through setters or
 * the public fields. The object does no validation or unit conversion, so values keep whatever
 * units the source uses.
 */
package unnamed;

import android.graphics.Bitmap;

import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.wtbt.DGNaviInfo;

public class NaviInfo2 {
    /**
     * 当前道路名称
     */
    public String curRoadName;
    /**
     * 距离下一次SAPA距离
     */
    public int sapaDist;
    /**
     * 导航剩余距离
     */
    public int routeRemainDis;
    /**
     * 当前路段序号
     */
    public int curSegNum;
    /**
     * 车辆方向
     */
    public int carDirection;
    /**
     * reserved, reservedValue, reservedWord and extra have no accessors, and no code in this class
     * reads or writes them.
     */
    public int reserved;
    public int reservedValue;

    /**
     * 面板数据
     */
    protected LayoutBoard board;
    /**
     * 图片
     */
    private Bitmap bitmap = null;
    /**
     * 到下一个转向点距离
     */
    public int segRemainDis;
    /**
     * 电子眼类型
     */
    public int cameraType;
    /**
     * 当前位置 纬度
     */
    public double latitude;
    /**
     * 到下一个转向点图标
     */
    public int icon;
    /**
     * 电子眼剩余距离
     */
    public int cameraDist;
    /**
     * Only setStatus writes status; neither constructor copies one, so it stays 0 after
     * construction from DGNaviInfo.
     */
    public int status;
    /**
     * 电子眼限速值
     */
    public int cameraSpeed;
    /**
     * 下一道路名称
     */
    public String nextRoadName;
    /**
     * 转向类型，如：右转等。
     */
    public int type;
    /**
     * 导航剩余时间
     */
    public int routeRemainTime;
    /**
     * 当前位置 经度
     */
    public double longitude;
    /**
     * Protected, reached through getHintType and setHintType; the constructors leave it 0.
     */
    protected int hintType;
    /**
     * timestamp and flag, like extraInfo, are never set in this class; they keep 0 or null unless
     * a caller assigns the public field.
     */
    public long timestamp;
    /**
     * 到下一个转向点剩余时间
     */
    public int segRemainTime;
    public int flag;
    /**
     * 当前车标位置点
     */
    public NaviLatLng carPosition;
    public ExtraInfo extraInfo;
    /**
     * 当前车标位置点经纬度
     */
    public NaviLatLng position;
    public int reservedWord;
    public int curLinkNum;
    public int extra;


    public void setCurLinkNum(int curLinkNum) {
        this.curLinkNum = curLinkNum;
    }

    public void setCurPointNum(int curPointNum) {
        this.curPointNum = curPointNum;
    }

    public void setCurSegNum(int curSegNum) {
        this.curSegNum = curSegNum;
    }

    public void setSegRemainDis(int segRemainDis) {
        this.segRemainDis = segRemainDis;
    }

    public void setSegRemainTime(int segRemainTime) {
        this.segRemainTime = segRemainTime;
    }

    public void setCurRoadName(String curRoadName) {
        this.curRoadName = curRoadName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCarDirection(int carDirection) {
        this.carDirection = carDirection;
    }

    public void setBoard(LayoutBoard board) {
        this.board = board;
    }

    public void setBitmap(Bitmap bitmap) {
        // Stores the reference as given; no copy is made and the previous bitmap is simply
        // replaced.
        this.bitmap = bitmap;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setCameraSpeed(int cameraSpeed) {
        this.cameraSpeed = cameraSpeed;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName;
    }

    /**
     * routeRemainDis, routeRemainTime, segRemainDis and segRemainTime are stored as plain ints
     * with no range check; the constructors copy them unchanged.
     */
    public void setRouteRemainDis(int routeRemainDis) {
        this.routeRemainDis = routeRemainDis;
    }

    public void setRouteRemainTime(int routeRemainTime) {
        this.routeRemainTime = routeRemainTime;
    }

    public void setHintType(int hintType) {
        this.hintType = hintType;
    }

    public void setSapaDist(int sapaDist) {
        this.sapaDist = sapaDist;
    }

    /**
     * 当前车标经纬度
     */
    public NaviLatLng getPosition() {
        // position is never filled by either constructor, so this returns null after DGNaviInfo
        // construction until setPosition is called; carPosition holds the copied point.
        return this.position;
    }
    /**
     * 获取电子眼距离
     */
    public int getCameraDist() {
        return this.cameraDist;
    }

    /**
     * 获取电子眼类型
     */
    public int getCameraType() {
        return this.cameraType;
    }


    /**
     * 获取当前车标位置
     */
    public NaviLatLng getCarPosition() {
        return carPosition;
    }

    /**
     * curLinkNum has no Javadoc but, like curSegNum and curPointNum, is copied from the source by
     * both constructors.
     */
    public int getCurLinkNum() {
        return curLinkNum;
    }

    /**
     * 获取当前位置的规划路线中的第几个点
     */
    public int getCurPointNum() {
        return curPointNum;
    }

    /**
     * 获取路段编号
     */
    public int getCurSegNum() {
        return curSegNum;
    }

    /**
     * 获取当前转向点的距离
     */
    public int getSegRemainDis() {
        return segRemainDis;
    }

    /**
     * 获取当前转向点的剩余时间
     */
    public int getSegRemainTime() {
        return segRemainTime;
    }

    /**
     * 获取当前运行的道路名
     */
    public String getCurRoadName() {
        return this.curRoadName;
    }

    public int getStatus() {
        return status;
    }



    /**
     * 当前位置方向
     */
    public int getCarDirection() {
        return carDirection;
    }


    /**
     * 返回面板数据
     */
    public LayoutBoard getBoard() {
        return this.board;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 返回到下一个转向点图标
     */
    public int getIcon() {
        return icon;
    }

    /**
     * 获取限速
     */
    public int getCameraSpeed() {
        return cameraSpeed;
    }

    /**
     * 返回图标转向类型
     */
    public int getType() {
        return type;
    }

    /**
     * 获取下一段道路名称
     */
    public String getNextRoadName() {
        return this.nextRoadName;
    }


    /**
     * 返回剩余距离
     */
    public int getRouteRemainDis() {
        return routeRemainDis;
    }

    /**
     * 返回剩余时间
     */
    public int getRouteRemainTime() {
        return routeRemainTime;
    }

    public int getHintType() {
        return hintType;
    }

    /**
     * 返回距离下一次SAPA的路程
     */
    public int getSapaDist() {
        return sapaDist;
    }

    public void setPosition(NaviLatLng position) {
        this.position = position;
    }

    public void setCameraDist(int cameraDist) {
        this.cameraDist = cameraDist;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setCarPosition(NaviLatLng carPosition) {
        this.carPosition = carPosition;
    }

    /**
     * Leaves every field at its default (null, 0, 0.0) for filling through setters or public
     * fields.
     */
    public NaviInfo2() {
    }

    public NaviInfo2(DGNaviInfo startInfo) {
        // Any Throwable during the copy, including a NullPointerException from a null startInfo,
        // is caught and printed, so construction never fails: fields assigned before the failure
        // keep their values and the rest stay at defaults.
        try {
            type = startInfo.m_Type;
            curRoadName = startInfo.m_CurRoadName;
            nextRoadName = startInfo.m_NextRoadName;
            sapaDist = startInfo.m_SAPADist;
            cameraDist = startInfo.m_CameraDist;
            cameraType = startInfo.m_CameraType;
            cameraSpeed = startInfo.m_CameraSpeed;
            routeRemainDis = startInfo.m_RouteRemainDis;
            routeRemainTime = startInfo.m_RouteRemainTime;
            latitude = startInfo.m_Latitude;
            longitude = startInfo.m_Longitude;
            segRemainDis = startInfo.m_SegRemainDis;
            segRemainTime = startInfo.m_SegRemainTime;
            carDirection = startInfo.m_CarDirection;
            // Built from the source latitude and longitude, in that argument order, as a new
            // NaviLatLng per instance.
            carPosition = new NaviLatLng(startInfo.m_Latitude, startInfo.m_Longitude);
            curSegNum = startInfo.m_CurSegNum;
            curLinkNum = startInfo.m_CurLinkNum;
            curPointNum = startInfo.m_CurPointNum;
            icon = startInfo.m_Icon;

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors the constructor above field for field but reads the rtbt package's DGNaviInfo; the
     * two mappings are kept separate, so a change to one does not reach the other.
     */
    public NaviInfo2(com.autonavi.rtbt.DGNaviInfo startInfo)
    {
        // Same catch-all guard as above: a failure part-way leaves a partly filled object rather
        // than throwing.
        try
        {
            type = startInfo.m_Type;
            curRoadName = startInfo.m_CurRoadName;
            nextRoadName = startInfo.m_NextRoadName;
            sapaDist = startInfo.m_SAPADist;
            cameraDist = startInfo.m_CameraDist;
            cameraType = startInfo.m_CameraType;
            cameraSpeed = startInfo.m_CameraSpeed;
            routeRemainDis = startInfo.m_RouteRemainDis;
            routeRemainTime = startInfo.m_RouteRemainTime;
            latitude = startInfo.m_Latitude;
            longitude = startInfo.m_Longitude;
            segRemainDis = startInfo.m_SegRemainDis;
            segRemainTime = startInfo.m_SegRemainTime;
            carDirection = startInfo.m_CarDirection;
            carPosition = new NaviLatLng(startInfo.m_Latitude, startInfo.m_Longitude);
            curSegNum = startInfo.m_CurSegNum;
            curLinkNum = startInfo.m_CurLinkNum;
            curPointNum = startInfo.m_CurPointNum;
            icon = startInfo.m_Icon;

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

    }




    /**
     * 当前位置点序号
     */
    public int curPointNum;
}
