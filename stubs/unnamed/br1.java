// Stand-in for the React Native WebRTC library's setup entry (not served; the code calls it by its
// shrunk name br1.g from Rwrtc's SDK init): there is no native WebRTC audio here to set up, so it
// does nothing.
package unnamed;

import android.content.Context;

public final class br1 {
    private br1() {
    }

    public static void g(Context context, nc audioType) {
    }
}
