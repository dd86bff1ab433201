/*
 * Mutable holder for a video's URL, title, description, quality, coordinates, mute flag and retry
 * count, with plain getters and setters that check no values.
 */
package unnamed;

public class VideoMetadata {

    private String url;
    private String title;
    private String description;
    /**
     * Any int is accepted; nothing here limits the range.
     */
    private int quality;
    /**
     * Latitude and longitude default to 0.0, so an unset position reads the same as the point 0,
     * 0.
     */
    private double latitude;
    private double longitude;
    private boolean muted;
    /**
     * Starts at 0 and changes only through setRetryCount; nothing here increments it.
     */
    private int retryCount;

    public int getQuality() {
        return quality;
    }
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
