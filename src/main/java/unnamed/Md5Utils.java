/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, so large files are
 * never read whole into memory.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksums of files, as 32 lower-case hex digits.
 */
public class Md5Utils {

    public static String getFileMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Loops until read reports end of stream, feeding only the n bytes actually read.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each of the 16 digest bytes becomes two zero-padded lower-case hex digits, giving 32
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
