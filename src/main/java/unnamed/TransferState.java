/*
 * Mutable bean with a getter and setter for each of its nine fields. No setter validates or
 * transforms its value, and each getter returns exactly what the matching setter last stored.
 * Unset fields keep Java defaults: zero for the numeric fields, false for enabled and null for
 * title and url.
 */
package unnamed;

public class TransferState {
    private int index;
    private String title;
    private boolean enabled;
    private String url;
    private int count;
    private int limit;
    private long updatedAt;
    /**
     * duration, offset and updatedAt are long while index, count and limit are int. This class
     * fixes no units for any of them.
     */
    private long duration;
    private long offset;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public long getOffset() {
        return offset;
    }

    public String getUrl() {
        return url;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
