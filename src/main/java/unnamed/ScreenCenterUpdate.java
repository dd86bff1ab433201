/*
 * A camera update that moves the map's geographic center to the midpoint of the inherited xPixel,
 * yPixel, width and height rectangle, converted through screenToP20Point; merging with another
 * update does nothing.
 */
package unnamed;

import android.graphics.Point;

import com.autonavi.amap.api.mapcore.IGLMapState;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;

public final class ScreenCenterUpdate extends AbstractCameraUpdateMessage {


	@Override
	public final void runCameraUpdate(IGLMapState mapState) {
		float x = xPixel + (float) width / 2;
		float y = yPixel + (float) height / 2;
		Point point = new Point();
		mapState.screenToP20Point((int) x, (int) y,
				point);

// 地图的中心点
		mapState.setMapGeoCenter(point.x, point.y);
	}

	@Override
	public final void mergeCameraUpdateDelegate(AbstractCameraUpdateMessage cameraUpdateMessage) {
	}

}
