/*
 * Adapts the Tencent map, location and search services to the chat manager's location-picking
 * screen. getMapView builds the map view, binds the map, then sets up location and search; the map
 * then calls activate, which starts location updates, and the first good fix centres the camera
 * and drops a pin. Each finished camera move, unless suppressed, reverse-geocodes the centre and
 * sends nearby places, page by page, to the chat manager's refresh listener, while keyword input
 * runs a city-bounded search that is reported the same way. Once addMarker has run, location
 * updates stop and camera moves no longer trigger lookups. Map snapshots are scaled, JPEG-encoded
 * to Base64 and handed to a listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationConfig;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationMapAdapter implements ChatManager.LocationMessageAdapter, LocationSource, TencentLocationListener, TencentMap.OnCameraChangeListener {
    private MapView mapView;
    private TencentMap map;
    private TencentLocationManager locationManager;
    private DiagnosticActivity.TestMapResultCallBack resultCallback;
    private LocationSource.OnLocationChangedListener locationListener;
    private TencentLocationRequest locationRequest;
    /**
     * Reused for every explore response: convertExploreResults clears and refills this same list,
     * so a list already handed to the refresh listener changes on the next response.
     */
    private List<MXLocationData> locations = new ArrayList<MXLocationData>();
    /**
     * Keyword search results, cleared and refilled in handleSearchResult and returned by
     * onInputDataChange.
     */
    private List<MXLocationData> searchResults = new ArrayList<MXLocationData>();
    private Context context;
    /**
     * True until the first location callback with a fix or an error has been handled; bindMap sets
     * it back to true.
     */
    private Boolean firstLocate = true;
    /**
     * Inverted flag: false means the next finished camera move is ignored and the flag goes back
     * to true; it is set from the list item click's isSkip.
     */
    private Boolean skipNextCameraChange = true;
    private ChatManager chatManager;
    /**
     * Page of nearby places to request. It is reset to 1 on each fresh camera move and set by the
     * page-change callback, and convertExploreResults reads it to give the first entry of page 1
     * special treatment.
     */
    private int pageIndex = 1;
    /**
     * Centre of the last camera move that ran an explore, reused when only the page number
     * changes.
     */
    private double latitude;
    private double longitude;
    private TencentSearch tencentSearch;
    /**
     * Zoom used for every camera move in this class.
     */
    private float zoomLevel = (float) 17.4;
    private MyLocationStyle myLocationStyle;
    /**
     * Set by addMarker and never cleared here; once true, location callbacks stop updates and
     * camera moves no longer explore.
     */
    private boolean markerAdded = false;

    public TencentLocationMapAdapter(Context context) {
        this.context = context;
        chatManager = MXUIEngine.getInstance().getChatManager();
    }

    @Override
    public void getScreenShot(ChatManager.LocationMessageScreenShotListener listener) {
        takeScreenShot(listener);
    }

    @Override
    public List<MXLocationData> onInputDataChange(String keyword) {
        // Starts an asynchronous search and returns searchResults as it stands, which still holds
        // the previous search's results; the new ones reach the caller later through
        // onInputAdapterRefreshed. An empty keyword starts nothing.
        if (!TextUtils.isEmpty(keyword)) {
            searchPlaces(keyword);
        }
        return searchResults;
    }

    private Bitmap createMarkerIcon(int resId) {
        Bitmap sourceBitmap = BitmapFactory.decodeResource(MXKit.getApp().getResources(), resId);
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // Scales the decoded drawable to 55 by 55 pixels whatever its shape; a 110 by 220 source
        // gets factors 0.5 and 0.25.
        float size = 55;
        Matrix matrix = new Matrix();
        matrix.postScale(size / width, size / height);
        return Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
    }

    private List<MXLocationData> convertExploreResults(List<Poi> exploreResult) {
        if (locations != null) {
            locations.clear();
        }
        for (int i = 0; i < exploreResult.size(); i++) {
            MXLocationData locationData = new MXLocationData();
            //对返回的最临近位置信息进行特殊处理：显示位置为当前坐标，地址为空。其余结果采取在页面正常显示
            if (i != 0 || pageIndex > 1) {
                locationData.setMXLocationName(exploreResult.get(i).title);
                locationData.setMXLocationAddress(exploreResult.get(i).address);
                locationData.setMXLatitude(exploreResult.get(i).latLng.getLatitude());
                locationData.setMXLongitide(exploreResult.get(i).latLng.getLongitude());
            } else {
                Poi firstResult = exploreResult.get(0);
                // A null first entry is skipped, so the list then starts with entry 1.
                if (firstResult == null) {
                    continue;
                }
                locationData.setMXLatitude(firstResult.latLng.getLatitude());
                locationData.setMXLongitide(firstResult.latLng.getLongitude());
                locationData.setMXLocationName(firstResult.title);
                locationData.setMXLocationAddress(null);

            }
            locations.add(locationData);
        }
        return locations;
    }

    private void handleSearchResult(SearchResultObject obj) {
        ChatManager.OnMapAdapterRefreshListener refreshListener = chatManager.getOnMapAdapterRefreshListener();
        // On a missing response the listener gets a fresh empty list, while searchResults keeps
        // the previous results.
        if (obj == null || obj.data == null) {
            if (refreshListener != null) {
                refreshListener.onInputAdapterRefreshed(new ArrayList<MXLocationData>());
            }
            return;
        }
        searchResults.clear();
        for (SearchResultObject.SearchResultData searchResult : obj.data) {
            // Null entries are dropped, so the list may be shorter than the response.
            if (searchResult == null) {
                continue;
            }
            MXLocationData locationData = new MXLocationData();
            locationData.setMXLocationName(searchResult.title);
            locationData.setMXLocationAddress(searchResult.address);
            locationData.setMXLatitude(searchResult.latLng.getLatitude());
            locationData.setMXLongitide(searchResult.latLng.getLongitude());
            searchResults.add(locationData);
        }
        if (refreshListener != null) {
            // 把执行的结果返回出去
            refreshListener.onInputAdapterRefreshed(searchResults);
        }
    }

