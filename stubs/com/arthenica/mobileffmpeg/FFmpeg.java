// Stand-in for mobile-ffmpeg (not served): no ffmpeg binary is bundled here, so every command fails.
package com.arthenica.mobileffmpeg;

public class FFmpeg {

    private FFmpeg() {
    }

    /** Runs an ffmpeg command; returns its exit code (0 on success). Without ffmpeg it always fails. */
    public static int execute(String[] arguments) {
        Config.setLastCommandOutput("ffmpeg is not available");
        return 1;
    }

    /** The same for a command given as one string, its arguments separated by spaces. */
    public static int execute(String command) {
        return execute(command.trim().split("\\s+"));
    }
}
