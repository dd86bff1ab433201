package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class EmojiGroup implements Serializable {

    private String uuid;
    private String name;
    private String description;
    private String advertisement;
    private String surface;
    private String path;
    private String thumbnail;
    private String sha1;
    private int size;
    private int count;
    private int type;
    private String updatedAt;
    private int lastChildIndex;
    private boolean lastGroup;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(String advertisement) {
        this.advertisement = advertisement;
    }

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getLastChildIndex() {
        return lastChildIndex;
    }

    public void setLastChildIndex(int lastChildIndex) {
        this.lastChildIndex = lastChildIndex;
    }

    public boolean isLastGroup() {
        return lastGroup;
    }

    public void setLastGroup(boolean lastGroup) {
        this.lastGroup = lastGroup;
    }
}
