// Stand-in for ExploreResultObject of the Tencent map SDK's place search (not in the served
// 4.3.9.9): the places found around a point.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class ExploreResultObject extends BaseObject {
    public List<SearchResultData> data;

    public static final class SearchResultData {
        public String title;
        public String address;
        public LatLng latLng;
    }
}