//   设置map各种属性
    private void initLocation(Context context) {
        // Needs map to be set, so bindMap must run first, as getMapView does. Only the manager and
        // request are prepared here; updates start when the map calls activate on this location
        // source.
        locationManager = TencentLocationManager.getInstance(context);
//        设置坐标类型
        locationManager.setCoordinateType(1);
        locationRequest = TencentLocationRequest.create();
//        设置定位时间间隔
        locationRequest.setInterval(5000);
        map.setLocationSource(MyLocationConfig.newBuilder()
                .setLocationSource(this)
                .build().getLocationSource());
        map.setMyLocationStyle(new MyLocationStyle()
                .myLocationType(2));
        // Starting zoom, set without animation before any fix arrives.
        CameraUpdate cameraUpdateZoom = CameraUpdateFactory
                .zoomTo(zoomLevel);
        map.moveCamera(cameraUpdateZoom);
    }

//    绑定地图view
    private void bindMap(MapView view) {
        // Each binding restarts first-fix handling, but the map is fetched and the camera listener
        // registered only once per adapter, so a later MapView keeps using the first map.
        firstLocate = true;
        if (map == null) {
            map = view.getMap();
            map.setOnCameraChangeListener(this);
        }
    }

//    初始化搜索功能
    private void initSearch(Context context) {
        // The served search SDK (4.3.9.9) takes no secret key; requests go with the map key alone.
        tencentSearch = new TencentSearch(context);
    }

