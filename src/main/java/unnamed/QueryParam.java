package unnamed;

/**
 * One name and value of a request's query string.
 */
public class QueryParam {
    private final String key;
    private final String value;

    public QueryParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
