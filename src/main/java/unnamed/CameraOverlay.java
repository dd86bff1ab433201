/*
 * Places camera points on an AMap map and keeps them in step with the latest list passed to draw2.
 * Each new camera gets a centered plain marker and, depending on its type, a side marker that
 * shows a type icon or a count badge; new cameras alternate between the left and right of their
 * point. Markers are tracked under a longitude-type-latitude key, so a camera seen again is only
 * updated, and keys missing from the latest list lose their markers. setVisible2 changes the
 * visibility of existing markers and of those draw2 creates later, but it will not show them while
 * setEnabled(false) is in effect.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.col.n3.i1;
import com.amap.api.col.n3.s0;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CameraOverlay {

    /**
     * Used only to build the count TextView in draw2; all resources are read through AppContext
     * instead.
     */
    private Context mContext;
    /**
     * Icon of the centered marker that every drawn camera gets, whatever its type.
     */
    private BitmapDescriptor plainIcon = null;

    /**
     * Each type has two icons: the plain-named one goes on side markers placed with didAlternate
     * true, and the Alt one on the others.
     */
    private BitmapDescriptor typeFourIcon = null;
    private BitmapDescriptor typeFourAltIcon = null;


    private BitmapDescriptor typeOneIcon = null;
    private BitmapDescriptor typeOneAltIcon = null;
    private BitmapDescriptor typeFiveAltIcon = null;
    private BitmapDescriptor typeFiveIcon = null;
    private BitmapDescriptor typeTwoAltIcon = null;
    private BitmapDescriptor typeTwoIcon = null;

    /**
     * Backgrounds for the type 0 count badge; countBackgroundAlt is used when didAlternate is
     * true, the reverse of the icon naming.
     */
    private Bitmap countBackground = null;
    private Bitmap countBackgroundAlt = null;

    /**
     * Maps a camera key (longitude-type-latitude) to its markers: the centered plain marker first,
     * then the side marker if there is one.
     */
    private Map<String, List<Marker>> markersByKey = new HashMap<String, List<Marker>>();

    /**
     * Flips each time draw2 creates a new camera, and keeps its state between calls, so
     * consecutive new cameras sit on opposite sides.
     */
    private boolean alternate = false;
    /**
     * Applied to markers as draw2 creates them, and updated by setVisible2.
     */
    private boolean visible = true;
    /**
     * When false, setVisible2 can hide markers but not show them.
     */
    boolean enabled = true;

    /**
     * Removes all markers from the map and drops the eight type icons; plainIcon and the two count
     * backgrounds are kept.
     */
    public void recycle() {
        try {
            if (this.markersByKey != null) {
                clearMarkers();
                this.markersByKey.clear();
            }

            if (typeFourIcon != null) {
                typeFourIcon = null;
            }
            if (typeFourAltIcon != null) {
                typeFourAltIcon = null;
            }


            if (typeOneIcon != null) {
                typeOneIcon = null;
            }
            if (typeOneAltIcon != null) {
                typeOneAltIcon = null;
            }
            if (typeFiveAltIcon != null) {
                typeFiveAltIcon = null;
            }
            if (typeFiveIcon != null) {
                typeFiveIcon = null;
            }
            if (typeTwoAltIcon != null) {
                typeTwoAltIcon = null;
            }
            if (typeTwoIcon != null) {
                typeTwoIcon = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * 添加一个摄像头组件
     *
     * @param context
     */
    public CameraOverlay(Context context) {
        // Icons are decoded by resource id from AppContext resources, not from the passed context,
        // which is kept only for building views.
        try {
            this.plainIcon = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(AppContext.getResources(), 2130837545));

            this.typeFourIcon= BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(AppContext.getResources(), 2130837570));
            this.typeFourAltIcon= BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(AppContext.getResources(), 2130837571));

            this.typeOneIcon = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(AppContext.getResources(), 2130837572));
            this.typeOneAltIcon = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(AppContext.getResources(), 2130837573));
            this.typeFiveIcon = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(AppContext.getResources(), 2130837574));
            this.typeFiveAltIcon = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(AppContext.getResources(), 2130837575));
            this.typeTwoIcon = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(AppContext.getResources(), 2130837576));
            this.typeTwoAltIcon = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(AppContext.getResources(), 2130837577));
            this.countBackground = BitmapFactory
                    .decodeResource(AppContext.getResources(), 2130837579);
            this.countBackgroundAlt = BitmapFactory
                    .decodeResource(AppContext.getResources(), 2130837578);

            mContext = context;
        } catch (Throwable e) {
            s0.p(e);
            i1.s(e, "CameraOverlay", "CameraOverlay()");
        }
    }

    /**
     * A null argument keeps the current icon; orange replaces typeFourIcon and green replaces
     * typeFourAltIcon.
     */
    public void setTypeFourIcons(Bitmap orange, Bitmap green) {
        try {
            if (orange != null) {
                this.typeFourIcon = BitmapDescriptorFactory.fromBitmap(orange);
            }
            if (green != null) {
                this.typeFourAltIcon = BitmapDescriptorFactory.fromBitmap(green);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 向外提供接口设置摄像头点icon
     * @param plainIcon
     */
    public void setPlainIcon(Bitmap plainIcon) {
    	try{
    		if (plainIcon != null){
    			this.plainIcon = BitmapDescriptorFactory.fromBitmap(plainIcon);
    		}
		}catch (Throwable e) {
			e.printStackTrace();
		}
    }

    /**
     * 第一种摄像头icon设置
     * @param typeOneIcon
     * @param typeOneAltIcon
     */
    public void setTypeOneIcons(Bitmap typeOneIcon,Bitmap typeOneAltIcon){
        // A null argument keeps the current icon; unlike setTypeTwoIcons there is no try/catch
        // here, so a failing conversion reaches the caller.
        if(typeOneIcon != null){
            this.typeOneIcon = BitmapDescriptorFactory.fromBitmap(typeOneIcon);
        }
        if(typeOneAltIcon != null){
            this.typeOneAltIcon = BitmapDescriptorFactory.fromBitmap(typeOneAltIcon);
        }
    }

    /**
     * 第五种摄像头icon设置
     * @param typeFiveIcon
     * @param typeFiveAltIcon
     */
    public void setTypeFiveIcons(Bitmap typeFiveIcon,Bitmap typeFiveAltIcon){
        // Same rule as setTypeOneIcons: null keeps the current icon, and exceptions are not
        // caught.
        if(typeFiveIcon != null){
            this.typeFiveIcon = BitmapDescriptorFactory.fromBitmap(typeFiveIcon);
        }
        if(typeFiveAltIcon != null){
            this.typeFiveAltIcon = BitmapDescriptorFactory.fromBitmap(typeFiveAltIcon);
        }
    }

    /**
     * 第二种摄像头icon设置
     * @param typeTwoIcon
     * @param typeTwoAltIcon
     */
    public void setTypeTwoIcons(Bitmap typeTwoIcon,Bitmap typeTwoAltIcon){
        try{
            if(typeTwoIcon != null){
                this.typeTwoIcon = BitmapDescriptorFactory.fromBitmap(typeTwoIcon);
            }
            if(typeTwoAltIcon != null){
                this.typeTwoAltIcon = BitmapDescriptorFactory.fromBitmap(typeTwoAltIcon);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * 向地图添加一组摄像头信息覆盖物
     *
     * @param amap
     * @param info
     *            摄像头信息
     */
    public void draw2(AMap amap, CameraInfo info[]) {
        // Runs two passes: the first adds markers for cameras that are not yet tracked, and the
        // second removes tracked cameras that are absent from info. A null or empty info skips the
        // first pass, so the second removes every marker.
        try {

            int i = 0;
            while (info != null && i < info.length) {
                CameraInfo coord = info[i];

                // Checked only inside the loop: a null map ends the call before the removal pass,
                // but a null or empty info never reaches this check.
                if (amap == null) {
                    return;
                }

                // Example: longitude 116.4, type 2 and latitude 39.9 give "116.4-2-39.9". The key
                // uses the type as given, before the 0-to-3 remap below, and the removal pass
                // builds it the same way.
                String key = coord.getLongitude() + "-" + coord.getType() + "-" + coord.getLatitude();
                // A camera already on the map only gets update(); its markers, including any count
                // badge, are not rebuilt.
                if (markersByKey.keySet().contains(key)) {
                    coord.update();
                } else {

                    int mCount=0;
                    boolean didAlternate = false;
                    // On a fresh overlay the first new camera turns alternate from false to true,
                    // so its didAlternate is true; the next new camera sets alternate back to
                    // false, with didAlternate false.
                    if (alternate) {
                        alternate = false;
                    } else {
                        alternate = true;
                        didAlternate = true;
                    }
                    List<Marker> metaMarkers = new ArrayList<Marker>();

                    int type = coord.getType();

                    // 根据新的点信息创建摄像头点
                    Marker plainMarker = amap.addMarker(new MarkerOptions().position(
                            new LatLng(coord.getLatitude(), coord.getLongitude())).anchor(0.5f, 0.5f).icon(plainIcon));
                    // Every new camera gets this centered marker, including types outside 0 to 5,
                    // which add nothing else.
                    plainMarker.setVisible(visible);
                    metaMarkers.add(plainMarker);

                    // update() runs before getCount() is read below.
                    coord.update();

                    // A type 0 camera with count 0 gets no badge: it is drawn as type 3, which
                    // shares the type 1 icons.
                    if(type == 0 && coord.getCount() ==0){
                        type =3;
                    }

                    // Side markers anchor at x 1.0 when didAlternate is true, so the icon ends at
                    // the point, and at x 0.0 otherwise, so the icon starts at it; both use y 0.7.
                    switch (type) {
                        case 0:


                            TextView textView=new TextView(mContext);
                            textView.setTextColor(Color.BLACK);
                            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                            mCount = coord.getCount();
                            int paddingy=0;
                            int paddingRight=0;
                            // Counts above 99 use 17dip text with top padding s0.b(mContext,10);
                            // smaller counts use 20dip with s0.b(mContext,8). Example: 120 takes
                            // the first branch and 99 takes the second.
                            if (mCount>99){
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                                paddingy= s0.b(mContext,10);
                            }else{
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                                paddingy= s0.b(mContext,8);
                            }
                            int paddingX=0;
                            // The 3-unit side padding goes on the right for badges placed left of
                            // the point and on the left for badges placed right of it.
                            if (didAlternate){
                                paddingRight= s0.b(mContext,3);
                            }else{
                                paddingX= s0.b(mContext,3);
                            }
                            textView.setPadding(paddingX,paddingy,paddingRight,0);
                            textView.setText(String.valueOf(mCount));
                            Bitmap bitmap;
                            if (didAlternate){
                                bitmap=countBackgroundAlt;
                            }else {
                                bitmap=countBackground;
                            }
                            Drawable drawable = new BitmapDrawable(AppContext.getResources(), bitmap);
                            textView.setBackground(drawable);
                            // The badge is rendered from the TextView into a new descriptor for
                            // each camera, because each badge shows a different number.
                            BitmapDescriptor bd = BitmapDescriptorFactory.fromView(textView);


                            Marker countMarker = amap.addMarker(new MarkerOptions().position(
                                    new LatLng(coord.getLatitude(), coord.getLongitude())).anchor(didAlternate ? 1.0f : 0.0f, 0.7f)
                                    .icon(bd));

                            countMarker.setVisible(visible);
                            metaMarkers.add(countMarker);
                            break;

                        case 2:
                            Marker typeTwoMarker = amap.addMarker(new MarkerOptions().position(
                                    new LatLng(coord.getLatitude(), coord.getLongitude())).anchor(didAlternate ? 1.0f : 0.0f, 0.7f)
                                    .icon( didAlternate ? typeTwoIcon : typeTwoAltIcon));

                            typeTwoMarker.setVisible(visible);
                            metaMarkers.add(typeTwoMarker);
                            break;
                        case 1:
                        case 3:
                            Marker typeOneMarker = amap.addMarker(new MarkerOptions().position(
                                    new LatLng(coord.getLatitude(), coord.getLongitude())).anchor(didAlternate ? 1.0f : 0.0f, 0.7f)
                                    .icon( didAlternate ? typeOneIcon : typeOneAltIcon));

                            typeOneMarker.setVisible(visible);
                            metaMarkers.add(typeOneMarker);
                            break;
                        case 4:
                            Marker typeFourMarker = amap.addMarker(new MarkerOptions().position(
                                    new LatLng(coord.getLatitude(), coord.getLongitude())).anchor(didAlternate ? 1.0f : 0.0f, 0.7f)
                                    .icon(didAlternate ? typeFourIcon : typeFourAltIcon));

                            typeFourMarker.setVisible(visible);
                            metaMarkers.add(typeFourMarker);
                            break;
                        case 5:
                            Marker typeFiveMarker = amap.addMarker(new MarkerOptions().position(
                                    new LatLng(coord.getLatitude(), coord.getLongitude())).anchor(didAlternate ? 1.0f : 0.0f, 0.7f)
                                    .icon( didAlternate ? typeFiveIcon : typeFiveAltIcon));

                            typeFiveMarker.setVisible(visible);
                            metaMarkers.add(typeFiveMarker);
                        // Types other than 0 to 5 fall through to here and keep only the plain
                        // marker.
                        default:
                            break;
                    }

                    // The list is stored only after all of this camera's markers have been added.
                    markersByKey.put(key, metaMarkers);
                }
                i++;
            }

            if (markersByKey != null) {
                List<String> backgroundsToBeRemoved = new ArrayList<String>();

                // Each tracked key is compared with every key in info, so this pass costs the
                // number of entries times the length of info.
                for (Map.Entry<String, List<Marker>> entry : markersByKey.entrySet()) {
                    boolean keep = false;
                    int j = 0;
                    while (info != null && j < info.length) {
                        CameraInfo coord = info[j];
                        String key = coord.getLongitude() + "-" + coord.getType() + "-" + coord.getLatitude();
                        if (key.equals(entry.getKey())) {
                            keep = true;
                        }
                        j++;
                    }

                    if (!keep) {
                        List<Marker> markers = entry.getValue();
                        // Keys are collected here and removed after the loop, because removing
                        // from markersByKey while iterating its entrySet would throw
                        // ConcurrentModificationException.
                        backgroundsToBeRemoved.add(entry.getKey());
                        for (int bi = 0; bi < markers.size(); bi++) {
                            markers.get(bi).remove();
                        }
                        markers.clear();
                    }
                }

                for (int bri = 0; bri < backgroundsToBeRemoved.size(); bri++) {
                    markersByKey.remove(backgroundsToBeRemoved.get(bri));
                }
            }
        } catch (Throwable e) {
            s0.p(e);
            i1.s(e, "CameraOverlay", "draw(AMap aMap, LatLng latLng)");
        }
    }

    /**
     * 删除所有摄像头覆盖物
     */
    public void clearMarkers() {
        // Removes every marker from the map and empties the tracking map; alternate is not reset,
        // so the next new camera continues from the current side.
        try {
            if (this.markersByKey != null) {
                for (Map.Entry<String, List<Marker>> entry : this.markersByKey.entrySet()) {
                    List<Marker> markers = entry.getValue();

                    for (int ii = 0; ii < markers.size(); ii++) {
                        markers.get(ii).remove();
                    }
                    markers.clear();
                }
                this.markersByKey.clear();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置摄像头覆盖物的隐藏和显示
     *
     * @param visible
     *            true表示显示，false表示隐藏
     */
    public void setVisible2(boolean visible) {
        // A disabled overlay can still be hidden but not shown; a refused call also leaves the
        // stored visible flag as it was.
        if (enabled == false && visible == true) {
            return;
        }
        // Stored before the loop so that markers draw2 creates later get the same visibility.
        this.visible = visible;

        try {
            if (this.markersByKey != null) {
                for (Map.Entry<String, List<Marker>> entry : this.markersByKey.entrySet()) {
                    List<Marker> markers = entry.getValue();
                    for (int ii = 0; ii < markers.size(); ii++) {
                        markers.get(ii).setVisible(visible);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag; existing markers keep their visibility until setVisible2 is called.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
