package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a log file of a log directory as text.
 */
public final class LogFileReader {

    private LogFileReader() {
    }

    /**
     * Returns the whole text of dirPath/fileName, or "" when it cannot be read.
     */
    public static String read(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
