// Stand-in for mobile-ffmpeg (not served): holds the output of the last (always failing) command.
package com.arthenica.mobileffmpeg;

public class Config {

    private static volatile String lastCommandOutput = "";

    private Config() {
    }

    /** The text the last ffmpeg/ffprobe command printed. */
    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }
}
