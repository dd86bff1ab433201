/*
 * Reads a React Native bridge map entry as text. It gives null for a missing key and for any type
 * other than boolean, number or string.
 */
package unnamed;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class ReadableMapUtils {

    public static String getValueAsString(ReadableMap map , String key){
        if(!map.hasKey(key)){
            return null;
        }
        ReadableType type = map.getType(key);
        switch (type) {
            case Boolean:
                return String.valueOf(map.getBoolean(key));
            case Number:
                // Numbers are read as doubles, so 3 becomes "3.0".
                return String.valueOf(map.getDouble(key));
            case String:
                return map.getString(key);
            default:
                return null;
        }
    }
}
