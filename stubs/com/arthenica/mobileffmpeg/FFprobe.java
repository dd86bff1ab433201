// Stand-in for mobile-ffmpeg (not served): no ffprobe binary is bundled here, so probes fail and report no media information.
package com.arthenica.mobileffmpeg;

public class FFprobe {

    private FFprobe() {
    }

    /** Runs an ffprobe command; returns its exit code (0 on success). Without ffprobe it always fails. */
    public static int execute(String[] arguments) {
        Config.setLastCommandOutput("ffprobe is not available");
        return 1;
    }

    /** The probed information of a media file, or null when it cannot be probed. */
    public static MediaInformation getMediaInformation(String path) {
        return null;
    }
}
