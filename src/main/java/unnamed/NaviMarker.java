/*
 * Holds the display data for one navigation map marker: a position, an icon, a title that defaults
 * to empty and a rotation that defaults to 0, each read and set through plain accessors.
 */
package unnamed;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.navi.model.NaviLatLng;

public class NaviMarker {
	
private NaviLatLng position;
	
	private BitmapDescriptor icon;
	
	private String title = "";
	
	private float rotation = 0;
	
	public NaviMarker(){
		
	}
	
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public NaviLatLng getPosition() {
		return position;
	}
	
	public String getTitle() {
		return title;
	}
	
	public float getRotation() {
		return rotation;
	}
	
	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
	
	/**
	 * Equality and hashCode defer to Object, so two markers match only when they are the same
	 * instance.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	public void setPosition(NaviLatLng position) {
		this.position = position;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
