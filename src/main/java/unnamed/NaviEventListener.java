/*
 * Receives navigation callbacks for congestion, arrival, cruise and lane data, route changes,
 * selection and updates, map state, path-change suggestions and navigation start. It also inherits
 * the callbacks of CameraInfoListener.
 */
package unnamed;

import com.autonavi.ae.guide.model.NaviCongestionInfo;

public interface NaviEventListener extends CameraInfoListener {

    void onCongestionInfo(NaviCongestionInfo naviCongestionInfo);

    void onArrivedDestination();

    void onCruiseInfo(CruiseInfo cruiseInfo);

    void onRouteChanged(DriveInfo driveInfo);

    void onCurrentRouteIndex(int index);

    void onRoutesUpdated(DriveInfo[] routeinfos);

    void onLaneInfo(RouteResult[] routeResults);

    void onMapStateChanged(boolean restore);


    void onSuggestChangePath(long costTime, long nextPoiId, int nextRoadHash, String status);

    void onStartNavi();
}
