package unnamed;

/**
 * The JSON data a page is first rendered with.
 */
public class RenderInitData {
    private final String json;

    public RenderInitData(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
