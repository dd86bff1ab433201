/*
 * Mutable record holding a title, description, label, index and timestamp, with plain getters and
 * setters and no validation. Every value is stored and returned exactly as given.
 */
package unnamed;

//数据模型
public class ItemData {
    private String title;
    private String description;
    private String label;
    /**
     * Until set, index and timestamp stay 0 and the string fields stay null.
     */
    private int index;
    private long timestamp;


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
