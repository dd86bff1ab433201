// Stand-in for ExploreParam of the Tencent map SDK's place search (not in the served 4.3.9.9): it
// holds the parameters of a search for places around a point.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class ExploreParam {
    private final Nearby nearby;
    private Policy policy;
    private int pageIndex;
    private int pageSize;
    private boolean orderby;

    public ExploreParam(Nearby nearby) {
        this.nearby = nearby;
    }

    public ExploreParam policy(Policy policy) {
        this.policy = policy;
        return this;
    }

    public ExploreParam pageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public ExploreParam pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public ExploreParam orderby(boolean orderby) {
        this.orderby = orderby;
        return this;
    }

    public enum Policy {
        DEFAULT
    }

    /** The point and the radius in metres to search around. */
    public static class Nearby {
        private final LatLng point;
        private final int radius;

        public Nearby(LatLng point, int radius) {
            this.point = point;
            this.radius = radius;
        }
    }
}
