/*
 * Compresses and decompresses whole byte arrays in gzip format in memory, copying through a
 * 4096-byte buffer. Each call returns a new array, and stream IOExceptions reach the caller. The
 * finally blocks close every stream and ignore errors raised by closing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip 工具类
 */
public final class GzipUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null;
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(data);
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            byte[] buf = new byte[4096];
            int len;
            while ((len = bis.read(buf)) != -1) {
                gzip.write(buf, 0, len);
            }

            // finish writes the gzip trailer into bos; without it, toByteArray would return output
            // that lacks the trailer.
            gzip.flush();
            gzip.finish();

            return bos.toByteArray();
        } finally {
            try {
                bis.close();
            } catch (Exception e) {
            }
            try {
                bos.close();
            } catch (Exception e) {
            }
            try {
                gzip.close();
            } catch (Exception e) {
            }
        }
    }

    public static byte[] decompress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = null;
        GZIPInputStream gzip = null;
        ByteArrayInputStream bis = null;
        try {
            bis = new ByteArrayInputStream(data);
            // The GZIPInputStream constructor reads and checks the gzip header, so input that is
            // not gzip throws an IOException here.
            gzip = new GZIPInputStream(bis);

            int len = 0;
            byte[] buf = new byte[4096];
            bos = new ByteArrayOutputStream();
            // Reads until the stream reports its end with -1, appending each chunk of up to 4096
            // bytes.
            while ((len = gzip.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();

            return bos.toByteArray();
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
            }
            try {
                gzip.close();
            } catch (Exception e) {
            }
            try {
                bis.close();
            } catch (Exception e) {
            }
        }
    }
}
