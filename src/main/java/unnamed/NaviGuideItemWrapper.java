/*
 * Extends NaviGuideItem with a turn type, a traffic light value, a turn distance and a NaviLatLng,
 * and mirrors every setter into a GuideItemDelegate. Two copy constructors take the wtbt and the
 * rtbt guide item types and copy the same six base fields; the no-argument constructor creates a
 * delegate without this wrapper. Every setter writes the local field before the delegate and
 * catches any Throwable, so a failure only prints a stack trace.
 */
package unnamed;

import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.wtbt.NaviGuideItem;

public class NaviGuideItemWrapper extends NaviGuideItem {

    public static int TYPE_DEFAULT = 51;
    public static int TYPE_HIGHLIGHT = 52;
    public static int TYPE_ALTERNATE = 53;
    private int turnType;
    private int trafficLight;
    private int turnDistance;
    private NaviLatLng location;
    public GuideItemDelegate delegate;

    /**
     * If a step throws, the stack trace is printed and the object stays partly copied, possibly
     * with a null delegate; setters then still write the field, and the failing delegate call is
     * caught.
     */
    public NaviGuideItemWrapper(NaviGuideItem item){
       try {
           m_Length = item.m_Length;
           m_Icon = item.m_Icon;
           m_Name = item.m_Name;
           m_UseTime = item.m_UseTime;
           m_Latitude = item.m_Latitude;
           m_Longitude = item.m_Longitude;
           // Built from the same coordinates as m_Latitude and m_Longitude; setLocation keeps the
           // two in step.
           location = new NaviLatLng(item.m_Latitude,item.m_Longitude);
           delegate = new GuideItemDelegate(this);
       }catch (Throwable e){
           e.printStackTrace();
       }
    }

    public NaviLatLng getLocation() {
        return location;
    }

    public int getIcon() {
        return m_Icon;
    }

    public int getLength() {
        return m_Length;
    }

    public String getName() {
        return m_Name;
    }

    /**
     * turnType, turnDistance and trafficLight are never copied by the constructors, so they read 0
     * until set.
     */
    public int getTurnType() {
        return turnType;
    }

    public int getTurnDistance() {
        return turnDistance;
    }

    public int getUseTime() {
        return m_UseTime;
    }

    public int getTrafficLight() {
        return trafficLight;
    }

    /**
     * A null location is stored and passed on, but the base coordinates keep their old values,
     * because the exception from getLatitude is caught before they are written.
     */
    public void setLocation(NaviLatLng location) {
        try {
            this.location = location;
            delegate.setLocation(location);
            m_Latitude = location.getLatitude();
            m_Longitude = location.getLongitude();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setIcon(int icon) {
        try {
            this.m_Icon = icon;
            delegate.setIcon(icon);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setLength(int length) {
        try {
            this.m_Length = length;
            delegate.setLength(length);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setName(String name) {
        try {
            this.m_Name =name;
            delegate.setName(name);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setTurnType(int type) {
        try {
            this.turnType = type;
            delegate.setTurnType(type);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setTurnDistance(int distance) {
        try {
            this.turnDistance = distance;
            delegate.setTurnDistance(distance);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setUseTime(int time) {
        try {
            this.m_UseTime = time;
            delegate.setUseTime(time);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setTrafficLight(int light) {
        try {
            this.trafficLight = light;
            delegate.setTrafficLight(light);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the same fields as the wtbt constructor, from the rtbt guide item type.
     */
    public NaviGuideItemWrapper(com.autonavi.rtbt.NaviGuideItem guideItem){
        try {
            m_Length = guideItem.m_Length;
            m_Icon = guideItem.m_Icon;
            m_Name = guideItem.m_Name;
            m_UseTime = guideItem.m_UseTime;
            m_Latitude = guideItem.m_Latitude;
            m_Longitude = guideItem.m_Longitude;
            location = new NaviLatLng(guideItem.m_Latitude,guideItem.m_Longitude);
            delegate = new GuideItemDelegate(this);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The delegate gets no reference to this wrapper, unlike in the copy constructors.
     */
    public NaviGuideItemWrapper(){
        delegate = new GuideItemDelegate();
    }
}
