/*
 * Reads typed header fields from string-keyed maps filled elsewhere; each getter casts the stored
 * value, and getName also logs it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class NlsHeader {
    public Map<String, Object> headerMap = new HashMap<String, Object>();
    public Map<String, Object> extraMap = new HashMap<String, Object>();

    public String getName(){
        NlsLogger.log("NlsClient","SpeechResProtocol getName + " + this.headerMap.get("name"));
        return (String)headerMap.get("name");
    }

    public String getNamespace(){
        return (String)headerMap.get("namespace");
    }

    /**
     * Unboxes to int, so a missing status throws NullPointerException.
     */
    public int getStatus(){
        return (int)headerMap.get("status");
    }

    public String getStatusText() {
        return (String)headerMap.get("status_text");
    }
}
