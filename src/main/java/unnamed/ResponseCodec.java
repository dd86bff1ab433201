/*
 * Joins CacheStore and DataSource2 with byte/string conversion and storage of ChatUnit header
 * lists keyed by string.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public interface ResponseCodec
        extends CacheStore, DataSource2 {

    String encodeToString(byte[] data);

    byte[] decodeToBytes(String docId);

    void storeHeaders(HashMap<String, ArrayList<ChatUnit>> headerList);
}
