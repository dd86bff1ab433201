/*
 * A JSON content handler that ignores every parse event: no callback does any work, and each
 * callback that returns a boolean returns false.
 */
package unnamed;

import java.io.IOException;

import net.minidev.json.parser.ParseException;

public class NullJsonParseHandler implements JsonContentHandler {
  /**
   * This is one shared instance, and since the class keeps no state, any number of callers can use
   * it.
   */
  public static NullJsonParseHandler DEFAULT_HANDLER = new NullJsonParseHandler();
  
  @Override
  public boolean startObject() throws ParseException {
    return false;
  }
  
  @Override
  public boolean endObject() throws ParseException, IOException {
    return false;
  }
  
  @Override
  public void startJson() throws ParseException {
  }
  
  @Override
  public boolean startArray() throws ParseException {
    return false;
  }
  
  @Override
  public boolean endArray() throws ParseException {
    return false;
  }
  
  @Override
  public boolean primitive(Object value) throws ParseException {
    return false;
  }
  
  @Override
  public void endJson() throws ParseException {
  }
  
  @Override
  public boolean isArrayEnd() throws ParseException {
    return false;
  }
  
  @Override
  public boolean startObjectEntry(String key) throws ParseException {
    return false;
  }
}
