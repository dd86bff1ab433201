// Stand-in for MyLocationConfig of the Tencent map SDK (not in the served 4.3.9.9): it holds the
// location source that the map's my-location layer reads from.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.LocationSource;

public final class MyLocationConfig {
    private final LocationSource locationSource;

    private MyLocationConfig(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public LocationSource getLocationSource() {
        return locationSource;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private LocationSource locationSource;

        public Builder setLocationSource(LocationSource locationSource) {
            this.locationSource = locationSource;
            return this;
        }

        public MyLocationConfig build() {
            return new MyLocationConfig(locationSource);
        }
    }
}
