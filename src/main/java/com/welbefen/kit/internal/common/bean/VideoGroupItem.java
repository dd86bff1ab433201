/*
 * Mutable holder for one media group: a string group key, a display name, a count, a thumbnail
 * path, a numeric ID and a latestDateAdded int, each passed through a plain getter and setter with
 * no checks.
 */
package com.welbefen.kit.internal.common.bean;

public class VideoGroupItem {

	private String groupID;
	private String name;
	private int groupPictureCount;
	private String groupThumbnailPath;
	private int ID;
	/**
	 * Kept as an int, not a long, so any value set here must fit in 32 bits.
	 */
	private int latestDateAdded;

	public String getGroupID() {
		return groupID;
	}

	public int getGroupPictureCount() {
		return groupPictureCount;
	}

	public String getGroupThumbnailPath() {
		return groupThumbnailPath;
	}

	public int getID() {
		return ID;
	}

	public int getLatestDateAdded() {
		return latestDateAdded;
	}

	public String getName() {
		return name;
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

	public void setID(int iD) {
		ID = iD;
	}

	public void setLatestDateAdded(int latestDateAdded) {
		this.latestDateAdded = latestDateAdded;
	}

	public void setName(String name) {
		this.name = name;
	}
}
