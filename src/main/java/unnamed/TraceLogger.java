package unnamed;

import android.os.Trace;

/**
 * Marks named sections of the animation drawing in the system trace.
 */
public final class TraceLogger {

    private TraceLogger() {
    }

    public static void beginSection(String section) {
        Trace.beginSection(section);
    }

    public static void endSection(String section) {
        Trace.endSection();
    }
}
