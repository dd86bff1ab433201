/*
 * JSON array that tracks a weight. It starts at 2, adds the weights of nested WeightedJson values
 * passed to put, then adds length minus one, so two plain elements give 3.
 */
package unnamed;

import org.json.JSONArray;

public class WeightedJsonArray extends JSONArray implements WeightedJson {
    private int weight = 2;

    @Override
    public int getWeight() {
        int length = this.length();
        return weight + (length - 1);
    }

    @Override
    public JSONArray put(Object value) {
        if (value instanceof WeightedJson) {
            weight += ((WeightedJson)value).getWeight();
        }
        return super.put(value);
    }
}
