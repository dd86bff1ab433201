/*
 * Bundles an upload's stream, length, identifying key and string parameters. The File constructor
 * fills all of these from the file; the setters let callers supply them separately. setInputStream
 * keeps the raw stream and its MarkableStreamReader wrapper paired, and buildEncodedParams turns
 * the parameters into a comma-joined "name base64value" header string using the hand-written
 * base64Encode.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 用于封装上传所需要的参数
 */
public class FileUploadPayload {

    private long contentLength;
    private String key;
    private InputStream inputStream;
    private Map<String, String> params;
    private MarkableStreamReader streamWrapper;

    public FileUploadPayload() {

    }

    public FileUploadPayload(@NotNull File file) throws FileNotFoundException {
        contentLength = file.length();
        setInputStream(new FileInputStream(file));

        // Key joins the path and size, e.g. "/d/a.txt" of 42 bytes gives "/d/a.txt-42", so a
        // changed length gives a new key.
        key = String.format("%s-%d", file.getAbsolutePath(), contentLength);
        params = new HashMap<String, String>();
        params.put("filename", file.getName());
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The wrapper is rebuilt on every call so it always wraps the current stream; the File
     * constructor relies on this too.
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        this.streamWrapper = new MarkableStreamReader(inputStream);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public long getContentLength() {
        return contentLength;
    }

    MarkableStreamReader getStreamWrapper() {
        return streamWrapper;
    }

    /**
     * Entries follow HashMap iteration order, so their order is not fixed; values are encoded with
     * the platform default charset.
     */
    public String buildEncodedParams() {
        String result = "";
        if (params == null || params.size() == 0) {
            return result;
        }
        boolean first = true;
        for (Map.Entry<String, String> entry: params.entrySet()) {
            if (!first) {
                result += ",";
            } else {
                first = false;
            }
            result += entry.getKey() + " " + base64Encode(entry.getValue().getBytes());
        }
        return result;
    }

    static String base64Encode(byte[] bytes) {
        final String TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
        // Capacity is only an estimate; the builder grows if padding needs more room.
        StringBuilder sb = new StringBuilder(4 * bytes.length / 3);
        for(int i = 0; i < bytes.length; i += 3) {
            // Each group of 3 bytes yields 4 characters; e.g. the single byte 0x4D gives index 19
            // ("T"), then 16 ("Q"), then "==", so "TQ==".
            sb.append(TABLE.charAt((bytes[i] & 0xFC) >> 2));
            int n = (bytes[i] & 0x3) << 4;

            // Only one byte remains: its low 2 bits form the second character, then "==" pads to
            // four.
            if(i + 1 < bytes.length) {
                sb.append(TABLE.charAt(n | ((bytes[i + 1] & 0xF0) >> 4)));
                n = (bytes[i + 1] & 0xF) << 2;
            } else {
                sb.append(TABLE.charAt(n));
                sb.append("==");
                break;
            }

            // Two bytes remain: the third character holds the second byte's low 4 bits, then one
            // "=" pads.
            if(i + 2 < bytes.length) {
                sb.append(TABLE.charAt(n | ((bytes[i + 2] & 0xC0) >> 6)));
                sb.append(TABLE.charAt(bytes[i + 2] & 0x3F));
            } else {
                sb.append(TABLE.charAt(n));
                sb.append('=');
                break;
            }
        }
        return sb.toString();
    }
}
