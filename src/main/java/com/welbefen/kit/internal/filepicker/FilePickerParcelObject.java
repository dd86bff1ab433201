/*
 * Carries file-picker state (selected, excluded and named paths, extensions, per-item checked and
 * expanded flags, a count, a title and a timestamp) between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order. Any field added, removed or reordered
 * must therefore change both methods together. The public constructor keeps the caller's lists and
 * arrays by reference instead of copying them.
 */
package com.welbefen.kit.internal.filepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilePickerParcelObject implements Parcelable {

    /**
     * Android finds this static field by name to rebuild instances; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<FilePickerParcelObject> CREATOR = new Parcelable.Creator<FilePickerParcelObject>() {
        public FilePickerParcelObject createFromParcel(Parcel source) {
            return new FilePickerParcelObject(source);
        }

        public FilePickerParcelObject[] newArray(int size) {
            return new FilePickerParcelObject[size];
        }
    };

    public List<String> selectedPaths;

    public List<String> displayNames;
    public List<String> fileExtensions;
    public List<String> excludedPaths;
    public int selectedCount;

    // 选中状态数组
    public boolean[] checkedStates;
    public boolean[] expandedStates;

    public String title;

    public long timestamp;

    public FilePickerParcelObject(List<String> selectedPaths, List<String> displayNames, List<String> fileExtensions,
                                  List<String> excludedPaths, boolean[] checkedStates, boolean[] expandedStates,
                                  int selectedCount, String title, long timestamp) {
        this.selectedPaths = new ArrayList<String>();
        this.selectedPaths = selectedPaths;
        this.displayNames = displayNames;
        this.fileExtensions = fileExtensions;
        this.excludedPaths = excludedPaths;
        this.checkedStates = checkedStates;
        this.expandedStates = expandedStates;
        this.selectedCount = selectedCount;
        this.title = title;
        this.timestamp = timestamp;
    }

    /**
     * The four lists are created before reading because readStringList fills an existing list
     * instead of returning one; the defaults set for selectedCount and the arrays are replaced by
     * the reads that follow.
     */
    private FilePickerParcelObject(Parcel parcel) {
        this.selectedPaths = new ArrayList<String>();
        this.displayNames = new ArrayList<String>();
        this.fileExtensions = new ArrayList<String>();
        this.excludedPaths = new ArrayList<String>();
        this.selectedCount = 0;
        this.checkedStates = null;
        this.expandedStates = null;
        parcel.readStringList(this.selectedPaths);
        parcel.readStringList(this.displayNames);
        parcel.readStringList(this.fileExtensions);
        parcel.readStringList(this.excludedPaths);
        this.selectedCount = parcel.readInt();
        // createBooleanArray gives back null when writeToParcel wrote a null array, so both flag
        // arrays can be null after unparcelling.
        this.checkedStates = parcel.createBooleanArray();
        this.expandedStates = parcel.createBooleanArray();
        this.title = parcel.readString();
        this.timestamp = parcel.readLong();
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {

        dest.writeStringList(this.selectedPaths);
        dest.writeStringList(this.displayNames);
        dest.writeStringList(this.fileExtensions);
        dest.writeStringList(this.excludedPaths);
        dest.writeInt(this.selectedCount);
        dest.writeBooleanArray(this.checkedStates);
        dest.writeBooleanArray(this.expandedStates);
        dest.writeString(this.title);
        dest.writeLong(this.timestamp);
    }
}
