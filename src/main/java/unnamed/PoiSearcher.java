/*
 * Searches points of interest for the given category ids, returning them keyed by string.
 */
package unnamed;

import com.amap.api.navi.model.search.PoiItem;

import java.util.Map;

public interface PoiSearcher {
    Map<String, PoiItem> search(StringListHolder categoryIds) throws com.amap.api.col.n3.jz;
}
