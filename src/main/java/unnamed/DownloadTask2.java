/*
 * Mutable holder for one download's url, title, local path, integer progress and string state.
 * state starts at STATUS_INIT, and the STATUS_ constants name the states, though setState stores
 * any string it is given.
 */
package unnamed;

public class DownloadTask2 {
    private String url;
    private String title;
    private String path;
    private int progress;
    /**
     * This forward reference is legal because STATUS_INIT is a compile-time String constant.
     */
    private String state = STATUS_INIT;

    public static final String STATUS_INIT = "init";
    public static final String STATUS_PLAY_READY = "play_ready";
    public static final String STATUS_PLAYING = "play_ing";
    public static final String STATUS_PLAY_COMPLETE = "play_complete";
    public static final String STATUS_DOWNLOADING = "download_ing";

    public String getUrl() {
        return this.url;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return this.state;
    }
}
