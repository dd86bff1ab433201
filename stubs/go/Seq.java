// Stand-in for gomobile's go.Seq (not served; the tunnel's Go core and its libgojni are not
// available here): it loads no native library and tracks no Go references, so the Go core never
// starts and the tunnel stays not connected.
package go;

public final class Seq {
    private Seq() {
    }

    /** A Java object standing for a Go object. */
    public interface Proxy {
        int incRefnum();
    }

    /** Would load the Go core; there is none here. */
    public static void touch() {
    }

    public static void trackGoRef(int refnum, Proxy obj) {
    }

    public static void incGoRef(int refnum, Proxy obj) {
    }
}
