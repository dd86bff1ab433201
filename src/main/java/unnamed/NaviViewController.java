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

/**
 * Contract for a navigation screen built on an AMap map, plus optional overlay widgets that the
 * host can swap in.
 */
public abstract interface NaviViewController {
  public ImageOptions getNaviOptions();
  
  /**
   * onCreate through onSaveInstanceState mirror the host Activity or Fragment lifecycle and are
   * meant to be forwarded from those callbacks.
   */
  public abstract void onCreate(Bundle paramBundle);
  
  public abstract void onResume();
  
  public abstract void onPause();
  
  public abstract void onDestroy();
  
  public abstract void onConfigurationChanged(Configuration paramConfiguration);
  
  public abstract void onSaveInstanceState(Bundle paramBundle);
  
  public abstract void setNaviMode(int paramInt);
  
  public abstract void reloadView();
  
  public abstract void setZoomButtonVisible(boolean paramBoolean);
  
  public abstract void setCompassVisible(boolean paramBoolean);
  
  public abstract void refresh();
  
  public abstract boolean isReady();
  
  public abstract boolean isNightMode();
  
  public abstract boolean isExpanded();
  
  public abstract void setAutoZoomEnabled(boolean paramBoolean);
  
  public abstract void zoomOut();
  
  public abstract void zoomIn();
  
  public abstract void attach();
  
  public abstract AMap getMap();
  
  public abstract void setNaviConfig(ImageOptions paramImageOptions);
  
  public abstract double getAnchorX();
  
  public abstract double getAnchorY();
  
  public abstract void setSpeedLimitMode(int paramInt);
  
  public abstract int getSpeedLimitMode();
  
  public abstract void setNaviListener(PlayerControls paramNaviListener);
  
  /**
   * Widget setters let the host supply its own view instances. The matching getters expose the
   * widgets the controller works with.
   */
  public abstract void setDriveWayView(DriveWayView paramDriveWayView);
  
  public abstract void setZoomInIntersectionView(ZoomInIntersectionView paramZoomInIntersectionView);
  
  public abstract void setTrafficButtonView(TrafficButtonView paramTrafficButtonView);
  
  public abstract void setOverviewButtonView(OverviewButtonView paramOverviewButtonView);
  
  public abstract void setZoomButtonView(ZoomButtonView paramZoomButtonView);
  
  public abstract void setTrafficProgressBar(TrafficProgressBar paramTrafficProgressBar);
  
  public abstract void setNextTurnTipView(NextTurnTipView paramNextTurnTipView);
  
  public abstract void setTrafficBarView(TrafficBarView paramTrafficBarView);
  
  public abstract DriveWayView getDriveWayView();
  
  public abstract ZoomInIntersectionView getZoomInIntersectionView();
  
  public abstract TrafficButtonView getTrafficButtonView();
  
  public abstract NextTurnTipView getNextTurnTipView();
  
  public abstract TrafficProgressBar getTrafficProgressBar();
  
  public abstract TrafficBarView getTrafficBarView();
  
  public abstract DirectionView getDirectionView();
  
  public abstract void setDirectionView(DirectionView paramDirectionView);
  
  public abstract void hideAll();
  
  public abstract void setTrafficEnabled(boolean paramBoolean);
  
  public abstract boolean isTrafficEnabled();
  
  public abstract boolean isMapLocked();
  
  public abstract void setMapMode(int paramInt);
  
  public abstract int getMapMode();
  
  public abstract int getLayoutId();
  
  public abstract void setMargins(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  /**
   * Listener setters take AMap listener types directly, so callers bind against the map SDK
   * interfaces.
   */
  public abstract void setOnMarkerClickListener(AMap.OnMarkerClickListener paramOnMarkerClickListener);
  
  public abstract void setOnPolylineClickListener(AMap.OnPolylineClickListener paramOnPolylineClickListener);
  
  public abstract void setOnCameraChangeListener(AMap.OnCameraChangeListener paramOnCameraChangeListener);
  
  public abstract void setOnMapLoadedListener(AMap.OnMapLoadedListener paramOnMapLoadedListener);
  
  public abstract void setOnMapTouchListener(AMap.OnMapTouchListener paramOnMapTouchListener);
}
