package unnamed;

import java.io.IOException;

/**
 * Writes this object to the given {@link Appendable} in JSON format.
 */
public interface JsonWritable extends JsonStreamable {
    /**
     * Writes this object as JSON.
     *
     * @param stringSink the target to append the JSON text to
     * @param config     the formatting options
     * @throws IOException if appending to {@code stringSink} fails
     */
    void writeJSONString(Appendable stringSink, JsonFormatOptions config)
            throws IOException;

}
