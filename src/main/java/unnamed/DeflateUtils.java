/*
 * Compresses and decompresses byte arrays in memory as raw deflate data, with no zlib header or
 * checksum. Output from compress is meant for decompress, because both sides use the same raw
 * (nowrap) mode.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DeflateUtils {
    private DeflateUtils() {
        // Intentionally blank
    }

    private static final boolean ENABLED = true;

    public static byte[] compress(byte[] bytes) throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Raw deflate (no zlib header) at compression level 8
        Deflater deflater = new Deflater(8,true);
        //noinspection resource
        DeflaterOutputStream dos = new DeflaterOutputStream(baos,deflater);
        try {
            dos.write(bytes);
            // Closing the stream finishes the deflater and writes the remaining compressed bytes
            // into baos, so it must happen before toByteArray.
            dos.close();
        } finally {
            // Runs even when write fails, so the deflater's native resources are released on every
            // path.
            deflater.end();
        }
        return baos.toByteArray();
    }

    public static byte[] decompress(byte[] bytes) throws IOException{
        // true selects raw mode to match compress; zlib-wrapped input would fail to decode here.
        Inflater inflater = new Inflater(true);
        InflaterInputStream inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(bytes), inflater);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] bs = new byte[1024];
        int len;
        try {
            // read returns -1 at end of stream, which ends the loop; each pass copies up to 1024
            // decoded bytes.
            while((len = inflaterInputStream.read(bs)) > 0){
                output.write(bs, 0, len);
            }
            inflaterInputStream.close();
        } finally {
            inflater.end();
        }
        output.close();
        return output.toByteArray();
    }

}
