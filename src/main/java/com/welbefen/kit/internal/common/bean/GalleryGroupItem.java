/*
 * Describes one gallery group: id, name, thumbnail path, picture count, latest date added, a
 * numeric ID and a media type. The media type takes one of three int constants and defaults to
 * all.
 */
package com.welbefen.kit.internal.common.bean;

public class GalleryGroupItem {

    /**
     * The three media type codes are 0, 1 and 2; no other values are defined here.
     */
    public static final int MEDIA_TYPE_ALL = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;

    private String groupID;
    private String groupThumbnailPath;
    private String name;
    private int groupPictureCount;
    /**
     * Stored as an int, so values beyond the int range cannot be held.
     */
    private int latestDateAdded;
    /**
     * Separate from the string groupID; the two are not linked.
     */
    private int ID;

    /**
     * Starts at MEDIA_TYPE_ALL (0), so a group reads as all media until set.
     */
    private int mediaType = MEDIA_TYPE_ALL;

    public String getGroupID() {

        return this.groupID;
    }

    public int getGroupPictureCount() {

        return this.groupPictureCount;
    }

    public String getGroupThumbnailPath() {

        return this.groupThumbnailPath;
    }

    public int getID() {

        return this.ID;
    }

    public int getLatestDateAdded() {

        return this.latestDateAdded;
    }

    public int getMediaType() {

        return this.mediaType;
    }

    public String getName() {

        return this.name;
    }

    public void setGroupID(String groupID) {

        this.groupID = groupID;
    }

    public void setGroupPictureCount(int groupPictureCount) {

        this.groupPictureCount = groupPictureCount;
    }

    public void setGroupThumbnailPath(String groupThumbnailPath) {

        this.groupThumbnailPath = groupThumbnailPath;
    }

    public void setID(int ID) {

        this.ID = ID;
    }

    public void setLatestDateAdded(int latestDateAdded) {

        this.latestDateAdded = latestDateAdded;
    }

    /**
     * Accepts any int, including values outside the three constants.
     */
    public void setMediaType(int mediaType) {

        this.mediaType = mediaType;
    }

    public void setName(String name) {

        this.name = name;
    }

}
