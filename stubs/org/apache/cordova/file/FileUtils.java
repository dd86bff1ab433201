/* Stand-in for cordova-plugin-file's org.apache.cordova.file.FileUtils (not served on Maven): only the called member, reading a whole file into memory. */
package org.apache.cordova.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    /**
     * The file's bytes, or null if it cannot be read.
     */
    public static byte[] File2Bytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
