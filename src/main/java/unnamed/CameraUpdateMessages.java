/*
 * Static factories that build map camera update messages. Each call creates a fresh
 * CameraPositionUpdateMessage, ZoomByUpdateMessage or LatLngBoundsUpdateMessage, sets its nowType
 * to the matching AbstractCameraUpdateMessage.Type, and fills only the fields that operation
 * needs, leaving the others at the message class defaults. No state is shared between calls, so
 * the factories can be called in any order. newLatLngZoom goes through newCameraPosition, which
 * projects the target latitude and longitude to pixel coordinates before storing them.
 */
package unnamed;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.VirtualEarthProjection;

public final class CameraUpdateMessages {


  /**
   * 地图移动
   *
   * @param point 移动点
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage newPoint(Point point) {
    CameraPositionUpdateMessage new_cpum = new CameraPositionUpdateMessage();
    new_cpum.nowType = AbstractCameraUpdateMessage.Type.newCameraPosition;
    // The screen Point's integer x and y are copied into geoPoint unchanged, with no projection,
    // unlike newCameraPosition.
    new_cpum.geoPoint = new DPoint(point.x, point.y);
    return new_cpum;
  }

  /**
   * 设置地图缩放级别
   *
   * @param zoom 缩放级别
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage zoomTo(float zoom) {
    CameraPositionUpdateMessage new_zoom = new CameraPositionUpdateMessage();
    new_zoom.nowType = AbstractCameraUpdateMessage.Type.newCameraPosition;
    // Only zoom is set, so geoPoint, bearing and tilt keep the message class defaults.
    new_zoom.zoom = zoom;
    return new_zoom;
  }

  /**
   * 地图缩放
   *
   * @param amount 缩放比例
   * @param focus 缩放焦点
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage zoomByAt(float amount, Point focus) {
    ZoomByUpdateMessage new_zoomBy = new ZoomByUpdateMessage();
    new_zoomBy.nowType = AbstractCameraUpdateMessage.Type.zoomBy;
    new_zoomBy.amount = amount;
    // focus is stored as given, without a null check.
    new_zoomBy.focus = focus;
    return new_zoomBy;
  }


  /**
   * 根据地图地图状态变化地图
   *
   * @param cameraPosition 目标地图状态
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage newCameraPosition(CameraPosition cameraPosition) {
    CameraPositionUpdateMessage new_cpum = new CameraPositionUpdateMessage();
    new_cpum.nowType = AbstractCameraUpdateMessage.Type.newCameraPosition;
    // A null position or a null target gives a message with only nowType set, so it carries no geo
    // point, zoom, bearing or tilt.
    if (cameraPosition != null && cameraPosition.target != null) {
      // Latitude and longitude are projected to double pixel coordinates with the fixed argument
      // 20, and the result is copied into a new DPoint.
      DPoint geo = VirtualEarthProjection.latLongToPixelsDouble(cameraPosition.target.latitude, cameraPosition.target.longitude, 20);
      new_cpum.geoPoint = new DPoint(geo.x, geo.y);
      new_cpum.zoom = cameraPosition.zoom;
      new_cpum.bearing = cameraPosition.bearing;
      new_cpum.tilt = cameraPosition.tilt;
      // The original CameraPosition is kept next to the unpacked fields.
      new_cpum.cameraPosition = cameraPosition;
    }
    return new_cpum;
  }

  /**
   * 放大地图
   *
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage zoomIn() {
    ZoomByUpdateMessage new_zoomBy = new ZoomByUpdateMessage();
    new_zoomBy.nowType = AbstractCameraUpdateMessage.Type.zoomBy;
    // zoomIn and zoomOut are zoomBy messages with amount +1 and -1 and no focus point.
    new_zoomBy.amount = 1f;
    return new_zoomBy;
  }

  /**
   * 变化地图中心
   *
   * @param latLng 目标地图经纬度
   * @param zoom 地图缩放级别
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage newLatLngZoom(LatLng latLng, float zoom) {
    CameraPosition cameraPosition =
        CameraPosition.builder()
            .target(latLng)
            .zoom(zoom)
            .bearing(Float.NaN)
            .tilt(Float.NaN)
            .build();
    return newCameraPosition(cameraPosition);
  }

  /**
   * 根据地图区域变化地图
   *
   * @param bounds 目标地图区域
   * @param padding 内边距
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage newLatLngBounds(LatLngBounds bounds, int padding) {
    LatLngBoundsUpdateMessage new_cbum = new LatLngBoundsUpdateMessage();
    new_cbum.nowType = AbstractCameraUpdateMessage.Type.newLatLngBounds;
    new_cbum.bounds = bounds;
    // One padding value goes to all four sides. For example, padding 20 gives left, right, top and
    // bottom 20 each.
    new_cbum.paddingLeft = padding;
    new_cbum.paddingRight = padding;
    new_cbum.paddingTop = padding;
    new_cbum.paddingBottom = padding;
    return new_cbum;
  }


  /**
   * 缩小地图
   *
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage zoomOut() {
    ZoomByUpdateMessage new_zoomBy = new ZoomByUpdateMessage();
    new_zoomBy.nowType = AbstractCameraUpdateMessage.Type.zoomBy;
    new_zoomBy.amount = -1f;
    return new_zoomBy;
  }

  /**
   * 设置地图倾斜度
   *
   * @param tilt 地图倾斜度(垂直方向视角)
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage tiltTo(float tilt) {
    CameraPositionUpdateMessage new_tilt = new CameraPositionUpdateMessage();
    new_tilt.nowType = AbstractCameraUpdateMessage.Type.newCameraPosition;
    // Like zoomTo and bearingTo, this fills a single field of a newCameraPosition message.
    new_tilt.tilt = tilt;
    return new_tilt;
  }

  /**
   * 设置地图朝向
   *
   * @param bearing 地图的方向(朝向)
   * @return 更新地图数据
   */
  public static AbstractCameraUpdateMessage bearingTo(float bearing) {
    CameraPositionUpdateMessage new_bearing = new CameraPositionUpdateMessage();
    new_bearing.nowType = AbstractCameraUpdateMessage.Type.newCameraPosition;
    new_bearing.bearing = bearing;
    return new_bearing;
  }



}
