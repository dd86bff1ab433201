/*
 * Models a policy response: a message plus a Policy read from the JSON key "data". That Policy
 * carries schedule Items, allowed Places, WifiInfo entries and PunchInfo records. Numeric flags
 * stay as the ints taken from the JSON and are exposed as booleans that are true only for the
 * value 1. Place keeps its coordinates as text and parses them on each read. The lists are
 * returned as held, so they are null when never set.
 */
package com.welbefen.kit.attendance.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class PolicyInfo implements Serializable {

    private static final long serialVersionUID = 7989565877564243159L;

    private String msg;
    /**
     * fastjson maps the JSON key "data" onto this field, so a payload without "data" leaves policy
     * null.
     */
    @JSONField(name = "data")
    private  Policy policy;

    public String getMsg() {
        return msg;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    /**
     * The flags below arrive as ints. needAutoCheckIn, isRest, needCheckIn and placeUnLimit read
     * true only when exactly 1, so 0, 2 or an absent value all read false.
     */
    public static class Policy implements Serializable{
        private static final long serialVersionUID = -5583060334064187992L;

        /**
         * The auto check-in window is kept as the raw strings received; nothing here parses or
         * checks them.
         */
        private String autoCheckInTimeStart;
        private String autoCheckInTimeEnd;
        private String groupName;
        private int needAutoCheckIn;
        private int isRest;
        private int needCheckIn;

        private long timestamp;
        private int placeUnLimit;

        private List<Items> items;
        /**
         * The JSON key "place" fills this list, and its setter is named setPlace to match that key
         * rather than the field.
         */
        @JSONField(name = "place")
        private List<Place> placeList;
        /**
         * Same for the key "wifiInfo", which is set through setWifiInfo.
         */
        @JSONField(name = "wifiInfo")
        private List<WifiInfo> wifiInfoList;
        private List<PunchInfo> punchInfos;

        public String getAutoCheckInTimeEnd() {
            return autoCheckInTimeEnd;
        }

        public String getAutoCheckInTimeStart() {
            return autoCheckInTimeStart;
        }

        public String getGroupName() {
            return groupName;
        }

        public List<Items> getItems() {
            return items;
        }

        public List<Place> getPlaceList() {
            return placeList;
        }

        public List<PunchInfo> getPunchInfos() {
            return punchInfos;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public List<WifiInfo> getWifiInfoList() {
            return wifiInfoList;
        }

        public boolean isNeedAutoCheckIn() {
            return needAutoCheckIn == 1;
        }

        public boolean isNeedCheckIn() {
            return needCheckIn == 1;
        }

        public boolean isPlaceUnLimit() {
            return placeUnLimit == 1;
        }

        public boolean isRest() {
            return isRest == 1;
        }

        public void setAutoCheckInTimeEnd(String autoCheckInTimeEnd) {
            this.autoCheckInTimeEnd = autoCheckInTimeEnd;
        }

        public void setAutoCheckInTimeStart(String autoCheckInTimeStart) {
            this.autoCheckInTimeStart = autoCheckInTimeStart;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setItems(List<Items> items) {
            this.items = items;
        }

        public void setNeedAutoCheckIn(int needAutoCheckIn) {
            this.needAutoCheckIn = needAutoCheckIn;
        }

        public void setNeedCheckIn(int needCheckIn) {
            this.needCheckIn = needCheckIn;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show through
         * getPlaceList.
         */
        public void setPlace(List<Place> placeList) {
            this.placeList = placeList;
        }

        public void setPlaceUnLimit(int placeUnLimit) {
            this.placeUnLimit = placeUnLimit;
        }

        public void setPunchInfos(List<PunchInfo> punchInfos) {
            this.punchInfos = punchInfos;
        }

        /**
         * Takes the raw int; isRest() is true only when it is 1.
         */
        public void setRest(int rest) {
            isRest = rest;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setWifiInfo(List<WifiInfo> wifiInfoList) {
            this.wifiInfoList = wifiInfoList;
        }
    }
    /**
     * One scheduled item. allowLate and allowRemind are written from booleans as 1 or 0, while
     * enable takes any int and reads true only when it equals 1.
     */
    public static class Items implements Serializable{

        private static final long serialVersionUID = -8488452503875925111L;

        private String endTime;
        private String endTimeName;
        private int id;
        private int lateTime;
        private String name;
        private int remindTime;
        private int allowLate;
        private int allowRemind;
        private int scheduleId;
        private int sort;
        private String startTime;
        private String startTimeName;
        /**
         * Defaults to 0 when never set, so isEnable() then reads false.
         */
        private int enable;


        public String getEndTime() {
            return endTime;
        }

        public String getEndTimeName() {
            return endTimeName;
        }

        public int getId() {
            return id;
        }

        public int getLateTime() {
            return lateTime;
        }

        public String getName() {
            return name;
        }

        public int getRemindTime() {
            return remindTime;
        }

        public int getScheduleId() {
            return scheduleId;
        }

        public int getSort() {
            return sort;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStartTimeName() {
            return startTimeName;
        }

        public boolean isAlloLate() {
            return allowLate == 1;
        }

        public boolean isAllowRemind() {
            return allowRemind == 1;
        }

        public boolean isEnable() {
            return enable == 1;
        }


        /**
         * Converts the boolean to 1 or 0 so that isAlloLate can compare it with 1.
         */
        public void setAllowLate(boolean allowLate) {
            this.allowLate = allowLate ? 1 : 0;
        }


        public void setAllowRemind(boolean allowRemind) {
            this.allowRemind = allowRemind ? 1 : 0;
        }

        /**
         * Unlike the two setters above it, this accepts any int; for example, setEnable(2) makes
         * isEnable() return false.
         */
        public void setEnable(int enable) {
            this.enable = enable;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setEndTimeName(String endTimeName) {
            this.endTimeName = endTimeName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLateTime(int lateTime) {
            this.lateTime = lateTime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRemindTime(int remindTime) {
            this.remindTime = remindTime;
        }

        public void setScheduleId(int scheduleId) {
            this.scheduleId = scheduleId;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setStartTimeName(String startTimeName) {
            this.startTimeName = startTimeName;
        }
    }

    /**
     * Coordinates are stored as text and converted both ways: setLat(31.5) stores "31.5", and
     * getLat() parses it back to 31.5.
     */
    public static class Place implements Serializable{
        private static final long serialVersionUID = 1804974977090635585L;

        private String address;
        private String lat;
        private String lon;
        /**
         * Held as a plain double, unlike lat and lon, and 0.0 until set.
         */
        private double range;

        public String getAddress() {
            return address;
        }

        /**
         * Parses on every call. It throws NullPointerException when lat was never set, and
         * NumberFormatException when lat holds text that is not a number.
         */
        public double getLat() {
            return Double.parseDouble(lat);
        }

        /**
         * Same parsing rules as getLat, applied to lon.
         */
        public double getLon() {
            return Double.parseDouble(lon);
        }

        public double getRange() {
            return range;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLat(double lat) {
            this.lat = String.valueOf(lat);
        }

        public void setLon(double lon) {
            this.lon = String.valueOf(lon);
        }

        public void setRange(double range) {
            this.range = range;
        }
    }

    /**
     * Pairs a MAC address with a network name, both kept as the strings received.
     */
    public static class WifiInfo implements Serializable{
        private static final long serialVersionUID = -5643122653975846692L;

        private String macAddress;
        private String wifiName;

        public String getMacAddress() {
            return macAddress;
        }

        public String getWifiName() {
            return wifiName;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }
    }



}
