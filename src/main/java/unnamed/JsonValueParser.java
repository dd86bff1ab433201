package unnamed;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Reads one animation value of type V from JSON, scaled by the given factor.
 */
public interface JsonValueParser<V> {

    V parse(JsonReader reader, float scale) throws IOException;
}
