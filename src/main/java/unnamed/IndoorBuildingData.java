/*
 * Extends the map library's indoor building info with public, mutable display fields; anchor
 * starts null and the rest take Java defaults.
 */
package unnamed;

import android.graphics.Point;

import com.amap.api.maps.model.IndoorBuildingInfo;

public final class IndoorBuildingData extends IndoorBuildingInfo {

    public Point anchor = null;

    public String summary;

    public String title;

    public String subtitle;

    public String[] labels;

    public int level;

    public int count;

    public int[] flags;

}
