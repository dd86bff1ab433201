/* Stand-in for the Huawei HMS Scan Kit (not served): there is no scanner here, so scanning never starts and no result comes back. */
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class HmsScan implements Parcelable {

    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalValue);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in.readString());
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
