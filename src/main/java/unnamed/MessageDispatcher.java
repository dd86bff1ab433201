/*
 * Fans out navigation events posted as Message objects to three listener lists: CameraInfoListener
 * gets nearly every event, NaviListener2 only the paging state built from parallel-road flags, and
 * RouteListener only cruise facility, time-distance, congestion and facility-prompt events.
 * getInstance creates one shared instance on first use, and destroy releases it and drops queued
 * messages. The handler is bound to the main looper, so handleMessage runs on the main thread,
 * selects a case from msg.what through nested switches and casts msg.obj to that case's payload
 * type. Each listener call has its own try, so one listener that throws does not stop the others.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.autonavi.ae.guide.model.NaviCongestionInfo;
import com.autonavi.ae.pos.LocParallelRoads;
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.ArrayList;
import java.util.List;

public final class MessageDispatcher extends Handler {
    /**
     * Shared instance, created on the first getInstance call; destroy sets it back to null so a
     * later getInstance builds a fresh dispatcher.
     */
    private static MessageDispatcher instance = null;
    /**
     * Notified only in case 6, with the PagingState built there.
     */
    private List<NaviListener2> guideListeners;
    /**
     * Main list; every handled code except 64 notifies these listeners, some only when they also
     * implement NaviEventListener.
     */
    private List<CameraInfoListener> listeners;
    /**
     * Notified by cases 18, 19 and 20 after the camera listeners, and alone by case 64.
     */
    private List<RouteListener> trafficListeners;

    /**
     * Holds the last value carried by a case-36 message; it is false until one arrives and is
     * visible within the package.
     */
    boolean enabled = false;
    /**
     * Untyped three-slot payload; case 4 puts two byte arrays and a LaneData array in it, and case
     * 37 puts two CameraInfo objects and a number. Each case casts the slots itself, so the sender
     * must match that layout.
     */
    static final class Triple{
        public Object first, second, third;
    }

    private MessageDispatcher(Context context) {
        // Binding to the main looper means messages are handled on the main thread whatever thread
        // posted them.
        super(context.getMainLooper());
        listeners = new ArrayList<>();
        guideListeners = new ArrayList<>();
        trafficListeners = new ArrayList<>();

    }


    /**
     * Synchronized so two first calls at the same time still create one instance; the context
     * matters only on the call that creates it, and later calls ignore their argument.
     */
    public static synchronized MessageDispatcher getInstance(Context context) {
        if (null == instance) {
            instance = new MessageDispatcher(context);
        }
        return instance;
    }

    /**
     * Empties the camera and guide lists, removes every pending message and callback of this
     * handler, and forgets the shared instance; anything thrown is printed and not rethrown.
     */
    public final void destroy() {
        try {
            if (null != listeners) {
                listeners.clear();
            }
            if (null != guideListeners) {
                guideListeners.clear();
            }
            // A null token matches all queued messages and runnables, so nothing posted before
            // destroy is delivered.
            removeCallbacksAndMessages(null);
            // Code still holding the old object can keep using it; only getInstance starts
            // returning a new one.
            instance = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public final void addListener(CameraInfoListener listener) {
        // Null and duplicates are ignored, so a listener added twice is still notified once per
        // message.
        if (!listeners.contains(listener) && null != listener) {
            listeners.add(listener);
        }
    }


    public final void addTrafficListener(RouteListener listener) {
        // Same rule as addListener: no null and no duplicates.
        if (!trafficListeners.contains(listener) && null != listener) {
            trafficListeners.add(listener);
        }
    }
    public final void addGuideListener(NaviListener2 listener) {
        // Same rule as addListener: no null and no duplicates.
        if (!guideListeners.contains(listener) && null != listener) {
            guideListeners.add(listener);
        }
    }

    public final void removeListener(CameraInfoListener listener) {
        // Removing a listener that was never added, or null, leaves the list unchanged.
        if(null != listeners) {
            listeners.remove(listener);
        }
    }

    public final void removeTrafficListener(RouteListener listener) {
        if(null != trafficListeners) {
            trafficListeners.remove(listener);
        }
    }

    public final void removeGuideListener(NaviListener2 listener) {
        if(null != guideListeners) {
            guideListeners.remove(listener);
        }
    }

    /**
     * A cast or unboxing of msg.obj that fails before a listener loop, or a failure in the loop
     * itself, goes to the outer catch and skips that message for all remaining listeners; a
     * failure inside one listener's call is caught per listener. Codes that no switch lists end
     * without effect.
     */
    @Override
    public final void handleMessage(Message msg) {
        try {
            Object obj = msg.obj;
            int what = msg.what;
            switch (what) {
                case 1:
                    // Each listener gets the info first and then a new RouteRemainInfo built from
                    // its remaining distance and time; a null payload reaches onNaviInfoUpdate as
                    // null and then fails on getRouteRemainDis inside that listener's try.
                    NaviInfo2 naviInfo = (NaviInfo2) obj;
                    for (CameraInfoListener listener : listeners) {
                        try {
                            listener.onNaviInfoUpdate(naviInfo);
                            listener.onRouteRemainUpdate(new RouteRemainInfo(naviInfo.getRouteRemainDis(), naviInfo.getRouteRemainTime()));
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    return;
                case 2:
                    // Shows the junction image on every camera listener; case 3 is the matching
                    // hide and carries no payload.
                    CrossImageMessage crossImageMessage = (CrossImageMessage) obj;
                    for (CameraInfoListener listener : listeners) {
                        try {
                            listener.showCrossImage(crossImageMessage);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    return;
                case 3:
                    // No payload is read; msg.obj is ignored.
                    for (CameraInfoListener listener : listeners) {
                        try {
                            listener.hideCrossImage();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    return;
                case 4:
                    // Expected layout is first and second as byte arrays and third as LaneData[];
                    // showLaneData receives them in the order lane data, first, second. A null
                    // Triple fails at triple.first before any listener runs.
                    Triple triple = (Triple) obj;
                    byte[] firstBytes = (byte[]) triple.first;
                    byte[] secondBytes = (byte[]) triple.second;
                    LaneData[] laneDataArray = (LaneData[]) triple.third;
                    for (CameraInfoListener listener : listeners) {
                        try {
                            listener.showLaneData(laneDataArray, firstBytes, secondBytes);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    return;
                case 5:
                    // Hides lane data; msg.obj is ignored, as in case 3.
                    for (CameraInfoListener listener : listeners) {
                        try {
                            listener.hideLaneData();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    return;
                case 6:
                    // The parallel-road flags are repacked into one PagingState shared by all
                    // guide listeners: count 0, offset nFlag, limit hwFlag. For nFlag 1 and hwFlag
                    // 0 the state is count 0, offset 1, limit 0, while camera listeners receive
                    // only the 1.
                    LocParallelRoads locParallelRoads = (LocParallelRoads) obj;
                    PagingState pagingState = new PagingState();
                    pagingState.setCount(0);
                    pagingState.setOffset(locParallelRoads.nFlag);
                    pagingState.setLimit(locParallelRoads.hwFlag);
                    int parallelFlag = locParallelRoads.nFlag;
                    for (CameraInfoListener listener : listeners) {
                        try {
                            listener.onParallelRoadFlag(parallelFlag);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    // Guide listeners run after all camera listeners, each with the same
                    // PagingState object.
                    for (NaviListener2 listener : guideListeners) {
                        try {
                            listener.onPagingState(pagingState);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    return;
                // Codes above 6 pass through a chain of nested switches, each one's default
                // opening the next; codes not listed in any of them, such as 7, 21, 45 or 62, end
                // at the innermost default.
                default:
                    switch (what) {

                        case 8:
                            // The array is passed as given; a null payload reaches the listeners
                            // as null.
                            FacilityInfo[] facilityInfos = (FacilityInfo[]) obj;
                            for (CameraInfoListener listener : listeners) {
                                try {
                                    listener.onFacilityInfoUpdate(facilityInfos);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                            return;
                        case 9:
                            // A null or non-Integer payload throws here, before any listener;
                            // state 2 calls onSecondaryState, state 1 calls onPrimaryState, and
                            // any other value such as 0 is ignored.
                            int state = ((Integer) obj).intValue();
                            if (state == 2) {
                                for (CameraInfoListener listener : listeners) {
                                    try {
                                        listener.onSecondaryState();
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                                return;
                            } else if (state == 1) {
                                for (CameraInfoListener listener : listeners) {
                                    try {
                                        listener.onPrimaryState();
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                                return;
                            } else {
                                return;
                            }
                        case 10:
                            // Unboxed before the loop, so a null payload fails once here and no
                            // listener is called.
                            int statusCode = ((Integer) obj).intValue();
                            for (CameraInfoListener listener : listeners) {
                                try {
                                    listener.onStatusCode(statusCode);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                            return;
                        case 11:
                            // The array is passed unchanged to every camera listener.
                            CameraInfo[] cameraInfos = (CameraInfo[]) obj;
                            for (CameraInfoListener listener : listeners) {
                                try {
                                    listener.onCameraInfoUpdate(cameraInfos);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                            return;
                        default:
                            switch (what) {
                                case 17:
                                    // While this external flag is true, case 17 delivers nothing
                                    // to any listener.
                                    if (!com.amap.api.col.n3.s0.a) {
                                        String text = (String) obj;
                                        for (CameraInfoListener listener : listeners) {
                                            try {
                                                // Three paths: when RuntimeFlags is not active,
                                                // non-empty text goes to onNaviText and to
                                                // onTypedNaviText with type 1, and empty or null
                                                // text is dropped; when active and initialized, the
                                                // text goes to onNaviText even if empty; when active
                                                // but not initialized, only InternalNaviListener
                                                // instances get it.
                                                if (!RuntimeFlags.isActive()) {
                                                    if (!TextUtils.isEmpty(text)) {
                                                        listener.onNaviText(text);
                                                        listener.onTypedNaviText(1, text);
                                                    }
                                                } else if (RuntimeFlags.isInitialized()) {
                                                    listener.onNaviText(text);
                                                } else if (listener instanceof InternalNaviListener) {
                                                    listener.onNaviText(text);
                                                }
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }
                                        return;
                                    }
                                    return;
                                case 18:
                                    // Null is passed on as null; only a non-empty array also
                                    // yields its first element, given both raw and wrapped in a
                                    // new TrafficFacilityInfo per listener. An empty array reaches
                                    // onCruiseFacilitiesUpdate but not the first-facility calls.
                                    CruiseFacility[] cruiseFacilities = obj != null ? (CruiseFacility[]) obj : null;
                                    for (CameraInfoListener listener : listeners) {
                                        try {
                                            listener.onCruiseFacilitiesUpdate(cruiseFacilities);
                                            if (cruiseFacilities != null && cruiseFacilities.length > 0) {
                                                listener.onFirstCruiseFacility(cruiseFacilities[0]);
                                                listener.onTrafficFacilityInfo(new TrafficFacilityInfo(cruiseFacilities[0]));
                                            }
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                    // Traffic listeners receive the same array, possibly null,
                                    // after every camera listener has run.
                                    for (RouteListener listener : trafficListeners) {
                                        try {
                                            listener.onFacilitiesUpdate(cruiseFacilities);
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                    return;
                                case 19:
                                    // The same object goes first to all camera listeners, then to
                                    // all traffic listeners.
                                    CruiseTimeDistance cruiseTimeDistance = (CruiseTimeDistance) obj;
                                    for (CameraInfoListener listener : listeners) {
                                        try {
                                            listener.onCruiseTimeDistance(cruiseTimeDistance);
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                    for (RouteListener listener : trafficListeners) {
                                        try {
                                            listener.onCruiseTimeDistance(cruiseTimeDistance);
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                    return;
                                case 20:
                                    // Null is accepted and passed to both lists; camera listeners
                                    // run first.
                                    CruiseCongestionData cruiseCongestionData = obj != null ? (CruiseCongestionData) obj : null;
                                    for (CameraInfoListener listener : listeners) {
                                        try {
                                            listener.onCruiseCongestion(cruiseCongestionData);
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                    for (RouteListener listener : trafficListeners) {
                                        try {
                                            listener.onCruiseCongestion(cruiseCongestionData);
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                    return;
                                default:
                                    switch (what) {
                                        case 22:
                                            // The location is passed unchanged; no null check is
                                            // made here.
                                            LocationInfo2 locationInfo = (LocationInfo2) obj;
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onLocationUpdate(locationInfo);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 23:
                                            // Unboxed before the loop, so a null or non-Integer
                                            // payload skips every listener.
                                            int ringType = ((Integer) obj).intValue();
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onPlayRing(ringType);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 24:
                                            // Passed unchanged to each camera listener.
                                            BinaryPayload binaryPayload = (BinaryPayload) obj;
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onBinaryPayload(binaryPayload);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 25:
                                            // Event without payload; msg.obj is ignored.
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onRouteEvent();
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 26:
                                            // Unboxed before the loop; a missing value skips every
                                            // listener.
                                            int noticeCode = ((Integer) obj).intValue();
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onNoticeCode(noticeCode);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 27:
                                            // Only camera listeners that also implement
                                            // NaviEventListener receive this; the others are
                                            // skipped without error.
                                            DriveInfo driveInfo = (DriveInfo) obj;
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    if (listener instanceof NaviEventListener) {
                                                        ((NaviEventListener) listener).onRouteChanged(driveInfo);
                                                    }
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 28:
                                            // The array is shared by all listeners, so a listener
                                            // that changes it changes what later listeners see.
                                            int[] indexes = (int[]) obj;
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onIndexesUpdate(indexes);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 29:
                                            // Unboxed before the loop, as in the other Integer
                                            // cases.
                                            int progressCode = ((Integer) obj).intValue();
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onProgressCode(progressCode);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 30:
                                            // Event without payload; msg.obj is ignored.
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onGuideEvent();
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 31:
                                            // Event without payload; msg.obj is ignored.
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onTrafficEvent();
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 32:
                                            // Event without payload; msg.obj is ignored.
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onSignalEvent();
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 33:
                                            // Delivered only to listeners that also implement
                                            // NaviEventListener.
                                            CruiseInfo cruiseInfo = (CruiseInfo) obj;
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    if (listener instanceof NaviEventListener) {
                                                        ((NaviEventListener) listener).onCruiseInfo(cruiseInfo);
                                                    }
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 34:
                                            // Event without payload; msg.obj is ignored.
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onStopEvent();
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 35:
                                            // A null or non-Boolean payload throws here before any
                                            // listener runs.
                                            boolean booleanValue = ((Boolean) obj).booleanValue();
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onFlagChanged(booleanValue);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 36:
                                            // The field is written before the loop, so it holds
                                            // the new value even when no NaviEventListener is
                                            // registered; a null payload throws first and leaves
                                            // the old value.
                                            enabled = ((Boolean) obj).booleanValue();
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    if (listener instanceof NaviEventListener) {
                                                        ((NaviEventListener) listener).onMapStateChanged(enabled);
                                                    }
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 37:
                                            Triple cameraTriple = (Triple) obj;
                                            CameraInfo firstCamera = (CameraInfo) cameraTriple.first;
                                            CameraInfo secondCamera = (CameraInfo) cameraTriple.second;
                                            // The third slot goes through toString and parseInt,
                                            // so an Integer 3 and a String "3" both give 3; a null
                                            // slot or a non-numeric value throws before any
                                            // listener runs.
                                            int parseInt = Integer.parseInt(cameraTriple.third.toString());
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onCameraPairUpdate(firstCamera, secondCamera, parseInt);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 38:
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    if (listener instanceof NaviEventListener) {
                                                        ((NaviEventListener) listener).onStartNavi();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 39:
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    // The cast sits inside each listener's try, so a
                                                    // wrong payload type fails once per listener instead
                                                    // of once for the message.
                                                    listener.onLaneDataUpdate((LaneData) obj);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 40:
                                            // Passed unchanged; case 41 carries the same type for
                                            // the changed notification.
                                            ValueBuffer valueBuffer = (ValueBuffer) obj;
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onValueBuffer(valueBuffer);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 41:
                                            // Same payload type as case 40, sent to a different
                                            // callback.
                                            ValueBuffer changedBuffer = (ValueBuffer) obj;
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onValueBufferChanged(changedBuffer);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 42:
                                            // Delivered only to listeners that also implement
                                            // NaviEventListener.
                                            NaviCongestionInfo naviCongestionInfo = (NaviCongestionInfo) obj;
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    if (listener instanceof NaviEventListener) {
                                                        ((NaviEventListener) listener).onCongestionInfo(naviCongestionInfo);
                                                    }
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 43:
                                            // Unboxed before the loop, so only a non-null Integer
                                            // reaches the NaviEventListener instances.
                                            int routeIndex = ((Integer) obj).intValue();
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    if (listener instanceof NaviEventListener) {
                                                        ((NaviEventListener) listener).onCurrentRouteIndex(routeIndex);
                                                    }
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        case 44:
                                            // Passed unchanged to each camera listener.
                                            VideoMetadata videoMetadata = (VideoMetadata) obj;
                                            for (CameraInfoListener listener : listeners) {
                                                try {
                                                    listener.onVideoMetadata(videoMetadata);
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                            return;
                                        default:
                                            switch (what) {
                                                case 47:
                                                    // Null is passed on as null; only NaviEventListener
                                                    // instances are notified.
                                                    RouteResult[] routeResults = obj != null ? (RouteResult[]) obj : null;
                                                    for (CameraInfoListener listener : listeners) {
                                                        try {
                                                            if (listener instanceof NaviEventListener) {
                                                                ((NaviEventListener) listener).onLaneInfo(routeResults);
                                                            }
                                                        } catch (Throwable throwable) {
                                                            throwable.printStackTrace();
                                                        }
                                                    }
                                                    return;
                                                case 50:
                                                    // Defaults used when obj is null or a key is
                                                    // missing: both path ids 0, reason 0 and an empty
                                                    // road name.
                                                    long oldPathId = 0;
                                                    long newPathId = 0;
                                                    int reason = 0;
                                                    String roadName = "";
                                                    if (obj != null) {
                                                        Bundle bundle = (Bundle) obj;
                                                        newPathId = bundle.getLong("newpathid", 0);
                                                        oldPathId = bundle.getLong("oldpathid", 0);
                                                        reason = bundle.getInt("reason", 0);
                                                        // A Bundle holding only newpathid 7 gives the
                                                        // listener (7, 0, 0, ""); the new id is passed
                                                        // before the old one, the reverse of the reading
                                                        // order.
                                                        roadName = bundle.getString("roadName", roadName);
                                                    }


                                                    for (CameraInfoListener listener : listeners) {
                                                        try {
                                                            if (listener instanceof NaviEventListener) {
                                                                ((NaviEventListener) listener).onSuggestChangePath(newPathId, oldPathId, reason, roadName);
                                                            }
                                                        } catch (Throwable throwable) {
                                                            throwable.printStackTrace();
                                                        }
                                                    }
                                                    return;
                                                default:
                                                    switch (what) {
                                                        case 60:
                                                            // Delivered only to NaviEventListener instances;
                                                            // like case 38, only Exception is caught per
                                                            // listener.
                                                            DriveInfo[] driveInfos = (DriveInfo[]) obj;
                                                            for (CameraInfoListener listener : listeners) {
                                                                try {
                                                                    if (listener instanceof NaviEventListener) {
                                                                        ((NaviEventListener) listener).onRoutesUpdated(driveInfos);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            return;
                                                        case 61:
                                                            // Event without payload, delivered only to
                                                            // NaviEventListener instances.
                                                            for (CameraInfoListener listener : listeners) {
                                                                try {
                                                                    if (listener instanceof NaviEventListener) {
                                                                        ((NaviEventListener) listener).onArrivedDestination();
                                                                    }
                                                                } catch (Throwable throwable) {
                                                                    throwable.printStackTrace();
                                                                }
                                                            }
                                                            return;
                                                        default:
                                                            switch (what) {
                                                                case 63:
                                                                    // Event without payload; msg.obj is ignored.
                                                                    for (CameraInfoListener listener : listeners) {
                                                                        try {
                                                                            listener.onCruiseEvent();
                                                                        } catch (Throwable throwable) {
                                                                            throwable.printStackTrace();
                                                                        }
                                                                    }
                                                                    return;
                                                                case 64:
                                                                    // Only traffic listeners are told; camera listeners
                                                                    // get nothing for this code, and a null payload is
                                                                    // passed on as null.
                                                                    CruiseFacility[] noticeFacilities = obj != null ? (CruiseFacility[]) obj : null;
                                                                    for (RouteListener listener : trafficListeners) {
                                                                        try {
                                                                            listener.onFacilitiesPrompt(noticeFacilities);
                                                                        } catch (Throwable throwable) {
                                                                            throwable.printStackTrace();
                                                                        }
                                                                    }
                                                                    return;
                                                                default:
                                                                    // Any code not matched by the chain of switches ends
                                                                    // here and is ignored.
                                                                    return;
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }
        } catch (Throwable throwable) {
            // Reached by failures outside the per-listener tries, such as a bad cast, unboxing
            // null, a parse error or a list changed during iteration; the error is printed, then
            // passed to i1.s with this class and method name.
            throwable.printStackTrace();
            com.amap.api.col.n3.i1.s(throwable, "MessageDispatcher", "handleMessage()");
        }
    }
}
