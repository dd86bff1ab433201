/*
 * Mutable holder for one upload's headers, body bytes and metadata; every field is public.
 */
package unnamed;

import java.util.Map;

public class UploadRequest {
    public Map<String,Object> headers;
    public String checksum;
    public String encoding;
    public byte[] body;
    public String mimeType;
    public String fileName;
    public String charset;

    public UploadRequest() {
    }
}
