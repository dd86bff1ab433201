/*
 * Connects the navigation core to the rest of the app: guidance callbacks go to a NaviGuideSink
 * and route callbacks go to a RouteManager. Network requests raised through onRequestSend run on a
 * thread pool as a RouteTask or a GuideTask. Each task posts its response bytes to a main-looper
 * Handler, which hands them back through naviCoreManager.networkCallback. RouteTask also leaves
 * routeErrorCode and sortWeights behind, and onNewRouteError and
 * onUpdateOnlineCarHailingPathSortRule read them later. The core can also ask for bundled
 * configuration files, which are served from a shared cache or read from assets.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.autonavi.ae.guide.model.CalcRouteInfo;
import com.autonavi.ae.guide.model.CrossImageInfo;
import com.autonavi.ae.guide.model.CruiseCongestionInfo;
import com.autonavi.ae.guide.model.CruiseFacilityInfo;
import com.autonavi.ae.guide.model.CruiseTimeAndDistInfo;
import com.autonavi.ae.guide.model.ExitDirectionInfo;
import com.autonavi.ae.guide.model.LaneInfo;
import com.autonavi.ae.guide.model.ManeuverInfo;
import com.autonavi.ae.guide.model.NaviFacility;
import com.autonavi.ae.guide.model.NaviInfo;
import com.autonavi.ae.guide.model.NaviTravelDistanceInfo;
import com.autonavi.ae.guide.model.SoundInfo;
import com.autonavi.ae.pos.LocInfo;
import com.autonavi.ae.pos.LocParallelRoads;
import com.autonavi.amap.navicore.AMapNaviCoreManager;
import com.autonavi.amap.navicore.AMapNaviCoreObserver;
import com.autonavi.amap.navicore.model.CoreNaviCongestionInfo;
import com.autonavi.amap.navicore.model.NaviCameraInfo;
import com.autonavi.amap.navicore.model.RouteNotifyData;
import com.autonavi.amap.navicore.model.SortRule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class NaviCoreObserverImpl implements AMapNaviCoreObserver {
    private NaviGuideSink naviListener;
    private RouteManager routeListener;
    private Handler handler = null;
    private Context context = null;
    /**
     * Receives every network answer and the car-hailing type; it is null only when the constructor
     * returned early.
     */
    private AMapNaviCoreManager naviCoreManager;
    private boolean routeUpdated;
    private int currentRouteIndex;
    private int notMultiRouteType;
    private int notMultiRouteValueA;
    private int notMultiRouteValueB;
    /**
     * A comma-separated weight list set by a car-hailing RouteTask from the parsed response and
     * read by onUpdateOnlineCarHailingPathSortRule. It stays null until such a response arrives.
     */
    private String sortWeights = null;
    /**
     * Holds the result of the most recent RouteTask to set it, and stays -1 until one does.
     * onNewRouteError passes on whatever value is current.
     */
    private int routeErrorCode = -1;
    /**
     * Kept as given even when the core is told NONE, because RouteTask and the sort rule check
     * r0.g themselves before using it.
     */
    private AMapNaviOnlineCarHailingType carHailingType = AMapNaviOnlineCarHailingType.NONE;

    public NaviCoreObserverImpl(Context context, AMapNaviCoreManager naviCoreManager, RouteManager routeManager, NaviGuideSink naviGuideSink) {
        // With either argument null the constructor returns early, leaving the handler, listeners
        // and manager null. Every callback then does nothing, and tasks end without posting a
        // result.
        if (context == null || naviCoreManager == null) {
            return;
        }
        this.context = context;
        this.naviCoreManager = naviCoreManager;
        this.routeListener = routeManager;
        this.naviListener = naviGuideSink;

        // The handler is bound to the main looper of the given context, so networkCallback runs on
        // that thread no matter which pool thread did the request.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public final void handleMessage(Message message) {
                // What 1 comes from RouteTask and what 2 from GuideTask, and both are handled the
                // same way. A non-null body is reported with status 100 and a null body with
                // status 6, keyed by the callback id the core supplied.
                switch (message.what) {
                    case 1: {
                        try {
                            if (message.obj != null && NaviCoreObserverImpl.this.naviCoreManager != null) {
                                CallbackMessage callbackMessage = (CallbackMessage) message.obj;
                                NaviCoreObserverImpl.this.naviCoreManager.networkCallback(
                                        callbackMessage.callbackId, (callbackMessage.body != null) ? 100 : 6, callbackMessage.body);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        break;
                    }
                    case 2: {
                        if (message.obj != null && NaviCoreObserverImpl.this.naviCoreManager != null) {
                            try {
                                CallbackMessage callbackMessage = (CallbackMessage) message.obj;
                                NaviCoreObserverImpl.this.naviCoreManager.networkCallback(
                                        callbackMessage.callbackId, (callbackMessage.body != null) ? 100 : 6, callbackMessage.body);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    private byte[] readAssetBytes(String assetName) {
        // Returns null for a null or empty name and for any Exception or OutOfMemoryError while
        // reading; otherwise it returns the whole asset. Both streams are closed in the finally
        // block on every path.
        if (TextUtils.isEmpty(assetName)) {
            return null;
        }
        InputStream input = null;
        ByteArrayOutputStream output = null;
        byte[] result = null;
        try {
            input = context.getAssets().open(assetName);
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read reports end of stream. For example, a
            // 2500-byte asset takes three reads of 1024, 1024 and 452 bytes.
            while ((read = input.read(buffer, 0, 1024)) > 0) {
                output.write(buffer, 0, read);
            }
            result = output.toByteArray();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Runs one route-planning request on a pool thread, then posts message 1 with the response
     * body, or with null if anything throws, as long as a handler exists.
     */
    final class RouteTask implements Runnable {
        int callbackId;
        int requestType;
        final byte[] requestBody;

        public RouteTask(int requestType, int callbackId, byte[] requestBody) {
            this.requestType = requestType;
            this.callbackId = callbackId;
            this.requestBody = requestBody;
        }

        @Override
        public final void run() {
            byte[] responseBytes = null;
            HttpResponse httpResponse = null;
            String url = null;
            try {
                // The body is decoded as UTF-8 here and re-encoded before sending; a null body
                // throws at this point and is answered as a failed callback.
                String responseStr = new String(this.requestBody, "UTF-8");
                // Type 1 picks the driving endpoint and type 102 the gateway endpoint; any other
                // type leaves url null unless the car-hailing branch replaces it.
                switch (requestType) {
                    case 1: {
                        url = "https://restapi.amap.com/v3/ae8/driving";
                        break;
                    }
                    case 102: {
                        url = "https://restapi.amap.com/v4/gateway";
                    }
                }

                // There are three paths. Type 102 posts the body as is. Otherwise, unless r0.g
                // holds and a car-hailing type is set, the body is wrapped with version "1.0" and
                // its error code is read with the legacy parser. In the car-hailing case, the
                // parsed response supplies both the error code and the sort weights.
                if (requestType == 102) {
                    httpResponse = PoiConverter.postRequest(
                            NaviCoreObserverImpl.this.context, url, requestType, responseStr.getBytes("UTF-8"));
                    routeErrorCode = RouteResponseParser.parseErrorCode(url, httpResponse);
                } else if (!com.amap.api.col.n3.r0.g || NaviCoreObserverImpl.this.carHailingType == AMapNaviOnlineCarHailingType.NONE) {
                    byte[] newBody = PoiConverter.wrapRequest("1.0", responseStr.getBytes("UTF-8"));
                    httpResponse = PoiConverter.postRequest(
                            NaviCoreObserverImpl.this.context, url, requestType, newBody);
                    routeErrorCode = RouteResponseParser.parseLegacyErrorCode(url, httpResponse);
                } else {
                    String tripUrl;
                    if (NaviCoreObserverImpl.this.carHailingType == AMapNaviOnlineCarHailingType.PICKUP) {
                        tripUrl = "https://tsapi.amap.com/v1/route/pickup/driving";
                    } else {
                        tripUrl = "https://tsapi.amap.com/v1/route/trip/driving";
                    }
                    // The pickup or trip endpoint replaces whatever the switch chose, including
                    // the driving endpoint for type 1.
                    url = tripUrl;
                    httpResponse = PoiConverter.postRequest(
                            NaviCoreObserverImpl.this.context, url, requestType, responseStr.getBytes("UTF-8"));
                    ParsedResponse parsedResponse =
                            RouteResponseParser.parseResponse(httpResponse);
                    if (httpResponse != null) {
                        routeErrorCode = RouteResponseParser.parseResultCode(url, httpResponse.statusCode,
                                parsedResponse);
                    } else {
                        // Having no response at all is recorded as error code 2.
                        routeErrorCode = 2;
                    }
                    if (parsedResponse != null) {
                        // The weights are replaced only when a response was parsed; otherwise the
                        // previous list stays.
                        sortWeights = parsedResponse.getSortWeights();
                    }
                }

                // Only the raw response body goes back to the core on every path; the error code
                // and weights stay in this object.
                if (httpResponse != null) {
                    responseBytes = httpResponse.body;
                }

                if (handler != null) {
                    handler.obtainMessage(1, new CallbackMessage(this.callbackId, responseBytes)).sendToTarget();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                // The throw is logged through i1.s under "rObserver" before the null answer is
                // posted.
                com.amap.api.col.n3.i1.s(t, "rObserver", "RouteTask run");
                if (handler != null) {
                    handler.obtainMessage(1, new CallbackMessage(this.callbackId, null)).sendToTarget();
                }
            }
        }
    }

    /**
     * Runs one guidance-side request on a pool thread; the request type picks the endpoint, and
     * message 2 carries the answer back.
     */
    final class GuideTask implements Runnable {
        int callbackId;
        int requestType;
        final byte[] requestBody;

        public GuideTask(int requestType, int callbackId, byte[] requestBody) {
            this.requestType = requestType;
            this.callbackId = callbackId;
            this.requestBody = requestBody;
        }

        @Override
        public final void run() {
            byte[] responseBytes = null;
            try {
                byte[] requestData = this.requestBody;
                int requestType = this.requestType;
                String url = "";
                // Types 6, 7 and 10 share one endpoint, and so do types 2 and 103.
                switch (requestType) {
                    case 2:
                        url = "https://restapi.amap.com/v3/ae8/traffic/show";
                        break;
                    case 6:
                        url = "https://restapi.amap.com/v3/ae8/intersection/enlarged";
                        break;
                    case 3:
                        url = "https://restapi.amap.com/opennavi/tunnel";
                        break;
                    case 7:
                        url = "https://restapi.amap.com/v3/ae8/intersection/enlarged";
                        break;
                    case 8:
                        url = "https://restapi.amap.com/v3/ae8/route/count";
                        break;
                    case 10:
                        url = "https://restapi.amap.com/v3/ae8/intersection/enlarged";
                        break;
                    case 101:
                        url = "https://restapi.amap.com/v3/ae8/route/offline/report";
                        break;
                    case 103:
                        url = "https://restapi.amap.com/v3/ae8/traffic/show";
                        break;
                    case 106:
                        url = "https://restapi.amap.com/v4/escort/upload";
                        break;
                    case 107:
                        url = "https://restapi.amap.com/v4/escort/stop";
                }

                // Wrapping happens before the endpoint check, so it also runs for types that have
                // no endpoint.
                if (3 != requestType && 106 != requestType && 107 != requestType) {
                    requestData = PoiConverter.wrapRequest("1.0", requestData);
                }

                // A type with no endpoint returns here without posting anything, so the core gets
                // no callback for that id.
                if (url.length() == 0) {
                    return;
                }

                HttpResponse httpResponse;
                // Types 3, 106 and 107 go out unwrapped as an EntityRequest with signed
                // parameters; all others go out as a ByteArrayRequest of the wrapped body. Both
                // kinds use 20000 ms connect and read timeouts and are run by NetworkExecutor.
                if (3 == requestType || 106 == requestType || 107 == requestType) {
                    HashMap<String, String> extraParams = new HashMap<>();
                    extraParams.put("key", com.amap.api.col.n3.u0.i(NaviCoreObserverImpl.this.context));
                    String timestamp = com.amap.api.col.n3.w0.a();
                    // The scode is computed while the map holds only the key entry; ts and scode
                    // are added afterwards, so f1.r never sees them.
                    String scode = com.amap.api.col.n3.w0.c(
                            NaviCoreObserverImpl.this.context, timestamp,
                            com.amap.api.col.n3.f1.r(extraParams));
                    extraParams.put("ts", timestamp);
                    extraParams.put("scode", scode);

                    EntityRequest entityRequest =
                            new EntityRequest(NaviCoreObserverImpl.this.context, url, requestData, null, extraParams);
                    entityRequest.setConnectionTimeout(20000);
                    entityRequest.setSoTimeout(20000);

                    httpResponse = NetworkExecutor.execute(true, entityRequest);
                } else {
                    ByteArrayRequest byteRequest =
                            new ByteArrayRequest(NaviCoreObserverImpl.this.context, url, requestData, null);
                    byteRequest.setConnectionTimeout(20000);
                    byteRequest.setSoTimeout(20000);

                    httpResponse = NetworkExecutor.execute(true, byteRequest);
                }

                if (httpResponse != null) {
                    responseBytes = httpResponse.body;
                }

                if (handler != null) {
                    handler.obtainMessage(2, new CallbackMessage(this.callbackId, responseBytes)).sendToTarget();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                com.amap.api.col.n3.i1.s(t, "gObserver", "GuideTask run(" + this.requestType + "," + this.callbackId + ")");
                if (handler != null) {
                    handler.obtainMessage(2, new CallbackMessage(this.callbackId, null)).sendToTarget();
                }
            }
        }
    }

    /**
     * The local type is always stored, but the core receives NONE while r0.g is false. A null
     * manager, or a null type while r0.g holds, throws and is only logged.
     */
    public final void setCarHailingType(AMapNaviOnlineCarHailingType carHailingType) {
        try {
            this.carHailingType = carHailingType;
            naviCoreManager.setOnlineCarHailingType(
                    (!com.amap.api.col.n3.r0.g ? AMapNaviOnlineCarHailingType.NONE : carHailingType).getValue());
        } catch (Throwable t) {
            com.amap.api.col.n3.i1.s(t, "AMapNaviCoreObserverImpl", "setAMapNaviOnlineCarHailingType");
            t.printStackTrace();
        }
    }

    @Override
    public final boolean isPlaying() {
        // Returns the static NaviGuideSink.isLogEnabled result, but only once a sink is set;
        // without a sink it returns false.
        if (this.naviListener != null) {
            return NaviGuideSink.isLogEnabled();
        }
        return false;
    }

    @Override
    public final void onHasUpdateTMCLightBar() {
        if (this.naviListener != null) {
            this.naviListener.onUpdateTMCLightBar();
        }
    }

    @Override
    public final void onHideCrossImage(int type) {
        if (this.naviListener != null) {
            this.naviListener.onHideCrossImage(type);
        }
    }

    @Override
    public final void onHideNaviLaneInfo() {
        if (this.naviListener != null) {
            this.naviListener.onHideNaviLaneInfo();
        }
    }

    @Override
    public final void onLocInfoUpdate(LocInfo locInfo) {
        if (this.naviListener != null) {
            this.naviListener.updateNaviInfo(locInfo);
        }
    }

    @Override
    public final void onNaviStop(int stopReason) {
        if (this.naviListener != null) {
            // The core's reason is shifted up by one before it reaches the sink, so reason 0
            // arrives as 1.
            this.naviListener.onNaviStop(stopReason + 1);
        }
    }

    @Override
    public final void onNewRouteError(CalcRouteInfo calcRouteInfo) {
        if (this.routeListener != null) {
            // Passes the error code left by the last RouteTask, or -1 if none has set it yet.
            this.routeListener.handleRouteError(calcRouteInfo, this.routeErrorCode);
        }
    }

    @Override
    public final void onNewRouteNotifyData(RouteNotifyData routeNotifyData) {
        if (this.routeListener != null) {
            this.routeListener.handleRouteNotify(routeNotifyData);
        }
    }

    @Override
    public final void onParallelRoadUpdate(LocParallelRoads locParallelRoads) {
        if (this.naviListener != null) {
            this.naviListener.updateParallelRoad(locParallelRoads);
        }
    }

    @Override
    public final void onPlayRing(int ringType) {
        if (this.naviListener != null) {
            this.naviListener.onPlayRing(ringType);
        }
    }

    @Override
    public final void onPlayTTS(SoundInfo soundInfo) {
        if (this.naviListener != null) {
            this.naviListener.onPlayTTS(soundInfo);
        }
    }

    @Override
    public final void onRequestSend(boolean isRouteRequest, int requestId, int requestType,
                                    int callbackId, byte[] body) {
        // requestId is not passed on; the flag alone decides between a route task and a guidance
        // task. Answers are matched back by callbackId, not by finishing order.
        if (isRouteRequest) {
            ThreadPool.getInstance().execute(new RouteTask(requestType, callbackId, body));
        } else {
            ThreadPool.getInstance().execute(new GuideTask(requestType, callbackId, body));
        }
    }

    @Override
    public final void onReroute(int rerouteEvent) {
        if (this.naviListener != null) {
            this.naviListener.onReroute(rerouteEvent);
        }
    }

    @Override
    public final void onShowCrossImage(CrossImageInfo crossImageInfo) {
        if (this.naviListener != null) {
            this.naviListener.onShowCrossImage(crossImageInfo);
        }
    }

    @Override
    public final void onShowNaviCamera(NaviCameraInfo[] naviCameraInfos) {
        if (this.naviListener != null) {
            this.naviListener.onShowNaviCamera(naviCameraInfos);
        }
    }

    @Override
    public final void onShowNaviIntervalCamera(NaviCameraInfo currentCamera, NaviCameraInfo nextCamera,
                                               int distance) {
        if (this.naviListener != null) {
            this.naviListener.onShowNaviIntervalCamera(currentCamera, nextCamera, distance);
        }
    }

    @Override
    public final void onShowNaviLaneInfo(LaneInfo laneInfo) {
        if (this.naviListener != null) {
            this.naviListener.onShowNaviLaneInfo(laneInfo);
        }
    }

    @Override
    public final void onShowNaviManeuver(ManeuverInfo maneuverInfo, boolean showStartup) {
        if (this.naviListener != null) {
            this.naviListener.onShowNaviManeuver(maneuverInfo, showStartup);
        }
    }

    @Override
    public final void onSuggestChangePath(long routeIdA, long routeIdB, int changeReason,
                                          String description) {
        if (this.naviListener != null) {
            this.naviListener.onSuggestChangePath(routeIdA, routeIdB, changeReason, description);
        }
    }

    @Override
    public final void onUpdateBackupRoute(long[] routeIds) {
        if (this.routeListener != null) {
            this.routeListener.updateBackupRoutes(routeIds);
        }
    }

    @Override
    public final void onUpdateCruiseCongestionInfo(CruiseCongestionInfo cruiseCongestionInfo) {
        if (this.naviListener != null) {
            this.naviListener.onUpdateCruiseCongestionInfo(cruiseCongestionInfo);
        }
    }

    @Override
    public final void onUpdateCruiseFacility(CruiseFacilityInfo[] cruiseFacilityInfos) {
        if (this.naviListener != null) {
            this.naviListener.onUpdateCruiseFacility(cruiseFacilityInfos);
        }
    }

    @Override
    public final void onUpdateCruiseTimeAndDist(CruiseTimeAndDistInfo cruiseTimeAndDistInfo) {
        if (this.naviListener != null) {
            this.naviListener.onUpdateCruiseTimeAndDist(cruiseTimeAndDistInfo);
        }
    }

    @Override
    public final void onUpdateCurrentRoute(int routeIndex, boolean updated) {
        // The index is always handed on first, and notifyRouteUpdated follows only when updated is
        // true.
        this.currentRouteIndex = routeIndex;
        this.routeUpdated = updated;
        if (this.routeListener != null) {
            this.routeListener.setCurrentRoute(routeIndex);
        }
        if (updated && this.routeListener != null) {
            this.routeListener.notifyRouteUpdated();
        }
    }

    @Override
    public final void onUpdateElecCameraInfo(CruiseFacilityInfo[] cruiseFacilityInfos) {
        if (this.naviListener != null) {
            this.naviListener.onUpdateCruiseFacilityList(cruiseFacilityInfos);
        }
    }

    @Override
    public final void onUpdateGPSSignalStrength(int strength) {
        if (this.naviListener != null) {
            this.naviListener.onUpdateGPSSignalStrength(strength);
        }
    }

    @Override
    public final void onUpdateMutiRouteData(int routeType) {
        if (this.routeListener != null) {
            this.routeListener.updateMultiRouteData(routeType);
        }
    }

    @Override
    public final void onUpdateNaviInfo(NaviInfo[] naviInfos, ExitDirectionInfo exitDirectionInfo,
                                       NaviTravelDistanceInfo naviTravelDistanceInfo) {
        if (this.naviListener != null) {
            // Navigation info reaches the sink before the exit direction.
            this.naviListener.onUpdateNaviInfo(naviInfos, naviTravelDistanceInfo);
            this.naviListener.onUpdateExitDirectionInfo(exitDirectionInfo);
        }
    }

    @Override
    public final void onUpdateNotMutiRouteData(int routeType, int valueA, int valueB) {
        // All three values are recorded, but only valueA and valueB reach the route listener.
        this.notMultiRouteType = routeType;
        this.notMultiRouteValueA = valueA;
        this.notMultiRouteValueB = valueB;
        if (this.routeListener != null) {
            this.routeListener.updateNotMultiRouteData(valueA, valueB);
        }
    }

    @Override
    public final SortRule onUpdateOnlineCarHailingPathSortRule() {
        try {
            // isValid is true only when r0.g holds and the type is TRANSPORT or PICKUP. Otherwise
            // a SortRule with isValid false and untouched weights is returned.
            boolean needWeights = false;
            boolean carHailingCompat = false;
            if (com.amap.api.col.n3.r0.g) {
                if (this.carHailingType == AMapNaviOnlineCarHailingType.TRANSPORT
                        || this.carHailingType == AMapNaviOnlineCarHailingType.PICKUP) {
                    carHailingCompat = true;
                }
                needWeights = carHailingCompat;
            }

            SortRule sortRule = new SortRule();
            sortRule.isValid = needWeights;

            String weights = this.sortWeights;
            String[] weightArray = null;
            // Each weight is set by its position in the list: "0.5,0.3,0.2" gives time 0.5,
            // distance 0.3 and toll 0.2, and leaves light unset. Entries after the fourth are
            // parsed but dropped, and a non-numeric entry throws, which makes the method return
            // null.
            if (weights != null && needWeights) {
                weightArray = weights.split(",");
            }

            if (weightArray != null && weightArray.length > 0) {
                for (int i = 0; i < weightArray.length; i++) {
                    float weight = Float.parseFloat(weightArray[i]);
                    switch (i) {
                        case 0:
                            sortRule.timeWeight = weight;
                            break;
                        case 1:
                            sortRule.distanceWeight = weight;
                            break;
                        case 2:
                            sortRule.tollWeight = weight;
                            break;
                        case 3:
                            sortRule.lightWeight = weight;
                            break;
                    }
                }
            }

            return sortRule;
        } catch (Throwable t) {
            com.amap.api.col.n3.i1.s(t, "AMapNaviCoreObserverImpl", "onUpdateOnlineCarHailingPathSortRule");
            t.printStackTrace();
            return null;
        }
    }

    @Override
    public final void onUpdateSAPA(NaviFacility[] naviFacilities) {
        if (this.naviListener != null) {
            this.naviListener.onUpdateSAPA(naviFacilities);
        }
    }

    @Override
    public final void onUpdateTMCCongestionInfo(CoreNaviCongestionInfo coreNaviCongestionInfo) {
        if (this.naviListener != null) {
            this.naviListener.updateNoNaviCongestionInfo(coreNaviCongestionInfo);
        }
    }

    @Override
    public final void onUpdateViaPass(long passId) {
        if (this.naviListener != null) {
            // The id is cast to int, so values outside the int range wrap.
            this.naviListener.onUpdateViaPass((int) passId);
        }
    }

    @Override
    public final byte[] readRescourceAssetsFile(int resourceType) {
        String assetName;
        try {
            // Each supported resource id maps to a file under navi/ in the assets; any other id
            // yields a null name.
            switch (resourceType) {
                case 32:
                    assetName = "navi/changeplay.bin";
                    break;
                case 33:
                    assetName = "navi/GSafeConfig.bin";
                    break;
                case 34:
                    assetName = "navi/default_config.bin";
                    break;
                case 35:
                    assetName = "navi/odd_config.bin";
                    break;
                case 36:
                    assetName = "navi/default_config_eng.bin";
                    break;
                case 37:
                    assetName = "navi/default_config_truck.bin";
                    break;
                case 38:
                    assetName = "navi/odd_config_truck.bin";
                    break;
                case 64:
                    assetName = "navi/road_config.bin";
                    break;
                default:
                    assetName = null;
                    break;
            }
            System.currentTimeMillis();
            // The shared cache is tried first. A null or empty result falls back to reading the
            // asset, which returns null when the name is null.
            byte[] cachedBytes = AssetByteCache.getInstance().getBytes(assetName);
            System.currentTimeMillis();
            if (cachedBytes == null || cachedBytes.length <= 0) {
                return readAssetBytes(assetName);
            }
            return cachedBytes;
        } catch (Throwable t) {
            com.amap.api.col.n3.i1.s(t, "AMapNaviCoreObserverImpl", "readRescourceAssetsFile");
            t.printStackTrace();
            return null;
        }
    }
}
