package unnamed;

import com.xiaomi.push.gm;

/**
 * Reads the locally stored version of one kind of push client config.
 */
public final class PushConfigReader {
    private PushConfigReader() {
    }

    public static int read(PushSettings settings, gm kind) {
        return settings.getVersion(kind);
    }
}
