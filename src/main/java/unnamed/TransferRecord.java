/*
 * Holds one transfer measurement: weight, cost, size, creation time, and the simple class name of
 * an optional exception. It converts to and from a JSONObject with short keys.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferRecord {

    private int weight;
    private long cost;
    private long size;
    private long timestamp;
    private String exceptionType;

    public TransferRecord() {
        this(0, 0, 0, null);
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Overwrites this instance and returns it. "cost", "size", "ts" and "wt" are required and
     * throw JSONException if missing, while "expt" falls back to an empty string.
     */
    public TransferRecord fromJson(JSONObject json) throws JSONException {

        cost = json.getLong("cost");
        size = json.getLong("size");
        timestamp = json.getLong("ts");
        weight = json.getInt("wt");
        exceptionType = json.optString("expt");

        return this;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("cost", cost);
        json.put("size", size);
        json.put("ts", timestamp);
        json.put("wt", weight);
        // A null exceptionType removes the "expt" key rather than storing a null value.
        json.put("expt",exceptionType);
        return json;
    }

    public TransferRecord(int weight, long cost, long size, Exception e) {
        this.weight = weight;
        this.cost = cost;
        this.size = size;
        // Every constructed record, the default one included, is stamped with the current time.
        this.timestamp = System.currentTimeMillis();
        if(e!=null){
            exceptionType = e.getClass().getSimpleName();
        }
    }
}
