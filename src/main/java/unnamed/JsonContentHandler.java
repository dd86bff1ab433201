/*
 * Callback contract for a streaming JSON parser: startJson and endJson bracket a whole text, while
 * the object, array, entry and primitive calls report its structure as it is read. Every callback
 * may throw the parser's ParseException or IOException.
 */
package unnamed;

import java.io.IOException;

import net.minidev.json.parser.ParseException;

/**
 * Receives the events fired while a JSON text is parsed.
 */
public interface JsonContentHandler
{
    public void startJson() throws ParseException, IOException;

    public void endJson() throws ParseException, IOException;

    public boolean startObject() throws ParseException, IOException;

    public boolean endObject() throws ParseException, IOException;

    public boolean startObjectEntry(String key) throws ParseException, IOException;

    public boolean isArrayEnd() throws ParseException, IOException;

    public boolean startArray() throws ParseException, IOException;

    public boolean endArray() throws ParseException, IOException;

    public boolean primitive(Object value) throws ParseException, IOException;

}
