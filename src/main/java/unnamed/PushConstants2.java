/*
 * Holds a shared lock object and two deprecated broadcast action strings, each computed once at
 * class load by String.valueOf on an accessor result.
 */
package unnamed;

public class PushConstants2{
    public static final Object LOCK = new Object();
    @Deprecated
    public static final String BROADCAST_RESTARTED = String.valueOf(com.xiaomi.push.gi.BroadcastActionRestarted.a());
    @Deprecated
    public static final String BROADCAST_CHANGED = String.valueOf(com.xiaomi.push.gi.BroadcastActionChanged.a());
}
