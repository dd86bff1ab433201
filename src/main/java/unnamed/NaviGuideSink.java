/*
 * Turns navigation engine guidance callbacks into app-side model objects and posts each as a
 * numbered message on the MessageDispatcher taken from the NaviController at construction. Route
 * progress builds up in two long-lived objects, routeState and driveInfo, which are changed in
 * place and posted by reference. The latest location, per-path infos, exit direction and parallel
 * roads are cached so sendNaviInfoMessages and updateParallelRoadCached can replay them. Two flags
 * keep the cross image and the maneuver widget from showing together. Most callbacks catch every
 * Throwable, so a failure ends that callback without reaching the caller.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.col.n3.i1;
import com.amap.api.col.n3.s0;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.ae.guide.model.CrossImageInfo;
import com.autonavi.ae.guide.model.CruiseCongestionInfo;
import com.autonavi.ae.guide.model.CruiseFacilityInfo;
import com.autonavi.ae.guide.model.CruiseTimeAndDistInfo;
import com.autonavi.ae.guide.model.ExitDirectionInfo;
import com.autonavi.ae.guide.model.LaneInfo;
import com.autonavi.ae.guide.model.ManeuverInfo;
import com.autonavi.ae.guide.model.NaviCongestionInfo;
import com.autonavi.ae.guide.model.NaviFacility;
import com.autonavi.ae.guide.model.NaviInfo;
import com.autonavi.ae.guide.model.NaviTravelDistanceInfo;
import com.autonavi.ae.guide.model.SoundInfo;
import com.autonavi.ae.pos.LocInfo;
import com.autonavi.ae.pos.LocMapPoint;
import com.autonavi.ae.pos.LocMatchInfo;
import com.autonavi.ae.pos.LocParallelRoads;
import com.autonavi.amap.navicore.model.CoreNaviCongestionInfo;
import com.autonavi.amap.navicore.model.NaviCameraInfo;

public final class NaviGuideSink {
    private static String TAG = "SinkGuideObserver";
    private DriveInfo driveInfo;
    private ExitDirectionInfo exitDirectionInfo;
    /**
     * Both flags start true, so the first image of either kind posts a hide for the other kind
     * even if that kind was never shown.
     */
    private boolean crossImageShown = true;
    private boolean maneuverShown = true;
    /**
     * Holds the last location built by updateNaviInfo. sendNaviInfoMessages replays it as message
     * 22, and clearNaviData drops it.
     */
    public LocationInfo2 locationInfo;
    private NaviController naviEngine;
    /**
     * Per-path infos from the latest non-empty onUpdateNaviInfo call; element 0 is the one that
     * fills routeState and driveInfo.
     */
    private NaviInfo[] naviInfos;
    private LocParallelRoads parallelRoads;
    private MessageDispatcher handler;
    /**
     * Snapshot of the current route. Its timestamp field holds the pathID of infos[0], which
     * onUpdateExitDirectionInfo copies into the exit info for later staleness checks.
     */
    private NaviInfo2 routeState;

    public NaviGuideSink(NaviController naviController) {
        naviEngine = naviController;
        // The dispatcher is read once here and this class never reassigns it, so every send goes
        // to this instance or is skipped when it is null.
        this.handler = naviController.getMessageDispatcher();
        this.routeState = new NaviInfo2();
        this.driveInfo = new DriveInfo();
    }

    public static boolean isLogEnabled() {
        return s0.a;
    }

    /**
     * Walks the first array up to its first 15 to find the lane count, so {3,1,15,...} gives two
     * lanes. If no slot holds 15, the count falls back to zero and an empty array is returned.
     * Each lane gets the shared position and a combined code, and any Throwable returns null
     * instead.
     */
    private static LaneData[] parseLaneInfo(byte[] sameDirectionLaneExists, byte[] canTurnLaneTypes, double lat, double lon) {
        try {
            int count = sameDirectionLaneExists.length;
            int i = 0;
            // lane count is the index of the first empty (15) slot
            while (true) {
                if (i >= count) {
                    i = 0;
                    break;
                }
                if (sameDirectionLaneExists[i] == 15) break;
                i++;
            }
            LaneData[] laneInfos = new LaneData[i];
            for (int j = 0; j < i; j++) {
                laneInfos[j] = new LaneData();
            }
            for (int k = 0; k < i; k++) {
                // For types in the listed set, the second array's value always fills the low
                // nibble. For other types it does so only when that value is 15; otherwise the
                // type repeats in both nibbles. So type 1 with 5 gives 17, type 1 with 15 gives
                // 31, and type 2 with 5 gives 37.
                byte type = sameDirectionLaneExists[k];
                byte turnType;
                int code;
                // code packs the back lane type into the high nibble and the front lane type into the low nibble
                if (type != 14 && type != 2 && type != 4 && type != 9 && type != 10 && type != 11 && type != 12
                        && type != 6 && type != 7) {
                    turnType = canTurnLaneTypes[k];
                    if (turnType != 15) {
                        code = type + type * 16;
                    } else {
                        code = type * 16 + turnType;
                    }
                } else {
                    turnType = canTurnLaneTypes[k];
                    code = type * 16 + turnType;
                }
                LaneData laneInfo = laneInfos[k];
                laneInfo.lat = lat;
                laneInfo.lon = lon;
                laneInfo.setCode(code);
            }
            return laneInfos;
        } catch (Throwable e) {
            i1.s(e, "MyGuideObserver", "parseLaneInfoByte");
        }
        return null;
    }

    /**
     * Re-posts cached state without waiting for a new engine callback. The location goes out as
     * 22. If per-path infos are cached, routeState goes as 1, driveInfo as 27 and a freshly built
     * per-path DriveInfo array as 60. An empty 63 always follows while a dispatcher exists.
     */
    public final void sendNaviInfoMessages() {
        if (this.handler == null) {
            return;
        }
        LocationInfo2 location = this.locationInfo;
        if (location != null) {
            this.handler.obtainMessage(22, location).sendToTarget();
        }
        NaviInfo[] infos = this.naviInfos;
        if (infos != null && infos.length > 0) {
            // Each path gets only its remaining distance and time, path id, and current segment
            // and link indexes, the same fields onUpdateNaviInfo copies.
            DriveInfo[] driveInfos = new DriveInfo[infos.length];
            int i = 0;
            for (NaviInfo naviInfo : infos) {
                driveInfos[i] = new DriveInfo();
                driveInfos[i].setRouteRemainDis(naviInfo.routeRemainDist);
                driveInfos[i].setRouteRemainTime(naviInfo.routeRemainTime);
                driveInfos[i].setPathId(naviInfo.pathID);
                driveInfos[i].setCurSegIdx(naviInfo.curSegIdx);
                driveInfos[i].setCurLinkIdx(naviInfo.curLinkIdx);
                i++;
            }
            this.handler.obtainMessage(1, this.routeState).sendToTarget();
            this.handler.obtainMessage(27, this.driveInfo).sendToTarget();
            this.handler.obtainMessage(60, driveInfos).sendToTarget();
        }
        MessageDispatcher dispatcher = this.handler;
        if (dispatcher != null) {
            dispatcher.sendEmptyMessage(63);
        }
    }

    public final void onUpdateGPSSignalStrength(int strength) {
        try {
            // Auto-reroute is on only for strength 1, and message 36 carries true only for
            // strength 2. So 1 gives reroute on with false, 2 gives reroute off with true, and any
            // other value gives both off.
            this.naviEngine.setAutoReroute(strength == 1);
            if (this.handler != null) {
                MessageDispatcher dispatcher = this.handler;
                dispatcher.obtainMessage(36, Boolean.valueOf(strength == 2)).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onUpdateGPSSignalStrength");
            throwable.printStackTrace();
        }
    }

    public final void updateParallelRoadCached() {
        // Replays whatever updateParallelRoad stored last; a cached null posts nothing.
        updateParallelRoad(this.parallelRoads);
    }

    public final void onPlayRing(int ringType) {
        try {
            if (this.handler != null) {
                this.handler.obtainMessage(23, Integer.valueOf(ringType)).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onPlayRing");
            throwable.printStackTrace();
        }
    }

    public final void resetRouteState() {
        // A new object replaces the old one rather than clearing it, so an object already posted
        // keeps its last values. The exit info is dropped too, because it was stamped against the
        // old route.
        this.routeState = new NaviInfo2();
        this.exitDirectionInfo = null;
    }

    public final void clearNaviData() {
        // Only the replay caches are dropped; routeState and driveInfo keep their contents.
        this.locationInfo = null;
        this.naviInfos = null;
        this.exitDirectionInfo = null;
        this.parallelRoads = null;
    }

    public final void release() {
        // Afterwards, callbacks that dereference these fields throw inside their try blocks and
        // are caught, while sendNaviInfoMessages would post routeState and driveInfo as null.
        this.naviEngine = null;
        this.routeState = null;
        this.driveInfo = null;
    }

    public final NaviInfo2 getRouteState() {
        return this.routeState;
    }

    public final void onHideCrossImage(int type) {
        try {
            if (this.handler != null) {
                // Type 1 hides the cross image with message 3, and type 3 hides the maneuver
                // widget with 25. Other types post nothing and leave both flags unchanged.
                if (type == 1) {
                    MessageDispatcher dispatcher = this.handler;
                    dispatcher.obtainMessage(3).sendToTarget();
                    this.crossImageShown = false;
                } else if (type == 3) {
                    "6.4.0".equals(MapsInitializer.getVersion());
                    MessageDispatcher dispatcher = this.handler;
                    dispatcher.obtainMessage(25).sendToTarget();
                    this.maneuverShown = false;
                }
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "MyGuideObserver", "onHideCrossImage");
        }
    }

    public final void onSuggestChangePath(long newPathId, long oldPathId, int reason, String roadName) {
        try {
            // The bundle is built even when no dispatcher exists; receivers read it under these
            // four keys.
            Bundle bundle = new Bundle();
            bundle.putLong("newpathid", newPathId);
            bundle.putLong("oldpathid", oldPathId);
            bundle.putInt("reason", reason);
            bundle.putString("roadName", roadName);
            if (this.handler != null) {
                MessageDispatcher dispatcher = this.handler;
                dispatcher.obtainMessage(50, bundle).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onSuggestChangePath");
        }
    }

    public final void onShowCrossImage(CrossImageInfo crossImageInfo) {
        try {
            int type = crossImageInfo.type;
            if (this.handler != null) {
                // Each show first hides the other kind if its flag says it is up. Type 1 posts 25
                // before the cross image goes out as 2, and type 3 posts 3 before the widget goes
                // out as 24. The shown kind's flag is set afterwards. A null argument throws at
                // the field read and is caught.
                if (type == 1) {
                    if (this.maneuverShown) {
                        MessageDispatcher dispatcher = this.handler;
                        dispatcher.obtainMessage(25).sendToTarget();
                        this.maneuverShown = false;
                    }
                    MessageDispatcher dispatcher = this.handler;
                    dispatcher
                            .obtainMessage(2, new CrossImageMessage(crossImageInfo.type, crossImageInfo.dataBuf, crossImageInfo.arrowDataBuf))
                            .sendToTarget();
                    this.crossImageShown = true;
                } else if (type == 3) {
                    "6.4.0".equals(MapsInitializer.getVersion());
                    if (this.crossImageShown) {
                        MessageDispatcher dispatcher = this.handler;
                        dispatcher.obtainMessage(3).sendToTarget();
                        this.crossImageShown = false;
                    }
                    MessageDispatcher dispatcher = this.handler;
                    dispatcher.obtainMessage(24, new ManeuverWidget(crossImageInfo.dataBuf)).sendToTarget();
                    this.maneuverShown = true;
                }
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "MyGuideObserver", "onShowCrossImage");
            throwable.printStackTrace();
        }
    }

    public final void onUpdateCruiseCongestionInfo(CruiseCongestionInfo cruiseCongestionInfo) {
        try {
            // A null payload is posted when there is no congestion, so the receiver gets an update
            // in both cases.
            CongestionTrafficData congestionData = cruiseCongestionInfo.isCongestion ? new CongestionTrafficData(cruiseCongestionInfo) : null;
            if (this.handler != null) {
                MessageDispatcher dispatcher = this.handler;
                dispatcher.obtainMessage(20, congestionData).sendToTarget();
            }
        } catch (Throwable throwable) {
            s0.p(throwable);
            i1.s(throwable, "gObserver", "onUpdateCruiseCongestionInfo");
        }
    }

    public final void onUpdateCruiseTimeAndDist(CruiseTimeAndDistInfo cruiseTimeAndDistInfo) {
        try {
            // Wrapped and posted as message 19; nothing is cached.
            CruiseTimeDistance timeDistance = new CruiseTimeDistance(cruiseTimeAndDistInfo);
            if (this.handler != null) {
                MessageDispatcher dispatcher = this.handler;
                dispatcher.obtainMessage(19, timeDistance).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onUpdateCruiseTimeAndDist");
            throwable.printStackTrace();
        }
    }

    public final void onUpdateExitDirectionInfo(ExitDirectionInfo exitInfo) {
        try {
            // Stored first so onUpdateNaviInfo can compare it later. It posts no message of its
            // own; the board reaches receivers only on routeState inside the next message 1.
            this.exitDirectionInfo = exitInfo;
            PathFilter pathFilter = new PathFilter();
            pathFilter.setFiles(exitInfo.exitNameInfo);
            pathFilter.setDirectories(exitInfo.directionInfo);
            if (this.routeState != null) {
                // The stamp records where the board arrived: the current segment, and the pathID
                // held in routeState.timestamp. With routeState null, the info is stored unstamped
                // and no board is attached.
                this.exitDirectionInfo.curSegIdx = this.routeState.curSegNum;
                this.exitDirectionInfo.pathid = this.routeState.timestamp;
                this.routeState.setBoard(pathFilter);
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onUpdateExitDirectionInfo");
        }
    }

    public final void onShowNaviLaneInfo(LaneInfo laneInfo) {
        try {
            if (laneInfo != null && this.handler != null) {
                // The raw lane info goes out first as 39; the padded arrays and parsed lanes
                // follow as 4.
                LaneData laneInfoData = new LaneData(laneInfo);
                this.handler.obtainMessage(39, laneInfoData).sendToTarget();
                byte[] backLanes = new byte[8];
                byte[] frontLanes = new byte[8];
                // Slots not covered by the engine's arrays stay 15, which parseLaneInfo reads as
                // the end of the lanes. So backLane {1,3} becomes {1,3,15,15,15,15,15,15} and
                // yields two lanes. A source array longer than 8 throws after 39 was sent, and
                // message 4 is then skipped.
                for (int i = 0; i < 8; i++) {
                    backLanes[i] = 15;
                    frontLanes[i] = 15;
                }
                // lane types above 15 are clamped to 15
                for (int i = 0; i < laneInfo.backLane.length; i++) {
                    int lane = laneInfo.backLane[i];
                    backLanes[i] = lane > 15 ? (byte) 15 : (byte) lane;
                }
                for (int i = 0; i < laneInfo.frontLane.length; i++) {
                    int lane = laneInfo.frontLane[i];
                    frontLanes[i] = lane > 15 ? (byte) 15 : (byte) lane;
                }
                // Back lanes go in as the first array and front lanes as the second. laneData may
                // be null if parsing failed, and it is still posted.
                LaneData[] laneData = parseLaneInfo(backLanes, frontLanes, laneInfo.pointLat, laneInfo.pointLon);
                MessageDispatcher.Triple triple = new MessageDispatcher.Triple();
                triple.first = backLanes;
                triple.second = frontLanes;
                triple.third = laneData;
                this.handler.obtainMessage(4, triple).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "MyGuideObserver", "onShowNaviLaneInfo");
            throwable.printStackTrace();
        }
    }

    public final void onShowNaviManeuver(ManeuverInfo maneuverInfo, boolean isNext) {
        // Read before the try block, so a null maneuverInfo throws to the caller rather than being
        // caught.
        int type = maneuverInfo.type;
        try {
            if (type == 1) {
                byte[] dataBuf = maneuverInfo.dataBuf;
                if (dataBuf != null) {
                    // Only type 1 with bytes that decode to a bitmap produces an image; anything
                    // else falls through to the reset path below.
                    Bitmap decodeByteArray = BitmapFactory.decodeByteArray(dataBuf, 0, dataBuf.length);
                    if (decodeByteArray != null) {
                        int width = decodeByteArray.getWidth();
                        int height = decodeByteArray.getHeight();
                        int pixelCount = width * height;
                        int[] pixels = new int[pixelCount];
                        decodeByteArray.getPixels(pixels, 0, width, 0, 0, width, height);
                        // opaque black pixels become transparent
                        for (int i = 0; i < pixelCount; i++) {
                            int color = pixels[i];
                            if (color == -16777216) {
                                pixels[i] = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
                            }
                        }
                        // The decoded bitmap is recycled once its pixels are copied, and a new
                        // ARGB_8888 bitmap is built from the edited array.
                        decodeByteArray.recycle();
                        Bitmap createBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                        // An image for the next maneuver goes only to driveInfo; the current one
                        // is set on both driveInfo and routeState.
                        if (isNext) {
                            this.driveInfo.setNextBitmap(createBitmap);
                            return;
                        }
                        this.driveInfo.setBitmap(createBitmap);
                        this.routeState.setBitmap(createBitmap);
                        return;
                    }
                }
            }
            // Without an image, the next maneuver falls back to an icon number, with any id above
            // 20 mapped to 9, so 23 gives 9 and 7 stays 7. The current maneuver simply has its
            // bitmaps cleared.
            if (isNext) {
                this.driveInfo.setNextBitmap(null);
                int maneuverId = maneuverInfo.maneuverID;
                if (maneuverId > 20) {
                    this.driveInfo.setIcon(9);
                    return;
                }
                this.driveInfo.setIcon(maneuverId);
                return;
            }
            this.driveInfo.setBitmap(null);
            this.routeState.setBitmap(null);
        } catch (Throwable throwable) {
            i1.s(throwable, "MyGuideObserver", "onShowNaviManeuver");
            throwable.printStackTrace();
        }
    }

    public final void onPlayTTS(SoundInfo soundInfo) {
        try {
            if (this.handler != null) {
                // Only the text is forwarded, as message 17.
                this.handler.obtainMessage(17, soundInfo.text).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onPlayTTS");
            throwable.printStackTrace();
        }
    }

    public final void updateNaviInfo(LocInfo locInfo) {
        try {
            // Only the first match info is used; an empty MatchInfos array throws here and the
            // whole update is dropped.
            LocMatchInfo locMatchInfo = locInfo.MatchInfos[0];
            LocMapPoint locMapPoint = locMatchInfo.stPos;
            // map point coordinates are in 1/3,600,000 degree units
            double lat = locMapPoint.lat / 3600000.0d;
            // For example, a raw value of 144000000 gives 40.0 degrees.
            double lon = locMapPoint.lon / 3600000.0d;
            float accuracy = (float) locInfo.posAcc;
            float altitude = (float) locInfo.alt;
            int bearing = (int) locMatchInfo.course;
            // Bearing and speed are truncated to int, so 12.9 becomes 12.
            int speed = (int) locInfo.speed;
            byte onGuideRoad = locMatchInfo.isOnGuideRoad;
            this.routeState.setStatus(speed);
            this.routeState.setCurPointNum(locMatchInfo.posCur);
            this.routeState.setCurLinkNum(locMatchInfo.linkCur);
            // A negative segment index is written back as 0 in the engine's own object before it
            // reaches routeState and locationInfo.
            if (locMatchInfo.segmCur < 0) {
                locMatchInfo.segmCur = 0;
            }
            this.routeState.setCurSegNum(locMatchInfo.segmCur);
            LocationInfo2 locationInfo = new LocationInfo2();
            locationInfo.setAccuracy(accuracy);
            locationInfo.setAltitude(altitude);
            locationInfo.setBearing(bearing);
            locationInfo.setSpeed(speed);
            locationInfo.setSegIdx(locMatchInfo.segmCur);
            locationInfo.setLinkIdx(locMatchInfo.linkCur);
            locationInfo.setPointIdx(locMatchInfo.posCur);
            locationInfo.setMatchStatus(0);
            // Values 1 and 2 both count as on the guide road; anything else becomes 0.
            locationInfo.setOnGuideRoad(onGuideRoad == 1 || onGuideRoad == 2 ? 1 : 0);
            locationInfo.setPosition(new NaviLatLng(lat, lon));
            locationInfo.setTimestamp(System.currentTimeMillis());
            // The source type has its own try so a failure there does not discard the location.
            try {
                locationInfo.setSourceType(locInfo.sourType);
            } catch (Throwable unused) {
            }
            // When the route index is 1, a JSON object with every value as a quoted string is
            // appended as a record through Logger6.
            if (this.naviEngine.getRouteIndex() == 1) {
                String str = "{\"lat\":\"" +
                        lat +
                        "\",\"lng\":\"" + lon + "\",\"accuracy\":\"" + accuracy + "\",\"altitude\":\"" + altitude + "\",\"bearing\":\"" + bearing + "\",\"speed\":\"" + speed + "\",\"time\":\"" + locationInfo.getTime() + "\"}";
                Logger6.getInstance(this.naviEngine.getContext()).appendRecord(str);
            }
            // Cached before posting so sendNaviInfoMessages can resend the same location as 22.
            this.locationInfo = locationInfo;
            if (this.handler != null) {
                MessageDispatcher dispatcher = this.handler;
                dispatcher.obtainMessage(22, locationInfo).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "updateNaviInfo");
            throwable.printStackTrace();
        }
    }

    public final void updateParallelRoad(LocParallelRoads roads) {
        try {
            // Stored even when null, so a later updateParallelRoadCached posts nothing.
            this.parallelRoads = roads;
            if (roads != null && this.handler != null) {
                MessageDispatcher dispatcher = this.handler;
                dispatcher.obtainMessage(6, roads).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "MyGuideObserver", "updateParallelRoad");
            throwable.printStackTrace();
        }
    }

    public final void updateNoNaviCongestionInfo(CoreNaviCongestionInfo naviCongestionInfo) {
        try {
            NaviCongestionInfo congestionInfo = new NaviCongestionInfo();
            // Remaining distance and time are cast to int before posting as 42.
            congestionInfo.totalRemainDist = (int) naviCongestionInfo.remainDistance;
            congestionInfo.totalTimeOfSeconds = (int) naviCongestionInfo.remainTime;
            MessageDispatcher dispatcher = this.handler;
            if (dispatcher != null) {
                dispatcher.obtainMessage(42, congestionInfo).sendToTarget();
            }
        } catch (Throwable throwable) {
            s0.p(throwable);
            i1.s(throwable, "gObserver", "updateNoNaviCongestionInfo");
        }
    }

    public final void onShowNaviIntervalCamera(NaviCameraInfo naviCameraInfo, NaviCameraInfo nextCameraInfo, int i) {
        try {
            if (this.handler != null) {
                CameraInfo oldCameraInfo = new CameraInfo();
                oldCameraInfo.setNaviCameraInfo(naviCameraInfo);
                CameraInfo oldNextCameraInfo = new CameraInfo();
                oldNextCameraInfo.setNaviCameraInfo(nextCameraInfo);
                // Both camera wrappers and the extra int travel together as one Triple in message
                // 37.
                MessageDispatcher.Triple triple = new MessageDispatcher.Triple();
                triple.first = oldCameraInfo;
                triple.second = oldNextCameraInfo;
                triple.third = i;
                this.handler.obtainMessage(37, triple).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onShowNaviIntervalCamera");
        }
    }

    public final void onUpdateCruiseFacility(CruiseFacilityInfo[] cruiseFacilityInfoArr) {
        try {
            // A null input posts a null array as 18 rather than an empty one.
            CruiseFacility[] facilities = cruiseFacilityInfoArr != null ? new CruiseFacility[cruiseFacilityInfoArr.length] : null;
            if (facilities != null) {
                for (int i = 0; i < facilities.length; i++) {
                    facilities[i] = new CruiseFacility(cruiseFacilityInfoArr[i]);
                }
            }
            MessageDispatcher dispatcher = this.handler;
            if (dispatcher != null) {
                dispatcher.obtainMessage(18, facilities).sendToTarget();
            }
        } catch (Throwable throwable) {
            s0.p(throwable);
            i1.s(throwable, "gObserver", "onUpdateCruiseFacility");
        }
    }

    public final void onUpdateSAPA(NaviFacility[] naviFacilityArr) {
        try {
            FacilityInfo[] facilityInfoArr;
            // As with cruise facilities, a null input posts null, here as message 8.
            if (naviFacilityArr != null) {
                facilityInfoArr = new FacilityInfo[naviFacilityArr.length];
            } else {
                facilityInfoArr = null;
            }
            if (facilityInfoArr != null) {
                for (int i = 0; i < naviFacilityArr.length; i++) {
                    facilityInfoArr[i] = new FacilityInfo(naviFacilityArr[i]);
                }
            }
            if (this.handler != null) {
                this.handler.obtainMessage(8, facilityInfoArr).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onUpdateSAPA");
            throwable.printStackTrace();
        }
    }

    /**
     * Only a non-null, non-empty array changes anything; otherwise cached infos and routeState
     * stay as they were and nothing is posted. Element 0 fills routeState and driveInfo, and every
     * element gets its own DriveInfo for message 60.
     */
    public final void onUpdateNaviInfo(NaviInfo[] infos, NaviTravelDistanceInfo naviTravelDistanceInfo) {
        try {
            if (infos != null) {
                if (infos.length > 0) {
                    this.naviInfos = infos;
                    this.routeState.setCurRoadName(infos[0].curRouteName);
                    this.routeState.setNextRoadName(infos[0].nextRouteName);
                    this.routeState.setCurSegNum(infos[0].curSegIdx);
                    this.routeState.setRouteRemainDis(infos[0].routeRemainDist);
                    this.routeState.setRouteRemainTime(infos[0].routeRemainTime);
                    this.routeState.setSegRemainDis(infos[0].segmentRemainDist);
                    this.routeState.setSegRemainTime(infos[0].segmentRemainTime);
                    this.routeState.setHintType(infos[0].routeRemainLightCount);
                    this.routeState.extraInfo = new NotAvoidInfo(infos[0].notAvoidInfo);
                    // The pathID stored here is what onUpdateExitDirectionInfo stamps onto the
                    // exit info.
                    this.routeState.timestamp = infos[0].pathID;
                    int maneuverId = infos[0].maneuverID;
                    // Same cap as the next-maneuver icon: ids above 20 map to 9.
                    if (maneuverId > 20) {
                        this.routeState.setIcon(9);
                    } else {
                        this.routeState.setIcon(maneuverId);
                    }
                    if (this.naviEngine != null) {
                        this.routeState.setType(this.naviEngine.getRouteIndex());
                    }
                    this.driveInfo.setDriveDist(infos[0].driveDist);
                    this.driveInfo.setDriveTime(infos[0].driveTime);
                    this.driveInfo.setRouteInfo(this.routeState);
                    // Travel lengths change only when a non-zero selected path is reported;
                    // otherwise driveInfo keeps its previous values.
                    if (naviTravelDistanceInfo != null && naviTravelDistanceInfo.selectedPathID != 0) {
                        this.driveInfo.setTravelRealPathLength(naviTravelDistanceInfo.travelRealPathLength);
                        this.driveInfo.setTravelDrivedRealLength(naviTravelDistanceInfo.travelDrivedRealLength);
                    }
                    DriveInfo[] driveInfos = new DriveInfo[infos.length];
                    int i2 = 0;
                    for (NaviInfo naviInfo : infos) {
                        driveInfos[i2] = new DriveInfo();
                        driveInfos[i2].setRouteRemainDis(naviInfo.routeRemainDist);
                        driveInfos[i2].setRouteRemainTime(naviInfo.routeRemainTime);
                        driveInfos[i2].setPathId(naviInfo.pathID);
                        driveInfos[i2].setCurSegIdx(naviInfo.curSegIdx);
                        driveInfos[i2].setCurLinkIdx(naviInfo.curLinkIdx);
                        i2++;
                    }
                    // drop the exit board once the route moved to another segment or path
                    if (!(this.exitDirectionInfo == null || (this.exitDirectionInfo.curSegIdx == infos[0].curSegIdx &&
                            this.exitDirectionInfo.pathid == infos[0].pathID))) {
                        // For example, a board stamped at segment 4 on path 100 is dropped when
                        // infos[0] reports segment 5 or path 101, and kept while both still match.
                        this.driveInfo.setExitBoard(null);
                        this.routeState.setBoard(null);
                        this.exitDirectionInfo = null;
                    }
                    if (this.handler != null) {
                        // These are the same three messages that sendNaviInfoMessages replays from
                        // the cache.
                        this.handler.obtainMessage(1, this.routeState).sendToTarget();
                        this.handler.obtainMessage(27, this.driveInfo).sendToTarget();
                        this.handler.obtainMessage(60, driveInfos).sendToTarget();
                    }
                }
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "MyGuideObserver", "onUpdateNaviInfo");
            throwable.printStackTrace();
        }
    }

    public final void onShowNaviCamera(NaviCameraInfo[] naviCameraInfoArr) {
        try {
            // An empty CameraInfo array, not null, is posted when there are no cameras.
            if (naviCameraInfoArr == null || naviCameraInfoArr.length == 0) {
                this.handler.obtainMessage(11, new CameraInfo[0]).sendToTarget();
                return;
            }
            CameraInfo[] cameraInfos = new CameraInfo[naviCameraInfoArr.length];
            for (int i = 0; i < naviCameraInfoArr.length; i++) {
                cameraInfos[i] = new CameraInfo(naviCameraInfoArr[i]);
            }
            if (this.routeState != null) {
                // The camera speed on routeState comes from the first camera only.
                this.routeState.setCameraSpeed(cameraInfos[0].getSpeed());
            }
            this.handler.obtainMessage(11, cameraInfos).sendToTarget();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            i1.s(throwable, "gObserver", "onShowNaviCamera");
        }
    }

    public final void onHideNaviLaneInfo() {
        try {
            if (this.handler != null) {
                this.handler.obtainMessage(5).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "MyGuideObserver", "onHideNaviLaneInfo");
            throwable.printStackTrace();
        }
    }

    public final void onNaviStop(int i) {
        try {
            // The route state is replaced before the route index is reset and message 9 carries
            // the engine's argument.
            resetRouteState();
            if (this.naviEngine != null) {
                this.naviEngine.resetRouteIndex();
            }
            if (this.handler != null) {
                this.handler.obtainMessage(9, Integer.valueOf(i)).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onNaviStop");
            throwable.printStackTrace();
        }
    }

    public final void onUpdateCruiseFacilityList(CruiseFacilityInfo[] cruiseFacilityInfoArr) {
        try {
            // Same conversion as onUpdateCruiseFacility, posted as 64 instead; a null input gives
            // a null payload.
            CruiseFacility[] facilities = cruiseFacilityInfoArr != null ? new CruiseFacility[cruiseFacilityInfoArr.length] : null;
            if (facilities != null) {
                for (int i = 0; i < facilities.length; i++) {
                    facilities[i] = new CruiseFacility(cruiseFacilityInfoArr[i]);
                }
            }
            if (this.handler != null) {
                this.handler.obtainMessage(64, facilities).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onUpdateCruiseFacility");
            throwable.printStackTrace();
        }
    }

    public final void onUpdateTMCLightBar() {
        try {
            // The engine refreshes traffic status before the empty 63 goes out, the same message
            // sendNaviInfoMessages ends with.
            this.naviEngine.updateTrafficStatus();
            if (this.handler != null) {
                this.handler.sendEmptyMessage(63);
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "MyGuideObserver", "onUpdateTMCLightBar");
            throwable.printStackTrace();
        }
    }

    public final void onUpdateViaPass(int i) {
        try {
            if (this.handler != null) {
                MessageDispatcher dispatcher = this.handler;
                dispatcher.obtainMessage(10, Integer.valueOf(i)).sendToTarget();
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onUpdateViaPass");
            throwable.printStackTrace();
        }
    }

    public final void onGpsSignalChanged() {
        if (this.handler != null) {
            MessageDispatcher dispatcher = this.handler;
            // Here message 36 carries the dispatcher's own enabled flag rather than a value
            // derived from signal strength, and there is no try block.
            dispatcher.obtainMessage(36, Boolean.valueOf(dispatcher.enabled)).sendToTarget();
        }
    }

    public final void onReroute(int reroutePathType) {
        try {
            if (this.handler != null) {
                // Only reroute types 2 and 5 post anything, as 30 and 31; other types are ignored.
                if (reroutePathType == 2) {
                    MessageDispatcher dispatcher = this.handler;
                    dispatcher.obtainMessage(30).sendToTarget();
                } else if (reroutePathType == 5) {
                    MessageDispatcher dispatcher = this.handler;
                    dispatcher.obtainMessage(31).sendToTarget();
                }
            }
        } catch (Throwable throwable) {
            i1.s(throwable, "gObserver", "onReroute");
            throwable.printStackTrace();
        }
    }
}
