// Stand-in for the React Native WebRTC library's audio type (not served; the code names it by its
// shrunk name nc): nc.a is the type Rwrtc's SDK init passes to br1.g.
package unnamed;

public abstract class nc {
    public static class a extends nc {
    }
}