//    请求返回搜索结果
    private void searchPlaces(final String keyword) {
        // With no last known fix, the region is built from an empty city name.
        TencentLocation lastLocation = TencentLocationManager.getInstance(context).getLastKnownLocation();
        // 获取定位结果的城市信息
        String city = lastLocation != null ? lastLocation.getCity() : "";
        SearchParam param = new SearchParam();
        param.keyword(keyword).boundary(new SearchParam.Region(city));
        param.pageSize(10);
        // Results arrive asynchronously. When a listener is set, both outcomes end with a call to
        // it, with an empty list on failure.
        tencentSearch.search(param, new HttpResponseListener<SearchResultObject>() {
            @Override
            public void onSuccess(int statusCode, SearchResultObject obj) {
//                處理返回結果
                handleSearchResult(obj);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                MXLog.log("mxdebug", "[TencentLocationMapAdapter] [search] onFailure code:{}, msg:{}", statusCode, responseString);
                ChatManager.OnMapAdapterRefreshListener refreshListener = chatManager.getOnMapAdapterRefreshListener();
                if (refreshListener != null) {
                    refreshListener.onInputAdapterRefreshed(new ArrayList<MXLocationData>());
                }
            }
        });
    }

    private void initMyLocationStyle() {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromBitmap(createMarkerIcon(R.drawable.location_red_pin));
        myLocationStyle.icon(bitmapDescriptor);
        // 设置精度圈的边框宽度和填充颜色
        myLocationStyle.strokeWidth(4);
        myLocationStyle.fillColor(R.color.mx_possible_result_points);
    }

    @Override
    public View getMapView(Context context, Bundle bundle, DiagnosticActivity.TestMapResultCallBack callBack) {
        // Order matters: bindMap sets map, which initLocation uses, and initSearch creates the
        // client that keyword searches and camera moves need. A null callBack keeps any callback
        // from an earlier call.
        mapView = new MapView(context);
        if (callBack != null) {
            resultCallback = callBack;
        }
        bindMap(mapView);
        initLocation(context);
        initSearch(context);
        return mapView;
    }

    @Override
    public void onMapCreate() {

    }

    @Override
    public void onMapResume() {
        // A new list-click listener is registered on every resume.
        mapView.onResume();
        chatManager.setMapListItemClickListener(new ChatManager.OnMapListItemClickListener() {
            @Override
            public void onMapItemClick(double latitude, double longitude, boolean isSkip) {
                // Tapping a list item recentres on it. With isSkip false, the following
                // camera-finish event skips the explore, so the list being viewed is not
                // refreshed.
                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newCameraPosition(CameraPosition.fromLatLngZoom(
                                new LatLng(latitude, longitude), zoomLevel));
                map.animateCamera(cameraUpdate);
                skipNextCameraChange = isSkip;
            }
            @Override
            public void onPageNumerChangeListener(int data) {
//                更新页码
                pageIndex = data;
                // Explores around the stored centre, not the current camera, so the new page
                // continues the earlier pages.
                explorePlaces(new LatLng(TencentLocationMapAdapter.this.latitude, TencentLocationMapAdapter.this.longitude));
            }
        });
    }

    @Override
    public void onMapPause() {
        mapView.onPause();
    }

    @Override
    public void onMapSaveInstance(Bundle bundle) {

    }

    @Override
    public void addMarker(double latitude, double longitude) {
        // Set first so that any location callback arriving later stops updates instead of
        // recentring.
        markerAdded = true;
        LatLng latlng = new LatLng(latitude, longitude);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromBitmap(createMarkerIcon(R.drawable.location_red_pin));
        // The map is cleared before the pin is added, so any earlier marker, including the
        // first-fix marker, is removed and only this pin remains.
        MarkerOptions markerOptions = new MarkerOptions().position(latlng)
                .icon(bitmapDescriptor);// 构造MarkerOptions。
        // 添加到地图中。
        map.clear();
        map.addMarker(markerOptions);
        CameraUpdate cameraUpdateZoom = CameraUpdateFactory
                .newCameraPosition(CameraPosition.fromLatLngZoom(
                        new LatLng(latitude, longitude), zoomLevel));
        map.moveCamera(cameraUpdateZoom);
    }

    @Override
    public void onMapDestroy() {
        // The manager is null after deactivate. mapView must exist, so getMapView must have run.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        mapView.onDestroy();
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {
        new StringBuilder().append(s).append("===").append(s1);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The listener is stored even when a marker is set, but no updates are requested then.
        locationListener = onLocationChangedListener;
        if (markerAdded) {
            return;
        }
        // deactivate nulls the manager and request, so a later activate rebuilds them with the
        // same settings as initLocation.
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(context);
            locationManager.setCoordinateType(1);
        }
        if (locationRequest == null) {
            locationRequest = TencentLocationRequest.create();
            locationRequest.setInterval(5000);
        }
        // Callbacks come on the calling thread's looper. A return of 1, 2 or 3 shows its own
        // toast; any other value shows nothing.
        int error = locationManager.requestLocationUpdates(locationRequest, this, Looper.myLooper());
        switch (error) {
            case 1:
                Toast.makeText(
						context,
                        "设备缺少使用腾讯定位服务需要的基本条件", Toast.LENGTH_SHORT)
                        .show();
                break;
            case 2:
                Toast.makeText(context, "manifest 中配置的 key 不正确",
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(context, "自动加载libtencentloc.so失败",
                        Toast.LENGTH_SHORT).show();
                break;
        }

    }


    @Override
    public void deactivate() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        locationManager = null;
        locationRequest = null;
        locationListener = null;
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // After addMarker, any update that arrives just turns updates off.
        if (markerAdded) {
            locationManager.removeUpdates(this);
            return;
        }
        if (location == null) {
            return;
        }
        if (error == TencentLocation.ERROR_OK) {
            // Only the first fix is used; later fixes return here.
            if(!firstLocate) {
               return;
            }
            Location mLocation = new Location(location.getProvider());
            mLocation.setLatitude(location.getLatitude());
            mLocation.setLongitude(location.getLongitude());
            mLocation.setAccuracy(location.getAccuracy());
            locationListener.onLocationChanged(mLocation);// 显示系统小蓝点
            final LatLng target = new LatLng(location.getLatitude(), location.getLongitude());

            // When the animation finishes, a default marker is added at the fix and pinned to the
            // screen point the fix maps to at that moment.
            map.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(target, zoomLevel),
                    new TencentMap.CancelableCallback() {
                        public void onCancel() {
                        }

                        public void onFinish() {
                            Marker marker = map.addMarker(new MarkerOptions(target).icon(BitmapDescriptorFactory.defaultMarker(0)));
                            Point point = map.getProjection().toScreenLocation(target);
                            marker.setFixingPoint(point.x, point.y);
                            marker.setFixingPointEnable(true);
                        }
                    }
            );

            // Runs right after the animation starts, not when it finishes, so updates stop even if
            // the animation is cancelled and no marker is added.
            firstLocate = false;
            locationManager.removeUpdates(this);
        } else {
            // Only the first failure is reported. It also clears firstLocate, so a later
            // successful fix is ignored by the check above.
            if (firstLocate) {
                String errormsg = "定位失败," + error + ": " + reason;
                MXLog.e("LocationMapAdapetr", errormsg);
                // A diagnostic callback receives the failure; without one the user sees a toast.
                if (resultCallback != null) {
                    resultCallback.fail(context.getResources().getString(R.string.diagosis_server_check_fail), errormsg);
                } else {
                    MXLog.log("error", "[LocationMapAdapter][onLocationChanged] errorCode is not 0 and get location failed {} ", errormsg);
                    AppUtils.showToastMessage(context, "" + context.getResources().getString(R.string.located_faild), Toast.LENGTH_SHORT);
                }
                firstLocate = false;
            }
        }
    }

    public void takeScreenShot(final ChatManager.LocationMessageScreenShotListener listener)
    {
        // With no map, or a null snapshot, the listener is never called.
        if(map != null) {
            map.snapshot(new TencentMap.SnapshotReadyCallback() {
                public void onSnapshotReady(Bitmap bitmap) {
                    if ((bitmap == null)) {
                        return;
                    } else {
                        Matrix matrix = new Matrix();
                        // Scale and JPEG quality come from preferences, with quality defaulting to
                        // 15; a scale of 0.5 turns a 1080 by 1920 snapshot into 540 by 960 before
                        // the Base64 encoding.
                        float size = PreferenceUtils.getFloat(context, "map_location_screen_short_scale");
                        // 压缩图片
                        matrix.setScale(size, size);
                        Bitmap bitmapCompress = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        String screenShotData = ImageUtil.bitmapToBase64WithQuality(bitmapCompress, Bitmap.CompressFormat.JPEG, PreferenceUtils.getInt(context, "map_location_screen_short_quality", 15));
                        listener.onFinish(screenShotData);
                    }
                }
            });
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {}


    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {
        // There are three cases. With a marker set, nothing happens. A pending skip is used up and
        // resets the flag. Otherwise the page resets to 1, the centre is stored for later pages
        // and the area is explored. For example, after a list tap with isSkip false, the first
        // finished move only sets the flag back to true.
        if (markerAdded) {
            return;
        } else if (!skipNextCameraChange) {
            skipNextCameraChange = true;
            return;
        } else {
            pageIndex = 1;
            this.latitude = cameraPosition.target.latitude;
            this.longitude = cameraPosition.target.longitude;
            LatLng latLng = new LatLng(cameraPosition.target.latitude,
                    cameraPosition.target.longitude);
            // The camera listener is registered in bindMap before initSearch runs, so the client
            // may still be null here.
            if (tencentSearch != null) {
                explorePlaces(latLng);
            }
        }
    }

//    检索周边地点
    public void explorePlaces(LatLng location) {
        // Asks for 20 places per page within a radius of 1000 around the point, for the current
        // page.
        int radius = 1000;
        // The served search SDK has no explore call: the places around the point come from the
        // reverse geocoder's poi list.
        Geo2AddressParam.PoiOptions poiOptions = new Geo2AddressParam.PoiOptions()
                .setRadius(radius)
                .setPolicy(Geo2AddressParam.PoiOptions.POLICY_DEFAULT)
                .setPageIndex(pageIndex)
                .setPageSize(20);
        Geo2AddressParam param = new Geo2AddressParam(location).getPoi(true).setPoiOptions(poiOptions);
        tencentSearch.geo2address(param, new HttpResponseListener<Geo2AddressResultObject>() {
            @Override
            public void onSuccess(int statusCode, Geo2AddressResultObject obj) {
                // Incomplete responses are dropped silently, and failures only log, so the
                // listener hears nothing in either case.
                if (obj != null && obj.result != null && obj.result.pois != null) {
                    List<MXLocationData> exploreResultDatas = convertExploreResults(obj.result.pois);
                    ChatManager.OnMapAdapterRefreshListener refreshListener = chatManager.getOnMapAdapterRefreshListener();
                    if (refreshListener != null) {
                        // pageIndex is read when the response arrives, so this reports the page
                        // current at that time, which may differ from the requested one if the
                        // page changed in between.
                        refreshListener.onAdapterRefreshed(exploreResultDatas, pageIndex);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                MXLog.log("mxdebug", "[TencentLocationMapAdapter] [explore] onFailure code:{}, msg:{}", statusCode, responseString);
            }
        });
    }
}
