package unnamed;

import android.content.Context;

import java.io.InputStream;

@Deprecated
public abstract class StreamSource {
    private final Context context;
    private InputStream stream;

    public StreamSource(Context context) {
        this.context = context;
    }

    public final void close() {
        StreamUtils2.close(stream);
    }

    /**
     * The stream is opened once and kept. A null result is retried on the next call, and close()
     * leaves the field set.
     */
    public InputStream getStream() {
        if (stream == null) {
            stream = openStream(context);
        }
        return stream;
    }

    /**
     * Creates stream for a source. Called lazily from getStream while no stream is held.
     *
     * @param context Context for usage to open stream.
     * @return new InputStream
     */
    public abstract InputStream openStream(Context context);
}
