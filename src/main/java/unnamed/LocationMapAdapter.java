/*
 * Runs the map behind the chat location picker. getMapView creates the map view and registers this
 * class as location source and camera listener, so the map starts the location client through
 * activate. The first successful fix after initMap zooms in, shows a marker and moves the camera.
 * Each finished camera move then starts a reverse geocode and a nearby POI search around the new
 * center. Their results are merged in poiItems, converted to location rows and pushed with the
 * page number to the chat manager's refresh listener. Typed text goes through input tips the same
 * way, and after addMarker, camera moves no longer search.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welbefen.client.R;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class LocationMapAdapter implements LocationSource, AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener, Inputtips.InputtipsListener, ChatManager.LocationMessageAdapter {

    private Context context;
    private ChatManager chatManager;
    private LocationSource.OnLocationChangedListener locationListener = null;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Working list for the current page. Every location callback and every POI result empties it,
     * and it is refilled with the center entry (when geocoded) followed by the page's POIs; the
     * geocode callback also appends the center entry.
     */
    private List<PoiItem> poiItems = new ArrayList<>();

    /**
     * POIs of the most recent search page, appended by onPoiSearched after the optional center
     * entry.
     */
    private List<PoiItem> lastPoiResults = new ArrayList<>();

    /**
     * Copy of the last input-tip list, rebuilt on each tip callback.
     */
    private List<Tip> tips = new ArrayList<>();

    /**
     * Set, when a reverse geocode returns, to the name of whatever entry is first in poiItems at
     * that moment.
     */
    private String selectedName = null;

    private PoiItem selectedPoi;

    private String cachedName = null;

    /**
     * Formatted address from the last reverse geocode result.
     */
    private String address = null;
    private AMap aMap = null;

    /**
     * One list reused by toLocationData: each call clears and refills this same instance, so any
     * reference handed out earlier shows the new contents.
     */
    private List<MXLocationData> poiLocations = new ArrayList<>();
    /**
     * Reused list of tip rows; onInputDataChange returns it before the new asynchronous tips have
     * arrived.
     */
    private List<MXLocationData> tipLocations = new ArrayList<>();

    private MapView mapView;

    private Boolean autoRefresh = true;                // 地图滑动时是否刷新点数据

    /**
     * Lets only the first location callback after initMap act. It is cleared after that first fix
     * or first error, so later fixes never move the camera.
     */
    private Boolean pendingLocate = true;

    /**
     * The single marker on the map; showCenterMarker and addMarker both remove it before adding a
     * new one.
     */
    private Marker marker = null;

    /**
     * Page of the current POI search. Each refreshing camera move resets it to 1, and the list's
     * page callback sets it; on page 1 the center entry leads the results.
     */
    private int pageNum = 1;

    private boolean userMarked = false;            // 标识地图上是否做过标记

    private double markerLatitude;                    // 用户标记位置的纬度
    private double markerLongitude;                    // 用户标记位置的经度

    /**
     * Map center recorded at the last refreshing camera move. The reverse geocode, the page-1
     * search and later page searches all use it.
     */
    private double centerLatitude;
    private double centerLongitude;

    /**
     * Optional diagnostic callback from getMapView. When it is set, success or failure goes to it
     * instead of to logs and toasts.
     */
    private DiagnosticActivity.TestMapResultCallBack resultCallback;


    /**
     * Takes the chat manager from the UI engine singleton once; every refresh and list-click
     * listener goes through it.
     */
    public LocationMapAdapter(Context ctx) {
        context = ctx;
        this.chatManager = MXUIEngine.getInstance().getChatManager();
    }


    // 在地图中心位置显示标记
    private void showCenterMarker() {

        // The marker is placed by screen pixels at the view's middle, e.g. a 1080×1920 view gives
        // (540, 960). A view not yet laid out has size 0, which puts the marker at (0, 0).
        int mapWidth = mapView.getWidth();
        int mapHeight = mapView.getHeight();

        if (marker != null) {
            marker.remove();
        }

        MarkerOptions mOptions = new MarkerOptions();
        marker = aMap.addMarker(mOptions);
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_red_pin));
        marker.setPositionByPixels(mapWidth / 2, mapHeight / 2);
        marker.setDraggable(true);

        //执行地图数据刷新行为必须执行的代码块
        ChatManager.OnMapAdapterRefreshListener onMapAdapterRefreshListener = chatManager.getOnMapAdapterRefreshListener();
        if (onMapAdapterRefreshListener != null) {
            onMapAdapterRefreshListener.beforeAdapterRefreshed(autoRefresh);
        }
    }

    /**
     * Converts merged POIs into location rows, skipping items without coordinates. On page 1,
     * index 0 is read as the center entry: coordinates from getEnter, name from getAdName, no
     * address. For example, page 1 with [center at (30.1, 120.2) named "X Rd", POI "Cafe"] gives
     * two rows: "X Rd" with a null address, then "Cafe" with its snippet. On later pages, every
     * item uses title, snippet and getLatLonPoint.
     */
    private List<MXLocationData> toLocationData(List<PoiItem> dataItem) {

        if (poiLocations != null) {
            poiLocations.clear();
        }

        for (int i = 0; i < dataItem.size(); i++) {
            MXLocationData data = new MXLocationData();
            if (i == 0 && pageNum <= 1) {
                // On page 1, item 0 without an enter point is dropped entirely, so the rows then
                // start with the next item.
                if (dataItem.get(0).getEnter() == null) {
                    continue;
                }
                data.setMXLatitude(dataItem.get(0).getEnter().getLatitude());
                data.setMXLongitide(dataItem.get(0).getEnter().getLongitude());
                data.setMXLocationName(dataItem.get(0).getAdName());
                data.setMXLocationAddress(null);
            } else {
                data.setMXLocationName(dataItem.get(i).getTitle());
                data.setMXLocationAddress(dataItem.get(i).getSnippet());
                if (dataItem.get(i).getLatLonPoint() == null) {
                    continue;
                }
                data.setMXLatitude(dataItem.get(i).getLatLonPoint().getLatitude());
                data.setMXLongitide(dataItem.get(i).getLatLonPoint().getLongitude());
            }
            poiLocations.add(data);
        }
        return poiLocations;
    }

    /**
     * 初始化 地图组件
     */
    private void initMap(MapView mapView) {

        // Re-arms the first-fix handling in onLocationChanged for the newly bound map.
        pendingLocate = true;
        if (aMap != null && !pendingLocate) {
            return;
        }
        aMap = mapView.getMap();
        UiSettings settings = aMap.getUiSettings();
        settings.setScaleControlsEnabled(true);
        settings.setZoomControlsEnabled(false);                // 是否显示缩放按钮
        settings.setMyLocationButtonEnabled(true);            // 是否显示定位按钮

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));
        myLocationStyle.strokeColor(Color.argb(80, 100, 149, 237));
        myLocationStyle.radiusFillColor(Color.argb(80, 100, 149, 237));
        myLocationStyle.strokeWidth(1);
        aMap.setMyLocationStyle(myLocationStyle);

        // Registering as location source lets the map drive activate and deactivate once
        // my-location is enabled below.
        aMap.setLocationSource(this);

        aMap.setMyLocationEnabled(true);

        aMap.clear();

        aMap.setOnCameraChangeListener(this);

    }

    /**
     * 使用周边搜索所有POI
     */
    private void searchPois(LatLonPoint point, int pageNumer) {
        // Empty keyword, type and city, so any POI in the bound qualifies; 20 results per page, at
        // the requested page.
        PoiSearch.Query query = new PoiSearch.Query("", "", "");
        query.setPageSize(20);
        query.setPageNum(pageNumer);
        PoiSearch poiSearch;
        // The search SDK refuses to start until its privacy terms are agreed.
        try {
            poiSearch = new PoiSearch(context, query);
        } catch (com.amap.api.services.core.AMapException e) {
            MXLog.e("mx_app_warning", e);
            return;
        }
        // The bound is centered on the given point; results arrive asynchronously in
        // onPoiSearched.
        poiSearch.setBound(new PoiSearch.SearchBound(point, 9600000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 启动定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        //定位监听事件

        locationListener = onLocationChangedListener;
        // The client is built only once. If construction throws, the field stays null and the next
        // activate tries again. Location caching is off and the mode is high accuracy.
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(context);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                return;
            }
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption.setLocationCacheEnable(false);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }

    }

    /**
     * Pins a draggable marker at the given coordinates. userMarked then stops camera moves from
     * refreshing searches, and it sends the camera of the first fix to this point instead of to
     * the device. Needs the map created by getMapView.
     */
    @Override
    public void addMarker(double latitude, double longitude) {
        userMarked = true;                        // 记录已做过标记  用于在地图改变位置时 图标不变
        if (marker != null) {
            marker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        marker = aMap.addMarker(options);

        marker.setPosition(new LatLng(latitude, longitude));
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_red_pin));
        marker.setDraggable(true);

        markerLatitude = latitude;
        markerLongitude = longitude;
    }

    @Override
    public void deactivate() {
        // Clears the map's listener and destroys the client; nulling the field lets the next
        // activate build a new client.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public View getMapView(Context context, Bundle savedInstanceState, DiagnosticActivity
            .TestMapResultCallBack resultCallBack) {
        // 第一步：先实例化一个mapView组件
        mapView = new MapView(context);
        // The view's lifecycle starts here; onMapResume, onMapPause, onMapSaveInstance and
        // onMapDestroy forward the later stages to it.
        mapView.onCreate(savedInstanceState);

        // A null callback keeps any earlier one.
        if (resultCallBack != null) {
            resultCallback = resultCallBack;
        }

        // 第二步： 进行地图实例化等处理
        initMap(mapView);

        // 第三步：返回该mapView组件
        return mapView;
    }

    /**
     * 获取地图截图
     */
    @Override
    public void getScreenShot(ChatManager.LocationMessageScreenShotListener listener) {
        takeScreenShot(aMap, listener);
    }


    /**
     * 地图截图实现
     */
    public void takeScreenShot(AMap aMap, final ChatManager.LocationMessageScreenShotListener listener) {

        // Asynchronous: the listener is called only when a non-null bitmap comes back.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

                if (bitmap == null) {
                    return;
                }
                Matrix matrix = new Matrix();
                // Scales by the stored factor, e.g. 0.5 turns 1080×1920 into 540×960. The result
                // is then JPEG-compressed at the stored quality (15 is the default argument),
                // Base64-encoded and passed to onFinish.
                float scale = PreferenceUtils.getFloat(context, "map_location_screen_short_scale");
                matrix.setScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                String data = ImageUtil.bitmapToBase64WithQuality(bitmap, Bitmap.CompressFormat.JPEG, PreferenceUtils.getInt(context, "map_location_screen_short_quality", 15));
                listener.onFinish(data);
            }


            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {

            }
        });
    }

    /**
     * 地图占位置改变时回调函数
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // Once the user has placed a marker, camera moves neither notify nor refresh the list.
        if (userMarked) {
            return;
        }

        //执行地图数据刷新行为必须执行的代码块
        ChatManager.OnMapAdapterRefreshListener onMapAdapterRefreshListener = chatManager.getOnMapAdapterRefreshListener();
        if (onMapAdapterRefreshListener != null) {
            onMapAdapterRefreshListener.beforeAdapterRefreshed(autoRefresh);
        }
    }

    /**
     * 地图占位置改变完成时回调函数
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // After a camera move, restarts from page 1 around the new center unless a marker was
        // placed. When autoRefresh is false (after a list tap with refresh off), this move is
        // skipped and the flag is reset, so the next move refreshes again.
        if (userMarked) {
            return;
        }
        if (autoRefresh) {

            pageNum = 1;

            // Fresh, empty center entry. onPoiSearched puts it first only once the reverse geocode
            // has filled its enter point, so a POI result that arrives first leaves it out.
            selectedPoi = new PoiItem(null, null, null, null);

            final LatLng target = cameraPosition.target;
            centerLatitude = target.latitude;
            centerLongitude = target.longitude;

            final GeocodeSearch geocodeSearch;
            try {
                geocodeSearch = new GeocodeSearch(context);
            } catch (com.amap.api.services.core.AMapException e) {
                MXLog.e("mx_app_warning", e);
                return;
            }

            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }

                //逆地理编码回调
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int code) {
                    // A null result is reported as failure to the diagnostic callback, or logged;
                    // otherwise success is reported.
                    if (result == null) {
                        if (resultCallback != null) {
                            resultCallback.fail(context.getResources().getString(R.string.diagosis_server_check_fail), "");
                        } else {
                            MXLog.log("error", "[LocationMapAdapter][onRegeocodeSearched] get location failed code {}", code);
                        }
                        return;
                    }
                    if (resultCallback != null) {
                        resultCallback.success(context.getResources().getString(R.string.diagosis_server_check_success));
                    }

                    // Fills the center entry with the address and the recorded center, then
                    // appends it to poiItems.
                    address = result.getRegeocodeAddress().getFormatAddress();
                    selectedPoi.setAdName(address);
                    selectedPoi.setEnter(new LatLonPoint(centerLatitude, centerLongitude));
                    poiItems.add(selectedPoi);
                    selectedName = poiItems.get(0).getAdName();
                }
            });

            //调用方法获取大体地点名字
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(centerLatitude, centerLongitude), 200, "autonavi");
            // The reverse geocode and the POI search below run concurrently from the same center.
            geocodeSearch.getFromLocationAsyn(query);

            //调用方法 搜索查询附近点
            searchPois(new LatLonPoint(centerLatitude, centerLongitude), pageNum);
        } else {
            autoRefresh = true;
        }
    }

    /**
     * 输入时匹配内容回调函数
     */
    @Override
    public void onGetInputtips(List<Tip> list, int resultCode) {

        // 清除已被记录的内容  避免重复加载
        tipLocations.clear();
        tips.clear();

        tips.addAll(list);

        // Tips with no point are skipped, e.g. three tips where one lacks a point give two rows.
        // The result code is not checked.
        for (int i = 0; i < tips.size(); i++) {

            Tip tip = tips.get(i);

            if (tip == null || tip.getPoint() == null) {
                continue;
            }

            String name = tip.getName();
            String address = tip.getAddress();
            double latitude = tip.getPoint().getLatitude();
            double longitude = tip.getPoint().getLongitude();

            MXLocationData data = new MXLocationData();

            data.setMXLocationName(name);
            data.setMXLocationAddress(address);
            data.setMXLatitude(latitude);
            data.setMXLongitide(longitude);

            tipLocations.add(data);
        }
        // Pushes the rebuilt tip rows to the input list.
        ChatManager.OnMapAdapterRefreshListener onMapAdapterRefreshListener = chatManager.getOnMapAdapterRefreshListener();
        if (onMapAdapterRefreshListener != null) {
            onMapAdapterRefreshListener.onInputAdapterRefreshed(tipLocations);
        }
    }

    /**
     * Empty or null text starts no search. The list returned holds the current tip rows; rows for
     * this text arrive later through onGetInputtips.
     */
    @Override
    public List<MXLocationData> onInputDataChange(String data) {
        if (data != null && data.length() != 0) {
            searchTips(data);
        }
        return tipLocations;
    }

    /**
     * 定位回调函数实现   定位成功后 自动设置地图中心
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // Every location callback empties poiItems, even after pendingLocate has been cleared.
        poiItems.clear();
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {

                if (pendingLocate) {
                    //显示系统小蓝点
                    if (locationListener != null) {
                        // The map's listener draws the my-location dot. Without it (after
                        // deactivate), the fix is reported as a failure, though the camera still
                        // moves below.
                        locationListener.onLocationChanged(amapLocation);
                    } else {
                        String errorMsg = "定位失败," + amapLocation.getErrorCode()
                                + ": " + amapLocation.getErrorInfo();
                        MXLog.e("LocationMapAdapetr", errorMsg);

                        if (resultCallback != null) {
                            resultCallback.fail(context.getResources().getString(R.string.diagosis_server_check_fail), errorMsg);
                        } else {
                            MXLog.log("error", "[LocationMapAdapter][onLocationChanged] get location failed {} ", errorMsg);
                            AppUtils.showToastMessage(context,
                                    "" + context.getResources().getString(R.string
                                            .located_faild), Toast.LENGTH_SHORT);
                        }
                    }
                    // Zooms to 18, then moves to the user's marker if one exists; otherwise it
                    // shows the center marker and moves to the fix.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(18));

                    if (userMarked) {
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(markerLatitude, markerLongitude)));
                    } else {
                        showCenterMarker();
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(),
                                amapLocation.getLongitude())));
                    }

                    pendingLocate = false;
                }
            } else {
                // A failed first fix is reported once and also clears pendingLocate, so later
                // fixes never move the camera.
                if (pendingLocate) {
                    String errorMsg = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                    MXLog.e("LocationMapAdapetr", errorMsg);

                    if (resultCallback != null) {
                        resultCallback.fail(context.getResources().getString(R.string.diagosis_server_check_fail), errorMsg);
                    } else {
                        MXLog.log("error", "[LocationMapAdapter][onLocationChanged] errorCode is not 0 and get location failed {} ", errorMsg);
                        AppUtils.showToastMessage(context,
                                "" + context.getResources().getString(R.string
                                        .located_faild), Toast.LENGTH_SHORT);
                    }
                    pendingLocate = false;
                }
            }
        }
    }

    @Override
    public void onMapCreate() {

    }

    /**
     * Clears the map, destroys the view, then stops and destroys the location client.
     */
    @Override
    public void onMapDestroy() {
        aMap.clear();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }

    }

    @Override
    public void onMapPause() {
        mapView.onPause();

    }

    @Override
    public void onMapResume() {
        mapView.onResume();

        // Each resume installs a new list-click listener on the chat manager, replacing the
        // previous one. A tap moves the camera and sets autoRefresh; with refresh false, the
        // camera move it causes starts no search.
        ChatManager.OnMapListItemClickListener onMapListItemClickListener = new ChatManager.OnMapListItemClickListener() {


            @Override
            public void onMapItemClick(double latitude, double longitude, boolean refresh) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
                autoRefresh = refresh;
            }

            @Override
            public void onPageNumerChangeListener(int pageNum) {
                // Page searches reuse the last recorded center. pageNum is updated right after the
                // asynchronous search starts, so onPoiSearched decides the center entry and
                // reports the new page.
                searchPois(new LatLonPoint(centerLatitude, centerLongitude), pageNum);
                LocationMapAdapter.this.pageNum = pageNum;
            }
        };
        chatManager.setMapListItemClickListener(onMapListItemClickListener);
    }

    @Override
    public void onMapSaveInstance(Bundle outState) {

        mapView.onSaveInstanceState(outState);

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

    }

    /**
     * Rebuilds poiItems as the center entry (only on page 1 and once geocoded) followed by this
     * page's POIs, then converts them and sends them with pageNum to the list. For example, page 2
     * with 20 POIs sends up to 20 rows, and a geocoded page 1 up to 21.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        if (poiResult == null) {
            return;
        }
        if (lastPoiResults != null) {
            poiItems.clear();
        }
        // On the first page the filled-in center entry stays at the front.
        if (pageNum <= 1 && selectedPoi != null && selectedPoi.getEnter() != null) {
            poiItems.add(selectedPoi);
        }

        lastPoiResults = poiResult.getPois();
        poiItems.addAll(lastPoiResults);

        List<MXLocationData> mxLocationDatas = toLocationData(poiItems);

        //执行Adapter刷新的操作
        ChatManager.OnMapAdapterRefreshListener onMapAdapterRefreshListener = chatManager.getOnMapAdapterRefreshListener();
        if (onMapAdapterRefreshListener != null) {
            onMapAdapterRefreshListener.onAdapterRefreshed(mxLocationDatas, pageNum);
        }
    }


    public void searchTips(String newText) {
        // City limiting is on with an empty city string; results come back asynchronously to
        // onGetInputtips.
        InputtipsQuery inputtipsQuery = new InputtipsQuery(newText, "");
        inputtipsQuery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(context, inputtipsQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }
}
