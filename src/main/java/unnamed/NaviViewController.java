/*
 * Contract for a controller of an AMap navigation screen. It takes the host's lifecycle callbacks
 * and switches map, navigation and speed-limit modes. It toggles traffic, zoom, compass and night
 * display, holds navigation widgets such as the lane, intersection and traffic views, and forwards
 * map event listeners.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.navi.view.DirectionView;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.OverviewButtonView;
import com.amap.api.navi.view.TrafficBarView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.TrafficProgressBar;
import com.amap.api.navi.view.ZoomButtonView;
import com.amap.api.navi.view.ZoomInIntersectionView;

public abstract interface NaviViewController {
  /**
   * Returns the controller's ImageOptions configuration; setNaviConfig takes the same type.
   */
  public ImageOptions getNaviOptions();
  
  /**
   * These lifecycle methods share the names and arguments of the Android Activity callbacks, so a
   * host can forward each callback one to one.
   */
  public abstract void onCreate(Bundle savedInstanceState);
  
  public abstract void onResume();
  
  public abstract void onPause();
  
  public abstract void onDestroy();
  
  public abstract void onConfigurationChanged(Configuration newConfig);
  
  public abstract void onSaveInstanceState(Bundle outState);
  
  /**
   * Navigation, speed-limit and map modes are plain int codes; speed-limit and map modes can be
   * read back, but navigation mode can only be set.
   */
  public abstract void setNaviMode(int naviMode);
  
  public abstract void reloadView();
  
  public abstract void setZoomButtonVisible(boolean visible);
  
  public abstract void setCompassVisible(boolean visible);
  
  public abstract void refresh();
  
  public abstract boolean isReady();
  
  public abstract boolean isNightMode();
  
  public abstract boolean isExpanded();
  
  public abstract void setAutoZoomEnabled(boolean enabled);
  
  public abstract void zoomOut();
  
  public abstract void zoomIn();
  
  public abstract void attach();
  
  /**
   * Exposes the underlying AMap so callers can reach map features this interface does not wrap.
   */
  public abstract AMap getMap();
  
  public abstract void setNaviConfig(ImageOptions options);
  
  public abstract double getAnchorX();
  
  public abstract double getAnchorY();
  
  public abstract void setSpeedLimitMode(int speedLimitMode);
  
  public abstract int getSpeedLimitMode();
  
  public abstract void setNaviListener(PlayerControls listener);
  
  /**
   * Widget setters and getters pair up by type, except OverviewButtonView and ZoomButtonView,
   * which have a setter only.
   */
  public abstract void setDriveWayView(DriveWayView view);
  
  public abstract void setZoomInIntersectionView(ZoomInIntersectionView view);
  
  public abstract void setTrafficButtonView(TrafficButtonView view);
  
  public abstract void setOverviewButtonView(OverviewButtonView view);
  
  public abstract void setZoomButtonView(ZoomButtonView view);
  
  public abstract void setTrafficProgressBar(TrafficProgressBar view);
  
  public abstract void setNextTurnTipView(NextTurnTipView view);
  
  public abstract void setTrafficBarView(TrafficBarView view);
  
  public abstract DriveWayView getDriveWayView();
  
  public abstract ZoomInIntersectionView getZoomInIntersectionView();
  
  public abstract TrafficButtonView getTrafficButtonView();
  
  public abstract NextTurnTipView getNextTurnTipView();
  
  public abstract TrafficProgressBar getTrafficProgressBar();
  
  public abstract TrafficBarView getTrafficBarView();
  
  public abstract DirectionView getDirectionView();
  
  public abstract void setDirectionView(DirectionView view);
  
  public abstract void hideAll();
  
  /**
   * Traffic display can be read back through isTrafficEnabled; zoom-button and compass visibility
   * have setters only.
   */
  public abstract void setTrafficEnabled(boolean enabled);
  
  public abstract boolean isTrafficEnabled();
  
  public abstract boolean isMapLocked();
  
  public abstract void setMapMode(int mapMode);
  
  public abstract int getMapMode();
  
  public abstract int getLayoutId();
  
  public abstract void setMargins(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  /**
   * Each listener setter takes one of AMap's own callback interfaces, so handlers keep the AMap
   * signatures.
   */
  public abstract void setOnMarkerClickListener(AMap.OnMarkerClickListener listener);
  
  public abstract void setOnPolylineClickListener(AMap.OnPolylineClickListener listener);
  
  public abstract void setOnCameraChangeListener(AMap.OnCameraChangeListener listener);
  
  public abstract void setOnMapLoadedListener(AMap.OnMapLoadedListener listener);
  
  public abstract void setOnMapTouchListener(AMap.OnMapTouchListener listener);
}
